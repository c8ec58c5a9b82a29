/*
 * Fills ReportDialog's injected members from a Context: getInstance_ and rebind store the context
 * and set sendReportTask, playSoundTask and, when the context is a BaseCEActivity, activity.
 * showResult is overridden to post the parent's logic to the UI thread, so network callbacks and
 * the background task can call it.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.execution.PlaySoundTask_;
import com.syrano.homebridge.execution.SendReportTask_;

import org.androidannotations.api.UiThreadExecutor;

public final class ReportDialog_
        extends ReportDialog {

    private Context context_;

    private ReportDialog_(Context context) {
        context_ = context;
        init_();
    }

    public static ReportDialog_ getInstance_(Context context) {
        return new ReportDialog_(context);
    }

    private void init_() {
        sendReportTask = SendReportTask_.getInstance_(context_);
        playSoundTask = PlaySoundTask_.getInstance_(context_);
        // Any other context leaves activity unchanged, null on first creation, so showReportDialog
        // falls back to extraActivity.
        if (context_ instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context_);
        } else {
            Log.w("ReportDialog_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext BaseCEActivity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showResult(final boolean closeDialog, final String message) {
        // Posts with an empty id and no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportDialog_.super.showResult(closeDialog, message);
            }
        }, 0L);
    }

}
