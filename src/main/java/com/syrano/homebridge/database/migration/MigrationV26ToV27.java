/*
 * Adds an integer last_app_version_code column to mailaccount in one transaction, and existing
 * rows read 0 through the column default. The step starts from version 26, reports 27 when done,
 * and names the 25-to-26 step as its predecessor.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV26ToV27 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);

		db.beginTransaction();

		//Add column to table
		db.execSQL("ALTER TABLE mailaccount ADD COLUMN last_app_version_code INTEGER DEFAULT 0;");
        Log.i("CHECKING", "EXECUTED VERSION 27");

		db.setTransactionSuccessful();
		db.endTransaction();

		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 27;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV25ToV26();
	}

	@Override
	public int getTargetVersion() {
		return 26;
	}
}
