/*
 * Maps Folder objects to rows of the SQLite folders table and back, and also loads folders joined
 * with their mail account. bindValues and both readEntity methods share one column order: id,
 * name, account id. The deep path builds a left-join SELECT once and caches it, then reads each
 * row's folder columns first and the account columns right after them, attaching the account to
 * the folder. The deep methods need the DaoSession passed to the two-argument constructor.
 */
package com.syrano.homebridge.database.v13;

import a.a.a.a_2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class FolderDao extends a_2<Folder, Long> {

	public static final String TABLENAME = "folders";
	private DaoSession daoSession;
	/**
	 * SQL of the joined select, built on the first getSelectDeep call and reused after that.
	 */
	private String selectDeep;

	public static class Properties {
		/**
		 * The leading numbers 0 to 2 match the column order in createTable and the cursor offsets
		 * in readEntity; the last string is the column name.
		 */
		public final static a.a.a.g Id = new a.a.a.g(0, Long.class, "id", true, "folder_id");
		public final static a.a.a.g Name = new a.a.a.g(1, String.class, "name", false, "folder_name");
		public final static a.a.a.g MailAccountId = new a.a.a.g(2, Long.class, "mailAccountId", false, "account_id");
	};

	public FolderDao(a.a.a.c.a_2 config) {
		super(config);
	}
	
	public FolderDao(a.a.a.c.a_2 config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS " : "";
		// folder_id is an INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid;
		// account_id declares no reference and is linked to mailaccount only by the join in
		// getSelectDeep.
		db.execSQL("CREATE TABLE " + constraint + "'folders' (" + //
				"'folder_id' INTEGER PRIMARY KEY ," + // 0: id
				"'folder_name' TEXT," + // 1: name
				"'account_id' INTEGER);"); // 2: mailAccountId
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'folders'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void attachEntity(Folder entity) {
		super.attachEntity(entity);
		entity.__setDaoSession(daoSession);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Folder entity) {
		// Clearing first leaves each null field's parameter unbound, so it is written as NULL
		// instead of keeping a value from an earlier use of the statement. Each parameter index is
		// the column position plus one, so mailAccountId at position 2 binds to 3.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}
 
		Long mailAccountId = entity.getMailAccountId();
		if (mailAccountId != null) {
			stmt.bindLong(3, mailAccountId);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public Folder readEntity(Cursor cursor, int offset) {
		Folder entity = new Folder( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
			cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // mailAccountId
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Folder entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setMailAccountId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
	 }
	
	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(Folder entity, long rowId) {
		// Because folder_id aliases the rowid, the new row id is the folder's key and is stored
		// back on the entity.
		entity.setId(rowId);
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long getKey(Folder entity) {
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
	
	protected String getSelectDeep() {
		if (selectDeep == null) {
			StringBuilder builder = new StringBuilder("SELECT ");
			a.a.a.c.d_2.a(builder, "T", getAllColumns());
			builder.append(',');
			// daoSession is null after the one-argument constructor, and this call then throws
			// NullPointerException.
			a.a.a.c.d_2.a(builder, "T0", daoSession.getMailAccountDao().getAllColumns());
			builder.append(" FROM folders T");
			builder.append(" LEFT JOIN mailaccount T0 ON T.'account_id'=T0.'mailaccount_id'");
			// The trailing space lets loadDeep and queryDeep append their clause directly, giving
			// "...T0.'mailaccount_id' WHERE ...".
			builder.append(' ');
			selectDeep = builder.toString();
		}
		return selectDeep;
	}
	    
	protected Folder loadCurrentDeep(Cursor cursor, boolean lock) {
		Folder entity = loadCurrent(cursor, 0, lock);
 		// The account columns start right after the folder columns; if getAllColumns() has 3
 		// entries, the account is read from offset 3.
 		int offset = getAllColumns().length;

		MailAccount mailAccount = loadCurrentOther(daoSession.getMailAccountDao(), cursor, offset);
		entity.setMailAccount(mailAccount);

		return entity;
	}    

	public Folder loadDeep(Long key) {
		assertSinglePk();
		// A null key returns null without touching the database.
		if (key == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder(getSelectDeep());
		builder.append("WHERE ");
		a.a.a.c.d_2.b(builder, "T", getPkColumns());
		String sql = builder.toString();
		
		String[] keyArray = new String[] { key.toString() };
		Cursor cursor = db.rawQuery(sql, keyArray);
		
		try {
			// No row gives null, and more than one row throws with the count; the finally block
			// closes the cursor on every path.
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
	
    /** Reads all available rows from the given cursor and returns a list of new Folder objects. */
    public List<Folder> loadAllDeepFromCursor(Cursor cursor) {
    	int count = cursor.getCount();
    	List<Folder> list = new ArrayList<Folder>(count);
    	
    	// An empty cursor skips the loop and the identityScope calls and yields an empty list;
    	// this method never closes the cursor.
    	if (cursor.moveToFirst()) {
    		if (identityScope != null) {
    			identityScope.b();
    			identityScope.a(count);
    		}
    		
    		try {
    			do {
    				list.add(loadCurrentDeep(cursor, false));
    			} while (cursor.moveToNext());
    		} finally {
    			// Placed in finally so c() runs even if reading a row throws after b() and
    			// a(count).
    			if (identityScope != null) {
    				identityScope.c();
    			}
    		}
    	}
    	return list;
    }
    
	protected List<Folder> loadDeepAllAndCloseCursor(Cursor cursor) {
		try {
			return loadAllDeepFromCursor(cursor);
		} finally {
			cursor.close();
		}
	}
    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Folder> queryDeep(String where, String... selectionArg) {
    	// where is appended verbatim after the select's trailing space, so it must start with a
    	// clause such as "WHERE T.'account_id'=?" with selectionArg "5"; the cursor is closed
    	// before the list returns.
    	Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
    	return loadDeepAllAndCloseCursor(cursor);
    }
        
}
