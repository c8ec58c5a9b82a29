/*
 * Stops the HomeBridge service when external media is unmounted, and logs the event through both
 * SLF4J and android.util.Log.
 */
package com.syrano.homebridge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.ServiceDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaUnMountedReceiver extends BroadcastReceiver {
    private Logger LOGGER = LoggerFactory.getLogger(MediaUnMountedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
    	LOGGER.info("MEDIA_UNMOUNTED event received. Stopping HomeBridge service.");
        Log.i("SyranoMobile", "MEDIA_UNMOUNTED event received. Stopping HomeBridge service.");
        // stopService is called only when ServiceDetector reports the service as running.
        // Otherwise the broadcast is just logged.
        if (ServiceDetector.isHBServiceRunning(context)) {
        	LOGGER.info("Stopping: {}", HomeBridgeService.class.getSimpleName());
            context.stopService(new Intent(context, HomeBridgeService.class));
        }
    }
}
