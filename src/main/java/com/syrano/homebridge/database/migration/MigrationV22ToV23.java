/*
 * Schema step from version 22 to 23 that adds an active column to mailaccount.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV22ToV23 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);
        pDatabase.beginTransaction();

        // Every existing account starts at 0; the next step sets it to 1 for local accounts.
        pDatabase.execSQL("ALTER TABLE mailaccount ADD COLUMN active BOOLEAN DEFAULT 0;");

        Log.i("CHECKING", "EXECUTED VERSION 23");
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 23;
    }

    public Migration getPreviousMigration() {
        return new MigrationV21ToV22();
    }

    public int getTargetVersion() {
        return 22;
    }
}
