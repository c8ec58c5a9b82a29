/*
 * Checks the store two ways. First, the database the application opened at start must hold exactly
 * ten named tables, and one row written through each DAO must read back with its relations after
 * the session cache is cleared. Second, a file built by the older helper and stamped version 13,
 * filled with raw SQL rows, must be upgraded by UpdateHelper to DaoMaster.SCHEMA_VERSION, with
 * every row and its links readable through the new DAOs. The private tables helper lists the table
 * names for the first check.
 */
package com.syrano.homebridge.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The store as the app opens it at start (UpdateHelper, DaoMaster, DaoSession), and the upgrade of a
 * store left by the older ORMLite layer (schema 13) through the migrations to schema 28.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void freshDatabaseHasAllTablesAndEveryDaoRoundTrips() {
        // The session comes from the running application, so this checks the store as the app
        // itself created it, not a database built by the test.
        DaoSession session = ((SyranoMobileApplication) RuntimeEnvironment.getApplication()).getDaoSession();
        // Set equality: one extra or one missing table fails the test; bookkeeping tables are left
        // out by tables().
        assertEquals(new HashSet<>(Arrays.asList("user", "box", "uid", "mailaccount", "folders", "email",
                "black_list", "attachment", "recipient", "emails_folders")), tables(session.getDatabase()));

        // Inserts run in dependency order, because each insert fills in the generated id that
        // later rows use as a foreign key: the account, user, uid and folder exist before the
        // email, and the email exists before its attachment and join row.
        MailAccount account = new MailAccount();
        account.setEmailAddress("me@inbox.example");
        session.getMailAccountDao().insert(account);
        NativeAccount user = new NativeAccount(null, "me", "pw", "Ann", "Lee", "me@inbox.example", false, true);
        session.getNativeAccountDao().insert(user);
        NativeBox box = new NativeBox(null, "box.dat", user.getId());
        session.getNativeBoxDao().insert(box);
        UID uid = new UID(null, "uid-1", account.getId(), false, 7, 100);
        session.getUIDDao().insert(uid);
        Folder folder = new Folder(null, "Work", account.getId(), 0xFFCCCCCC);
        session.getFolderDao().insert(folder);
        Email email = new Email();
        email.setSubject("Hello");
        email.setFolderCode(Email.INBOX_CODE);
        email.setMailAccount(account);
        email.setFolder(folder);
        email.setUID(uid);
        session.getEmailDao().insert(email);
        Attachment attachment = Attachment.createAttachment("uuid-1", "a.txt", true, 3);
        attachment.setEmail(email);
        session.getAttachmentDao().insert(attachment);
        session.getEmailLabelJoinDao().insert(new EmailLabelJoin(null, email.getId(), folder.getId()));
        session.getRecipientDao().insert(new Recipient(null, "Bob", "bob@mail.example", new Date(1000L), account.getId()));
        session.getBlackListDao().insert(new BlackList(null, "spam@mail.example"));
        // Clearing the identity cache makes every load below read from the database instead of
        // handing back the objects just inserted, so relations are really resolved from stored
        // keys.
        session.clear();

        assertEquals("me", session.getNativeBoxDao().load(box.getId()).getNativeAccount().getUsername());
        assertEquals("me@inbox.example", session.getUIDDao().loadDeep(uid.getId()).getMailAccount().getEmailAddress());
        assertEquals(Integer.valueOf(7), session.getUIDDao().load(uid.getId()).getMailid());
        // get(0) is the Work folder, the only folder inserted for this account.
        Folder label = session.getMailAccountDao().load(account.getId()).getFolderList().get(0);
        assertEquals(0xFFCCCCCC, label.getColor());
        Email loaded = session.getEmailDao().load(email.getId());
        assertEquals("Work", loaded.getFolder().getName());
        assertEquals("uid-1", loaded.getUID().getValue());
        assertEquals("a.txt", loaded.getAttachmentList().get(0).getFileName());
        // unique() expects at most one matching row; a second join row for this mail would make it
        // throw instead of returning one.
        EmailLabelJoin join = session.getEmailLabelJoinDao().queryBuilder()
                .where(EmailLabelJoinDao.Properties.EmailId.eq(email.getId())).unique();
        assertEquals("Hello", join.getEmail().getSubject());
        assertEquals("Work", join.getFolder().getName());
        Recipient recipient = session.getRecipientDao().queryBuilder()
                .where(RecipientDao.Properties.AccountId.eq(account.getId())).unique();
        // Recipient.toString is expected to join the personal name and the address in angle
        // brackets.
        assertEquals("Bob <bob@mail.example>", recipient.toString());
        assertEquals(1000L, recipient.getSentAt().getTime());
        assertEquals("spam@mail.example", session.getBlackListDao().loadAll().get(0).getAddress());
    }

    @Test
    public void storeOfSchema13IsUpgradedWithItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // A separate file name keeps the old-layout database apart from the app's own store.
        SQLiteDatabase old = context.openOrCreateDatabase("old.s3db", 0, null);
        // The older ORMLite helper creates the tables, and the version is then set to 13 so the
        // upgrade path starts from schema 13.
        new DatabaseHelper(context).onCreate(old, new AndroidConnectionSource(old));
        old.setVersion(13);
        // Rows go in as raw SQL with schema 13 column names, since the new DAOs map different
        // columns.
        old.execSQL("INSERT INTO mailaccount (mailaccount_id, email_address, type, is_local) VALUES (?, ?, ?, ?)",
                new Object[] {1, "me@inbox.example", MailAccount.POP3_TYPE, 1});
        old.execSQL("INSERT INTO folders (folder_id, account_id, folder_name) VALUES (?, ?, ?)", new Object[] {2, 1, "Work"});
        old.execSQL("INSERT INTO uid (uid_id, mailaccount_id, uid_value) VALUES (?, ?, ?)", new Object[] {3, 1, "uid-3"});
        // Schema 13 keeps sent and received as text timestamps; the upgrade must turn them into
        // the dates read at the check on sentAt.
        old.execSQL("INSERT INTO email (email_id, account_id, subject, sent, received, folder_code, read, deleted, star,"
                        + " spam, folder_id, uid_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {4, 1, "Hello", "2015-03-04 05:06:07.000000", "2015-03-04 05:06:07.000000", 1, 0, 0, 1, 0, 2, 3});
        old.execSQL("INSERT INTO attachment (id, email_id, attachment_id, file_name, fetched, disp_attach) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {5, 4, "uuid-5", "a.txt", 1, 1});
        old.execSQL("INSERT INTO recipient (recipient_id, personal, address, account_id) VALUES (?, ?, ?, ?)",
                new Object[] {6, "Bob", "bob@mail.example", 1});
        old.execSQL("INSERT INTO black_list (id, email) VALUES (?, ?)", new Object[] {7, "spam@mail.example"});
        // The handle is closed so that UpdateHelper reopens the file itself and sees version 13.
        old.close();

        // getWritableDatabase runs the upgrade from the stored version 13 up to the helper's
        // version.
        SQLiteDatabase db = new UpdateHelper(context, "old.s3db", null).getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        DaoSession session = new DaoMaster(db).newSession();
        Email email = session.getEmailDao().load(4L);
        assertEquals("Hello", email.getSubject());
        // The text timestamp must come back as the epoch milliseconds of the same wall-clock time
        // taken as UTC.
        assertEquals(1425445567000L, email.getSentAt().getTime());
        assertEquals("me@inbox.example", email.getMailAccount().getEmailAddress());
        // The upgrade fills the account's signature from the app's string resource, since schema
        // 13 rows have none.
        assertEquals(context.getString(R.string.shazzlemail_signature), email.getMailAccount().getSignature());
        assertEquals("Work", email.getFolder().getName());
        // The folder colour missing from schema 13 is filled with the same value the fresh-store
        // test stores.
        assertEquals(0xFFCCCCCC, email.getFolder().getColor());
        assertEquals("uid-3", email.getUID().getValue());
        // The added deleted-to-sync flag defaults to false for old uid rows.
        assertFalse(email.getUID().getIsEmailDeleted2Sync());
        // Attachment size, absent from schema 13, defaults to 0.
        assertEquals(Long.valueOf(0), email.getAttachmentList().get(0).getSize());
        assertEquals("bob@mail.example", session.getRecipientDao().load(6L).getAddress());
        assertEquals("spam@mail.example", session.getBlackListDao().load(7L).getAddress());
        // The join table is new; inserting with the old ids 4 and 2 proves it exists and accepts
        // the migrated keys.
        session.getEmailLabelJoinDao().insert(new EmailLabelJoin(null, 4L, 2L));
        assertEquals(1, session.getEmailLabelJoinDao().queryBuilder()
                .where(EmailLabelJoinDao.Properties.FolderId.eq(2L)).count());
    }

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        // android_metadata and sqlite_sequence are created by Android and by AUTOINCREMENT, not by
        // the app's schema, so they are excluded.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        // Closed once every row has been read; the set is returned after.
        cursor.close();
        return names;
    }
}
