/*
 * Shows notification checkboxes and a sound switch, and saves the notification choices to the app
 * Settings. On first creation onCreate fills the checkboxes from Settings and keeps a starting
 * copy and a current copy of the four flags. A SharedPreferences listener, active only between
 * onResume and onPause, copies each checkbox change into the current copy. saveSettings writes the
 * current flags, then either restarts the service or leaves the screen. The sound switch lives
 * only in the default preferences.
 */
package com.syrano.homebridge.fragment.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.MenuItem;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.SettingsActivity;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.util.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment shows notification and sound preferences only.
 */
public class NotificationSoundFragment extends PreferenceFragment {

	/**
	 * Logs each preference key that changes.
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(NotificationSoundFragment.class);

    // Contains at the beginning of this fragment the stored settings
    private ClientGlobalSettingsContent startingContent;

    // Updated by the onSharedPreferenceChanged() method when values changed
    private ClientGlobalSettingsContent currentContent;

    // The active mail account, loaded from the database
    private MailAccount mailAccount;

    // Copy of prefs on this context
    private SharedPreferences prefs;

    // Listener object for this preference
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notification_sound);
        setHasOptionsMenu(true);

        mailAccount = (MailAccount) SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao().queryBuilder()
                .where(MailAccountDao.Properties.Active.eq(true)).build().unique();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // These keys must match the preferences declared in R.xml.pref_notification_sound.
        PreferenceCategory ntfy_category = (PreferenceCategory) findPreference("ntfy_category");
        CheckBoxPreference incomingNtfy = (CheckBoxPreference) findPreference("income_ntfy");
        CheckBoxPreference issueNtfy = (CheckBoxPreference) findPreference("network_ntfy");
        CheckBoxPreference newVersionNtfy = (CheckBoxPreference) findPreference("new_version_ntfy");
        CheckBoxPreference deliveryNtfy = (CheckBoxPreference) findPreference("delivery_ntfy");
        SwitchPreference soundNtfy = (SwitchPreference) findPreference("sound_control");

        // Remove some unnecessary preferences for pro accounts
        if (mailAccount.isProAccount()) {
            // For pro accounts these two checkboxes are only hidden; they are still filled below
            // and their flags are still saved.
            ntfy_category.removePreference(issueNtfy);
            ntfy_category.removePreference(deliveryNtfy);
        }

        // Only grab the stored values once; afterwards show the values
        // that were already changed in this fragment.
        if (startingContent == null) {
            // The preference keys and the Settings keys differ, so each checkbox is filled here by
            // hand from its own Settings section and key.
            incomingNtfy.setChecked(Settings.INSTANCE.getBoolean("Notification", "incoming_msgs_notification"));
            issueNtfy.setChecked(Settings.INSTANCE.getBoolean("Notification", "internet_issues_notification"));
            newVersionNtfy.setChecked(Settings.INSTANCE.getBoolean("Notification", "newer_version_notification"));
            deliveryNtfy.setChecked(Settings.INSTANCE.getBoolean("Main", "delivery_notifications"));
            // Sound defaults to on when the preference has never been stored.
            soundNtfy.setChecked(prefs.getBoolean("sound_control", true));

            // The flags are taken from the checkboxes just set, and startingContent is a
            // field-by-field copy, so both hash the same until the user edits.
            currentContent = new ClientGlobalSettingsContent();
            currentContent.setNotifyIncoming(incomingNtfy.isChecked());
            currentContent.setNotifyIssues(issueNtfy.isChecked());
            currentContent.setNotifyNewerVersion(newVersionNtfy.isChecked());
            currentContent.setNotifyDelivery(deliveryNtfy.isChecked());

            // Create a new object to keep track of what we started with
            startingContent = new ClientGlobalSettingsContent(currentContent);
        } else {
            // Restores the edits made so far; the sound switch is left as it is.
            incomingNtfy.setChecked(currentContent.isNotifyIncoming());
            issueNtfy.setChecked(currentContent.isNotifyIssues());
            newVersionNtfy.setChecked(currentContent.isNotifyNewerVersion());
            deliveryNtfy.setChecked(currentContent.isNotifyDelivery());

            Log.i("CHECKING", "Starting: " + startingContent.hashCode());
            Log.i("CHECKING", "Current: " + currentContent.hashCode());

            Log.i("CHECKING", "Curr: " + currentContent.isNotifyIncoming());
            Log.i("CHECKING", "Starting: " + startingContent.isNotifyIncoming());
        }

        // Create the listener for the preferences change
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs,
                                                  String key) {
                LOGGER.info("CHECKING: Preference settings changed = " + key);

                // Only the four notification keys are tracked; sound_control and any other key
                // fall through unchanged. A missing key reads as false.
                switch (key) {
                    case "income_ntfy":
                        currentContent.setNotifyIncoming(prefs
                                .getBoolean(key, false));
                        break;
                    case "network_ntfy":
                        currentContent.setNotifyIssues(prefs
                                .getBoolean(key, false));
                        break;
                    case "new_version_ntfy":
                        currentContent.setNotifyNewerVersion(prefs
                                .getBoolean(key, false));
                        break;
                    case "delivery_ntfy":
                        currentContent.setNotifyDelivery(prefs
                                .getBoolean(key, false));
                        break;
                }
            }
        };

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes are tracked only while the fragment is in the foreground.
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is kept in a field because SharedPreferences does not hold a strong
        // reference to its listeners.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Returns false before onCreate has run. Otherwise each flag adds 1231 or 1237 at a different
     * power of 31, so any difference in the four flags gives a different hash.
     */
    public boolean hasBeenChanged() {
        if (startingContent == null || currentContent == null) {
            return false;
        } else {
            // What is in the view is different from what is stored
            return startingContent.hashCode() != currentContent.hashCode();
        }
    }

    /**
     * The flags are written and stored first; only then does the stored service_hb_is_running flag
     * decide the next step.
     */
    public void saveSettings() {
        if (currentContent == null) {
            // Nothing to save, the user never visited this fragment
            return;
        }

        // Store any new values
        Settings.INSTANCE.putObject("Notification", "incoming_msgs_notification", currentContent.isNotifyIncoming());
        Settings.INSTANCE.putObject("Notification", "internet_issues_notification", currentContent.isNotifyIssues());
        Settings.INSTANCE.putObject("Notification", "newer_version_notification", currentContent.isNotifyNewerVersion());
        Settings.INSTANCE.putObject("Main", "delivery_notifications", currentContent.isNotifyDelivery());
        Settings.INSTANCE.store();

        // Check if the service should be restarted
        boolean serviceRunning = Settings.INSTANCE.getBoolean("Main", "service_hb_is_running");
        // Only a non-pro account with a running service leads to restartHBService; in every other
        // case the fragment pops the back stack.
        if (!mailAccount.isProAccount() && serviceRunning) {
            // Restart the service if running
            ((SettingsActivity) getActivity()).restartHBService();
        } else {
            // Done saving settings, return to the previous screen
            getFragmentManager().popBackStack();
        }
    }

}
