/*
 * Converts NativeBox objects to and from rows of the box table for the greenDAO base class; each
 * row holds a file name and a user_id. Properties, createTable, bindValues and both readEntity
 * methods share one column order: ordinal n is bind index n+1 and cursor column offset+n. After an
 * insert, updateKeyAfterInsert copies the new rowid into the entity. attachEntity hands the
 * DaoSession to each entity the base class attaches.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "box".
 */
public class NativeBoxDao extends AbstractDao<NativeBox, Long> {

    public static final String TABLENAME = "box";

    /**
     * Properties of entity NativeBox.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "filename");
        /**
         * The Java name accountId maps to the column user_id, so raw SQL must use user_id.
         */
        public final static Property AccountId = new Property(2, Long.class, "accountId", false, "user_id");
    }

    /**
     * Set only by the two-argument constructor; attachEntity passes it on.
     */
    private DaoSession daoSession;

    public NativeBoxDao(DaoConfig config) {
        super(config);
    }

    public NativeBoxDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns one when a NULL id
        // is inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"box\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"filename\" TEXT," + // 1: fileName
                "\"user_id\" INTEGER);"); // 2: accountId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"box\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(NativeBox entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NativeBox entity) {
        // The statement is reused, so it is cleared first; a null file name or account id is then
        // stored as NULL, not as the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(3, accountId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at this entity's first column, which holds the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public NativeBox readEntity(Cursor cursor, int offset) {
        NativeBox entity = new NativeBox( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // accountId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NativeBox entity, int offset) {
        // Refills an existing object in place; a NULL in the row becomes null in the entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NativeBox entity, long rowId) {
        // Example: when an entity with a null id is inserted, SQLite returns rowId 3 and the
        // entity's id is set to 3.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(NativeBox entity) {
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

}
