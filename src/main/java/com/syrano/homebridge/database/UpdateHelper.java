/*
 * Opens the app's SQLite database through greenDAO's OpenHelper, creating every table on a fresh
 * install and running a migration class on a version change. On creation it builds the full
 * current schema at once, so no migration runs for a new database. On upgrade the target version
 * alone picks the migration: the case for newVersion N creates the MigrationV(N-1)ToVN object and
 * calls applyMigration with the old version, leaving to that class how to treat a database that is
 * several versions behind. The helper keeps no state of its own besides its logger.
 */
package com.syrano.homebridge.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syrano.homebridge.database.migration.MigrationV10ToV11;
import com.syrano.homebridge.database.migration.MigrationV11ToV12;
import com.syrano.homebridge.database.migration.MigrationV12ToV13;
import com.syrano.homebridge.database.migration.MigrationV13ToV14;
import com.syrano.homebridge.database.migration.MigrationV14ToV15;
import com.syrano.homebridge.database.migration.MigrationV15ToV16;
import com.syrano.homebridge.database.migration.MigrationV16ToV17;
import com.syrano.homebridge.database.migration.MigrationV17ToV18;
import com.syrano.homebridge.database.migration.MigrationV18ToV19;
import com.syrano.homebridge.database.migration.MigrationV19ToV20;
import com.syrano.homebridge.database.migration.MigrationV1ToV2;
import com.syrano.homebridge.database.migration.MigrationV20ToV21;
import com.syrano.homebridge.database.migration.MigrationV21ToV22;
import com.syrano.homebridge.database.migration.MigrationV22ToV23;
import com.syrano.homebridge.database.migration.MigrationV23ToV24;
import com.syrano.homebridge.database.migration.MigrationV24ToV25;
import com.syrano.homebridge.database.migration.MigrationV25ToV26;
import com.syrano.homebridge.database.migration.MigrationV26ToV27;
import com.syrano.homebridge.database.migration.MigrationV27ToV28;
import com.syrano.homebridge.database.migration.MigrationV2ToV3;
import com.syrano.homebridge.database.migration.MigrationV3ToV4;
import com.syrano.homebridge.database.migration.MigrationV4ToV5;
import com.syrano.homebridge.database.migration.MigrationV5ToV6;
import com.syrano.homebridge.database.migration.MigrationV6ToV7;
import com.syrano.homebridge.database.migration.MigrationV7ToV8;
import com.syrano.homebridge.database.migration.MigrationV8ToV9;
import com.syrano.homebridge.database.migration.MigrationV9ToV10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update helper class for updating old versions of the database to the latest version.
 */
