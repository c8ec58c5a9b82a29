/*
 * Maps BlackList objects, each an id and an address, to rows of the black_list table and back.
 * Column ordinal 0 holds the id and ordinal 1 the address. The ordinal is the cursor offset when
 * reading and one less than the statement index when binding. Unlike AttachmentDao, it keeps no
 * session reference and does not override attachEntity.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "black_list".
 */
public class BlackListDao extends AbstractDao<BlackList, Long> {

    public static final String TABLENAME = "black_list";

    /**
     * Properties of entity BlackList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * The address property is stored in a column named "email", not "address".
         */
        public final static Property Address = new Property(1, String.class, "address", false, "email");
    }


    public BlackListDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public BlackListDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ifNotExists true adds "IF NOT EXISTS", so a second call does nothing once the table
        // exists.
        db.execSQL("CREATE TABLE " + constraint + "\"black_list\" (" +
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"email\" TEXT);"); // 1: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"black_list\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BlackList entity) {
        // Clears the previous entity's bindings, so a null id or address is inserted as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BlackList entity) {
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

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // SQL NULL in the id column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BlackList readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: id, then address.
        BlackList entity = new BlackList(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // address
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlackList entity, int offset) {
        // Refills an existing entity from the same two columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BlackList entity, long rowId) {
        // The row id produced by the insert becomes the entity's id, so a new BlackList gets its
        // key here.
        entity.setId(rowId);
        return rowId;
    }
}
