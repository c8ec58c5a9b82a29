/*
 * Creates and drops the ten entity tables of schema version 24 and opens DAO sessions over one
 * SQLiteDatabase. OpenHelper.onCreate runs createAllTables when a database file is new.
 * DevOpenHelper.onUpgrade runs dropAllTables and then calls onCreate again. The constructor
 * registers the same ten DAO classes, and both newSession overloads pass the inherited db and
 * daoConfigMap to a new DaoSession, which looks each of those classes up there.
 */
package com.syrano.homebridge.database.v24;

/**
 * Master of DAO (schema version 24): knows all DAOs.
*/
public class DaoMaster extends a.a.a.b_2 {
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when the version stored in the database
     * file is lower than this one; raising it therefore sends DevOpenHelper users through a full
     * drop and rebuild.
     */
    public static final int SCHEMA_VERSION = 24;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(final  android.database.sqlite.SQLiteDatabase db, final boolean ifNotExists) {
        com.syrano.homebridge.database.v24.NativeAccountDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.NativeBoxDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.UIDDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.MailAccountDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.FolderDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.EmailDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.BlackListDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.AttachmentDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.RecipientDao.createTable(db, ifNotExists);
        com.syrano.homebridge.database.v24.EmailLabelJoinDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(final  android.database.sqlite.SQLiteDatabase db, final boolean ifExists) {
        // ifExists is passed unchanged to each dropTable call. A new DAO has to be added here, in
        // createAllTables and in the constructor alike, or its table or its registration is
        // skipped.
        com.syrano.homebridge.database.v24.NativeAccountDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.NativeBoxDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.UIDDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.MailAccountDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.FolderDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.EmailDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.BlackListDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.AttachmentDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.RecipientDao.dropTable(db, ifExists);
        com.syrano.homebridge.database.v24.EmailLabelJoinDao.dropTable(db, ifExists);
    }
    
    /**
     * SQLiteOpenHelper declares onUpgrade abstract and this class leaves it out, so each concrete
     * helper must decide how an older schema is handled.
     */
    public static abstract class OpenHelper extends android.database.sqlite.SQLiteOpenHelper {
        public OpenHelper(final  android.content.Context context, final String name, final android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Android calls this only when the database file is first created, so the tables are
         * created with ifNotExists set to false.
         */
        @Override
        public void onCreate(final  android.database.sqlite.SQLiteDatabase db) {
            android.util.Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(final  android.content.Context context, final String name, final android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * oldVersion and newVersion are only logged, so every upgrade, however large the gap,
         * discards all rows of the ten tables before onCreate rebuilds them.
         */
        @Override
        public void onUpgrade(final  android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            android.util.Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    /**
     * The ten classes, and their order, match the table lists in createAllTables and dropAllTables
     * and the lookups that DaoSession makes in daoConfigMap.
     */
    public DaoMaster(final  android.database.sqlite.SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(com.syrano.homebridge.database.v24.NativeAccountDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.NativeBoxDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.UIDDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.MailAccountDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.FolderDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.EmailDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.BlackListDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.AttachmentDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.RecipientDao.class);
        registerDaoClass(com.syrano.homebridge.database.v24.EmailLabelJoinDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Defaults the session type to Session. Every session from one master shares that master's
        // database and config map.
        return new DaoSession(db, a.a.a.b.d_2.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(a.a.a.b.d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
