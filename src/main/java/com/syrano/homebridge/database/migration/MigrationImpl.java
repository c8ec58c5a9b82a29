package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every step. A step first brings the database from pCurrentVersion up to its own target
 * version through the previous steps, then applies its own change.
 */
public abstract class MigrationImpl implements Migration {

    protected void prepareMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        if (pCurrentVersion < getTargetVersion()) {
            getPreviousMigration().applyMigration(pDatabase, pCurrentVersion);
        }
    }
}
