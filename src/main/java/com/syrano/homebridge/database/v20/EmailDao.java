/*
 * Maps Email objects to rows of the email table. It creates and drops the table, binds an entity's
 * eighteen fields to statement parameters and rebuilds entities from cursor rows. It also adds
 * deep loading, which joins each email row with its mail account, folder and UID rows in one
 * query. createTable, Properties, bindValues and both readEntity methods share one column order,
 * so adding or moving a column means changing all of them together. attachEntity passes the
 * DaoSession to each entity so its lazy relation getters work, and deep loads slice each joined
 * row by the column counts of the four DAOs.
 */
package com.syrano.homebridge.database.v20;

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
     * Table name used in createTable and dropTable; the join in getSelectDeep spells the same name
     * out again.
     */
    public static final String TABLENAME = "email";

    /**
     * Properties of entity Email.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first arguments 0 to 17 follow the createTable and readEntity order, and each is one
         * less than that field's bind index in bindValues; for example, Subject is 4 and binds at
         * 5.
         */
        public final static g Id = new g(0, Long.class, "id", true, "email_id");
        public final static g From = new g(1, String.class, "from", false, "from_addr");
        public final static g Recipients = new g(2, String.class, "recipients", false, "to_addr");
        public final static g CcRecipients = new g(3, String.class, "ccRecipients", false, "cc_addr");
        public final static g Subject = new g(4, String.class, "subject", false, "subject");
        public final static g SentAt = new g(5, java.util.Date.class, "sentAt", false, "sent");
        public final static g ReceivedAt = new g(6, java.util.Date.class, "receivedAt", false, "received");
        public final static g FolderCode = new g(7, Integer.class, "folderCode", false, "folder_code");
        public final static g Text = new g(8, String.class, "text", false, "email_text");
        public final static g Html = new g(9, String.class, "html", false, "email_html");
        public final static g MailAccountId = new g(10, Long.class, "mailAccountId", false, "account_id");
        public final static g Starred = new g(11, Boolean.class, "starred", false, "star");
        public final static g Read = new g(12, Boolean.class, "read", false, "read");
        public final static g Deleted = new g(13, Boolean.class, "deleted", false, "deleted");
        public final static g Spam = new g(14, Boolean.class, "spam", false, "spam");
        public final static g LastErrorDescription = new g(15, String.class, "lastErrorDescription", false, "last_error");
        public final static g FolderId = new g(16, Long.class, "folderId", false, "folder_id");
        public final static g UidId = new g(17, Long.class, "uidId", false, "uid_id");
    }

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * read the related DAOs and the session from it.
     */
    private DaoSession daoSession;

    /**
     * Built on the first getSelectDeep call and reused after that.
     */
    private String selectDeep;


    /**
     * Leaves daoSession null, so attachEntity gives entities a null session and they stay
     * detached.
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
        // ifNotExists lets the statement run on a database that already has the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // email_id INTEGER PRIMARY KEY makes the id the SQLite rowid alias, so inserting a NULL id
        // gets a generated one. Dates and booleans are kept in INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"email\" (" + //
                "\"email_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"from_addr\" TEXT," + // 1: from
                "\"to_addr\" TEXT," + // 2: recipients
                "\"cc_addr\" TEXT," + // 3: ccRecipients
                "\"subject\" TEXT," + // 4: subject
                "\"sent\" INTEGER," + // 5: sentAt
                "\"received\" INTEGER," + // 6: receivedAt
                "\"folder_code\" INTEGER," + // 7: folderCode
                "\"email_text\" TEXT," + // 8: text
                "\"email_html\" TEXT," + // 9: html
                "\"account_id\" INTEGER," + // 10: mailAccountId
                "\"star\" INTEGER," + // 11: starred
                "\"read\" INTEGER," + // 12: read
                "\"deleted\" INTEGER," + // 13: deleted
                "\"spam\" INTEGER," + // 14: spam
                "\"last_error\" TEXT," + // 15: lastErrorDescription
                "\"folder_id\" INTEGER," + // 16: folderId
                "\"uid_id\" INTEGER);"); // 17: uidId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists makes dropping a missing table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"email\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Email entity) {
        // Clearing first means a field skipped below because it is null goes in as NULL, not as a
        // value left bound from earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, so each is one past the column's position in the table.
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
            // Stored as milliseconds since the epoch, e.g. new Date(1000) binds 1000; readEntity
            // turns the number back into a Date.
            stmt.bindLong(6, sentAt.getTime());
        }
 
        java.util.Date receivedAt = entity.getReceivedAt();
        if (receivedAt != null) {
            stmt.bindLong(7, receivedAt.getTime());
        }
 
        Integer folderCode = entity.getFolderCode();
        if (folderCode != null) {
            // The Integer is widened to long, because SQLite integers are bound as 64-bit values.
            stmt.bindLong(8, folderCode);
        }
 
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
            // true binds 1 and false binds 0; readEntity treats any nonzero value as true.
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
 
        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(17, folderId);
        }
 
        Long uidId = entity.getUidId();
        if (uidId != null) {
            stmt.bindLong(18, uidId);
        }
    }

    @Override
    protected void attachEntity(Email entity) {
        super.attachEntity(entity);
        // Passes this DAO's session, which may be null, to the entity so its relation getters and
        // its delete, update and refresh shortcuts can reach the other DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the block that starts at offset; a NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Email readEntity(Cursor cursor, int offset) {
        // offset is the index of this table's first column in the cursor row. The same code reads
        // a plain row at offset 0 or a block inside a wider joined row, and each NULL column
        // becomes Java null rather than 0 or false.
        Email entity = new Email( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // from
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // recipients
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ccRecipients
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subject
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // sentAt
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // receivedAt
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // folderCode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // text
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // html
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // mailAccountId
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // starred
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // read
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // deleted
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // spam
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // lastErrorDescription
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // folderId
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // uidId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Email entity, int offset) {
        // Overwrites every field of an existing entity, setting null for NULL columns. Cached
        // relation objects are left alone, but the getters compare the refreshed ids with their
        // resolved keys and reload when they differ.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRecipients(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCcRecipients(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubject(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSentAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setReceivedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setFolderCode(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHtml(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMailAccountId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // Any nonzero stored value reads as true, e.g. 2 gives true and 0 gives false.
        entity.setStarred(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRead(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setDeleted(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setSpam(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setLastErrorDescription(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFolderId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setUidId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Email entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row; storing it makes the entity's id
        // match that row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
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
        // Returning true tells the base class that stored emails may be changed by update.
        return true;
    }
    
    /** Builds and caches the SELECT prefix that joins the mail account, folder and UID tables. */
    protected String getSelectDeep() {
        // Built lazily because it needs the other DAOs from daoSession. The alias order T, T0, T1,
        // T2 fixes the column order that loadCurrentDeep relies on.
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
            // LEFT JOIN keeps emails whose foreign key is NULL or whose related row is missing;
            // the joined columns then come back NULL.
            builder.append(" LEFT JOIN mailaccount T0 ON T.\"account_id\"=T0.\"mailaccount_id\"");
            builder.append(" LEFT JOIN folders T1 ON T.\"folder_id\"=T1.\"folder_id\"");
            builder.append(" LEFT JOIN uid T2 ON T.\"uid_id\"=T2.\"uid_id\"");
            // The trailing space lets loadDeep and queryDeep append their WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Email loadCurrentDeep(Cursor cursor, boolean lock) {
        Email entity = loadCurrent(cursor, 0, lock);
        // Slices the joined row by column counts. The email block has 18 columns starting at 0, so
        // the account block starts at 18. If the account table had 5 columns, the folder block
        // would start at 23, and the UID block would follow the folder's columns.
        int offset = getAllColumns().length;

        MailAccount mailAccount = loadCurrentOther(daoSession.getMailAccountDao(), cursor, offset);
        // Using the setter records the id as resolved, so getMailAccount does not query again; it
        // also overwrites mailAccountId with the loaded object's id, or null when the object is
        // null.
        entity.setMailAccount(mailAccount);
        offset += daoSession.getMailAccountDao().getAllColumns().length;

        Folder folder = loadCurrentOther(daoSession.getFolderDao(), cursor, offset);
        entity.setFolder(folder);
        offset += daoSession.getFolderDao().getAllColumns().length;

        // UID is the last block, so the offset needs no further update.
        UID uID = loadCurrentOther(daoSession.getUIDDao(), cursor, offset);
        entity.setUID(uID);

        return entity;    
    }

    public Email loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        // Starts from a copy of the cached prefix so that the cached string itself is never
        // extended.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        d_2.b(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key goes in as its decimal text and is the only query argument.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row throws, e.g. two matches report count 2.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true as the lock argument here, whereas the list loader passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Email objects. */
    public List<Email> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count, so it does not grow while rows are read.
        int count = cursor.getCount();
        List<Email> list = new ArrayList<Email>(count);
        
        if (cursor.moveToFirst()) {
            // identityScope may be null. When it is present, b and a(count) run before the rows
            // are read, and c runs on both the normal and the exception path, so each b call is
            // followed by exactly one c call.
            if (identityScope != null) {
                identityScope.b();
                identityScope.a(count);
            }
            
            boolean moveToNext;
            do {
                try {
                    list.add(loadCurrentDeep(cursor, false));
                    moveToNext = cursor.moveToNext();
                } catch (Throwable e) {
                    if (identityScope != null) {
                        identityScope.c();
                    }
                    // The original exception is rethrown unchanged after c has run.
                    throw e;
                }
            } while (moveToNext);
            
            if (identityScope != null) {
                identityScope.c();
            }
        }
        // An empty cursor gives an empty list and leaves identityScope untouched.
        return list;
    }
    
    /**
     * The cursor is closed even when reading a row throws.
     */
    protected List<Email> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments and get the matching Emails in a deep way. */
    public List<Email> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the prefix's trailing space, so it must bring its own
        // WHERE keyword and use the T alias for email columns, e.g. WHERE T.star=? with the
        // argument 1.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
