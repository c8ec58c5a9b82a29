/*
 * Adds three account settings to mailaccount in one transaction, taking the schema from version 5
 * to 6.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV5ToV6 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);
		
		db.beginTransaction();
		// Each column is NOT NULL, so SQLite needs these defaults. Existing accounts get a
		// check_period of 5 and both sync flags set to 0.
		db.execSQL("ALTER TABLE mailaccount ADD COLUMN check_period INTEGER NOT NULL DEFAULT 5;");
		db.execSQL("ALTER TABLE mailaccount ADD COLUMN to_server_sync BOOLEAN NOT NULL DEFAULT 0;");
		db.execSQL("ALTER TABLE mailaccount ADD COLUMN to_device_sync BOOLEAN NOT NULL DEFAULT 0;");
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 6;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV4ToV5();
	}

	@Override
	public int getTargetVersion() {
		return 5;
	}

}
