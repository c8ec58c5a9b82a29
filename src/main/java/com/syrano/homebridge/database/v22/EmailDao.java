/*
 * Maps Email objects to the SQLite table "email" and back. The column order 0 to 20 is fixed in
 * four places that must agree: the Properties ordinals, createTable, bindValues (ordinal plus one,
 * because statement bind indices start at 1) and both readEntity methods (offset plus ordinal).
 * Every entity passed to attachEntity receives this DAO's session, so its relation getters and
 * delete, update and refresh work. The deep-loading methods build one SELECT that LEFT JOINs the
 * mail account, folder and uid tables, then split each cursor row into the email and its three
 * related objects.
 */
package com.syrano.homebridge.database.v22;

import a.a.a.a_2;
import a.a.a.c.d_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "email".
*/
public class EmailDao extends a_2<Email, Long> {

    public static final String TABLENAME = "email";

    /**
     * The first argument of each entry is the column position used by createTable, bindValues and
     * readEntity, and the last string is the column name in createTable. A new column must keep
     * all of these in the same order.
     */
    public static class Properties {
        public final static g Id = new g(0, Long.class, "id", true, "email_id");
        public final static g From = new g(1, String.class, "from", false, "from_addr");
        public final static g Recipients = new g(2, String.class, "recipients", false, "to_addr");
        public final static g CcRecipients = new g(3, String.class, "ccRecipients", false, "cc_addr");
        public final static g Subject = new g(4, String.class, "subject", false, "subject");
        public final static g SentAt = new g(5, java.util.Date.class, "sentAt", false, "sent");
        public final static g ReceivedAt = new g(6, java.util.Date.class, "receivedAt", false, "received");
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
    };

    /**
     * Null when the one-argument constructor is used. The deep-loading methods read the related
     * DAOs from this session, so they need the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * The SQL prefix for deep loads, built on the first getSelectDeep call and reused after that.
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
        // With ifNotExists true, the statement begins CREATE TABLE IF NOT EXISTS "email".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are stored as INTEGER milliseconds and Booleans as INTEGER 0 or 1. Only
        // folder_code is NOT NULL. Because email_id is an INTEGER PRIMARY KEY, SQLite assigns a
        // rowid when a row is inserted with it NULL.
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
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"email\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Email entity) {
        // Clearing first resets every slot to NULL. A statement reused for another entity
        // therefore keeps no old value in the slots skipped below for null fields.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so on insert SQLite picks the rowid, and
            // updateKeyAfterInsert copies it back.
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
            // Dates are bound as epoch milliseconds, so one second after the epoch is stored as
            // 1000. readEntity rebuilds the Date with new Date(long).
            stmt.bindLong(6, sentAt.getTime());
        }
 
        java.util.Date receivedAt = entity.getReceivedAt();
        if (receivedAt != null) {
            stmt.bindLong(7, receivedAt.getTime());
        }
        // Bound on every call with no null check, matching the NOT NULL column.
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
            // TRUE is stored as 1 and FALSE as 0. A null Boolean stays NULL, so all three states
            // survive a round trip.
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

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the caller's first column for this entity; the key is its column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Email readEntity(Cursor cursor, int offset) {
        // Each column checked with isNull becomes a Java null, and the argument order equals the
        // Email constructor's parameter order.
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
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Email entity, int offset) {
        // Overwrites every field in place, including the foreign-key ids. The to-one getters
        // notice a changed id by comparing keys, but a cached attachment list stays until
        // resetAttachmentList is called.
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
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Email entity, long rowId) {
        // Writes the database-assigned row id into the entity, so later getKey, update and delete
        // calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Email entity) {
        // A null entity gives a null key instead of throwing.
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
    protected void attachEntity(Email entity) {
        super.attachEntity(entity);
        // Runs after the inherited attach, so loaded entities can resolve their relations and call
        // delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }
    
    /**
     * WARNING: Flattening all relations may have a negative impact on performance (e.g. on lists).
     */    
    protected String getSelectDeep() {
		// The result has the shape SELECT T's columns, T0's, T1's and T2's FROM email T plus three
		// LEFT JOINs, then a trailing space.
		if (selectDeep == null) {
			StringBuilder builder = new StringBuilder("SELECT ");
			// The column groups are appended in the order T, T0, T1, T2. loadCurrentDeep depends
			// on this order to find each group's first column.
			d_2.a(builder, "T", getAllColumns());
			builder.append(',');
			d_2.a(builder, "T0", daoSession.getMailAccountDao().getAllColumns());
			builder.append(',');
			d_2.a(builder, "T1", daoSession.getFolderDao().getAllColumns());
			builder.append(',');
			d_2.a(builder, "T2", daoSession.getUIDDao().getAllColumns());
			builder.append(" FROM email T");
			// LEFT JOIN keeps an email whose account, folder or uid row is missing or whose
			// foreign key is NULL; those joined columns then come back NULL.
			builder.append(" LEFT JOIN mailaccount T0 ON T.\"account_id\"=T0.\"mailaccount_id\"");
			builder.append(" LEFT JOIN folders T1 ON T.\"folder_id\"=T1.\"folder_id\"");
			builder.append(" LEFT JOIN uid T2 ON T.\"uid_id\"=T2.\"uid_id\"");
			// The trailing space lets loadDeep and queryDeep append a clause directly.
			builder.append(' ');
			selectDeep = builder.toString();
		}
		return selectDeep;
    }
    	
