/*
 * Schema step from version 13 to 14 that rebuilds the email table so sent and received hold
 * numbers instead of date text. The new table is created, filled from the old one, the old one is
 * dropped and the copy renamed, all inside one transaction.
 */
package com.syrano.homebridge.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV13ToV14 extends MigrationImpl {

    public int applyMigration(SQLiteDatabase pDatabase, int pCurrentVersion) {
        prepareMigration(pDatabase, pCurrentVersion);

        pDatabase.beginTransaction();

        // Columns must stay in the same order as the SELECT below, which inserts with no column
        // list and so matches by position. For a sent value of '1970-01-01 00:00:10', strftime
        // yields 10, which is stored as 10000. Unparsable text yields NULL.
        pDatabase.execSQL("CREATE TABLE tmp_email ("
                + "     email_id    INTEGER PRIMARY KEY,"
                + "    from_addr   TEXT,"
                + "    to_addr     TEXT,"
                + "    cc_addr     TEXT,"
                + "    subject     TEXT,"
                + "    sent        INTEGER,"
                + "    received    INTEGER,"
                + "    folder_code INTEGER,"
                + "    email_text  TEXT,"
                + "    email_html  TEXT,"
                + "    account_id  INTEGER,"
                + "    star        INTEGER,"
                + "    read        INTEGER,"
                + "    deleted     INTEGER,"
                + "    spam        INTEGER,"
                + "    last_error  TEXT,"
                + "    folder_id   INTEGER,"
                + "    uid_id      INTEGER"
                + " );");

        // sent and received dates are converted to milliseconds since the epoch
        pDatabase.execSQL("INSERT INTO tmp_email SELECT email_id, from_addr, to_addr, cc_addr, subject, "
                + "(strftime('%s', sent) * 1000) as sent, (strftime('%s', received) * 1000) as received, "
                + "folder_code, email_text, email_html, account_id, star, read, deleted, spam, "
                + "last_error, folder_id, uid_id FROM email;");

        // The old table is dropped only after the copy, so no rows are lost, and before the
        // rename, since the name email must be free.
        pDatabase.execSQL("DROP TABLE email;");

        pDatabase.execSQL("ALTER TABLE tmp_email RENAME TO email;");

        pDatabase.setTransactionSuccessful();
        pDatabase.endTransaction();
        return getMigratedVersion();
    }

    public int getMigratedVersion() {
        return 14;
    }

    public Migration getPreviousMigration() {
        return new MigrationV12ToV13();
    }

    public int getTargetVersion() {
        return 13;
    }
}
