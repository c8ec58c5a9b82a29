/*
 * Contract for one schema step: apply it, report the version it leaves from and the version it
 * reaches, and link to the step before it.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {
    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion);
    public int getMigratedVersion();
    public Migration getPreviousMigration();
    public int getTargetVersion();
}
