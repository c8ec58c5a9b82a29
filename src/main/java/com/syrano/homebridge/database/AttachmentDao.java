/*
 * Maps Attachment objects to rows of the attachment table and back. One ordinal per column ties
 * the pieces together: it is the Properties index, the cursor offset in readEntity and readKey,
 * and one less than the statement index in bindValues. On top of the base class's plain loading,
 * it adds deep loading, which joins each attachment with its email in a single query. It also
 * keeps a cached query that lists the attachments of one email. Entities it attaches receive the
 * session, which their delete, refresh, update and getEmail depend on.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "attachment".
 */
public class AttachmentDao extends AbstractDao<Attachment, Long> {

    /**
     * Set only by the two-argument constructor. attachEntity, getSelectDeep and loadCurrentDeep
     * read it, so the deep methods need that constructor.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "attachment";

    /**
     * Built on first use by _queryEmail_AttachmentList and reused by every later call.
     */
    private Query<Attachment> email_AttachmentListQuery;

    /**
     * Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column ordinal and the last string is the column name. uuid is
         * stored in "attachment_id" and dispositional in "disp_attach". Changing an ordinal means
         * changing createTable, bindValues and both readEntity methods to match.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "attachment_id");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "file_name");
        public final static Property Fetched = new Property(3, Boolean.class, "fetched", false, "fetched");
        public final static Property Dispositional = new Property(4, Boolean.class, "dispositional", false, "disp_attach");
        public final static Property Cid = new Property(5, String.class, "cid", false, "cid");
        public final static Property Size = new Property(6, Long.class, "size", false, "size");
        public final static Property EmailId = new Property(7, Long.class, "emailId", false, "email_id");
    }

    public AttachmentDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public AttachmentDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS ...", which does
        // nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"attachment\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"attachment_id\" TEXT," + // 1: uuid
                "\"file_name\" TEXT," + // 2: fileName
                "\"fetched\" INTEGER," + // 3: fetched
                "\"disp_attach\" INTEGER," + // 4: dispositional
                "\"cid\" TEXT," + // 5: cid
                "\"size\" INTEGER," + // 6: size
                "\"email_id\" INTEGER);"); // 7: emailId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"attachment\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Attachment entity) {
        // The statement is reused across entities, so its bindings are cleared first. A field left
        // unbound below then goes in as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement indexes start at 1, so each column is bound at its ordinal plus one: id at
            // 1, up to emailId at 8.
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
            // Booleans are stored as 1 or 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(4, fetched ? 1l : 0l);
        }

        Boolean dispositional = entity.getDispositional();
        if (dispositional != null) {
            stmt.bindLong(5, dispositional ? 1l : 0l);
        }

        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(6, cid);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(7, size);
        }

        Long emailId = entity.getEmailId();
        if (emailId != null) {
            stmt.bindLong(8, emailId);
        }
    }

    @Override
    protected void attachEntity(Attachment entity) {
        super.attachEntity(entity);
        // Gives the entity its session, which its delete, refresh, update and getEmail need.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Attachment entity) {
        if (entity != null) {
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

    /**
     * Internal query to resolve the "attachmentList" to-many relationship of Email.
     */
    public List<Attachment> _queryEmail_AttachmentList(Long emailId) {
        // The lock only guards building the shared query once. The query is built with a null
        // placeholder, which setParameter replaces on each call.
        synchronized (this) {
            if (email_AttachmentListQuery == null) {
                QueryBuilder<Attachment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EmailId.eq((Object) null));
                email_AttachmentListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 does
        // not affect another thread's call. Example: emailId 5 lists the rows whose email_id is 5.
        Query<Attachment> query = email_AttachmentListQuery.forCurrentThread();
        query.setParameter(0, emailId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built on first use and cached. Attachment columns take alias T and email columns T0. The
        // string ends with a space so callers can append a WHERE clause directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEmailDao().getAllColumns());
            builder.append(" FROM attachment T");
            // A LEFT JOIN keeps attachments that have no matching email; their T0 columns come
            // back NULL.
            builder.append(" LEFT JOIN email T0 ON T.\"email_id\"=T0.\"email_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Attachment loadCurrentDeep(Cursor cursor, boolean lock) {
        Attachment entity = loadCurrent(cursor, 0, lock);
        // Attachment columns come first in each row, so the email's columns start right after
        // them. With 8 attachment columns, that is offset 8.
        int offset = getAllColumns().length;

        Email email = loadCurrentOther(daoSession.getEmailDao(), cursor, offset);
        // setEmail also overwrites emailId with the loaded email's id, or with null if no email
        // was loaded.
        entity.setEmail(email);

        return entity;
    }

    public Attachment loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Builds the joined SELECT plus a WHERE on the attachment key; the key is passed as a
        // string argument.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row gives null, and more than one row throws IllegalStateException with the
            // count. The finally block closes the cursor on every path.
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

    /** Reads all available rows from the given cursor and returns a list of new Attachment objects. */
    public List<Attachment> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Attachment> list = new ArrayList<Attachment>(count);

        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and room is reserved for count
            // entries, so each row is loaded with lock false. An empty cursor returns an empty
            // list without locking.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<Attachment> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor even when loading throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Attachment> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the joined SELECT. It must start with a clause such as
        // WHERE and refer to columns through T and T0, for example "WHERE T.\"email_id\"=?" with
        // the argument "5".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the id column at ordinal 0 past offset; SQL NULL becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // Passes the columns to the full constructor in ordinal order. Each SQL NULL becomes null,
        // and the two flag columns become true for any non-zero value.
        Attachment entity = new Attachment(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // fetched
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // dispositional
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cid
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // size
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // emailId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same ordinals as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFetched(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setDispositional(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEmailId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Attachment entity, long rowId) {
        // The row id produced by the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
}
