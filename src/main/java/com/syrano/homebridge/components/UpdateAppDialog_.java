/*
 * Creates UpdateAppDialog instances bound to a context: getInstance_ makes a new one on each call,
 * and rebind swaps the context and reruns the empty init_ hook.
 */
package com.syrano.homebridge.components;

import android.content.Context;

public final class UpdateAppDialog_
        extends UpdateAppDialog {

    private Context context_;

    private UpdateAppDialog_(Context context) {
        context_ = context;
        init_();
    }

    public static UpdateAppDialog_ getInstance_(Context context) {
        return new UpdateAppDialog_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
