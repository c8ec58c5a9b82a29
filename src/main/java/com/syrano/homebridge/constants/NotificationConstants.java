/*
 * Distinct integer codes, numbered 1 to 12 in declaration order, one for each named case. No two
 * share a value, so a new code needs a number not already used here.
 */
package com.syrano.homebridge.constants;

public class NotificationConstants {
    public static final int RUNNING_SERVICE = 1;
    public static final int INCOMING_EMAIL = 2;
    public static final int INCOMING_SESSIONS = 3;
    public static final int OUTGOING_SESSIONS = 4;
    public static final int INTERNET_CONNECTION_ERROR = 5;
    public static final int ERROR_BG_DATA_RESTRICT = 6;
    public static final int LOW_BATTERY = 7;
    public static final int APP_UPDATE = 8;
    public static final int START_SERVICE = 9;
    public static final int STORAGE_DEVICE = 10;
    public static final int PUSH_MSG_RECEIVED = 11;
    public static final int ONGOING_SERVICE_ID = 12;
}
