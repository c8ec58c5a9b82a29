/*
 * Passes each system network-change broadcast on as an in-app ACTION_NETWORK_CHANGED local
 * broadcast.
 */
package com.syrano.homebridge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.syrano.homebridge.constants.ActionNames;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ActionNames.ACTION_NETWORK_CHANGED));
    }
}
