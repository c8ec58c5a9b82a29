/*
 * Creates the mailaccount table, deletes every email and uid row, and adds a mailaccount_id column
 * to uid. All of this runs in one transaction and takes the schema from version 3 to 4.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV3ToV4 extends MigrationImpl{

	@Override
	public int applyMigration(SQLiteDatabase db, int sourceVersion) {
		prepareMigration(db, sourceVersion);

		db.beginTransaction();
		// mailaccount_id is generated by the database, and email_address is UNIQUE, so a second
		// account with the same address is rejected. out_server_port is declared text while
		// in_server_port is integer.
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

		// Both tables are emptied before the column is added, so no old row keeps the -1
		// placeholder account id.
		db.execSQL("DELETE FROM email;");
		db.execSQL("DELETE FROM uid;");
		// SQLite accepts a NOT NULL column added by ALTER TABLE only with a non-null default, so
		// -1 is given. It applies only to later inserts that omit the column.
		db.execSQL("ALTER TABLE uid ADD COLUMN mailaccount_id INTEGER NOT NULL DEFAULT -1;");
		db.setTransactionSuccessful();
		db.endTransaction();
		return getMigratedVersion();
	}

	@Override
	public int getMigratedVersion() {
		return 4;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrationV2ToV3();
	}

	@Override
	public int getTargetVersion() {
		return 3;
	}

}
