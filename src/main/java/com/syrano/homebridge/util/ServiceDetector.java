/*
 * Checks whether HomeBridgeService is among the running services by comparing each one's component
 * class name.
 */
package com.syrano.homebridge.util;

import android.app.ActivityManager;
import android.content.Context;

import com.syrano.homebridge.service.HomeBridgeService;

public class ServiceDetector {

    public static boolean isHBServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HomeBridgeService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
