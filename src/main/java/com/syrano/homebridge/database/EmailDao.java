/*
 * Maps Email objects to rows of the "email" table through the greenDAO AbstractDao contract.
 * Properties fixes each column's name and position. createTable and dropTable manage the schema.
 * bindValues writes an entity into a prepared statement, and the two readEntity methods read one
 * back from a cursor starting at a column offset. A property's index N is cursor column offset+N
 * and statement parameter N+1, so Properties, createTable, bindValues and readEntity must change
 * together. The "deep" methods run one SELECT that left-joins the mail account, folder and UID
 * tables and fill those relations from the same row, which needs the DaoSession from the
 * two-argument constructor.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "email".
*/
public class EmailDao extends AbstractDao<Email, Long> {

    /**
     * The same table name is also written out literally in createTable, dropTable and
     * getSelectDeep rather than read from this constant, so a rename has to touch each of those
     * strings.
     */
    public static final String TABLENAME = "email";

    /**
     * Properties of entity Email.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the position used by readEntity (offset + index) and bindValues
         * (index + 1); the boolean is true only here, marking email_id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "email_id");
        public final static Property From = new Property(1, String.class, "from", false, "from_addr");
        public final static Property Recipients = new Property(2, String.class, "recipients", false, "to_addr");
        public final static Property CcRecipients = new Property(3, String.class, "ccRecipients", false, "cc_addr");
        public final static Property Subject = new Property(4, String.class, "subject", false, "subject");
        /**
         * Both Date properties are stored as INTEGER milliseconds since the epoch and rebuilt with
         * new Date(millis) on read.
         */
        public final static Property SentAt = new Property(5, Date.class, "sentAt", false, "sent");
        public final static Property ReceivedAt = new Property(6, Date.class, "receivedAt", false, "received");
        /**
         * FolderCode is the only primitive property: its column is NOT NULL, bindValues binds it
         * unconditionally, and readEntity reads it without a null check.
         */
        public final static Property FolderCode = new Property(7, int.class, "folderCode", false, "folder_code");
        public final static Property Text = new Property(8, String.class, "text", false, "email_text");
        public final static Property Html = new Property(9, String.class, "html", false, "email_html");
        public final static Property MailAccountId = new Property(10, Long.class, "mailAccountId", false, "account_id");
        /**
         * Boolean properties are stored as INTEGER 1 or 0; SQL NULL is kept as a null Boolean
         * rather than false.
         */
        public final static Property Starred = new Property(11, Boolean.class, "starred", false, "star");
        public final static Property Read = new Property(12, Boolean.class, "read", false, "read");
        public final static Property Deleted = new Property(13, Boolean.class, "deleted", false, "deleted");
        public final static Property Spam = new Property(14, Boolean.class, "spam", false, "spam");
        public final static Property LastErrorDescription = new Property(15, String.class, "lastErrorDescription", false, "last_error");
        public final static Property IsEncrypted = new Property(16, Boolean.class, "isEncrypted", false, "is_encrypted");
        public final static Property EncryptFilePath = new Property(17, String.class, "encryptFilePath", false, "encrypt_file_path");
        public final static Property SessionKey = new Property(18, String.class, "sessionKey", false, "session_key");
        public final static Property FolderId = new Property(19, Long.class, "folderId", false, "folder_id");
        public final static Property UidId = new Property(20, Long.class, "uidId", false, "uid_id");
        public final static Property MessageId = new Property(21, String.class, "messageId", false, "message_id");
        public final static Property InReplyTo = new Property(22, String.class, "inReplyTo", false, "in_reply_to");
        /**
         * This is the last index, 23, so the table has 24 columns and bindValues uses parameters 1
         * through 24.
         */
        public final static Property References = new Property(23, String.class, "references", false, "ref_value");
    }

    /**
     * Set only by the two-argument constructor; it is handed to every attached entity and is
     * needed to reach the other DAOs used by the deep queries.
     */
    private DaoSession daoSession;


    /**
     * With this constructor daoSession stays null, so attached entities receive no session and the
     * deep query methods cannot reach the joined DAOs.
     */
    public EmailDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the superclass and also kept here for attachEntity and the deep
     * queries.
     */
    public EmailDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run against a database that already has the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order matches the Properties indexes. Because email_id is declared INTEGER
        // PRIMARY KEY it aliases SQLite's rowid, so inserting with a NULL id gets a fresh key,
        // which updateKeyAfterInsert copies back into the entity.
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
                "\"uid_id\" INTEGER," + // 20: uidId
                "\"message_id\" TEXT," + // 21: messageId
                "\"in_reply_to\" TEXT," + // 22: inReplyTo
                "\"ref_value\" TEXT);"); // 23: references
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS avoids an error when the table is already gone, for example when schema setup
        // is run more than once.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"email\"";
        db.execSQL(sql);
    }

    @Override
    protected void attachEntity(Email entity) {
        super.attachEntity(entity);
        // Gives the entity the same session so it can resolve its own relations later; this is
        // null when the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Email entity) {
        // Null fields below are skipped rather than bound, so clearing first is what makes them
        // NULL; without it a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound (NULL), so on insert SQLite assigns the key.
        Long id = entity.getId();
        if (id != null) {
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
            // The Date becomes its millisecond value; for example a Date of 1000 ms is stored as
            // 1000 and read back as new Date(1000).
            stmt.bindLong(6, sentAt.getTime());
        }
 
        Date receivedAt = entity.getReceivedAt();
        if (receivedAt != null) {
            stmt.bindLong(7, receivedAt.getTime());
        }
        // Bound on every call because the getter returns a primitive and the column is NOT NULL.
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
            // TRUE binds 1 and FALSE binds 0; on read any non-zero value becomes true, so the
            // value survives a round trip.
            stmt.bindLong(12, starred ? 1L : 0L);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(13, read ? 1L : 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(14, deleted ? 1L : 0L);
        }
 
        Boolean spam = entity.getSpam();
        if (spam != null) {
            stmt.bindLong(15, spam ? 1L : 0L);
        }
 
        String lastErrorDescription = entity.getLastErrorDescription();
        if (lastErrorDescription != null) {
            stmt.bindString(16, lastErrorDescription);
        }
 
        Boolean isEncrypted = entity.getIsEncrypted();
        if (isEncrypted != null) {
            stmt.bindLong(17, isEncrypted ? 1L : 0L);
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
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(22, messageId);
        }
 
        String inReplyTo = entity.getInReplyTo();
        if (inReplyTo != null) {
            stmt.bindString(23, inReplyTo);
        }
 
        String references = entity.getReferences();
        if (references != null) {
            // Parameter 24 is index 23 plus one, the last column of the table.
            stmt.bindString(24, references);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset + 0, because Id has index
        // 0; the offset lets callers read an email whose columns start partway along a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Email readEntity(Cursor cursor, int offset) {
        // Each nullable column is mapped to null when it is SQL NULL and otherwise converted the
        // same way bindValues wrote it, so a bound entity reads back with equal field values.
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
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // uidId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // messageId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // inReplyTo
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // references
        );
        // The new instance is returned as is; attaching it to the session or identity scope is
        // left to the caller.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Email entity, int offset) {
        // Unlike the other overload, this one fills an existing instance: every field, id
        // included, is overwritten, and NULL columns set fields to null instead of leaving old
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRecipients(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCcRecipients(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubject(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSentAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setReceivedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        // No null check, matching the NOT NULL column and the primitive int field.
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
        entity.setMessageId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setInReplyTo(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setReferences(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Email entity, long rowId) {
        // rowId comes from the SQLite insert and, since email_id aliases the rowid, it becomes the
        // entity's id, so a new entity with a null id gets its key here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Email entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on this DAO to rewrite existing rows.
        return true;
    }
    
    /**
     * Holds the deep SELECT prefix once it is built; it is rebuilt only while this is still null.
     */
    private String selectDeep;
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Email columns come first under alias T, then mail account (T0), folder (T1) and UID
            // (T2); loadCurrentDeep reads the row in exactly this order, so the two must change
            // together.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getMailAccountDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getFolderDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getUIDDao().getAllColumns());
            builder.append(" FROM email T");
            // LEFT JOIN keeps emails whose account_id, folder_id or uid_id is null or has no
            // match; the joined columns for that table are then NULL in the row.
            builder.append(" LEFT JOIN mailaccount T0 ON T.\"account_id\"=T0.\"mailaccount_id\"");
            builder.append(" LEFT JOIN folders T1 ON T.\"folder_id\"=T1.\"folder_id\"");
            builder.append(" LEFT JOIN uid T2 ON T.\"uid_id\"=T2.\"uid_id\"");
            // The trailing space lets callers append a clause directly, as loadDeep does with
            // "WHERE " and queryDeep does with its where argument.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Email loadCurrentDeep(Cursor cursor, boolean lock) {
        // The email's own columns start at 0; offset then moves past them to the first joined
        // column.
        Email entity = loadCurrent(cursor, 0, lock);
        // With Email's 24 columns, offset starts at 24; if the mail account had 5 columns, the
        // folder block would start at 29.
        int offset = getAllColumns().length;

        MailAccount mailAccount = loadCurrentOther(daoSession.getMailAccountDao(), cursor, offset);
        entity.setMailAccount(mailAccount);
        // Offsets advance in the same order as the joins in getSelectDeep; swapping either order
        // would read one table's columns as another's.
        offset += daoSession.getMailAccountDao().getAllColumns().length;

        Folder folder = loadCurrentOther(daoSession.getFolderDao(), cursor, offset);
        entity.setFolder(folder);
        offset += daoSession.getFolderDao().getAllColumns().length;

        UID uID = loadCurrentOther(daoSession.getUIDDao(), cursor, offset);
        // No offset step follows the last relation because no further columns are read.
        entity.setUID(uID);

        return entity;    
    }

    public Email loadDeep(Long key) {
        // Guards that the DAO has a single key column before building a WHERE clause on it.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the email key column, qualified with alias T, compared to a placeholder, so the
        // key is sent as the string argument below rather than written into the SQL.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null, more than one row throws with the count, and exactly one row is
            // loaded with lock set to true.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Email objects. */
    public List<Email> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count so adding rows does not resize it.
        int count = cursor.getCount();
        List<Email> list = new ArrayList<Email>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and enlarged for all rows up
            // front, which is why each row is loaded with lock set to false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            boolean hasNext;
            do {
                try {
                    list.add(loadCurrentDeep(cursor, false));
                    hasNext = cursor.moveToNext();
                } catch (Throwable th) {
                    if (identityScope != null) {
                        // unlock() runs on both the error and the normal path, so it always follows the
                        // earlier lock() call once the loop has started.
                        identityScope.unlock();
                    }
                    // Rethrown unchanged after identityScope.unlock().
                    throw th;
                }
            } while (hasNext);
            // Normal-path unlock after the last row has been read.
            if (identityScope != null) {
                identityScope.unlock();
            }
        }
        // An empty cursor fails moveToFirst, so an empty list is returned and the scope is never
        // locked.
        return list;
    }    
    
    /**
     * Closes the cursor even when loading throws, so callers must not use it afterwards.
     */
    protected List<Email> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Email> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the joined SELECT, so it should start with a keyword,
        // e.g. "WHERE T.\"read\"=?", and qualify columns with T, T0, T1 or T2 because email and
        // folders both have a folder_id column; selectionArg fills the placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
