/*
 * Schema step from version 14 to 15 that gives each folder a color column.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV14ToV15 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // The default applies to folders already present at this point, and to later inserts that
        // leave color out.
        pDatabase.execSQL("ALTER TABLE folders ADD COLUMN color INTEGER DEFAULT 4291611852;");

        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 15;
    }

    public Migration getPreviousMigration() {
        return new MigrationV13ToV14();
    }

    public int getTargetVersion() {
        return 14;
    }
}
