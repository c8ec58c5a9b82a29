/*
 * Adds a bypass_trash flag to mailaccount in one transaction, taking the schema from version 6 to
 * 7. It defaults to 0 for existing rows and for inserts that omit it, and unlike the 5-to-6 flags
 * it is nullable.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV6ToV7 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);
		
		db.beginTransaction();
		db.execSQL("ALTER TABLE mailaccount ADD COLUMN bypass_trash BOOLEAN DEFAULT 0;");
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 7;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV5ToV6();
	}

	@Override
	public int getTargetVersion() {
		return 6;
	}

}
