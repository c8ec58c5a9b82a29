/*
 * Adds a nullable text last_error column to email in one transaction, taking the schema from
 * version 7 to 8. Existing rows read null, and the Email model maps this column to
 * lastErrorDescription.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV7ToV8 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);
		
		db.beginTransaction();
		db.execSQL("ALTER TABLE email ADD COLUMN last_error TEXT;");
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 8;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV6ToV7();
	}

	@Override
	public int getTargetVersion() {
		return 7;
	}

}
