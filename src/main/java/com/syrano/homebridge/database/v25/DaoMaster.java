/*
 * Sets up schema version 25 of the local mail store: the constructor hands ten DAO classes to b_2,
 * the static helpers create or drop their tables in one fixed order, and the nested
 * SQLiteOpenHelper subclasses call those helpers when Android creates or upgrades the database
 * file. newSession builds a DaoSession from the db and daoConfigMap fields inherited from b_2.
 * That session looks up the same ten classes, so adding a table means editing the registration
 * list, both table helpers and DaoSession together.
 */
package com.syrano.homebridge.database.v25;

import a.a.a.b_2;
import a.a.a.b.d_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoMaster extends b_2 {
    /**
     * Passed both to b_2 and to SQLiteOpenHelper; raising it makes Android run onUpgrade on
     * existing databases whose stored version is lower.
     */
    public static final int SCHEMA_VERSION = 25;

    public DaoMaster(SQLiteDatabase db) {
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
     * Leaves onUpgrade abstract, so each concrete helper must decide how databases at older schema
     * versions are migrated.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false here: onCreate runs for a database that has no tables yet, so no existence
            // guard is requested.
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
            // ifExists is true so tables absent from the older schema don't stop the drop;
            // recreating afterwards leaves every table empty, so all stored rows are lost on any
            // upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    @Override
    public DaoSession newSession() {
        // Uses d_2.Session as the type; the overload below lets the caller pass another d_2 value.
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
