/*
 * Gives SaveRecipientKeysTask its threading. Each background method becomes a task queued on
 * BackgroundExecutor with no delay, and each dialog method is posted to the UI thread; both then
 * run the superclass body, so calls return before that work runs. getInstance_ builds a new
 * instance on every call, so instances do not share builders or flags. The activity field is set
 * from the context given to the constructor or to rebind, when that context is a
 * ComposeEmailActivity.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.ComposeEmailActivity;
import com.syrano.homebridge.database.Email;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SaveRecipientKeysTask_ extends SaveRecipientKeysTask {

    private Context context_;

    private SaveRecipientKeysTask_(Context context) {
        context_ = context;
        init_();
    }

    public static SaveRecipientKeysTask_ getInstance_(Context context) {
        return new SaveRecipientKeysTask_(context);
    }

    private void init_() {
        // Any other context only logs a warning and leaves activity as it was, which is null on a
        // new instance.
        if (context_ instanceof ComposeEmailActivity) {
            activity = (ComposeEmailActivity) context_;
        } else {
            Log.w("SaveRecipientKeysTask_", "Due to Context class "+ context_.getClass().getSimpleName() +", the @RootContext ComposeEmailActivity won't be populated");
        }
    }

    @Override
    public void checkRecipientStatus(final String selectedRecipient, final int currentViewId) {
        // Any Throwable from the superclass body goes to the default uncaught exception handler,
        // called with the thread that runs the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SaveRecipientKeysTask_.super.checkRecipientStatus(selectedRecipient, currentViewId);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void savePublicKeys(final Email email) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SaveRecipientKeysTask_.super.savePublicKeys(email);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void send2EmailsInsteadOne(final Email email) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SaveRecipientKeysTask_.super.send2EmailsInsteadOne(email);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void showEditRecipientDialog(final Email email, final String message, final boolean decideFlag) {
        // Runs the superclass body on the UI thread with no delay; unlike the background wrappers,
        // it has no catch.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SaveRecipientKeysTask_.super.showEditRecipientDialog(email, message, decideFlag);
            }
        }, 0L);
    }

    @Override
    public void showKeyFailDialog(final Email email) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SaveRecipientKeysTask_.super.showKeyFailDialog(email);
            }
        }, 0L);
    }

    @Override
    public void startTask(final Email email) {
        // startTask's own call to savePublicKeys goes through the override above, so the two run
        // as separate executor tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SaveRecipientKeysTask_.super.startTask(email);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

}
