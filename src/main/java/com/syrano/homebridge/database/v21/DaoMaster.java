/*
 * Creates and rebuilds the email database schema and opens sessions over it. The static helpers
 * create or drop the ten entity tables in one fixed order, the constructor registers a
 * configuration per DAO class, and each session gets that configuration map together with the open
 * database. OpenHelper creates the tables on first open at SCHEMA_VERSION, and DevOpenHelper
 * answers a version change by dropping and recreating them.
 */
package com.syrano.homebridge.database.v21;

import a.a.a.b.IdentityScopeType;
import a.a.a.AbstractDaoMaster;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 21;

    /**
     * The flag is forwarded unchanged to every DAO's createTable, so one call either guards all
     * ten statements or none of them.
     */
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
     * Registers each DAO class so the base class holds one configuration per class in
     * daoConfigMap; DaoSession looks up all ten entries, so a class left out here breaks session
     * creation.
     */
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

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Leaves onUpgrade abstract, so every concrete helper must decide how to move from an older
     * schema version.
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
            // Every stored row is lost: ifExists true lets the drop pass over a partly built
            // schema, and onCreate then rebuilds all tables at SCHEMA_VERSION whatever oldVersion
            // was.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
