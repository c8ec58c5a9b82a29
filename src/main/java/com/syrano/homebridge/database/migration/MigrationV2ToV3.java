/*
 * Adds a received column to email and fills it from sent, taking the schema from version 2 to 3 in
 * one transaction.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV2ToV3 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);

		db.beginTransaction();
		db.execSQL("ALTER TABLE email ADD COLUMN received VARCHAR;");
		// This runs after the ALTER, so each row that existed before this step gets a received
		// value equal to its sent value instead of null.
		db.execSQL("UPDATE email SET received = sent WHERE received IS NULL;");
		db.setTransactionSuccessful();
		db.endTransaction();

		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 3;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV1ToV2();
	}

	@Override
	public int getTargetVersion() {
		return 2;
	}

}
