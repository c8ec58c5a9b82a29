/*
 * Subclass of SaveExtAccountTask that binds the screen it works for and moves each overridden call
 * onto a thread. delete, save and update run the inherited code on a BackgroundExecutor worker,
 * while finishActivity and showError post the inherited code to the main thread. Each of these
 * five calls returns before its work runs. A Context is bound through getInstance_ or rebind, and
 * the inherited activity field is filled only when that Context is an EditExternalAccountActivity.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.EditExternalAccountActivity;
import com.syrano.homebridge.database.MailAccount;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SaveExtAccountTask_ extends SaveExtAccountTask {

    /**
     * The Context last bound; init_ reads it to fill the inherited root-context field.
     */
    private Context context_;

    private SaveExtAccountTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a fresh instance on every call, so two calls with the same Context give two
     * independent objects.
     */
    public static SaveExtAccountTask_ getInstance_(Context context) {
        return new SaveExtAccountTask_(context);
    }

    private void init_() {
        // On a mismatch the activity field keeps whatever it held before (null on a fresh
        // instance) and only a warning is logged, so inherited code may see null there.
        if (context_ instanceof EditExternalAccountActivity) {
            activity = ((EditExternalAccountActivity) context_);
        } else {
            Log.w("SaveExtAccountTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext EditExternalAccountActivity won't be populated");
        }
    }

    /**
     * Points the instance at a new Context; a Context that is not an EditExternalAccountActivity
     * leaves activity bound to the previous screen.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void delete(final MailAccount account) {
        // Zero delay: the task is queued at once and the caller does not wait for the delete.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SaveExtAccountTask_.super.delete(account);
                } catch (Throwable e) {
                    // Any Throwable from the inherited delete is handed to the default
                    // uncaught-exception handler with the worker thread, so it is treated as
                    // uncaught there instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finishActivity(final String message) {
        // Posted to the main thread so the inherited finishActivity touches the UI there even when
        // this is invoked from a worker; there is no try/catch, so a failure surfaces on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SaveExtAccountTask_.super.finishActivity(message);
            }
        }, 0L);
    }

    @Override
    public void save(final MailAccount account) {
        // Same background dispatch and error handling as delete.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SaveExtAccountTask_.super.save(account);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showError(final String message) {
        // Same main-thread posting as finishActivity.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SaveExtAccountTask_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    public void update(final MailAccount account) {
        // Same background dispatch and error handling as delete.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SaveExtAccountTask_.super.update(account);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
