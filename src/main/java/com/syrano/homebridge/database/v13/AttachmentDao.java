/*
 * Maps Attachment objects to the attachment table: it creates and drops the table, binds entity
 * fields into statements by position and reads them back from cursors. Deep loading joins each
 * attachment row with its email row in one query and reads the Email from the columns that follow
 * the attachment's own. A query listing the attachments of one email is built once and reused.
 * Deep loads and attaching read daoSession, so they need the two-argument constructor.
 */
package com.syrano.homebridge.database.v13;

import a.a.a.a_2;
import a.a.a.c.d_2;
import a.a.a.d.i;
import a.a.a.d.j;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "attachment".
*/
public class AttachmentDao extends a_2<Attachment, Long> {

    public static final String TABLENAME = "attachment";

    /**
     * Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The numbers 0 to 6 follow the column order in createTable and the offsets in readEntity;
         * the last string must match the SQL column name, so uuid is stored in attachment_id and
         * dispositional in disp_attach.
         */
        public final static g Id = new g(0, Long.class, "id", true, "id");
        public final static g Uuid = new g(1, String.class, "uuid", false, "attachment_id");
        public final static g FileName = new g(2, String.class, "fileName", false, "file_name");
        public final static g Fetched = new g(3, Boolean.class, "fetched", false, "fetched");
        public final static g Dispositional = new g(4, Boolean.class, "dispositional", false, "disp_attach");
        public final static g Cid = new g(5, String.class, "cid", false, "cid");
        public final static g EmailId = new g(6, Long.class, "emailId", false, "email_id");
    }

    private DaoSession daoSession;

    /**
     * Deep SELECT prefix, built on first use by getSelectDeep and then reused.
     */
    private String selectDeep;

    public AttachmentDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity and the deep loads can reach EmailDao; the one-argument
     * constructor leaves daoSession null.
     */
    public AttachmentDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as is instead of causing an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'attachment' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'attachment_id' TEXT," + // 1: uuid
                "'file_name' TEXT," + // 2: fileName
                "'fetched' INTEGER," + // 3: fetched
                "'disp_attach' INTEGER," + // 4: dispositional
                "'cid' TEXT," + // 5: cid
                "'email_id' INTEGER);"); // 6: emailId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'attachment'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Attachment entity) {
        // Null fields are skipped rather than bound, so clearing first keeps a reused statement
        // from carrying the previous entity's value; cleared slots bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the column order in createTable.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        Boolean fetched = entity.getFetched();
        if (fetched != null) {
            // Stored as 1 or 0; readEntity reads any non-zero value back as true.
            stmt.bindLong(4, fetched ? 1L: 0L);
        }
 
        Boolean dispositional = entity.getDispositional();
        if (dispositional != null) {
            stmt.bindLong(5, dispositional ? 1L: 0L);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(6, cid);
        }
 
        Long emailId = entity.getEmailId();
        if (emailId != null) {
            stmt.bindLong(7, emailId);
        }
    }

    @Override
    protected void attachEntity(Attachment entity) {
        super.attachEntity(entity);
        // Gives each entity the base class attaches this DAO's session, so the entity's own
        // delete, refresh, update and getEmail work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Attachment entity) {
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
        // Built once because the column lists don't change; the trailing space lets a WHERE clause
        // be appended directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            d_2.a(builder, "T", getAllColumns());
            builder.append(',');
            d_2.a(builder, "T0", daoSession.getEmailDao().getAllColumns());
            builder.append(" FROM attachment T");
            // LEFT JOIN keeps attachments whose email_id has no matching email row.
            builder.append(" LEFT JOIN email T0 ON T.'email_id'=T0.'email_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Attachment loadCurrentDeep(Cursor cursor, boolean lock) {
        Attachment entity = loadCurrent(cursor, 0, lock);

        // The Email columns start right after this table's: with seven attachment columns, the
        // email's first column is at index 7.
        int offset = getAllColumns().length;

        Email email = loadCurrentOther(daoSession.getEmailDao(), cursor, offset);
        entity.setEmail(email);

        return entity;    
    }

    public Attachment loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        d_2.b(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and a second row throws IllegalStateException carrying the row
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the throw above.
            cursor.close();
        }
    }
    
    
    /** Reads all available rows from the given cursor and returns a list of new Attachment objects. */
    public List<Attachment> loadAllDeepFromCursor(Cursor cursor) {
        // Sizes the list to the row count so it need not grow.
        int count = cursor.getCount();
        List<Attachment> list = new ArrayList<Attachment>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.b();
                identityScope.a(count);
            }
            
            // The finally makes the closing identityScope call even if a row fails to load.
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
    
    protected List<Attachment> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Attachment> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the join, so it can refer to the aliases T and
        // T0, and selectionArg fills its ? placeholders; the cursor is closed after reading.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    /**
     * Returns the attachments of one email: the query is built under the lock from the EmailId
     * property the first time and cached in email_AttachmentListQuery, and each later call reuses
     * it with the given emailId.
     */
    public List<Attachment> _queryEmail_AttachmentList(Long emailId) {
        synchronized (this) {
            if (email_AttachmentListQuery == null) {
                j<Attachment> queryBuilder = queryBuilder();
                queryBuilder.a(Properties.EmailId.a((Object)null));
                email_AttachmentListQuery = queryBuilder.a();
            }
        }
        i<Attachment> query = email_AttachmentListQuery.b();
        query.c(0, emailId);
        return query.c();
    }

    private i<Attachment> email_AttachmentListQuery;

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Attachment entity, long rowId) {
        // Copies SQLite's row id into id, since id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the same reader work on joined rows where this table's columns don't start
        // at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so NULL stays null instead of becoming 0 or
        // false.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // fetched
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // dispositional
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cid
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // emailId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        // Overwrites every field of an existing object, setting null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFetched(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setDispositional(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmailId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
}
