/*
 * Builds the mailaccount table with incoming and outgoing server settings, empties email and uid,
 * and gives uid an account reference column. All of this runs in one transaction and takes the
 * schema from version 4 to 5.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV4ToV5 extends MigrationImpl{

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);

		db.beginTransaction();
		// Every server field is NOT NULL, while first_name and last_name may be null. is_local has
		// no default and must be supplied on each insert.
		db.execSQL(
				"CREATE TABLE mailaccount (" +
						"mailaccount_id integer PRIMARY KEY AUTOINCREMENT, " +
						"email_address text NOT NULL UNIQUE, " +
						"type integer NOT NULL, " +
						"in_server_username text NOT NULL, " +
						"in_server_password text NOT NULL, " +
						"in_server_name text NOT NULL, " +
						"in_server_port integer NOT NULL, " +
						"in_server_secure boolean NOT NULL, " +
						"out_server_username text NOT NULL, " +
						"out_server_password text NOT NULL, " +
						"out_server_name text NOT NULL, " +
						"out_server_port text NOT NULL, " +
						"out_server_secure boolean NOT NULL, " +
						"first_name text, " +
						"last_name text, " +
						"is_local boolean NOT NULL" +
						");"
		);

		// uid is cleared before the ALTER, so the -1 default only fills later inserts that leave
		// mailaccount_id out.
		db.execSQL("DELETE FROM email;");
		db.execSQL("DELETE FROM uid;");
		// Because the added column is NOT NULL, SQLite requires the non-null default given here.
		db.execSQL("ALTER TABLE uid ADD COLUMN mailaccount_id INTEGER NOT NULL DEFAULT -1;");
		db.setTransactionSuccessful();
		db.endTransaction();
		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 5;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV3ToV4();
	}

	@Override
	public int getTargetVersion() {
		return 4;
	}

}
