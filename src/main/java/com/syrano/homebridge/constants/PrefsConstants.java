package com.syrano.homebridge.constants;

public class PrefsConstants {
    // name of the preferences file
    public static final String PREFS_NAME = "SyranoMobilePrefsFile";
    // are terms of service agreed?
    public static final String PREF_TOS_AGREED = "PREF_TOS_AGREED";
    /**
     * Preference key; renaming it loses the value stored under the old name.
     */
    public static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
}
