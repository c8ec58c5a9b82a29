/*
 * Schema step from version 11 to 12 that adds a text cid column to attachment.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV11ToV12 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // No default is given, so attachments stored before this step hold NULL in cid.
        pDatabase.execSQL("ALTER TABLE attachment ADD COLUMN cid TEXT;");

        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 12;
    }

    public Migration getPreviousMigration() {
        return new MigrationV10ToV11();
    }

    /**
     * This is the version the step starts from; getMigratedVersion gives the one it reaches.
     */
    public int getTargetVersion() {
        return 11;
    }
}
