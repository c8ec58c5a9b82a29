/*
 * Adds three nullable text columns to the email table in one transaction and reports version 28.
 * Its target version, 27, equals the migrated version of the step it names as previous, so the
 * chain of steps has no gap.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV27ToV28 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);

		db.beginTransaction();

		//Add columns to table
		db.execSQL("ALTER TABLE email ADD COLUMN message_id TEXT;");
        // No default is given, so every existing email row reads null in all three new columns.
        db.execSQL("ALTER TABLE email ADD COLUMN in_reply_to TEXT;");
        db.execSQL("ALTER TABLE email ADD COLUMN ref_value TEXT;");
        Log.i("CHECKING", "EXECUTED VERSION 28");

		db.setTransactionSuccessful();
		db.endTransaction();

		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 28;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV26ToV27();
	}

	@Override
	public int getTargetVersion() {
		return 27;
	}
}
