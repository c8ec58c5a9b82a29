/*
 * Subclass of BackupTask that sets the activity field from a given Context and runs each public
 * export or restore method on AndroidAnnotations' BackgroundExecutor. Any throwable from the work
 * goes to the default uncaught exception handler. getInstance_ builds a new instance on every
 * call. rebind swaps the context and reruns the same activity setup.
 */
package com.syrano.homebridge.execution;

import android.content.Context;

import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.model.BackupFolder;

import java.util.List;

public final class BackupTask_
        extends BackupTask {

    /**
     * Context the instance was built or last rebound with; init_ derives the activity field from
     * it.
     */
    private android.content.Context context;


    private BackupTask_(android.content.Context context) {
        this.context = context;
        init_();
    }

    @SuppressWarnings(
        "unused"
    )
    public static BackupTask_ getInstance_(android.content.Context context) {
        return new BackupTask_(context);
    }

    /**
     * Sets activity only when the context is a BaseCEActivity. Otherwise activity keeps its
     * previous value, which is null for a new instance, and the task methods need it.
     */
    private void init_() {
        if (context instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context);
        } else {
            android.util.Log.w("BackupTask_", ((("Due to Context class " + context.getClass().getSimpleName()) + ", the @RootContext BaseCEActivity won't be populated")));
        }
    }

    @Override
    public void onBackupByEmails(final String directory, final String folderName, final List<Email> emails) {
        // Queues the export and returns at once; the task has an empty id, no delay and an empty
        // serial.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BackupTask_.super.onBackupByEmails(directory, folderName, emails);
                } catch (Throwable e) {
                    // Throwables are handed to the default uncaught handler instead of being lost
                    // on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onBackupEmailsByFolder(final String directory, final List<BackupFolder> folders) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BackupTask_.super.onBackupEmailsByFolder(directory, folders);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onRestoreEmailsByFolder(final String directory, final List<BackupFolder> folders) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BackupTask_.super.onRestoreEmailsByFolder(directory, folders);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void rebind(Context context) {
        this.context = context;
        init_();
    }

}
