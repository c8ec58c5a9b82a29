/*
 * Each check asks ConnectivityManager afresh for the active network, and a missing network counts
 * as not connected. The three instance methods rest on the same static checks.
 */
package com.syrano.homebridge.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network from ConnectivityManager.
 */
public class NetworkStateUtil {

    public static boolean isNetActive(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // getActiveNetworkInfo is null with no default network, which counts as inactive.
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is there but access to it is blocked, as with background data
     * restriction.
     */
    public static boolean isNetBlocked(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }

    public boolean isNone(Context context) {
        // Also true while a network is still connecting, since only a connected one counts.
        return !isNetActive(context);
    }

    public boolean isWIFI(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobile(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isActiveType(Context context, int type) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A connected network is required too, so a Wi-Fi that is still connecting counts as
        // neither Wi-Fi nor mobile.
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
