/*
 * Maps rows of the uid table to UID objects and back for greenDAO, and adds deep loading that
 * fetches each row's mail account in the same query. Column order is fixed in several places that
 * must agree: the Properties ordinals 0 to 5, the CREATE TABLE statement and the cursor offsets in
 * readEntity, with statement bind indexes one higher. Deep reads go from getSelectDeep to a cursor
 * and then to loadCurrentDeep for each row, which reads the UID columns first and the joined mail
 * account columns after them. The DaoSession given at construction is handed to loaded entities
 * and supplies the mail account DAO for joins.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "uid".
*/
public class UIDDao extends AbstractDao<UID, Long> {

    public static final String TABLENAME = "uid";

    /**
     * Properties of entity UID.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is cursor offset 0 and bind index 1; uid_id is declared INTEGER PRIMARY KEY,
         * so in SQLite it is the row id itself.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "uid_id");
        public final static Property Value = new Property(1, String.class, "value", false, "uid_value");
        /**
         * Declared as primitive long to match the NOT NULL column, so it is bound and read without
         * a null check.
         */
        public final static Property MailAccountId = new Property(2, long.class, "mailAccountId", false, "mailaccount_id");
        /**
         * Stored as INTEGER 1 or 0; bindValues writes it that way and readEntity turns any
         * non-zero value into true.
         */
        public final static Property IsEmailDeleted2Sync = new Property(3, Boolean.class, "isEmailDeleted2Sync", false, "is_email_deleted_sync");
        public final static Property Mailid = new Property(4, Integer.class, "mailid", false, "uid_mailid");
        public final static Property Size = new Property(5, Integer.class, "size", false, "size");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity and the deep queries read
     * it, so those paths need the session constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    public UIDDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public UIDDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true for ifNotExists makes the call harmless when the table already exists.
        db.execSQL("CREATE TABLE " + (ifNotExists? "IF NOT EXISTS " : "") + "\"uid\" (" + //
                "\"uid_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"uid_value\" TEXT," + // 1: value
                "\"mailaccount_id\" INTEGER NOT NULL ," + // 2: mailAccountId
                "\"is_email_deleted_sync\" INTEGER," + // 3: isEmailDeleted2Sync
                "\"uid_mailid\" INTEGER," + // 4: mailid
                "\"size\" INTEGER);"); // 5: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"uid\"";
        db.execSQL(sql);
    }

    @Override
    protected void attachEntity(UID entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UID entity) {
        // Clearing first matters because null fields below are skipped rather than bound; an
        // unbound parameter is NULL in SQLite, whereas a value left over from the previous entity
        // would otherwise be written.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
        stmt.bindLong(3, entity.getMailAccountId());
 
        Boolean isEmailDeleted2Sync = entity.getIsEmailDeleted2Sync();
        if (isEmailDeleted2Sync != null) {
            stmt.bindLong(4, isEmailDeleted2Sync ? 1L: 0L);
        }
 
        Integer mailid = entity.getMailid();
        if (mailid != null) {
            stmt.bindLong(5, mailid);
        }
 
        Integer size = entity.getSize();
        if (size != null) {
            stmt.bindLong(6, size);
        }
    }

    @Override
    public Long getKey(UID entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    protected String getSelectDeep() {
        if(selectDeep == null) {
            // Produces a SELECT of all uid columns under alias T followed by all mail account
            // columns under T0; the LEFT JOIN still returns a UID row whose account is missing,
            // and the trailing space lets callers append WHERE directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getMailAccountDao().getAllColumns());
            builder.append(" FROM uid T");
            builder.append(" LEFT JOIN mailaccount T0 ON T.\"mailaccount_id\"=T0.\"mailaccount_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected UID loadCurrentDeep(Cursor cursor, boolean lock) {
        // The lock flag is passed through to loadCurrent for the UID part only.
        UID entity = loadCurrent(cursor, 0, lock);
        // The joined mail account columns follow the UID columns.
        int offset = getAllColumns().length;

        // With six UID columns the offset is 6, so the mail account is read from cursor index 6
        // onwards; a null result leaves the entity's mail account unset rather than clearing it.
        MailAccount mailAccount = loadCurrentOther(daoSession.getMailAccountDao(), cursor, offset);
        if(mailAccount != null) {
            entity.setMailAccount(mailAccount);
        }

        return entity;    
    }

    public UID loadDeep(Long key) {
        // Deep loading by key needs a single-column primary key; the check runs before the null
        // test, so it applies even for a null key.
        assertSinglePk();
        if(key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key fills the single placeholder of the primary key condition built above, passed as
        // its string form.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row yields null; more than one row throws, since a primary key lookup must match
            // at most one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true here, unlike loadAllDeepFromCursor, because no identity scope lock is
            // held at this point.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UID objects. */
    public List<UID> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor skips the block below and returns an empty list without touching the
        // identity scope.
        int count = cursor.getCount();
        List<UID> list = new ArrayList<UID>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                // Holding the lock for the whole loop lets each row be loaded with lock false;
                // reserveRoom sizes the scope for count entries up front.
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // In finally, so unlock() follows lock() even when loading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<UID> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UID> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the deep SELECT's trailing space, so it must
        // carry its own WHERE keyword, and selectionArg fills its placeholders; the cursor is
        // closed once read.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    @Override
    public UID readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader work on a joined row whose UID columns need not start at
        // index 0; only mailAccountId is read without a null check.
        UID entity = new UID( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // value
            cursor.getLong(offset + 2), // mailAccountId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isEmailDeleted2Sync
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // mailid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // size
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UID entity, int offset) {
        // Refills an existing entity in place, column for column as the constructor call above
        // does.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMailAccountId(cursor.getLong(offset + 2));
        entity.setIsEmailDeleted2Sync(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setMailid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSize(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    protected Long updateKeyAfterInsert(UID entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so after an insert getId returns
        // the new key.
        entity.setId(rowId);
        return rowId;
    }

}
