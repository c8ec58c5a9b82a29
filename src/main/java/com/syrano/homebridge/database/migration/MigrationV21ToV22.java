/*
 * Schema step from version 21 to 22 that adds a sync flag column to the uid table.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV21ToV22 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);
        pDatabase.beginTransaction();

        // SQLite only adds a NOT NULL column when it has a non-null default, so existing uid rows
        // all start at 0.
        pDatabase.execSQL("ALTER TABLE uid ADD COLUMN is_email_deleted_sync BOOLEAN NOT NULL DEFAULT 0;");

        Log.i("CHECKING", "EXECUTED VERSION 22");
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 22;
    }

    public Migration getPreviousMigration() {
        return new MigrationV20ToV21();
    }

    public int getTargetVersion() {
        return 21;
    }
}
