/*
 * Schema step from version 15 to 16 that adds a signature column to mail accounts.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;

public class MigrationV15ToV16 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();
        // The default is read from the app's string resource at migration time and placed inside
        // quotes in the SQL, so existing accounts get that text. The application context must
        // already be available.
        pDatabase.execSQL("ALTER TABLE mailaccount ADD COLUMN signature TEXT DEFAULT '"
            + SyranoMobileApplication.getAppContext().getString(R.string.shazzlemail_signature) + "';");

        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 16;
    }

    public Migration getPreviousMigration() {
        return new MigrationV14ToV15();
    }

    public int getTargetVersion() {
        return 15;
    }
}
