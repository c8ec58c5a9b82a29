/*
 * Holds schema version 23 and the ten DAO classes of this schema. createAllTables and
 * dropAllTables run each DAO's static table method in turn. OpenHelper builds every table when
 * Android creates the database, and DevOpenHelper handles a version change by dropping all tables
 * and rebuilding them, so stored rows are lost. The constructor registers the same ten DAO
 * classes, and newSession hands the database and daoConfigMap to a new DaoSession.
 */
package com.syrano.homebridge.database.v23;

import a.a.a.b_2;
import a.a.a.b.d_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** 
 * Master of DAO (schema version 23): knows all DAOs.
*/
public class DaoMaster extends b_2 {
    /**
     * This value is passed to SQLiteOpenHelper, so opening a database stored under a lower version
     * makes Android call onUpgrade; a version 22 file, for example, leads to onUpgrade(db, 22,
     * 23).
     */
    public static final int SCHEMA_VERSION = 23;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        NativeAccountDao.createTable(db, ifNotExists);
        NativeBoxDao.createTable(db, ifNotExists);
        UIDDao.createTable(db, ifNotExists);
        MailAccountDao.createTable(db, ifNotExists);
        FolderDao.createTable(db, ifNotExists);
        EmailDao.createTable(db, ifNotExists);
        BlackListDao.createTable(db, ifNotExists);
        AttachmentDao.createTable(db, ifNotExists);
        RecipientDao.createTable(db, ifNotExists);
        EmailLabelJoinDao.createTable(db, ifNotExists);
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
        EmailLabelJoinDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because SQLiteOpenHelper requires onUpgrade, which only subclasses such as
     * DevOpenHelper supply.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false since onCreate runs for a newly created database, where none of
            // these tables exists yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even when some table is missing, before onCreate
            // rebuilds all ten tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // DaoSession's constructor fetches these same ten classes from daoConfigMap and calls a
        // method on each result, so the two lists have to stay in step.
        registerDaoClass(NativeAccountDao.class);
        registerDaoClass(NativeBoxDao.class);
        registerDaoClass(UIDDao.class);
        registerDaoClass(MailAccountDao.class);
        registerDaoClass(FolderDao.class);
        registerDaoClass(EmailDao.class);
        registerDaoClass(BlackListDao.class);
        registerDaoClass(AttachmentDao.class);
        registerDaoClass(RecipientDao.class);
        registerDaoClass(EmailLabelJoinDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Without an argument the session gets d_2.Session as its type.
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
