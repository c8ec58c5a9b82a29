/*
 * Subclass of UpdateAppTask that supplies its dialog, mail task and BaseCEActivity from a Context
 * and splits its work by thread: the version check runs on a BackgroundExecutor worker and
 * showUpdateDialog is posted to the main thread. The check's own call to showUpdateDialog passes
 * through that override, so the dialog is shown from the main thread.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.components.UpdateAppDialog_;
import com.syrano.homebridge.database.MailAccount;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class UpdateAppTask_ extends UpdateAppTask {

    private Context context_;

    private UpdateAppTask_(Context context) {
        context_ = context;
        init_();
    }

    public static UpdateAppTask_ getInstance_(Context context) {
        return new UpdateAppTask_(context);
    }

    private void init_() {
        // The two helper beans are taken from context_ before the activity check and again on
        // every rebind, so they follow the latest Context even when it is not a BaseCEActivity.
        updateAppDialog = UpdateAppDialog_.getInstance_(context_);
        sendEmailTask = SendEmailTask_.getInstance_(context_);
        if (context_ instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context_);
        } else {
            Log.w("UpdateAppTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext BaseCEActivity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getAppLastVersionCode(final MailAccount mailAccount) {
        // Exceptions the check does not catch itself, such as a failed DAO update, reach the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UpdateAppTask_.super.getAppLastVersionCode(mailAccount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showUpdateDialog(final int lastVersionCode) {
        // Posted so the dialog is shown on the main thread even when requested from the check's
        // worker.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateAppTask_.super.showUpdateDialog(lastVersionCode);
            }
        }, 0L);
    }
}
