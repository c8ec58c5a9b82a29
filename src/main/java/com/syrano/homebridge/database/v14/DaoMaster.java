/*
 * Ties nine entity DAO classes to one SQLite schema at version 14. The static helpers create or
 * drop every table in a fixed order. The open helpers call createAllTables when Android creates
 * the database, and DevOpenHelper drops and recreates the tables on a version change. The
 * constructor registers each DAO class, so both newSession overloads can pass the resulting
 * daoConfigMap to a DaoSession.
 */
package com.syrano.homebridge.database.v14;

import a.a.a.b.d_2;
import a.a.a.b_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Master of DAO (schema version 14): knows all DAOs.
*/
public class DaoMaster extends b_2 {
    /**
     * Given to both SQLiteOpenHelper and the base class; a database file stored at version 13 and
     * opened with this value makes Android call onUpgrade(db, 13, 14).
     */
    public static final int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The same nine DAOs appear in dropAllTables and in the constructor, so a new entity must
        // be added to all three places.
        NativeAccountDao.createTable(db, ifNotExists);
        NativeBoxDao.createTable(db, ifNotExists);
        UIDDao.createTable(db, ifNotExists);
        MailAccountDao.createTable(db, ifNotExists);
        FolderDao.createTable(db, ifNotExists);
        EmailDao.createTable(db, ifNotExists);
        BlackListDao.createTable(db, ifNotExists);
        AttachmentDao.createTable(db, ifNotExists);
        RecipientDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        NativeAccountDao.dropTable(db, ifExists);
        NativeBoxDao.dropTable(db, ifExists);
        UIDDao.dropTable(db, ifExists);
        MailAccountDao.dropTable(db, ifExists);
        FolderDao.dropTable(db, ifExists);
        EmailDao.dropTable(db, ifExists);
        BlackListDao.dropTable(db, ifExists);
        AttachmentDao.dropTable(db, ifExists);
        RecipientDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies only onCreate; subclasses must implement onUpgrade, which
     * SQLiteOpenHelper declares abstract.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only for a database with no stored version, when none of these tables exist
            // yet, so ifNotExists is false.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // No rows survive: all nine tables are dropped, then onCreate rebuilds them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a daoConfigMap entry; DaoSession looks up every DAO class there,
        // so a class left out here would make its lookup return null.
        registerDaoClass(NativeAccountDao.class);
        registerDaoClass(NativeBoxDao.class);
        registerDaoClass(UIDDao.class);
        registerDaoClass(MailAccountDao.class);
        registerDaoClass(FolderDao.class);
        registerDaoClass(EmailDao.class);
        registerDaoClass(BlackListDao.class);
        registerDaoClass(AttachmentDao.class);
        registerDaoClass(RecipientDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
