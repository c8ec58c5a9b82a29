/*
 * Creates a black_list table of generated ids and required email text in one transaction, taking
 * the schema from version 9 to 10. email has no UNIQUE constraint, so the same address can be
 * stored more than once.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV9ToV10 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);
		
		db.beginTransaction();
		
		//Create black list table
		db.execSQL("CREATE TABLE black_list(id integer PRIMARY KEY AUTOINCREMENT, email TEXT NOT NULL);");
		
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 10;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV8ToV9();
	}

	@Override
	public int getTargetVersion() {
		return 9;
	}

}
