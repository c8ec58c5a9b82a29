/*
 * Generated subclass that sets the SendEmailTask bean before handing each broadcast to the parent
 * receiver.
 */
package com.syrano.homebridge.receiver;

import android.content.Context;
import android.content.Intent;

import com.syrano.homebridge.execution.SendEmailTask_;

public final class NotificationBroadcastReceiver_
        extends NotificationBroadcastReceiver {

    private void init_(Context context) {
        sendEmailTask = SendEmailTask_.getInstance_(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Injection has to come before super.onReceive, because the parent uses sendEmailTask to
        // send or save the reply.
        init_(context);
        super.onReceive(context, intent);
    }

}
