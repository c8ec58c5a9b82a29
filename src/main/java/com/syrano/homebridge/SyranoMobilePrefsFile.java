/*
 * Declares the app's stored flags, device token and last-notified email id, each with its default,
 * in the app's default shared preferences. SyranoMobilePrefsFile_ exposes the same keys with the
 * same defaults; a key added here needs a matching reader and editor method there.
 */
package com.syrano.homebridge;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface SyranoMobilePrefsFile {
    @DefaultBoolean(false)
    boolean isTOSAgreed();

    @DefaultBoolean(false)
    boolean isPrivacyAgreed();

    @DefaultBoolean(false)
    boolean isRegisteredAccount();

    @DefaultString("")
    String deviceToken();

    @DefaultLong(0)
    long lastNotifiedEmailId();

    @DefaultBoolean(false)
    boolean isPushLogoutReceived();

    @DefaultBoolean(false)
    boolean isMigrationDone();

    @DefaultBoolean(false)
    boolean isAppOpened();

    /**
     * A separate key from isTOSAgreed; each holds its own value.
     */
    @DefaultBoolean(false)
    boolean PREF_TOS_AGREED();
}
