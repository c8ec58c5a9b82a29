/*
 * Schema step from version 20 to 21 that adds three columns to email and two integer columns to
 * mailaccount.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV20ToV21 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // None of the five columns has a default, so rows already present hold NULL in each of
        // them until written.
        pDatabase.execSQL("ALTER TABLE email ADD COLUMN is_encrypted INTEGER;");
        pDatabase.execSQL("ALTER TABLE email ADD COLUMN encrypt_file_path TEXT;");
        pDatabase.execSQL("ALTER TABLE email ADD COLUMN session_key TEXT;");
        pDatabase.execSQL("ALTER TABLE mailaccount ADD COLUMN pro_account INTEGER;");
        pDatabase.execSQL("ALTER TABLE mailaccount ADD COLUMN hipaa_account INTEGER;");

        Log.i("CHECKING", "EXECUTED VERSION 21");
        // All five ALTER statements commit together or not at all, since they share this
        // transaction.
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 21;
    }

    public Migration getPreviousMigration() {
        return new MigrationV19ToV20();
    }

    public int getTargetVersion() {
        return 20;
    }
}
