/*
 * Data step from version 23 to 24 that marks local accounts as active.
 */
package com.syrano.homebridge.database.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV23ToV24 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);
        pDatabase.beginTransaction();

        // ContentValues holds just this one column, so no other field of the matched rows changes.
        ContentValues accountValues = new ContentValues();
        accountValues.put("active", 1);
        // Only rows whose is_local equals '1' get active 1; all others keep the 0 given by the
        // previous step.
        pDatabase.update("mailaccount", accountValues, "is_local  = '1'", null);

        Log.i("CHECKING", "EXECUTED VERSION 24");
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 24;
    }

    public Migration getPreviousMigration() {
        return new MigrationV22ToV23();
    }

    public int getTargetVersion() {
        return 23;
    }
}
