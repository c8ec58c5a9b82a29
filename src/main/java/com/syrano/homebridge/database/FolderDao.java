/*
 * Converts Folder objects to and from rows of the folders table for the greenDAO base class, and
 * looks up all folders that belong to one mail account. Properties, createTable, bindValues and
 * both readEntity methods share one column order: ordinal n is bind index n+1 and cursor column
 * offset+n. Nullable columns are null-checked on both write and read, while color is always
 * written and read as a plain int. The account lookup builds its query on the first call and
 * reuses it on every later call.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/**
 * DAO for table "folders".
 */
public class FolderDao extends AbstractDao<Folder, Long> {

    public static final String TABLENAME = "folders";

    /**
     * Properties of entity Folder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "folder_id");
        public final static Property Name = new Property(1, String.class, "name", false, "folder_name");
        public final static Property MailAccountId = new Property(2, Long.class, "mailAccountId", false, "account_id");
        public final static Property Color = new Property(3, int.class, "color", false, "color");
    }

    /**
     * Built lazily by _queryMailAccount_FolderList and reused afterwards; it is guarded by
     * synchronizing on this DAO.
     */
    private Query<Folder> mailAccount_FolderListQuery;

    public FolderDao(DaoConfig config) {
        super(config);
    }

    public FolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // folder_id is INTEGER PRIMARY KEY, an alias of the SQLite rowid, so a row inserted with a
        // NULL id gets a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"folders\" (" + //
                "\"folder_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"folder_name\" TEXT," + // 1: name
                "\"account_id\" INTEGER," + // 2: mailAccountId
                "\"color\" INTEGER NOT NULL );"); // 3: color
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"folders\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Folder entity) {
        // The statement is reused for each insert, so it is cleared first; every skipped null
        // field is then bound as NULL rather than as the last entity's value.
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
        // No null check here, because color is a primitive and its column is NOT NULL.
        stmt.bindLong(4, entity.getColor());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Folder readEntity(Cursor cursor, int offset) {
        // Color is read with getInt and no isNull check, since its column is NOT NULL.
        Folder entity = new Folder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // mailAccountId
            cursor.getInt(offset + 3) // color
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Folder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMailAccountId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setColor(cursor.getInt(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Folder entity, long rowId) {
        // Stores the SQLite-assigned rowid (for example 5) as the folder's id, so later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Folder entity) {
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

    /** Internal query to resolve the "folderList" to-many relationship of MailAccount. */
    public List<Folder> _queryMailAccount_FolderList(Long mailAccountId) {
        // The check and the build run under the lock, so two threads cannot both build and assign
        // the query.
        synchronized (this) {
            if (mailAccount_FolderListQuery == null) {
                QueryBuilder<Folder> queryBuilder = queryBuilder();
                // eq(null) only reserves the first parameter slot; the real account id is set on
                // each call below.
                queryBuilder.where(Properties.MailAccountId.eq(null));
                mailAccount_FolderListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the query, so setting the parameter
        // here does not disturb a list running on another thread.
        Query<Folder> query = mailAccount_FolderListQuery.forCurrentThread();
        query.setParameter(0, mailAccountId);
        return query.list();
    }

}
