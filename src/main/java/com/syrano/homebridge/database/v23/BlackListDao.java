/*
 * Maps BlackList entities to the two-column black_list table: id as the integer primary key, and
 * the address kept in a column named email. createTable and dropTable issue the DDL. bindValues
 * writes an entity into statement positions 1 and 2, and readEntity and readKey read the same
 * columns back from a cursor, starting at an offset the caller gives. updateKeyAfterInsert stores
 * the new row id on the entity.
 */
package com.syrano.homebridge.database.v23;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class BlackListDao extends a_2<BlackList, Long> {
      public static final String TABLENAME = "black_list";


    /**
     * Properties of entity BlackList.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties{
        public final static g Id = new g(0, Long.class, "id", true, "id");
        /**
         * The Java name is address but the column is email, the same column createTable declares.
         */
        public final static g Address = new g(1, String.class, "address", false, "email");
    } 


    public BlackListDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    public BlackListDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because id is INTEGER PRIMARY KEY, SQLite gives a row inserted with a NULL id a fresh
        // row id.
        db.execSQL("CREATE TABLE " + constraint + "\"black_list\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"email\" TEXT);"); // 1: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"black_list\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BlackList entity) {
        // Null fields are skipped below, so without this clear a reused statement would keep the
        // previous entity's value; cleared parameters bind as NULL.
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
    
    /** @inheritdoc */
    @Override
    public BlackList readEntity(Cursor cursor, int offset) {
        // Columns are read relative to the offset: with offset 3, id comes from column 3 and
        // address from column 4. A NULL stays null instead of becoming 0.
        BlackList entity = new BlackList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // address
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlackList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BlackList entity, long rowId) {
        // Copies the new row id onto the entity so it carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
