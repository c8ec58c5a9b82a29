/*
 * Concrete subclass of SaveAccountTask, obtained through getInstance_, which wires the injected
 * fields from a Context and moves the work methods onto other threads. delete, save and
 * stopService are queued on BackgroundExecutor. showError, showToast and startAuthActivity are
 * posted to the UI thread through UiThreadExecutor. Each wrapper runs the inherited body through a
 * qualified super call, so a background save can call showError or showToast directly and they
 * still run on the UI thread.
 */
package com.syrano.homebridge.execution;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.EditAccountActivity;
import com.syrano.homebridge.activity.MainActivity;
import com.syrano.homebridge.database.MailAccount;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SaveAccountTask_ extends SaveAccountTask {

    /**
     * Source of every field; rebind replaces it.
     */
    private Context context_;

    private SaveAccountTask_(Context context) {
        context_ = context;
        init_();
    }

    public static SaveAccountTask_ getInstance_(Context context) {
        return new SaveAccountTask_(context);
    }

    private void init_() {
        notificationManager = (((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE)));
        // The sound helper is a new PlaySoundTask_ bound to the same context, so its activity is
        // set only if that context is a BaseCEActivity.
        playSoundTask = PlaySoundTask_.getInstance_(context_);
        // Each root-context field is set only when the context has that type; the other field
        // keeps its earlier value, which is null on a fresh instance.
        if (context_ instanceof EditAccountActivity) {
            activity = ((EditAccountActivity) context_);
        } else {
            Log.w("SaveAccountTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext EditAccountActivity won't be populated");
        }
        if (context_ instanceof MainActivity) {
            mainActivity = ((MainActivity) context_);
        } else {
            Log.w("SaveAccountTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext MainActivity won't be populated");
        }
    }

    @Override
    public void delete(final MailAccount mailAccount, final boolean[] isClear) {
        // Queued with zero delay. Only the isClear reference is captured, so changes the caller
        // makes to that array before the task runs are still seen.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SaveAccountTask_.super.delete(mailAccount, isClear);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler instead of escaping
                    // the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Re-runs init_, which also builds a new PlaySoundTask_ for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void save(final MailAccount account, final String newFirstName, final String newLastName, final String newEmailAddress, final String newPass, final String confPass) {
        // Returns at once; validation and the server calls run on a worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SaveAccountTask_.super.save(account, newFirstName, newLastName, newEmailAddress, newPass, confPass);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showError(final String message) {
        // Posted with zero delay, so calls from save's worker thread reach the activity's views
        // only on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SaveAccountTask_.super.showError(message);
            }
        }
                , 0);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SaveAccountTask_.super.showToast(message);
            }
        }
                , 0);
    }

    @Override
    public void startAuthActivity() {
        // Runs on the main thread, where starting an activity and finishing MainActivity take
        // place.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SaveAccountTask_.super.startAuthActivity();
            }
        }
                , 0);
    }

    @Override
    public void stopService() {
        // Queued again even when called from delete's worker thread, so it runs as its own task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SaveAccountTask_.super.stopService();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
