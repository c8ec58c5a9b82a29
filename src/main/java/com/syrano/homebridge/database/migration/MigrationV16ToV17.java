/*
 * Schema step from version 16 to 17 that adds a size column to attachment.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV16ToV17 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // NOT NULL with DEFAULT 0 leaves every existing attachment with size 0 until a real value
        // is written.
        pDatabase.execSQL("ALTER TABLE attachment ADD COLUMN size BIGINT NOT NULL DEFAULT 0;");

        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 17;
    }

    public Migration getPreviousMigration() {
        return new MigrationV15ToV16();
    }

    public int getTargetVersion() {
        return 16;
    }
}
