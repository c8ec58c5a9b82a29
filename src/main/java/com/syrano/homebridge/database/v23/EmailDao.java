/*
 * Maps Email objects to rows of the SQLite "email" table and back: static methods create and drop
 * the table, bindValues writes the 21 fields into a prepared statement, and both readEntity
 * methods read them back from a cursor starting at a given column offset. The column order in
 * createTable, Properties, bindValues and readEntity must stay aligned, because each maps the same
 * position to the same field. Deep loading builds one SELECT that left-joins the mail account,
 * folder and uid tables, then loadCurrentDeep splits each cursor row by column counts to fill the
 * email and its three related objects. Deep loading needs the DaoSession from the two-argument
 * constructor, which supplies the other DAOs and is handed to every attached entity.
 */
package com.syrano.homebridge.database.v23;

import a.a.a.a_2;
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
     * Must match the quoted table name in createTable and dropTable and the FROM clause of
     * getSelectDeep.
     */
    public static final String TABLENAME = "email";

    /**
     * Properties of entity Email.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Entries are numbered 0 to 20 in the same order as the columns of createTable and the
         * offsets read in readEntity, and one below the statement indexes used in bindValues; the
         * last string in each entry is the SQL column name.
         */
        public final static g Id = new g(0, Long.class, "id", true, "email_id");
        public final static g From = new g(1, String.class, "from", false, "from_addr");
        public final static g Recipients = new g(2, String.class, "recipients", false, "to_addr");
        public final static g CcRecipients = new g(3, String.class, "ccRecipients", false, "cc_addr");
        public final static g Subject = new g(4, String.class, "subject", false, "subject");
        /**
         * Date properties live in INTEGER columns as getTime() milliseconds, as bindValues and
         * readEntity show.
         */
        public final static g SentAt = new g(5, Date.class, "sentAt", false, "sent");
        public final static g ReceivedAt = new g(6, Date.class, "receivedAt", false, "received");
        /**
         * FolderCode is the only primitive property, and folder_code is the only column declared
         * NOT NULL.
         */
        public final static g FolderCode = new g(7, int.class, "folderCode", false, "folder_code");
        public final static g Text = new g(8, String.class, "text", false, "email_text");
        public final static g Html = new g(9, String.class, "html", false, "email_html");
        public final static g MailAccountId = new g(10, Long.class, "mailAccountId", false, "account_id");
        /**
         * Boolean properties are stored as 1 or 0 in INTEGER columns, and a null Boolean stays SQL
         * NULL.
         */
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
     * Null when the one-argument constructor is used; getSelectDeep and loadCurrentDeep
     * dereference it to reach the related DAOs.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT prefix, built on the first call to getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    public EmailDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    public EmailDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "email" (...), so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // email_id is INTEGER PRIMARY KEY, so SQLite makes it the rowid, and an insert with a null
        // id receives a new rowid that updateKeyAfterInsert copies back.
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
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"email\"";
        db.execSQL(sql);
    }

    @Override
    protected void attachEntity(Email entity) {
        super.attachEntity(entity);
        // Hands the session to the entity after the base attach; with the one-argument constructor
        // the value handed over is null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Email entity) {
        // Null fields are skipped rather than bound, so clearing first is what leaves them NULL;
        // without it a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes are 1-based, so column n binds at n + 1; here id, column 0, binds
            // at 1.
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
 
        java.util.Date sentAt = entity.getSentAt();
        if (sentAt != null) {
            // Stored as epoch milliseconds, so a Date one second after the epoch is written as
            // 1000.
            stmt.bindLong(6, sentAt.getTime());
        }
 
        java.util.Date receivedAt = entity.getReceivedAt();
        if (receivedAt != null) {
            stmt.bindLong(7, receivedAt.getTime());
        }
        // Bound unconditionally because folderCode is a primitive int, matching the NOT NULL
        // column.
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
            // True becomes 1 and false becomes 0, and readEntity turns any nonzero value back into
            // true, so true, false and null all survive a round trip.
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

    /**
     * A null entity yields a null key rather than an exception.
     */
    @Override
    public Long getKey(Email entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        // The column lists come in the order email, mail account, folder, uid, and loadCurrentDeep
        // depends on exactly that order when it computes offsets.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            a.a.a.c.d_2.a(builder, "T", getAllColumns());
            builder.append(',');
            a.a.a.c.d_2.a(builder, "T0", daoSession.getMailAccountDao().getAllColumns());
            builder.append(',');
            a.a.a.c.d_2.a(builder, "T1", daoSession.getFolderDao().getAllColumns());
            builder.append(',');
            a.a.a.c.d_2.a(builder, "T2", daoSession.getUIDDao().getAllColumns());
            builder.append(" FROM email T");
            // LEFT JOIN keeps emails whose account, folder or uid has no matching row or a null
            // key; the joined columns then come back NULL.
            builder.append(" LEFT JOIN mailaccount T0 ON T.\"account_id\"=T0.\"mailaccount_id\"");
            builder.append(" LEFT JOIN folders T1 ON T.\"folder_id\"=T1.\"folder_id\"");
            builder.append(" LEFT JOIN uid T2 ON T.\"uid_id\"=T2.\"uid_id\"");
            // The trailing space lets loadDeep append WHERE and queryDeep append its clause
            // directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Email loadCurrentDeep(Cursor cursor, boolean lock) {
        // The email fills the first getAllColumns().length columns, and each related object starts
        // where the previous one's columns end; if the email has 21 columns and the mail account
        // 5, the folder starts at offset 26.
        Email entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // Offsets must advance by each related DAO's column count in the same order getSelectDeep
        // listed them; reordering one without the other misreads every later column.
        MailAccount mailAccount = loadCurrentOther(daoSession.getMailAccountDao(), cursor, offset);
        entity.setMailAccount(mailAccount);
        offset += daoSession.getMailAccountDao().getAllColumns().length;

        Folder folder = loadCurrentOther(daoSession.getFolderDao(), cursor, offset);
        entity.setFolder(folder);
        offset += daoSession.getFolderDao().getAllColumns().length;

        UID uID = loadCurrentOther(daoSession.getUIDDao(), cursor, offset);
        entity.setUID(uID);

        return entity;    
    }

    /** Reads a row as a Email object, all references are loaded as well. */
    public Email loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        a.a.a.c.d_2.b(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes selection arguments only as strings, so a key of 42 is passed as "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row for a single key raises
            // IllegalStateException with the row count; the finally block closes the cursor in
            // every case.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor as a list of Email objects, all references are loaded as well. */    
    public List<Email> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the cursor count, and an empty cursor returns an empty list
        // without touching identityScope. The cursor is left open here; loadDeepAllAndCloseCursor
        // closes it.
        int count = cursor.getCount();
        List<Email> list = new ArrayList<Email>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // These calls are paired with the call in the finally block, so that one still
                // runs if reading a row throws.
                identityScope.b();
                identityScope.a(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.c();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even when loading throws.
     */
    protected List<Email> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /**
     * where is appended directly after the deep SELECT and its trailing space, so it must begin
     * with a keyword such as WHERE or ORDER BY and refer to email columns through alias T;
     * selectionArg fills its placeholders.
     */
    public List<Email> queryDeep(String where, String... selectionArg) {
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
    @Override
    public Email readEntity(Cursor cursor, int offset) {
        // Reads 21 consecutive columns from offset; nullable columns become null through isNull,
        // folderCode is read with getInt directly because its column is NOT NULL, and flags use
        // getShort != 0 so a stored 1 becomes true.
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
        // Overwrites every field of an existing entity, using the same offsets and null rules as
        // the readEntity that builds a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRecipients(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCcRecipients(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubject(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSentAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setReceivedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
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
    
    @Override
    protected Long updateKeyAfterInsert(Email entity, long rowId) {
        // Copies the SQLite rowid back as the id, which equals email_id since that column is
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset is read; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        
}
