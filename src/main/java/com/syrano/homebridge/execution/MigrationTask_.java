/*
 * Subclass that fills MigrationTask's activity field from the context given to getInstance_ or
 * rebind.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.StartingActivity;

public final class MigrationTask_ extends MigrationTask {

    private Context context_;

    private MigrationTask_(Context context) {
        context_ = context;
        init_();
    }

    public static MigrationTask_ getInstance_(Context context) {
        return new MigrationTask_(context);
    }

    private void init_() {
        // Only a StartingActivity is taken; any other context logs a warning and leaves activity
        // as it was, null on a new instance.
        if (context_ instanceof StartingActivity) {
            activity = ((StartingActivity) context_);
        } else {
            Log.w("MigrationTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext StartingActivity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
