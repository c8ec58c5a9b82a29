/*
 * Creates an ErrorDialog with its dependencies resolved from a Context. getInstance_ returns a new
 * object on each call, and init_ creates a ReportDialog for the same context and sets activity
 * only when the context is a BaseCEActivity. showErrorDialog is posted to the UI thread.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.BaseCEActivity;

import org.androidannotations.api.UiThreadExecutor;

public final class ErrorDialog_ extends ErrorDialog {
    private Context context_;

    private ErrorDialog_(Context context) {
        context_ = context;
        init_();
    }

    public static ErrorDialog_ getInstance_(Context context) {
        return new ErrorDialog_(context);
    }

    private void init_() {
        reportDialog = ReportDialog_.getInstance_(context_);
        // With any other context, activity keeps its previous value (null on first init) and only
        // a warning is logged.
        if (context_ instanceof BaseCEActivity) {
            activity = (BaseCEActivity) context_;
        } else {
            Log.w("ErrorDialog_", "Due to Context class " + this.context_.getClass().getSimpleName()
                    + ", the @RootContext " + "BaseCEActivity" + " won't be populated");
        }
    }

    /**
     * Switches to a new context and re-runs init_, which also makes a fresh ReportDialog.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showErrorDialog(final String username, final String errorText) {
        // Posts with an empty id and zero delay, so the dialog is built on the main thread
        // whichever thread calls.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ErrorDialog_.super.showErrorDialog(username, errorText);
            }
        }, 0L);
    }
}
