/*
 * First schema step, from version 1 to 2, adding an email_html text column to email.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV1ToV2 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        pDatabase.execSQL("ALTER TABLE email ADD email_html TEXT;");

        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 2;
    }

    public Migration getPreviousMigration() {
        // No earlier step exists, so null ends the backward chain of previous migrations.
        return null;
    }

    public int getTargetVersion() {
        return 1;
    }
}
