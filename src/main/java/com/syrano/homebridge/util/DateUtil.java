/*
 * Moves the time one day ahead and asks isToday, so yesterday's dates match.
 */
package com.syrano.homebridge.util;

import android.text.format.DateUtils;

import java.util.Date;

public class DateUtil {

    public static boolean isYesterday(Date date) {
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }
}
