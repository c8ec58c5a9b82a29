/*
 * Adds a spam column to email and sets it to 0 on every row, taking the schema from version 8 to 9
 * in one transaction.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV8ToV9 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);
		
		db.beginTransaction();
		db.execSQL("ALTER TABLE email ADD COLUMN spam BOOLEAN;");
		// The new column has no default, so this update is what turns existing rows from null to
		// 0. Email separately declares defaultValue "0" for the column.
		db.execSQL("UPDATE email SET spam = 0;");
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 9;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV7ToV8();
	}

	@Override
	public int getTargetVersion() {
		return 8;
	}

}
