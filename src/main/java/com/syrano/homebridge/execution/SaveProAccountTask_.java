/*
 * Subclass of SaveProAccountTask that fills its two root-context fields from a Context and
 * reroutes calls by thread: save runs on a BackgroundExecutor worker, while showError and
 * startNextActivity are posted to the main thread. Because the inherited save calls showError and
 * startNextActivity through these overrides, the UI work it triggers lands on the main thread even
 * though save itself runs on a worker.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.AuthActivity;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.database.MailAccount;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SaveProAccountTask_ extends SaveProAccountTask {

    private Context context_;

    private SaveProAccountTask_(Context context) {
        context_ = context;
        init_();
    }

    public static SaveProAccountTask_ getInstance_(Context context) {
        return new SaveProAccountTask_(context);
    }

    private void init_() {
        // Each field is checked on its own: a Context matching both types fills both, and an
        // unmatched field keeps its earlier value while a warning is logged.
        if (context_ instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context_);
        } else {
            Log.w("SaveProAccountTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext BaseCEActivity won't be populated");
        }
        if (context_ instanceof AuthActivity) {
            authActivity = ((AuthActivity) context_);
        } else {
            Log.w("SaveProAccountTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext AuthActivity won't be populated");
        }
    }

    /**
     * Reruns both checks against the new Context; a field that no longer matches is not cleared.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void save(final MailAccount mailAccount) {
        // The caller returns at once; validation and the database write happen on the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SaveProAccountTask_.super.save(mailAccount);
                } catch (Throwable e) {
                    // Failures from the inherited save, including any thrown by the database
                    // write, go to the default uncaught-exception handler rather than vanishing in
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SaveProAccountTask_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    public void startNextActivity() {
        // Posted, not run inline, so the new screen start and activity.finish happen on the main
        // thread even though save calls this from a worker.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SaveProAccountTask_.super.startNextActivity();
            }
        }, 0L);
    }
}
