/*
 * Creates, drops and registers the ten DAO classes of schema version 26, and hands out DaoSession
 * objects bound to one SQLiteDatabase. createAllTables and dropAllTables call each DAO's static
 * table method in one fixed order. The constructor registers the same ten classes with the
 * superclass, and newSession passes that superclass's db and daoConfigMap to DaoSession.
 * OpenHelper ties SQLiteOpenHelper to SCHEMA_VERSION, so Android calls onCreate for a new database
 * file and onUpgrade when the stored version is lower.
 */
package com.syrano.homebridge.database.v26;

import a.a.a.b.d_2;
import a.a.a.b_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** Master of DAO (schema version 26): knows all DAOs. */
public class DaoMaster extends b_2 {
    /**
     * Passed both to SQLiteOpenHelper and to the superclass constructor. Raising it makes
     * SQLiteOpenHelper run onUpgrade on existing databases, and in DevOpenHelper that erases every
     * row.
     */
    public static final int SCHEMA_VERSION = 26;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A DAO added to the schema needs a line here, in dropAllTables, in the constructor's
        // register list and in DaoSession. DaoSession looks each class up in the config map, so a
        // class left out of registration has no entry there.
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
     * Only onCreate is supplied here, so each concrete subclass decides what an upgrade does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a freshly created database, which holds
            // none of these tables.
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
            // The oldVersion value is only logged. Upgrading from 25 to 26 drops all ten tables
            // and recreates them empty, and any upgrade does the same.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passes true because an older schema may lack some of these tables, and a missing one
            // must not stop the rest from being dropped.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // The same version given to the open helper goes to the superclass, so a helper and a
        // master built in this file agree on the schema.
        super(db, SCHEMA_VERSION);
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
        // Uses the fixed d_2.Session type. Apart from that it matches the overload below: both
        // build sessions over this master's db and its shared daoConfigMap.
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
