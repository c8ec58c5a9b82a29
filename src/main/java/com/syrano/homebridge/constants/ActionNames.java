/*
 * Holds action-name strings; all but one consist of the Java package of ExtrasNames, a dot and a
 * suffix.
 */
package com.syrano.homebridge.constants;

public class ActionNames {
    /**
     * Plain "LOGOUT" with no package prefix, unlike the rest; it is a compile-time constant, so
     * its place above PACKAGE_NAME does not matter.
     */
    public static final String ACTION_PUSH_LOGOUT = "LOGOUT";
    /**
     * Read by reflection during class initialization; ExtrasNames is referenced without an import,
     * so it lives in this same package and the value is "com.syrano.homebridge.constants". The
     * fields below use it by simple name, so it must stay above them, because Java rejects that
     * forward reference.
     */
    private static final String PACKAGE_NAME = ExtrasNames.class.getPackage().getName();
    /**
     * Example: REPLY becomes "com.syrano.homebridge.constants.REPLY". These values are not
     * compile-time constants, so they cannot serve as switch case labels.
     */
    public static final String REPLY = PACKAGE_NAME + ".REPLY";
    public static final String REPLYALL = PACKAGE_NAME + ".REPLYALL";
    public static final String FORWARD = PACKAGE_NAME + ".FORWARD";
    public static final String DRAFT = PACKAGE_NAME + ".DRAFT";
    public static final String OUTBOX = PACKAGE_NAME + ".OUTBOX";
    public static final String TRASH = PACKAGE_NAME + ".TRASH";
    public static final String SENDREPORT = PACKAGE_NAME + ".SENDREPORT";
    public static final String TOS = PACKAGE_NAME + ".TOS";
    public static final String HOME = PACKAGE_NAME + ".HOME";
    public static final String WAKE_LOCK = PACKAGE_NAME + ".WAKE_LOCK";
    public static final String INBOX = PACKAGE_NAME + ".INBOX";
    public static final String SPAMBOX = PACKAGE_NAME + ".SPAMBOX";
    public static final String CUSTOMBOX = PACKAGE_NAME + ".CUSTOMBOX";
    /**
     * The ACTION_ prefix is kept in the value too, giving
     * "com.syrano.homebridge.constants.ACTION_EMAIL_LIST_CHANGED".
     */
    public static final String ACTION_EMAIL_LIST_CHANGED = PACKAGE_NAME + ".ACTION_EMAIL_LIST_CHANGED";
    public static final String ACTION_CHECK_EXTERNAL_MAIL = PACKAGE_NAME + ".ACTION_CHECK_EXTERNAL_MAIL";
    public static final String ACTION_CHECK_MAIL_FOR_ACCOUNT = PACKAGE_NAME + ".ACTION_CHECK_MAIL_FOR_ACCOUNT";
    public static final String ACTION_EMAIL_CHECK_FINISHED = PACKAGE_NAME + ".ACTION_EMAIL_CHECK_FINISHED";
    public static final String ACTION_FINISH_ACTIVITY = PACKAGE_NAME + ".ACTION_FINISH_ACTIVITY";
    public static final String ACTION_VIEW_EMAIL_FRAGMENT_CHANGED = PACKAGE_NAME + ".ACTION_VIEW_EMAIL_FRAGMENT_CHANGED";
    public static final String ACTION_SETTINGS_CHANGED = PACKAGE_NAME + ".ACTION_SETTINGS_CHANGED";
    public static final String ACTION_EMAIL_ITEMS_CHANGED = PACKAGE_NAME + ".ACTION_EMAIL_ITEMS_CHANGED";
    public static final String ACTION_HB_START_STOP = PACKAGE_NAME + ".ACTION_HB_START_STOP";
    public static final String ACTION_HB_RESTARTED = PACKAGE_NAME + ".ACTION_HB_RESTARTED";
    public static final String ACTION_NETWORK_CHANGED = PACKAGE_NAME + ".ACTION_NETWORK_CHANGED";
    public static final String ACTION_HB_SERVICE_ERROR = PACKAGE_NAME + ".ACTION_HB_SERVICE_ERROR";
    public static final String ACTION_DISMISS = PACKAGE_NAME + ".ACTION_DISMISS";
    public static final String ACTION_STOP_SERVICE = PACKAGE_NAME + ".ACTION_STOP_SERVICE";
    public static final String ACTION_START_SERVICE = PACKAGE_NAME + ".ACTION_START_SERVICE";
    public static final String ACTION_PUSH_UPGRADE_ACCOUNT = PACKAGE_NAME + ".ACTION_PUSH_UPGRADE_ACCOUNT";
    public static final String ACTION_EMAIL_RECEIVED = PACKAGE_NAME + ".ACTION_EMAIL_RECEIVED";
    public static final String ACTION_LOAD_BACKUP_EMAILS = PACKAGE_NAME + ".ACTION_LOAD_BACKUP_EMAILS";
    public static final String ACTION_EMAIL_SENT = PACKAGE_NAME + ".ACTION_EMAIL_SENT";
    public static final String ACTION_UPDATE_EMAIL_ITEM = PACKAGE_NAME + ".ACTION_UPDATE_EMAIL_ITEM";
}
