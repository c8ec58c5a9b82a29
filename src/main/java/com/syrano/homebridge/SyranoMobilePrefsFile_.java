/*
 * Reads and writes the app's settings in the default SharedPreferences, the same store other code
 * gets from PreferenceManager. Each reader method returns a field bound to a key named after the
 * method, together with the value returned when the key is absent, and its get() reads the stored
 * value. edit() returns an editor whose methods return typed fields; put returns the editor so
 * calls can be chained, and the changes are stored once apply is called, as in
 * edit().lastNotifiedEmailId().put(id).apply(). Key names and defaults here must match
 * SyranoMobilePrefsFile, and reader and editor must use the same key string for a value to
 * round-trip.
 */
package com.syrano.homebridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SyranoMobilePrefsFile_ extends SharedPreferencesHelper {

    public SyranoMobilePrefsFile_(Context context) {
        // Uses the default shared preferences of the given context, so every instance reads and
        // writes the same store.
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public BooleanPrefField PREF_TOS_AGREED() {
        // The default false is returned until a value has been stored under this key.
        return booleanField("PREF_TOS_AGREED", false);
    }

    public StringPrefField deviceToken() {
        return stringField("deviceToken", "");
    }

    public BooleanPrefField isAppOpened() {
        return booleanField("isAppOpened", false);
    }

    public BooleanPrefField isMigrationDone() {
        return booleanField("isMigrationDone", false);
    }

    public BooleanPrefField isPrivacyAgreed() {
        return booleanField("isPrivacyAgreed", false);
    }

    public BooleanPrefField isPushLogoutReceived() {
        return booleanField("isPushLogoutReceived", false);
    }

    public BooleanPrefField isRegisteredAccount() {
        return booleanField("isRegisteredAccount", false);
    }

    public BooleanPrefField isTOSAgreed() {
        return booleanField("isTOSAgreed", false);
    }

    public LongPrefField lastNotifiedEmailId() {
        // Returns 0 when no email has been notified yet.
        return longField("lastNotifiedEmailId", 0);
    }

    /**
     * Each call gives a fresh editor over the same store; writes made through it are stored only
     * once apply is called.
     */
    public SyranoMobilePrefsFileEditor_ edit() {
        return new SyranoMobilePrefsFileEditor_(getSharedPreferences());
    }

    /**
     * Each field method returns an editor field whose put returns this editor, so several keys can
     * be set before one apply.
     */
    public static final class SyranoMobilePrefsFileEditor_ extends EditorHelper<SyranoMobilePrefsFileEditor_> {

        /**
         * Package-private, so outside code gets an editor only through edit().
         */
        SyranoMobilePrefsFileEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<SyranoMobilePrefsFileEditor_> PREF_TOS_AGREED() {
            return booleanField("PREF_TOS_AGREED");
        }

        public StringPrefEditorField<SyranoMobilePrefsFileEditor_> deviceToken() {
            return stringField("deviceToken");
        }

        public BooleanPrefEditorField<SyranoMobilePrefsFileEditor_> isAppOpened() {
            return booleanField("isAppOpened");
        }

        public BooleanPrefEditorField<SyranoMobilePrefsFileEditor_> isMigrationDone() {
            return booleanField("isMigrationDone");
        }

        public BooleanPrefEditorField<SyranoMobilePrefsFileEditor_> isPrivacyAgreed() {
            return booleanField("isPrivacyAgreed");
        }

        public BooleanPrefEditorField<SyranoMobilePrefsFileEditor_> isPushLogoutReceived() {
            return booleanField("isPushLogoutReceived");
        }

        public BooleanPrefEditorField<SyranoMobilePrefsFileEditor_> isRegisteredAccount() {
            return booleanField("isRegisteredAccount");
        }

        public BooleanPrefEditorField<SyranoMobilePrefsFileEditor_> isTOSAgreed() {
            return booleanField("isTOSAgreed");
        }

        public LongPrefEditorField<SyranoMobilePrefsFileEditor_> lastNotifiedEmailId() {
            // Uses the same key as the reader lastNotifiedEmailId, so a value put here is what the
            // reader later returns.
            return longField("lastNotifiedEmailId");
        }
    }
}
