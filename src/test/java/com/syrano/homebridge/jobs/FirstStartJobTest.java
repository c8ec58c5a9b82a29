/*
 * Tests the app's first start with Robolectric. The first test follows the launcher intent through
 * StartingActivity to the terms screen. It declines, launches again and agrees, then checks that
 * the saved agreement sends this and any later start to the login screen. The second test writes
 * an SQLite store file in the layout of an older install before the app starts. It then checks
 * that the mail, attachment, folder and uid rows are loaded from the DAO session under their old
 * ids, and that both mails appear in the main list. JobFixture starts the app and waits for each
 * activity it opens.
 */
package com.syrano.homebridge.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.AuthActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.StartingActivity_;
import com.syrano.homebridge.activity.TOSActivity_;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstStartJobTest {

    /** The launcher's intent reaches the activity StartingActivity routes to. */
    static Intent launch(Context context) {
        // The launcher intent comes from the manifest, so the next line also checks that the
        // launcher entry is the generated StartingActivity_ subclass.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartingActivity_.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, and StartingActivity chooses its route during
        // them. nextActivity keeps running the main looper until an activity has been started,
        // because the route may be chosen only after background work.
        Robolectric.buildActivity(StartingActivity_.class, launcher).setup();
        return JobFixture.nextActivity();
    }

    @Test
    public void termsAreShownOnceThenTheLoginScreen() {
        // This is a fresh install: no terms are agreed and this test stores no account.
        Context app = JobFixture.start();
        SyranoMobilePrefsFile_ prefs = new SyranoMobilePrefsFile_(app);

        Intent terms = launch(app);
        assertEquals(TOSActivity_.class.getName(), terms.getComponent().getClassName());
        TOSActivity_ declined = Robolectric.buildActivity(TOSActivity_.class, terms).setup().get();
        // Declining finishes the screen and leaves PREF_TOS_AGREED false, so the launch below
        // shows the terms again.
        declined.declineButton.performClick();
        assertTrue(declined.isFinishing());
        assertFalse(prefs.PREF_TOS_AGREED().get());

        TOSActivity_ tos = Robolectric.buildActivity(TOSActivity_.class, launch(app)).setup().get();
        tos.agreeButton.performClick();
        assertTrue(prefs.PREF_TOS_AGREED().get());
        assertTrue(tos.isFinishing());
        // After the agreement, the terms screen goes back to StartingActivity, which now routes to
        // AuthActivity because the terms are agreed and no account exists.
        Intent next = JobFixture.nextActivity();
        assertEquals(StartingActivity_.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(StartingActivity_.class, next).setup();
        assertEquals(AuthActivity_.class.getName(), JobFixture.nextActivity().getComponent().getClassName());

        // a second start skips the terms
        assertEquals(AuthActivity_.class.getName(), launch(app).getComponent().getClassName());
    }

    @Test
    public void anOlderInstallsStoreIsMovedWithItsIdsAndListed() {
        // localAccount starts the app itself and marks the terms and privacy as agreed, so the
        // launch below goes straight to MainActivity.
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // The old store file must be in DATA_PATH before the launch, because the start-up step
        // that moves it runs during that launch.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(ContextConstants.DATA_PATH, "email_store.s3db"), null);
        // Explicit rowids (folder 7, attachment 5) and uid ids give known keys, so the links can
        // be checked after the move. Both uid rows point at mail 101.
        for (String sql : new String[]{
                "CREATE TABLE email (email_id INTEGER, from_addr TEXT, to_addr TEXT, cc_addr TEXT, subject TEXT, sent INTEGER,"
                        + " folder_code INTEGER, email_text TEXT, account_id INTEGER, star INTEGER, read INTEGER, is_deleted INTEGER, folder_id INTEGER)",
                "CREATE TABLE uid (uid_id INTEGER, uid_value TEXT)", "CREATE TABLE uid_email (uid_id INTEGER, email_id INTEGER)",
                "CREATE TABLE folders (folder_name TEXT, account_id INTEGER)",
                "CREATE TABLE attachment (fetched INTEGER, file_name TEXT, attachment_id TEXT, email_id INTEGER)",
                "CREATE TABLE recipient (personal TEXT, address TEXT, account_id INTEGER, sent_timestamp INTEGER)",
                "INSERT INTO uid VALUES (201, 'uid-201')", "INSERT INTO uid_email VALUES (201, 101)",
                "INSERT INTO uid VALUES (202, 'uid-202')", "INSERT INTO uid_email VALUES (202, 101)",
                "INSERT INTO folders (rowid, folder_name, account_id) VALUES (7, 'Work', " + account.getId() + ")",
                "INSERT INTO attachment (rowid, fetched, file_name, attachment_id, email_id) VALUES (5, 1, 'plan.pdf', 'uuid-5', 101)",
                "INSERT INTO recipient VALUES ('Bob', 'bob@mail.example', " + account.getId() + ", 0)"}) {
            old.execSQL(sql);
        }
        for (int id : new int[]{101, 102}) {
            // Mail 101 gets folder_id 7 ("Work"), and mail 102 gets null, so a mail without a
            // folder must still be moved and listed.
            old.execSQL("INSERT INTO email VALUES (?, 'bob@mail.example', 'alice@mail.example', NULL, ?, 1425445567000, 1, 'Text', ?, 0, 0, 0, ?)",
                    new Object[]{id, "Mail " + id, account.getId(), id == 101 ? 7 : null});
        }
        old.close();

        assertEquals(MainActivity_.class.getName(), launch(app).getComponent().getClassName());
        Email first = app.getDaoSession().getEmailDao().load(101L);
        assertEquals("Mail 101", first.getSubject());
        assertEquals("plan.pdf", first.getAttachmentList().get(0).getFileName());
        assertEquals("Work", first.getFolder().getName());
        // Two uid rows map to mail 101, and the one expected is uid-201, the first inserted.
        assertEquals("uid-201", first.getUID().getValue());
        // The old email table has only a sent column, so the moved mail is expected to carry the
        // same time as both sent and received.
        assertEquals(first.getSentAt(), first.getReceivedAt());
        Robolectric.buildActivity(MainActivity_.class).setup();
        // until keeps running the main looper and searches every window for both subjects, because
        // the list fills in the background.
        JobFixture.until(() -> JobFixture.shows("Mail 101") && JobFixture.shows("Mail 102"));
    }
}
