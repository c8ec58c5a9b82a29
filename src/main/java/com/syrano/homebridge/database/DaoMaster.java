/*
 * Defines the schema version and the ten tables for the mail data, and registers each DAO class
 * with greenDAO's AbstractDaoMaster so that sessions can be opened over one database.
 * createAllTables and dropAllTables call each DAO's static table method in the same fixed order.
 * OpenHelper ties table creation to SQLiteOpenHelper's first-open callback, while DevOpenHelper
 * answers any version change by dropping and recreating every table, which loses all stored rows.
 * A DaoMaster wraps an open SQLiteDatabase, and newSession builds a DaoSession from the configs
 * registered in its constructor.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.AbstractDaoMaster;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Master of DAO (schema version 28): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper as the database version and to the base master; raising it
     * makes Android call onUpgrade when an existing database with a lower stored version is
     * opened.
     */
    public static final int SCHEMA_VERSION = 28;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true each statement carries IF NOT EXISTS, so tables already present
        // are skipped; with false an existing table makes the statement fail.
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
     * Left abstract because onUpgrade, required by SQLiteOpenHelper, is supplied by subclasses
     * such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False suffices because onCreate runs only for a database with no stored version,
            // where none of these tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true keeps the drops from failing on tables the old schema lacked; onCreate
            // then rebuilds them, so a database stored at version 27 and opened at 28 ends up
            // empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registration adds a DaoConfig keyed by the DAO class to daoConfigMap, which DaoSession
     * reads by those same keys; a class left out here makes the DaoSession constructor fail.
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
    
    /**
     * Same as newSession(IdentityScopeType.Session).
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // The map is shared by every session from this master, but DaoSession clones each config
        // before setting its identity scope, so each session's scopes live in its own copies.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