    protected Email loadCurrentDeep(Cursor cursor, boolean lock) {
		// The email's own columns come first, starting at column 0.
		Email entity = loadCurrent(cursor, 0, lock);
		// With the 21 columns of createTable, the account's columns start at 21 and the folder's
		// at 21 plus the account's column count.
		int offset = getAllColumns().length;

		MailAccount mailAccount = loadCurrentOther(daoSession.getMailAccountDao(), cursor, offset);
        // setMailAccount also rewrites mailAccountId and the resolved key from the loaded object,
        // so a later getMailAccount needs no query.
        entity.setMailAccount(mailAccount);
        // The offset must move past the account's columns before the folder is read, in the same
        // order getSelectDeep wrote them.
        offset += daoSession.getMailAccountDao().getAllColumns().length;

		Folder folder = loadCurrentOther(daoSession.getFolderDao(), cursor, offset);
        entity.setFolder(folder);
        offset += daoSession.getFolderDao().getAllColumns().length;

		UID uID = loadCurrentOther(daoSession.getUIDDao(), cursor, offset);
        // UID is the last group, so no further offset step is needed.
        entity.setUID(uID);

        return entity;    
    }

    public Email loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

		StringBuilder builder = new StringBuilder(getSelectDeep());
		builder.append("WHERE ");
		d_2.b(builder, "T", getPkColumns());
		String sql = builder.toString();
		
		// The key goes in as a bound string argument, so 42 becomes "42" rather than being pasted
		// into the SQL.
		String[] keyArray = new String[] { key.toString() };
		Cursor cursor = db.rawQuery(sql, keyArray);
		
		try {
			// No row gives null. More than one row throws, with a message such as "Expected unique
			// result, but count was 2".
			boolean available = cursor.moveToFirst();
			if (!available) {
				return null;
			} else if (!cursor.isLast()) {
				throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
			}
			return loadCurrentDeep(cursor, true);
		} finally {
			// The cursor is closed on every path, including the throw above.
			cursor.close();
		}
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Email objects. */
    public List<Email> loadAllDeepFromCursor(Cursor cursor) {
		// The list is presized to the row count; an empty cursor returns an empty list without
		// touching identityScope.
		int count = cursor.getCount();
		List<Email> list = new ArrayList<Email>(count);
		
		if (cursor.moveToFirst()) {
			if (identityScope != null) {
				identityScope.b();
				identityScope.a(count);
			}
			
			// the identity scope lock is released whether or not loading succeeds
			try {
				// A do-while loop is used because moveToFirst has already placed the cursor on the
				// first row.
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
     * Closes the cursor even if loading throws; loadAllDeepFromCursor leaves closing to its
     * caller.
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
		// The clause is appended right after the prefix's trailing space, so it must carry its own
		// keyword and T-prefixed columns, for example WHERE T."star"=?; selectionArg fills the
		// placeholders in order.
		Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
		return loadDeepAllAndCloseCursor(cursor);
    }
 
}
