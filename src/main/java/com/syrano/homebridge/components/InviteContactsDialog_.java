/*
 * Creates an InviteContactsDialog bound to a Context. Each getInstance_ returns a new object, and
 * activity is set only when the context is a MainActivity; otherwise a warning is logged and the
 * field is left as it was. rebind repeats this with a new context.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.MainActivity;

public final class InviteContactsDialog_ extends InviteContactsDialog {
    private Context context_;

    private InviteContactsDialog_(Context context) {
        context_ = context;
        init_();
    }

    public static InviteContactsDialog_ getInstance_(Context context) {
        return new InviteContactsDialog_(context);
    }

    private void init_() {
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            Log.w("InviteContactsDialog_", "Due to Context class " + this.context_.getClass().getSimpleName()
                    + ", the @RootContext " + "MainActivity" + " won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
