/*
 * Maps BlackList objects to the two-column black_list table: it creates and drops the table, binds
 * id and address into statements and reads them back from cursors. It keeps no session and
 * resolves no relations, so loaded objects carry only their two values.
 */
package com.syrano.homebridge.database.v13;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "black_list".
*/
public class BlackListDao extends a_2<BlackList, Long> {

    public static final String TABLENAME = "black_list";

    /**
     * Properties of entity BlackList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static g Id = new g(0, Long.class, "id", true, "id");
        /**
         * The address is stored in a column named email.
         */
        public final static g Address = new g(1, String.class, "address", false, "email");
    }


    public BlackListDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    public BlackListDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        // The session is passed to the base but not kept, as this DAO has no relations to resolve.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'black_list' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'email' TEXT);"); // 1: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'black_list'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BlackList entity) {
        // Clearing first makes a null id or address bind as NULL instead of a value left from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, which lets SQLite choose the row id on insert.
            stmt.bindLong(1, id);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            // Bind indexes are 1-based, one above the column order in createTable.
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
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this work on rows where the table's columns don't start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public BlackList readEntity(Cursor cursor, int offset) {
        // NULL columns become null rather than 0 or an empty string.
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
        // Writes the new row id back so the object carries the key SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }
    
}
