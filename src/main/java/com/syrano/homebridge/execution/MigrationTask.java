package com.syrano.homebridge.execution;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.StartingActivity;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.UpdateHelper;
import com.syrano.homebridge.database.helper.HelperFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-time move of an older install's data into the greenDAO store, run by StartingActivity
 * before it routes. An ORMLite store in the app's database folder is the same file the greenDAO
 * store opens, so UpdateHelper has already brought it up to date. What remains is the store an
 * older install kept in its data folder: DatabaseHelper converts it into an ORMLite store,
 * UpdateHelper brings that to the current schema and its rows are copied into the greenDAO store.
 * A fresh install has no such store and passes straight through.
 */
@EBean
public class MigrationTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationTask.class);

    private static final String DATABASE_NAME = "email_store.s3db";

    @RootContext
    StartingActivity activity;

    public void migrate() {
        SyranoMobilePrefsFile_ prefs = activity.getSyranoPrefs();
        if (!prefs.isMigrationDone().get()) {
            try {
                File oldStore = new File(ContextConstants.DATA_PATH, DATABASE_NAME);
                File olderStore = new File(ContextConstants.OLD_DATA_PATH, DATABASE_NAME);
                if (!oldStore.exists() && olderStore.exists()) {
                    FileUtils.copyFile(olderStore, oldStore);
                }
                if (oldStore.exists()) {
                    LOGGER.info("Migrating old store " + oldStore);
                    migrateOldStore();
                }
                prefs.edit().isMigrationDone().put(true).apply();
            } catch (Exception e) {
                LOGGER.error("Migration failed: " + e.getMessage());
                activity.startIndeedActivity(false);
                return;
            }
        }
        activity.startIndeedActivity(true);
    }

    private void migrateOldStore() {
        final File dir = activity.getDir("migration", Context.MODE_PRIVATE);
        // DatabaseHelper and UpdateHelper both name their file DATABASE_NAME; this context keeps
        // the converted store apart from the greenDAO one.
        Context migrationContext = new ContextWrapper(activity.getApplicationContext()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public File getDatabasePath(String name) {
                return new File(dir, name);
            }
        };
        File converted = migrationContext.getDatabasePath(DATABASE_NAME);
        SQLiteDatabase.deleteDatabase(converted);

        // DatabaseHelper.onCreate converts the old store while it creates the ORMLite tables.
        HelperFactory.setHelper(migrationContext);
        HelperFactory.getHelper().getWritableDatabase();
        HelperFactory.releaseHelper();
        new UpdateHelper(migrationContext, DATABASE_NAME, null).getWritableDatabase().close();

        SQLiteDatabase db = SyranoMobileApplication.getApplication(activity).getDaoSession().getDatabase();
        db.execSQL("ATTACH DATABASE ? AS old", new Object[]{converted.getAbsolutePath()});
        try {
            db.beginTransaction();
            try {
                Cursor tables = db.rawQuery("SELECT name FROM old.sqlite_master WHERE type = 'table'"
                        + " AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'"
                        + " AND name IN (SELECT name FROM main.sqlite_master WHERE type = 'table')", null);
                while (tables.moveToNext()) {
                    copyTable(db, tables.getString(0));
                }
                tables.close();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.execSQL("DETACH DATABASE old");
            SQLiteDatabase.deleteDatabase(converted);
        }
    }

    /**
     * Copies the columns both schemas have; rows whose key is taken already are kept as they are.
     */
    private void copyTable(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>(Arrays.asList(getColumnNames(db, "main", table)));
        columns.retainAll(Arrays.asList(getColumnNames(db, "old", table)));
        String names = "\"" + TextUtils.join("\", \"", columns) + "\"";
        db.execSQL("INSERT OR IGNORE INTO main.\"" + table + "\" (" + names + ") SELECT " + names
                + " FROM old.\"" + table + "\"");
        LOGGER.info("Migrated table " + table);
    }

    private String[] getColumnNames(SQLiteDatabase db, String schema, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + schema + ".\"" + table + "\" LIMIT 0", null);
        try {
            return cursor.getColumnNames();
        } finally {
            cursor.close();
        }
    }
}
