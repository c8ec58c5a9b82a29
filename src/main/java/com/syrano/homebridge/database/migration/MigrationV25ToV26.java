/*
 * Schema step from version 25 to 26 that adds uid_mailid and size columns to the uid table.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV25ToV26 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);
        pDatabase.beginTransaction();

        // Both columns default to 0, so existing uid rows read 0 rather than NULL. They are
        // nullable, so later inserts may still store NULL explicitly.
        pDatabase.execSQL("ALTER TABLE uid ADD COLUMN uid_mailid INTEGER DEFAULT 0;");
        pDatabase.execSQL("ALTER TABLE uid ADD COLUMN size INTEGER DEFAULT 0;");

        Log.i("CHECKING", "EXECUTED VERSION 26");
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 26;
    }

    public Migration getPreviousMigration() {
        return new MigrationV24ToV25();
    }

    public int getTargetVersion() {
        return 25;
    }
}
