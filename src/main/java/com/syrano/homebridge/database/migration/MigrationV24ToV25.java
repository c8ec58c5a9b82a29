/*
 * Data step from version 24 to 25 that sets every account inactive.
 */
package com.syrano.homebridge.database.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV24ToV25 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);
        pDatabase.beginTransaction();

        ContentValues accountValues = new ContentValues();
        accountValues.put("active", 0);
        // A null where clause matches every row, so the active 1 given to local accounts one step
        // earlier is reset to 0 for all accounts.
        pDatabase.update("mailaccount", accountValues, null, null);

        Log.i("CHECKING", "EXECUTED VERSION 25");
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 25;
    }

    public Migration getPreviousMigration() {
        return new MigrationV23ToV24();
    }

    public int getTargetVersion() {
        return 24;
    }
}
