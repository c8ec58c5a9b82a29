/*
 * Schema step from version 18 to 19 that creates the emails_folders table linking email ids to
 * folder ids.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV18ToV19 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // id is the row key. Nothing makes an email and folder pair unique, so the same pair can
        // be stored twice.
        pDatabase.execSQL("CREATE TABLE emails_folders(id INTEGER PRIMARY KEY, email_id INTEGER, folder_id INTEGER);");

        Log.i("CHECKING", "EXECUTED VERSION 19");
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 19;
    }

    public Migration getPreviousMigration() {
        return new MigrationV17ToV18();
    }

    public int getTargetVersion() {
        return 18;
    }
}
