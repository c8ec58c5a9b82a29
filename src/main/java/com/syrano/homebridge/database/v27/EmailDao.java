/*
 * Maps Email objects to rows of the SQLite "email" table and back, and loads emails together with
 * their mail account, folder and UID rows through one LEFT JOIN query. bindValues writes fields by
 * 1-based statement index, while both readEntity methods and readKey read by 0-based cursor
 * offset; both follow the column order of createTable, so a column added or moved must be changed
 * in all of them and in Properties together. The deep-loading path needs the DaoSession given to
 * the second constructor: getSelectDeep builds and caches the join text, and loadCurrentDeep walks
 * the joined columns with a running offset in the same table order. Null object fields become SQL
 * NULL and read back as null; Booleans are stored as 0/1 integers and Dates as epoch milliseconds.
 */
package com.syrano.homebridge.database.v27;

import a.a.a.a_2;
import a.a.a.c.d_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "email".
*/
public class EmailDao extends a_2<Email, Long> {

    /**
     * createTable, dropTable and getSelectDeep spell "email" out as a literal instead of reading
     * this constant, so renaming the table means changing those strings as well.
     */
    public static final String TABLENAME = "email";

    /**
     * Properties of entity Email.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each entry equals the cursor offset that readEntity uses for the
         * field, and the last string equals its column name in createTable; only Id passes true as
         * the fourth argument, and it is the INTEGER PRIMARY KEY column.
         */
        public final static g Id = new g(0, Long.class, "id", true, "email_id");
        public final static g From = new g(1, String.class, "from", false, "from_addr");
        public final static g Recipients = new g(2, String.class, "recipients", false, "to_addr");
        public final static g CcRecipients = new g(3, String.class, "ccRecipients", false, "cc_addr");
        public final static g Subject = new g(4, String.class, "subject", false, "subject");
        public final static g SentAt = new g(5, Date.class, "sentAt", false, "sent");
        public final static g ReceivedAt = new g(6, Date.class, "receivedAt", false, "received");
        /**
         * The only field declared as primitive int, matching the one NOT NULL column; bindValues
         * binds it unconditionally and readEntity reads it without an isNull check.
         */
        public final static g FolderCode = new g(7, int.class, "folderCode", false, "folder_code");
        public final static g Text = new g(8, String.class, "text", false, "email_text");
        public final static g Html = new g(9, String.class, "html", false, "email_html");
        public final static g MailAccountId = new g(10, Long.class, "mailAccountId", false, "account_id");
        public final static g Starred = new g(11, Boolean.class, "starred", false, "star");
        public final static g Read = new g(12, Boolean.class, "read", false, "read");
        public final static g Deleted = new g(13, Boolean.class, "deleted", false, "deleted");
        public final static g Spam = new g(14, Boolean.class, "spam", false, "spam");
        public final static g LastErrorDescription = new g(15, String.class, "lastErrorDescription", false, "last_error");
        public final static g IsEncrypted = new g(16, Boolean.class, "isEncrypted", false, "is_encrypted");
        public final static g EncryptFilePath = new g(17, String.class, "encryptFilePath", false, "encrypt_file_path");
        public final static g SessionKey = new g(18, String.class, "sessionKey", false, "session_key");
        public final static g FolderId = new g(19, Long.class, "folderId", false, "folder_id");
        public final static g UidId = new g(20, Long.class, "uidId", false, "uid_id");
    }

    /**
     * Assigned only by the two-argument constructor; with the one-argument constructor it stays
     * null, so attachEntity hands entities a null session and getSelectDeep or loadCurrentDeep
     * throw NullPointerException on their daoSession calls.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession null, which rules out the deep-loading methods for this instance.
     */
    public EmailDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    public EmailDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "email", so a
        // repeat call is a no-op; with false a repeat call fails in SQLite because the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column position here fixes the bind index (position + 1) in bindValues and the cursor
        // offset (offset + position) in readEntity; because email_id is INTEGER PRIMARY KEY it
        // aliases the SQLite rowid, so inserting it as NULL lets SQLite assign the key.
        db.execSQL("CREATE TABLE " + constraint + "\"email\" (" + //
                "\"email_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"from_addr\" TEXT," + // 1: from
                "\"to_addr\" TEXT," + // 2: recipients
                "\"cc_addr\" TEXT," + // 3: ccRecipients
                "\"subject\" TEXT," + // 4: subject
                "\"sent\" INTEGER," + // 5: sentAt
                "\"received\" INTEGER," + // 6: receivedAt
                "\"folder_code\" INTEGER NOT NULL ," + // 7: folderCode
                "\"email_text\" TEXT," + // 8: text
                "\"email_html\" TEXT," + // 9: html
                "\"account_id\" INTEGER," + // 10: mailAccountId
                "\"star\" INTEGER," + // 11: starred
                "\"read\" INTEGER," + // 12: read
                "\"deleted\" INTEGER," + // 13: deleted
                "\"spam\" INTEGER," + // 14: spam
                "\"last_error\" TEXT," + // 15: lastErrorDescription
                "\"is_encrypted\" INTEGER," + // 16: isEncrypted
                "\"encrypt_file_path\" TEXT," + // 17: encryptFilePath
                "\"session_key\" TEXT," + // 18: sessionKey
                "\"folder_id\" INTEGER," + // 19: folderId
                "\"uid_id\" INTEGER);"); // 20: uidId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error
        // instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"email\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Email entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its relation getters can reach other DAOs; this is null
        // when the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Email entity) {
        // Needed because null fields below are skipped rather than bound; without clearing, a
        // reused statement would keep the previous entity's value at that index instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the parameter NULL, so on insert SQLite assigns the key and
            // updateKeyAfterInsert copies it back onto the entity.
            stmt.bindLong(1, id);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(2, from);
        }
 
        String recipients = entity.getRecipients();
        if (recipients != null) {
            stmt.bindString(3, recipients);
        }
 
        String ccRecipients = entity.getCcRecipients();
        if (ccRecipients != null) {
            stmt.bindString(4, ccRecipients);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(5, subject);
        }
 
        Date sentAt = entity.getSentAt();
        if (sentAt != null) {
            // Stored as milliseconds since the epoch via getTime; a Date 1500 ms after the epoch
            // binds 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(6, sentAt.getTime());
        }
 
        Date receivedAt = entity.getReceivedAt();
        if (receivedAt != null) {
            stmt.bindLong(7, receivedAt.getTime());
        }
        // Bound on every call, never left NULL, since the column is NOT NULL and the getter yields
        // a primitive.
        stmt.bindLong(8, entity.getFolderCode());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(9, text);
        }
 
        String html = entity.getHtml();
        if (html != null) {
            stmt.bindString(10, html);
        }
 
        Long mailAccountId = entity.getMailAccountId();
        if (mailAccountId != null) {
            stmt.bindLong(11, mailAccountId);
        }
 
        Boolean starred = entity.getStarred();
        if (starred != null) {
            // true binds 1 and false binds 0, while null stays SQL NULL, so the column keeps three
            // states that readEntity restores as true, false or null.
            stmt.bindLong(12, starred ? 1L: 0L);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(13, read ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(14, deleted ? 1L: 0L);
        }
 
        Boolean spam = entity.getSpam();
        if (spam != null) {
            stmt.bindLong(15, spam ? 1L: 0L);
        }
 
        String lastErrorDescription = entity.getLastErrorDescription();
        if (lastErrorDescription != null) {
            stmt.bindString(16, lastErrorDescription);
        }
 
        Boolean isEncrypted = entity.getIsEncrypted();
        if (isEncrypted != null) {
            stmt.bindLong(17, isEncrypted ? 1L: 0L);
        }
 
        String encryptFilePath = entity.getEncryptFilePath();
        if (encryptFilePath != null) {
            stmt.bindString(18, encryptFilePath);
        }
 
        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(19, sessionKey);
        }
 
        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(20, folderId);
        }
 
        Long uidId = entity.getUidId();
        if (uidId != null) {
            stmt.bindLong(21, uidId);
        }
    }

    @Override
    public Long getKey(Email entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Email readEntity(Cursor cursor, int offset) {
        // The offset lets an Email be read from a row whose email columns do not start at 0, as
        // loadCurrentDeep needs; each nullable column is tested with isNull first so NULL comes
        // back as null rather than as whatever getLong, getString or getShort return for NULL, and
        // any non-zero short (e.g. 2) reads as true.
        Email entity = new Email( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // from
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // recipients
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ccRecipients
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subject
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // sentAt
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // receivedAt
            cursor.getInt(offset + 7), // folderCode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // text
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // html
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // mailAccountId
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // starred
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // read
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // deleted
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // spam
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // lastErrorDescription
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // isEncrypted
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // encryptFilePath
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // sessionKey
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // folderId
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20) // uidId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Email entity, int offset) {
        // Same offsets and conversions as the constructor form above but overwrites an existing
        // instance; the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRecipients(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCcRecipients(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubject(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSentAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setReceivedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        // No isNull check, relying on the NOT NULL constraint of folder_code.
        entity.setFolderCode(cursor.getInt(offset + 7));
        entity.setText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHtml(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMailAccountId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setStarred(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRead(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setDeleted(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setSpam(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setLastErrorDescription(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIsEncrypted(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setEncryptFilePath(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSessionKey(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFolderId(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setUidId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset + 0, the same position readEntity uses for the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Email entity, long rowId) {
        // Because email_id is an INTEGER PRIMARY KEY, the table's rowid and id are the same value,
        // so the rowId is stored directly as the entity id and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
	
	// Retrieval of an Email with its MailAccount, Folder and UID joined in the same query.
	// Each result row carries the columns of all joined tables, which are used to
	// populate the Java object graph (i.e. returned Email, fully resolved)

    private String selectDeep;

    /**
     * Built on first call and cached in selectDeep; the column groups for aliases T, T0, T1 and T2
     * are joined with commas in that order, which loadCurrentDeep must match when advancing its
     * offset. LEFT JOIN keeps emails whose account_id, folder_id or uid_id is null or has no
     * matching row, leaving those joined columns NULL.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            d_2.a(builder, "T", getAllColumns());
            builder.append(',');
            d_2.a(builder, "T0", daoSession.getMailAccountDao().getAllColumns());
            builder.append(',');
            d_2.a(builder, "T1", daoSession.getFolderDao().getAllColumns());
            builder.append(',');
            d_2.a(builder, "T2", daoSession.getUIDDao().getAllColumns());
            builder.append(" FROM email T");
            builder.append(" LEFT JOIN mailaccount T0 ON T.\"account_id\"=T0.\"mailaccount_id\"");
            builder.append(" LEFT JOIN folders T1 ON T.\"folder_id\"=T1.\"folder_id\"");
            builder.append(" LEFT JOIN uid T2 ON T.\"uid_id\"=T2.\"uid_id\"");
            // Trailing space lets loadDeep append "WHERE " and queryDeep append a caller's clause
            // without a separator.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    /**
     * Creates an Email from the current cursor row, together with its joined entities.
     * @param cursor A cursor positioned on a row of the deep select
     * @param lock Passed through to loadCurrent
     * @return An instance of Email containing all resolvable data from the provided Cursor
     */
    protected Email loadCurrentDeep(Cursor cursor, boolean lock) {
        // The email columns take positions 0 to length - 1 and each joined group follows; e.g. if
        // getAllColumns returns the 21 columns of createTable, the mail-account group starts at 21
        // and the folder group at 21 plus the mail-account column count.
        Email entity = loadCurrent(cursor, 0, lock);
        final int length = getAllColumns().length;
        int offset = length;
	    // Instantiate the MailAccount joined entity
        entity.setMailAccount(loadCurrentOther(daoSession.getMailAccountDao(), cursor, offset));
        // The offset is advanced after each group except the last, since nothing is read after the
        // UID columns.
        offset += daoSession.getMailAccountDao().getAllColumns().length; 
	    // Instantiate the Folder joined entity
        entity.setFolder(loadCurrentOther(daoSession.getFolderDao(), cursor, offset));
        offset += daoSession.getFolderDao().getAllColumns().length; 
	    // Instantiate the UID joined entity
        entity.setUID(loadCurrentOther(daoSession.getUIDDao(), cursor, offset));
        return entity;
    }

    /**
     * Loads the Email with the given primary key, with its joined entities fully resolved.
     * @param key The primary key by which to query
     * @return A fully resolved Email instance, or null if the key is null or no row matches
     */
    public Email loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        d_2.b(builder, "T", getPkColumns());
        String sql = builder.toString();
        // The key is passed as its decimal string, e.g. 42L becomes "42", as the only selection
        // argument.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        try {
            // No row gives null; more than one row for a single key throws IllegalStateException
            // with the row count, and the finally block still closes the cursor.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true here, whereas loadAllDeepFromCursor passes false for each row.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the early null return and the exception.
            cursor.close();
        }
    }

    /**
     * Closes the cursor even when loading a row throws, so queryDeep never leaks the cursor it
     * opens.
     */
    protected List<Email> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the deep select with the given clause appended and returns all matching emails fully resolved.
     * @param where The clause appended to the deep select
     * @param selectionArg The arguments for the clause
     * @return A populated List of fully resolved Email instances
     */
    public List<Email> queryDeep(String where, String... selectionArg) {
        // The clause is appended verbatim, so it must carry its own keyword and use the table
        // aliases, e.g. where "WHERE T.\"read\"=?" with selectionArg "0"; an unqualified folder_id
        // would be ambiguous because both email and folders have that column.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    /**
     * Will return a list containing all emails of the cursor with all nested data fully resolved.
     * @param cursor A cursor over the deep select
     * @return A populated List of fully resolved Email instances, or an empty list if the cursor is empty
     */
    public List<Email> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count; an empty cursor makes moveToFirst false, so an
        // empty list returns and identityScope is not touched.
        int count = cursor.getCount();
        List<Email> list = new ArrayList<Email>(count);

        if (cursor.moveToFirst()) {
            // identityScope.b and identityScope.a(count) run before the loop and identityScope.c
            // in the finally block, so c follows them even when loading a row throws.
            if (identityScope != null) {
                identityScope.b();
                identityScope.a(count);
            }
            try {
                do {
                    // Each row goes through loadCurrentDeep, so the email and its three joined
                    // entities are read from the same row.
                    list.add(loadCurrentDeep(cursor, false));
                }
                while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.c();
                }
            }
        }
        return list;
    }
}
