/*
 * Schema step from version 10 to 11 that adds a disp_attach flag to attachment rows.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV10ToV11 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // Adding a NOT NULL column needs a default, so every existing attachment gets 1.
        pDatabase.execSQL("ALTER TABLE attachment ADD COLUMN disp_attach BOOLEAN NOT NULL DEFAULT 1;");

        // The change commits only because success is marked before endTransaction; otherwise
        // endTransaction rolls it back.
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 11;
    }

    public Migration getPreviousMigration() {
        return new MigrationV9ToV10();
    }

    public int getTargetVersion() {
        return 10;
    }
}
