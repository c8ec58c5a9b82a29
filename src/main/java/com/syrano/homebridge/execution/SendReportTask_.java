/*
 * Creates SendReportTask instances bound to a context and copies that context into the inherited
 * activity field when it is a BaseCEActivity.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.BaseCEActivity;

public final class SendReportTask_
    extends SendReportTask
{

    private Context context_;

    private SendReportTask_(Context context) {
        context_ = context;
        init_();
    }

    public static SendReportTask_ getInstance_(Context context) {
        return new SendReportTask_(context);
    }

    private void init_() {
        // Any other context type leaves activity unchanged (null on a new instance) and only logs
        // a warning; rebind repeats this check for the new context.
        if (context_ instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context_);
        } else {
            Log.w("SendReportTask_", (("Due to Context class "+ context_.getClass().getSimpleName())+", the @RootContext BaseCEActivity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
