/*
 * Declares schema version 1, which has no tables, and wires it to SQLite. OpenHelper passes the
 * version to SQLiteOpenHelper, which calls onCreate for a new database and onUpgrade when a stored
 * version differs. DaoMaster builds DaoSession objects from the db and daoConfigMap fields it
 * inherits from b_2. Both table methods are empty, so creating or upgrading through these helpers
 * only logs a line.
 */
package com.syrano.homebridge.database.v1;

import a.a.a.b.d_2;
import a.a.a.b_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Master of DAO (schema version 1).
*/
public class DaoMaster extends b_2 {
    public static final int SCHEMA_VERSION = 1;

    /** This schema version has no tables to create. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
    }
    
    /** This schema version has no tables to drop. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses; onCreate passes ifNotExists false, which
     * matters only once createAllTables creates tables.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and recreates them. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Dropping with ifExists true and then rerunning onCreate rebuilds this version's
            // schema, and any stored rows are lost.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
    }

    /**
     * The no-argument form uses d_2.Session as the session type.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
