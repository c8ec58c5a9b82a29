/*
 * Keeps a process-wide Long for the item currently being viewed, starting at -1, behind
 * synchronized static accessors. onReceive does nothing with the broadcast.
 */
package com.syrano.homebridge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckOutboxReceiver extends BroadcastReceiver {
    /**
     * Both accessors lock on the class, so a value set on one thread is seen by readers on any
     * other thread.
     */
    private static Long currentlyViewing = -1L;

    public synchronized static Long getCurrentlyViewing() {
        return currentlyViewing;
    }

    public synchronized static void setCurrentlyViewing(Long value) {
        currentlyViewing = value;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