public class UpdateHelper extends DaoMaster.OpenHelper {
    /**
     * Shared by all instances; used here only for the table creation message.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateHelper.class);

    /**
     * The name and factory go to the parent helper unchanged; no schema version is passed here, so
     * the parent decides it.
     */
    public UpdateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The logged version 28 matches the highest case handled in onUpgrade.
        LOGGER.info("UpdateHelper - Creating tables for schema version 28");
        // The true flag asks greenDAO to create each table only if it does not exist yet, as the
        // ifNotExists flag of each DAO's createTable does.
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Exactly one case runs per call, chosen by newVersion; oldVersion is never compared here.
        // For example, an upgrade from 25 to 28 runs MigrationV27ToV28 alone, with 25 passed as
        // oldVersion.
        switch (newVersion) {
            // Each case creates a fresh migration object, since none is kept between calls.
            case 2:
                MigrationV1ToV2 migrationV1ToV2 = new MigrationV1ToV2();
                // The old version is forwarded so the migration can see which schema it starts
                // from.
                migrationV1ToV2.applyMigration(db, oldVersion);
                // Each break ends the switch; without it execution would fall through and also
                // apply the migrations of the following cases.
                break;
            case 3:
                MigrationV2ToV3 migrationV2ToV3 = new MigrationV2ToV3();
                migrationV2ToV3.applyMigration(db, oldVersion);
                break;
            case 4:
                MigrationV3ToV4 migrationV3ToV4 = new MigrationV3ToV4();
                migrationV3ToV4.applyMigration(db, oldVersion);
                break;
            case 5:
                MigrationV4ToV5 migrationV4ToV5 = new MigrationV4ToV5();
                migrationV4ToV5.applyMigration(db, oldVersion);
                break;
            case 6:
                MigrationV5ToV6 migrationV5ToV6 = new MigrationV5ToV6();
                migrationV5ToV6.applyMigration(db, oldVersion);
                break;
            case 7:
                MigrationV6ToV7 migrationV6ToV7 = new MigrationV6ToV7();
                migrationV6ToV7.applyMigration(db, oldVersion);
                break;
            case 8:
                MigrationV7ToV8 migrationV7ToV8 = new MigrationV7ToV8();
                migrationV7ToV8.applyMigration(db, oldVersion);
                break;
            case 9:
                MigrationV8ToV9 migrationV8ToV9 = new MigrationV8ToV9();
                migrationV8ToV9.applyMigration(db, oldVersion);
                break;
            case 10:
                MigrationV9ToV10 migrationV9ToV10 = new MigrationV9ToV10();
                migrationV9ToV10.applyMigration(db, oldVersion);
                break;
            case 11:
                MigrationV10ToV11 migrationV10ToV11 = new MigrationV10ToV11();
                migrationV10ToV11.applyMigration(db, oldVersion);
                break;
            case 12:
                MigrationV11ToV12 migrationV11ToV12 = new MigrationV11ToV12();
                migrationV11ToV12.applyMigration(db, oldVersion);
                break;
            case 13:
                MigrationV12ToV13 migrationV12ToV13 = new MigrationV12ToV13();
                migrationV12ToV13.applyMigration(db, oldVersion);
                break;
            case 14:
                MigrationV13ToV14 migrationV13ToV14 = new MigrationV13ToV14();
                migrationV13ToV14.applyMigration(db, oldVersion);
                break;
            case 15:
                MigrationV14ToV15 migrationV14ToV15 = new MigrationV14ToV15();
                migrationV14ToV15.applyMigration(db, oldVersion);
                break;
            case 16:
                MigrationV15ToV16 migrationV15ToV16 = new MigrationV15ToV16();
                migrationV15ToV16.applyMigration(db, oldVersion);
                break;
            case 17:
                MigrationV16ToV17 migrationV16ToV17 = new MigrationV16ToV17();
                migrationV16ToV17.applyMigration(db, oldVersion);
                break;
            case 18:
                MigrationV17ToV18 migrationV17ToV18 = new MigrationV17ToV18();
                migrationV17ToV18.applyMigration(db, oldVersion);
                break;
            case 19:
                MigrationV18ToV19 migrationV18ToV19 = new MigrationV18ToV19();
                migrationV18ToV19.applyMigration(db, oldVersion);
                break;
            case 20:
                MigrationV19ToV20 migrationV19ToV20 = new MigrationV19ToV20();
                migrationV19ToV20.applyMigration(db, oldVersion);
                break;
            case 21:
                MigrationV20ToV21 migrationV20ToV21 = new MigrationV20ToV21();
                migrationV20ToV21.applyMigration(db, oldVersion);
                break;
            case 22:
                MigrationV21ToV22 migrationV21ToV22 = new MigrationV21ToV22();
                migrationV21ToV22.applyMigration(db, oldVersion);
                break;
            case 23:
                MigrationV22ToV23 migrationV22ToV23 = new MigrationV22ToV23();
                migrationV22ToV23.applyMigration(db, oldVersion);
                break;
            case 24:
                MigrationV23ToV24 migrationV23ToV24 = new MigrationV23ToV24();
                migrationV23ToV24.applyMigration(db, oldVersion);
                break;
            case 25:
                MigrationV24ToV25 migrationV24ToV25 = new MigrationV24ToV25();
                migrationV24ToV25.applyMigration(db, oldVersion);
                break;
            case 26:
                MigrationV25ToV26 migrationV25ToV26 = new MigrationV25ToV26();
                migrationV25ToV26.applyMigration(db, oldVersion);
                break;
            case 27:
                MigrationV26ToV27 migrationV26ToV27 = new MigrationV26ToV27();
                migrationV26ToV27.applyMigration(db, oldVersion);
                break;
            // Last known target; a newVersion below 2 or above 28 matches no case, and the method
            // returns without changing the database.
            case 28:
                MigrationV27ToV28 migrationV27ToV28 = new MigrationV27ToV28();
                migrationV27ToV28.applyMigration(db, oldVersion);
                break;
        }
    }
}
