/*
 * Data-only step from version 17 to 18 that clears folder_id on some emails.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV17ToV18 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // Only rows with folder_code 1, deleted not 1 and spam not 1 keep folder_id. For example,
        // folder_code 2 is cleared. A NULL folder_code with deleted and spam at 0 makes the
        // condition NULL, so that row is kept.
        pDatabase.execSQL("UPDATE email set folder_id = NULL where folder_id IS NOT NULL and (folder_code != 1 or deleted = 1 or spam = 1)");

        Log.i("CHECKING", "EXECUTED VERSION 18");
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 18;
    }

    public Migration getPreviousMigration() {
        return new MigrationV16ToV17();
    }

    public int getTargetVersion() {
        return 17;
    }
}
