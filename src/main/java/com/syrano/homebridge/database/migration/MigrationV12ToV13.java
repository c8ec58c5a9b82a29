/*
 * Schema step from version 12 to 13 that creates the original_html table, with one row per email
 * id.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV12ToV13 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // Declaring email_id as INTEGER PRIMARY KEY allows at most one row per email. include has
        // no default, so every insert must supply it.
        pDatabase.execSQL("CREATE TABLE original_html ("
                + "email_id INTEGER PRIMARY KEY NOT NULL, "
                + "html TEXT, "
                + "include BOOLEAN NOT NULL);");

        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 13;
    }

    public Migration getPreviousMigration() {
        return new MigrationV11ToV12();
    }

    public int getTargetVersion() {
        return 12;
    }
}
