/*
 * Data step from version 19 to 20 that removes non-local accounts (is_local 0) along with their
 * folders and emails, all in one transaction.
 */
package com.syrano.homebridge.database.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MigrationV19ToV20 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // remove all non-local accounts together with their folders and emails
        Cursor cursor = pDatabase.query("mailaccount",null,"is_local = ?",new String[] {"0"},null,null,null,null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // With all columns requested, column 0 is the table's first column. It is read
                // here as the account id used in both deletes.
                long accountId = cursor.getLong(0);
                pDatabase.execSQL("DELETE FROM folders WHERE account_id = " + accountId + ";");
                pDatabase.execSQL("DELETE FROM email WHERE account_id = " + accountId + ";");
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // This runs after the loop and the cursor close, so the account rows are still there while
        // their ids are read. With no such accounts the loop is skipped and this deletes nothing.
        pDatabase.execSQL("DELETE FROM mailaccount WHERE is_local = 0;");

        Log.i("CHECKING", "EXECUTED VERSION 20");
        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 20;
    }

    public Migration getPreviousMigration() {
        return new MigrationV18ToV19();
    }

    public int getTargetVersion() {
        return 19;
    }
}
