/*
 * Builds a settings screen for the one active mail account and sends each edit down one of two
 * paths. Account fields (signature, mail check period, trash bypass) are written to the account
 * DAO as soon as their shared preference changes. Server fields (uPnP, server sync, real subject,
 * privacy, external email auth and three ports) are only buffered in a ServerSettingsContent
 * object, which saveSettings later copies into the Settings store. hasBeenChanged compares that
 * buffer with a copy taken when the screen was first filled. Backup import and export run as a
 * chain: a choice dialog, a file picker started for a result, onActivityResult, then a
 * multi-choice folder dialog whose selection is handed back to the hosting activity.
 */
package com.syrano.homebridge.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.SettingsActivity;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.database.homebridge.NativeAccountDAO;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.database.homebridge.NativeAccountSettings;
import com.syrano.homebridge.database.model.BackupFolder;
import com.syrano.homebridge.filechooser.filepicker.FilePickerActivity;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.util.AndroidUtils;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.FileUtil;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;
import com.syrano.homebridge.util.Zipper;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Many handlers cast getActivity() to SettingsActivity for dialogs, messages, sounds, service
 * control and backup work, so this fragment only works inside that activity; each click and
 * preference change is routed through this class as the listener.
 */
public class SettingsPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsPreferenceFragment.class);

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the import picker
     * from the export picker only by these two values, so they must stay distinct.
     */
    private static final int IMPORT_FILE_CODE = 11;
    private static final int EXPORT_FILE_CODE = 12;
    /**
     * Index picked in the import/export choice dialog: 0 means import and 1 means export. It is
     * reset to 0 after every use, so it stays in step with the dialog's pre-checked first item.
     */
    private int selectedItem = 0;
    private SharedPreferences prefs;
    /**
     * Kept in a field so the same instance can be unregistered in onPause, and so it stays
     * strongly referenced, because SharedPreferences does not hold its listeners strongly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * The account loaded in onCreate; almost every method dereferences it, so they all assume an
     * active account was found.
     */
    private MailAccount mailAccount;
    private ListPreference checkMailPeriod;
    private CheckBoxPreference confirmDeletePref;
    private CheckBoxPreference extrEmailAuth;
    private CheckBoxPreference uPnP;
    private CheckBoxPreference toServerSync;
    private CheckBoxPreference showRealSubject;
    private CheckBoxPreference privacyOff;
    private CheckBoxPreference privacyOn;
    private EditTextPreference signaturePref;
    /**
     * Key creation date and key match status rows, used only for pro accounts; background threads
     * update their summaries by posting to the UI thread.
     */
    Preference keyDateView;
    Preference keyStatusView;
    /**
     * startingContent is the snapshot taken when the screen is first filled, and currentContent is
     * the live buffer that the change listener edits. hasBeenChanged compares the two.
     */
    private ServerSettingsContent startingContent;
    private ServerSettingsContent currentContent;
    private NativeAccountDAO nativeAccountDAO;

    /**
     * Mutable holder for the server-side settings edited on this screen. The listener keeps it up
     * to date, saveSettings copies it into the Settings store, and its hashCode is used to detect
     * unsaved changes.
     */
    public class ServerSettingsContent implements Serializable {
        private boolean isPrivacyOn;
        private boolean uPnp;
        private boolean deleteOnReceive;
        private boolean toServerSync;
        private boolean showRealSubject;
        private boolean externalEmailAuth;
        private String pop3Port;
        private String smtpPort;
        private String serverPort;

        /**
         * Leaves every flag false and every port null; onCreate fills all nine fields before
         * hashCode is ever needed.
         */
        public ServerSettingsContent() {}

        public boolean isuPnp() {
            return uPnp;
        }

        public void setuPnp(boolean uPnp) {
            this.uPnp = uPnp;
        }

        public boolean isDeleteOnReceive() {
            return deleteOnReceive;
        }

        public void setDeleteOnReceive(boolean deleteOnReceive) {
            this.deleteOnReceive = deleteOnReceive;
        }

        public boolean isToServerSync() {
            return toServerSync;
        }

        public void setToServerSync(boolean toServerSync) {
            this.toServerSync = toServerSync;
        }

        public boolean isShowRealSubject() {
            return showRealSubject;
        }

        public void setShowRealSubject(boolean showRealSubject) {
            this.showRealSubject = showRealSubject;
        }

        public String getPop3Port() {
            return pop3Port;
        }

        public void setPop3Port(String pop3Port) {
            this.pop3Port = pop3Port;
        }

        public String getSmtpPort() {
            return smtpPort;
        }

        public void setSmtpPort(String smtpPort) {
            this.smtpPort = smtpPort;
        }

        public String getServerPort() {
            return serverPort;
        }

        public void setServerPort(String serverPort) {
            this.serverPort = serverPort;
        }

        public boolean isExternalEmailAuth() {
            return externalEmailAuth;
        }

        public void setExternalEmailAuth(boolean externalEmailAuth) {
            this.externalEmailAuth = externalEmailAuth;
        }

        public boolean isPrivacyOn() {
            return isPrivacyOn;
        }

        public void setPrivacyOn(boolean privacyOn) {
            this.isPrivacyOn = privacyOn;
        }

        /**
         * Copies all nine fields. Strings are immutable, so later setter calls on either object
         * never affect the other, which keeps startingContent a fixed snapshot.
         */
        public ServerSettingsContent(ServerSettingsContent other) {
            uPnp = other.uPnp;
            isPrivacyOn = other.isPrivacyOn;
            deleteOnReceive = other.deleteOnReceive;
            toServerSync = other.toServerSync;
            externalEmailAuth = other.externalEmailAuth;
            pop3Port = other.pop3Port;
            smtpPort = other.smtpPort;
            serverPort = other.serverPort;
            showRealSubject = other.showRealSubject;
        }

        /**
         * Returns the same constants Boolean.hashCode uses: 1231 for true and 1237 for false.
         */
        private int getNum(boolean bool) {
            return bool ? 1231 : 1237;
        }

        /**
         * Folds all nine fields in a fixed order using multiplier 31, with int overflow wrapping
         * silently. uPnp enters first, so its term is multiplied by 31 eight more times; flipping
         * only uPnp shifts the result by 6 × 31^8 (the gap between 1237 and 1231), wrapped. The
         * three ports are hashed through String.hashCode, so they must be non-null.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getNum(uPnp);
            result = prime * result + getNum(isPrivacyOn);
            result = prime * result + getNum(deleteOnReceive);
            result = prime * result + getNum(showRealSubject);
            result = prime * result + getNum(toServerSync);
            result = prime * result + getNum(externalEmailAuth);
            result = prime * result + pop3Port.hashCode();
            result = prime * result + smtpPort.hashCode();
            result = prime * result + serverPort.hashCode();
            return result;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findPreference call below relies on these keys existing in this XML; a missing key
        // returns null and the next dereference throws.
        addPreferencesFromResource(R.xml.pref_content);
        // Needed so the toolbar home item is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Queries for the single account marked active; the code expects exactly one, since the
        // result is dereferenced a few lines later.
        mailAccount = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao()
                                              .queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).build().unique();

        // The same store the preference widgets write to, so the listener sees every widget edit
        // here.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        PreferenceScreen prefScreen = (PreferenceScreen) findPreference("pref_screen_root");
        PreferenceCategory localAuthCategory = (PreferenceCategory) findPreference("general");
        PreferenceCategory googleAuthCategory = (PreferenceCategory) findPreference("manage_keys");

        Preference notificationsPref = findPreference("notification_sound");
        notificationsPref.setOnPreferenceClickListener(this);

        Preference manageLabel = findPreference("manage_label");
        manageLabel.setOnPreferenceClickListener(this);

        signaturePref = (EditTextPreference) findPreference("signature");
        // The summary comes from the account record, not from the preference value, so it shows
        // what the account actually holds.
        signaturePref.setSummary(mailAccount.getSignature());

        checkMailPeriod = (ListPreference) findPreference("check_mail_timer");
        // The integer period is formatted into the R.string.min template; for example, a period of
        // 5 is passed in as "5".
        String period = String.valueOf(mailAccount.getCheckPeriod());
        checkMailPeriod.setSummary(getString(R.string.min, period));

        Preference importExport = findPreference("import_export");
        importExport.setOnPreferenceClickListener(this);

        Preference resetPref = findPreference("reset_settings");
        resetPref.setOnPreferenceClickListener(this);

        SwitchPreference startStopService = (SwitchPreference) findPreference("start_service");
        // The switch reflects whether the service is actually running right now, not the stored
        // preference value.
        boolean isHomeBridgeServiceRunning = ServiceDetector.isHBServiceRunning(getActivity());
        startStopService.setChecked(isHomeBridgeServiceRunning);
        startStopService.setTitle(getString(isHomeBridgeServiceRunning ? R.string.menu_stop_service
                : R.string.menu_start_service));

        Preference newCertificate = findPreference("new_certificate");
        newCertificate.setOnPreferenceClickListener(this);

        confirmDeletePref = (CheckBoxPreference) findPreference("confirm_delete_email");
        // Read with a default of false, so an unset key shows unchecked.
        confirmDeletePref.setChecked(prefs.getBoolean("confirm_delete_email", false));

        uPnP = (CheckBoxPreference) findPreference("use_uPnP");

        toServerSync = (CheckBoxPreference) findPreference("to_server_sync");

        showRealSubject = (CheckBoxPreference) findPreference("show_real_subject");

        privacyOff = (CheckBoxPreference) findPreference("privacy_off");
        extrEmailAuth = (CheckBoxPreference) findPreference("external_email_auth");
        privacyOn = (CheckBoxPreference) findPreference("privacy_on");

        EditTextPreference serverPort = (EditTextPreference) findPreference("server_port");
        EditTextPreference smtpPort = (EditTextPreference) findPreference("smtpPort");
        EditTextPreference popPort = (EditTextPreference) findPreference("popPort");
        keyDateView = findPreference("key_date");
        keyStatusView = findPreference("key_status");

        Preference syncStorePref = findPreference("sync_keystore");
        syncStorePref.setOnPreferenceClickListener(this);


        Preference generateKeys = findPreference("generate_key");
        generateKeys.setOnPreferenceClickListener(this);

        Preference checkKeys = findPreference("check_keys");
        checkKeys.setOnPreferenceClickListener(this);

        // Pro accounts lose the general category and get the key rows instead; others lose the key
        // category. The key date is fetched on a background thread. The status comes from the
        // application's cached value, and until it exists the "verifying" text is shown;
        // changeKeyStatusView and setKeyDateAndStatus replace it later.
        if (mailAccount.isProAccount()) {
            // pro accounts manage keys instead of the general settings
            prefScreen.removePreference(localAuthCategory);
            setKeyCreatedDate();
            String value = SyranoMobileApplication.getKeysMatchValue();
            keyStatusView.setSummary(value == null ? getString(R.string.verifying) : value);
        } else {
            prefScreen.removePreference(googleAuthCategory);
        }

        nativeAccountDAO = new NativeAccountJsonDAOImpl();
        // Settings are looked up by the account's in-server username and may come back null.
        NativeAccountSettings nativeAccountSettings = nativeAccountDAO.getUserSettings(mailAccount.getInServerUsername());

        // A missing result is only logged; the external email auth box then starts unchecked
        // through the null check below.
        if (nativeAccountSettings == null)
            LOGGER.error("SERVER_SETTINGS: Native account settings have not been pulled");

        // On first fill, the widgets are loaded from the Settings store and the buffer and
        // snapshot are built from them. Otherwise the buffered values are pushed back into the
        // widgets instead of being reloaded.
        if (startingContent == null) {
            uPnP.setChecked(Settings.INSTANCE.getBoolean("Main", "use_upnp"));
            toServerSync.setChecked(Settings.INSTANCE.getBoolean("Android", "delete_from_server"));
            showRealSubject.setChecked(Settings.INSTANCE.getBoolean("Main", "send_subject_in_weblink"));
            extrEmailAuth.setChecked(nativeAccountSettings != null
                                     && nativeAccountSettings.isExternalEmailAuth());

            // Each port is set as both the edit text and the summary, so the row shows its value
            // without opening the editor.
            String pop3Port = Settings.INSTANCE.getString("Main", "pop3_port");
            popPort.setText(pop3Port);
            popPort.setSummary(pop3Port);

            String smtpPortValue = Settings.INSTANCE.getString("Main", "smtp_port");
            smtpPort.setText(smtpPortValue);
            smtpPort.setSummary(smtpPortValue);

            String serverPortValue = Settings.INSTANCE.getString("Main", "relay_port");
            serverPort.setText(serverPortValue);
            serverPort.setSummary(serverPortValue);

            // The two privacy checkboxes act as a radio pair: exactly one is checked after this.
            boolean isPrivacyOn = Settings.INSTANCE.getBoolean("Main", "external_emails_privacy");
            privacyOn.setChecked(isPrivacyOn);
            privacyOff.setChecked(!isPrivacyOn);

            // The buffer is built from the widgets after they have been set, so it matches the
            // screen. deleteOnReceive has no widget and is read straight from Settings.
            currentContent = new ServerSettingsContent();
            currentContent.setPrivacyOn(privacyOn.isChecked());
            currentContent.setuPnp(uPnP.isChecked());
            currentContent.setToServerSync(toServerSync.isChecked());
            currentContent.setDeleteOnReceive(Settings.INSTANCE.getBoolean("Android", "delete_on_receive"));
            currentContent.setShowRealSubject(showRealSubject.isChecked());
            currentContent.setExternalEmailAuth(extrEmailAuth.isChecked());
            currentContent.setPop3Port(popPort.getText());
            currentContent.setSmtpPort(smtpPort.getText());
            currentContent.setServerPort(serverPort.getText());
            // The snapshot is a separate copy, so listener edits to currentContent leave it
            // untouched.
            startingContent = new ServerSettingsContent(currentContent);
        } else {
            (currentContent.isPrivacyOn() ? privacyOn : privacyOff).setChecked(true);
            // Restores the checked privacy box and the other flags and port texts from the buffer;
            // port summaries are not changed in this branch.
            uPnP.setChecked(currentContent.isuPnp());
            toServerSync.setChecked(currentContent.isToServerSync());
            extrEmailAuth.setChecked(currentContent.isExternalEmailAuth());;
            showRealSubject.setChecked(currentContent.isShowRealSubject());
            popPort.setText(currentContent.getPop3Port());
            smtpPort.setText(currentContent.getSmtpPort());
            serverPort.setText(currentContent.getServerPort());
        }

        // Cases that end in break fall through to the account DAO update at the bottom. Cases that
        // return either save the account themselves (the mail check timer) or only touch the
        // server buffer, which is saved later by saveSettings.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                LOGGER.info("CHECKING: Preference settings changed = " + key);
                switch (key) {
                    // The new signature goes into the account and the summary; the break leads to
                    // the DAO update below.
                    case "signature":
                        String pref = sharedPreferences.getString(key, "");
                        mailAccount.setSignature(pref);
                        signaturePref.setSummary(pref);
                        break;
                    // The stored string must parse as an integer, and "5" is the fallback when the
                    // key is missing. This case saves the account itself and broadcasts
                    // ACTION_SETTINGS_CHANGED so other components notice the new period.
                    case "check_mail_timer":
                        String checkMailTime = sharedPreferences.getString(key, "5");
                        mailAccount.setCheckPeriod(Integer.parseInt(checkMailTime));
                        checkMailPeriod.setSummary(getString(R.string.min, checkMailTime));
                        SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao()
                                                .update(mailAccount);
                        getActivity().sendBroadcast(new Intent(ActionNames.ACTION_SETTINGS_CHANGED));
                        return;
                    case "start_service":
                        // The running state is read before the toggle: a running service is
                        // stopped and a stopped one is started. The title is then set to name the
                        // next action, and the activity is asked to show its dialog first.
                        boolean isHomeBridgeServiceRunning = ServiceDetector.isHBServiceRunning(getActivity());
                        ((SettingsActivity) getActivity()).showDialog();
                        if (isHomeBridgeServiceRunning) {
                            ((SettingsActivity) getActivity()).stopHBService();
                            startStopService.setTitle(getString(R.string.menu_start_service));
                        } else {
                            ((SettingsActivity) getActivity()).startHBService();
                            startStopService.setTitle(getString(R.string.menu_stop_service));
                        }
                        return;
                    case "confirm_delete_email":
                        // The confirm-delete checkbox maps straight onto the account's
                        // bypass-trash flag and is saved through the break below.
                        mailAccount.setBypassTrash(sharedPreferences.getBoolean(key, false));
                        break;
                    // Server-side flags below only change the buffer; nothing reaches the Settings
                    // store until saveSettings.
                    case "use_uPnP":
                        currentContent.setuPnp(sharedPreferences.getBoolean(key, false));
                        return;
                    case "to_server_sync":
                        currentContent.setToServerSync(sharedPreferences.getBoolean(key, false));
                        return;
                    case "show_real_subject":
                        currentContent.setShowRealSubject(sharedPreferences.getBoolean(key, false));
                        return;
                    // Mirrors the choice onto the partner box. When privacyOff becomes unchecked
                    // (privacy on), external email auth is also unchecked, which re-enters this
                    // listener under its own key and updates the buffer. The partner's write
                    // re-enters under "privacy_on", whose handler sets this box to the value it
                    // already holds, so the exchange settles after one round.
                    case "privacy_off":
                        privacyOn.setChecked(!privacyOff.isChecked());
                        if (!privacyOff.isChecked())
                            extrEmailAuth.setChecked(false);
                        currentContent.setPrivacyOn(privacyOn.isChecked());
                        return;
                    case "external_email_auth":
                        currentContent.setExternalEmailAuth(sharedPreferences.getBoolean(key, false));
                        return;
                    case "privacy_on":
                        privacyOff.setChecked(!privacyOn.isChecked());
                        currentContent.setPrivacyOn(privacyOn.isChecked());
                        return;
                    // An accepted value is buffered and shown as the summary. A rejected one plays
                    // a sound, puts the last buffered value back into the editor and shows a
                    // toast. Putting it back rewrites the preference and re-enters this case with
                    // a value that passes. For example, "80" is rejected and "8080" is kept.
                    case "server_port":
                        String serverPortValue = sharedPreferences.getString(key, "");
                        boolean isServerPortsNormal = isServerPortsNormal(serverPortValue);
                        if (isServerPortsNormal) {
                            currentContent.setServerPort(serverPortValue);
                            serverPort.setSummary(serverPortValue);
                            return;
                        }
                        ((SettingsActivity) getActivity()).playOtherSound();
                        serverPort.setText(currentContent.getServerPort());
                        Toast.makeText(getActivity(), getString(R.string.port_restriction_text),
                                Toast.LENGTH_LONG).show();
                        return;
                    // Same accept-or-restore handling as the server port, applied to the SMTP
                    // port.
                    case "smtpPort":
                        String smtpPortValue = sharedPreferences.getString(key, "");
                        boolean isSmtpPortNormal = isServerPortsNormal(smtpPortValue);
                        if (isSmtpPortNormal) {
                            currentContent.setSmtpPort(smtpPortValue);
                            smtpPort.setSummary(smtpPortValue);
                            return;
                        }
                        ((SettingsActivity) getActivity()).playOtherSound();
                        smtpPort.setText(currentContent.getSmtpPort());
                        Toast.makeText(getActivity(), getString(R.string.port_restriction_text),
                                Toast.LENGTH_LONG).show();
                        return;
                    // Same accept-or-restore handling, applied to the POP3 port.
                    case "popPort":
                        String pop3PortValue = sharedPreferences.getString(key, "");
                        boolean isPopPortNormal = isServerPortsNormal(pop3PortValue);
                        if (isPopPortNormal) {
                            currentContent.setPop3Port(pop3PortValue);
                            popPort.setSummary(pop3PortValue);
                            return;
                        }
                        ((SettingsActivity) getActivity()).playOtherSound();
                        popPort.setText(currentContent.getPop3Port());
                        Toast.makeText(getActivity(), getString(R.string.port_restriction_text),
                                Toast.LENGTH_LONG).show();
                        return;
                    // Keys not listed here are ignored and do not trigger a DAO write.
                    default:
                        return;
                }
                // Reached only by the signature and confirm-delete cases, which end in break.
                SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao()
                                        .update(mailAccount);
            }
        };
    }

    /**
     * Accepts decimal strings from 1024 to 65535 inclusive: "1023" and "65536" fail and "1024"
     * passes. Blank text fails the isEmpty check. Non-numeric text, or text with surrounding
     * spaces such as " 2000", fails because parseInt throws. The argument must be non-null.
     */
    public boolean isServerPortsNormal(String port) {
        try {
            return !port.trim().isEmpty() && (Integer.parseInt(port) >= 1024 && Integer.parseInt(port) <= 65535);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Lets the hosting activity replace the key status summary once a key check finishes.
     */
    public void changeKeyStatusView(String value) {
        keyStatusView.setSummary(value);
    }

    /**
     * Returns false until both objects exist. Otherwise it compares hash codes, so two states with
     * equal hashes count as unchanged; toggling uPnp on and back off returns false again.
     */
    public boolean hasBeenChanged() {
        if (startingContent == null || currentContent == null)
            return false;
        return startingContent.hashCode() != currentContent.hashCode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the file picker for a single item, with folder creation off, starting at the external
     * storage root. The chosen file comes back to onActivityResult under IMPORT_FILE_CODE.
     */
    private void selectBackupFile() {
        Intent i = new Intent(getActivity(), FilePickerActivity.class);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 0);
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, IMPORT_FILE_CODE);
    }

    /**
     * hb_keyCreationTime is called on a new thread so the UI thread is not blocked. The account id
     * is passed as an int, or null when the account has none. The resulting text is posted back to
     * the UI thread for the summary.
     */
    private void setKeyCreatedDate() {
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final String keyCreated = HomeBridgeManager.hb_keyCreationTime(
                        mailAccount.getId() != null ? mailAccount.getId().intValue() : null,
                        mailAccount.getEmailAddress(), mailAccount.getInServerPassword());
                AndroidUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        keyDateView.setSummary(keyCreated);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Shows a non-cancelable single-choice dialog, pre-checked on item 0, for choosing import or
     * export.
     */
    private void showBackupDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                                                                              .setTitle(getResources()
                                                                                                .getString(R.string.import_export))
                                                                              .setSingleChoiceItems(
                                                                                      R.array.import_export, 0,
                                                                                      new DialogInterface.OnClickListener() {
                                                                                          @Override
                                                                                          public void onClick(
                                                                                                  DialogInterface dialog,
                                                                                                  int which) {
                                                                                              // Tapping an item only records it; the OK handler
                                                                                              // acts on the stored index.
                                                                                              selectedItem = which;
                                                                                          }
                                                                                      })
                                                                              .setPositiveButton(
                                                                                      getString(R.string.ok), null)
                                                                              .setNegativeButton(getString(R.string.action_cancel),
                                                                                                 new DialogInterface.OnClickListener() {
                                                                                                     @Override
                                                                                                     public void onClick(
                                                                                                             DialogInterface dialog,
                                                                                                             int id) {
                                                                                                         // Cancel also resets the choice, so the next dialog
                                                                                                         // starts from import.
                                                                                                         dialog.dismiss();
                                                                                                         selectedItem = 0;
                                                                                                     }
                                                                                                 })
                                                                              .create();
        alertDialog.show();

        // The OK handler is attached after show(), because getButton returns the button only once
        // the dialog is shown. Replacing the listener also removes the automatic dismiss, so
        // dismiss is called explicitly below.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                   .setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {

                           // Each choice shows an indefinite snackbar that waits for its OK action
                           // before opening the matching picker. Import opens a file picker;
                           // export opens a folder chooser.
                           switch (selectedItem) {
                               // import
                               case 0:
                                   Snackbar.make(getView(), R.string.select_backup_file, Snackbar.LENGTH_INDEFINITE)
                                           .setAction(R.string.ok, new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   selectBackupFile();
                                               }
                                           })
                                           .show();

                                   break;
                               // export
                               case 1:
                                   Snackbar.make(getView(), R.string.select_backup_folder, Snackbar.LENGTH_INDEFINITE)
                                           .setAction(R.string.ok, new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   showChooseFolderDialog();
                                               }
                                           }).show();
                                   break;
                           }
                           // Reset before dismissing so the next dialog's default stays consistent
                           // with index 0.
                           selectedItem = 0;
                           alertDialog.dismiss();
                       }
                   });
    }

    /**
     * Opens the picker in a different mode with a ".sma" extension extra. The chosen path returns
     * to onActivityResult under EXPORT_FILE_CODE.
     */
    private void showChooseFolderDialog() {
        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        intent.putExtra("nononsense.intent.MODE", 3);
        intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        intent.putExtra("nononsense.intent.FILE_EXTENSION", ".sma");
        startActivityForResult(intent, EXPORT_FILE_CODE);
    }

    /**
     * Asks for a new name when the export target already exists. The OK handler replaces the
     * default one, so a blank name shows a toast and leaves the dialog open. A non-blank name is
     * joined to the parent directory with File.separator, passed to showExistFolder, and the
     * dialog then closes.
     */
    private void showDialogToRename(final String pathToParentDir) {
        final EditText input = new EditText(getActivity());
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                                                                              .setTitle(getResources()
                                                                                                .getString(R.string.folder_exist))
                                                                              .setView(input)
                                                                              .setPositiveButton(
                                                                                      getString(R.string.ok), null)
                                                                              .setNegativeButton(getString(R.string.action_cancel),
                                                                                                 new DialogInterface.OnClickListener() {
                                                                                                     @Override
                                                                                                     public void onClick(
                                                                                                             DialogInterface dialog,
                                                                                                             int id) {
                                                                                                         dialog.dismiss();
                                                                                                     }
                                                                                                 })
                                                                              .create();

        // Requests the soft keyboard as the dialog opens, so the name field can be typed into at
        // once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                   .setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           String pathToExportDir = input.getText()
                                                         .toString();

                           if (pathToExportDir.trim()
                                              .isEmpty()) {
                               Toast.makeText(getActivity(), getResources().getString(R.string.folder_name_not_empty),
                                              Toast.LENGTH_SHORT)
                                    .show();
                               return;
                           }

                           showExistFolder(pathToParentDir + File.separator + pathToExportDir);

                           alertDialog.dismiss();
                       }
                   });

    }

    /**
     * Resets the Settings store and sound control, then writes the server defaults (external auth
     * off and fixed POP3 and SMTP ports) into the native settings and the account. It also resets
     * the signature, period and confirm-delete widgets. Those widget setters persist their values,
     * so the registered change listener applies them to the account just as it would a user edit.
     */
    private void resetDefaultSettings() {
        // reset shared preferences to default values
        Settings.INSTANCE.reset();
        prefs.edit()
             .putBoolean("sound_control", true)
             .apply();
        // reset server settings
        updateUserData(false, "1995", "1465");
        // reset signature
        signaturePref.setText(getString(R.string.shazzlemail_signature));
        // reset choose mail period
        checkMailPeriod.setValue("5");
        // reset confirm delete
        confirmDeletePref.setChecked(false);

        // Notify user
        ((SettingsActivity) getActivity()).showMessage(getString(R.string.reset_settings_to_default));

        // A non-pro account with a running service has the service restarted. Otherwise the server
        // checkboxes are reloaded from the freshly reset store, and their writes pass through the
        // listener into currentContent.
        boolean isHomeBridgeServiceRunning = Settings.INSTANCE.getBoolean("Main",
                "service_hb_is_running");
        if (!mailAccount.isProAccount() && isHomeBridgeServiceRunning)
            ((SettingsActivity) getActivity()).restartHBService();
        else {
            // server settings reset
            uPnP.setChecked(Settings.INSTANCE.getBoolean("Main", "use_upnp"));
            toServerSync.setChecked(Settings.INSTANCE.getBoolean("Android", "delete_from_server"));
            showRealSubject.setChecked(Settings.INSTANCE.getBoolean("Main", "send_subject_in_weblink"));
            boolean isPrivacyOn = Settings.INSTANCE.getBoolean("Main", "external_emails_privacy");
            privacyOn.setChecked(isPrivacyOn);
            privacyOff.setChecked(!isPrivacyOn);
            extrEmailAuth.setChecked(false);
        }
    }

    /**
     * Lists, in a fixed order, only those standard folders that hold at least one email for this
     * account. Each numeric folder id is used for both the count and the display name. For
     * example, if only the first count and the deleted count are positive, the dialog shows two
     * entries in that order. foldersList and entries are kept index-aligned, and showFoldersDialog
     * relies on that.
     */
    private void showExistFolder(String pathToExportedFolder) {
        // The capacity is only a pre-size hint: the account's folder count plus 6. At most five
        // entries are actually added.
        int size = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getFolderDao()
                                           ._queryMailAccount_FolderList(this.mailAccount.getId()).size() + 6;
        List<BackupFolder> foldersList = new ArrayList<>(size);
        List<String> entries = new ArrayList<>(size);

        long countAll = Email.countAll(this.mailAccount.getId(), 1);
        long countAllGmails = Email.countAll(this.mailAccount.getId(), 4);
        long countAllSpam = Email.countAll(this.mailAccount.getId(), 5);
        long countSpam = Email.countSpam(this.mailAccount.getId());
        long countDeleted = Email.countDeleted(this.mailAccount.getId());

        if (countAll > 0) {
            String standardInbox = MimeUtil.getFolderName(1);
            foldersList.add(new BackupFolder(1L, false, standardInbox));
            entries.add(standardInbox);
        }

        if (countAllGmails > 0) {
            String gmails = MimeUtil.getFolderName(4);
            foldersList.add(new BackupFolder(4L, false, gmails));
            entries.add(gmails);
        }

        if (countAllSpam > 0) {
            String spam = MimeUtil.getFolderName(5);
            foldersList.add(new BackupFolder(5L, false, spam));
            entries.add(spam);
        }

        if (countSpam > 0) {
            String spamFolder = MimeUtil.getFolderName(7);
            foldersList.add(new BackupFolder(7L, false, spamFolder));
            entries.add(spamFolder);
        }

        if (countDeleted > 0) {
            String deleted = MimeUtil.getFolderName(6);
            foldersList.add(new BackupFolder(6L, false, deleted));
            entries.add(deleted);
        }

        // Opened in export mode, with the chosen target path passed through to the activity.
        showFoldersDialog(foldersList, entries, false, pathToExportedFolder);
    }

    /**
     * First writes the external email auth flag through the native account DAO; a failed write is
     * only logged. Then parses both port strings into the account's incoming and outgoing ports
     * and saves the account. The strings must be numeric: "1995" becomes 1995, while non-numeric
     * text makes Integer.valueOf throw.
     */
    private void updateUserData(boolean isExtEmailAuth, String pop3Port, String smtpPort) {
        NativeAccountSettings nativeAccountSettings = new NativeAccountSettings.Builder()
                .externalEmailAuth(isExtEmailAuth).build();

        boolean result = nativeAccountDAO.updateUserSettings(mailAccount.getInServerUsername(),
                nativeAccountSettings);

        if (!result)
            LOGGER.error("SERVER_SETTINGS_SAVING: Native account settings have not been updated");

        mailAccount.setInServerPort(Integer.valueOf(pop3Port));
        mailAccount.setOutServerPort(Integer.valueOf(smtpPort));
        SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao().update(mailAccount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // For export, the code checks whether the chosen path with ".sma" appended already
            // exists. For example, picking "/sdcard/backup" tests "/sdcard/backup.sma". If it
            // exists, the user is asked for a new name under that file's parent; otherwise folder
            // selection starts for the chosen path.
            if (requestCode == EXPORT_FILE_CODE) {
                final String pathToOutputDir = intent.getData()
                                                     .getPath();

                File checkDirectory = new File(pathToOutputDir + ".sma");

                if (checkDirectory.exists()) {
                    showDialogToRename(checkDirectory.getParent());
                } else
                    showExistFolder(pathToOutputDir);
            }
            // Check which request we're responding to
            if (requestCode == IMPORT_FILE_CODE) {
                // For import, unzipping and reading the backup run on the application executor,
                // off the UI thread.
                final String backupUri = intent.getData()
                                               .getPath();

                SyranoMobileApplication.getExecutorInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        showExistFolderOnBackupFile(backupUri);
                    }
                });

            }
        }
    }

    /**
     * Unzips the chosen archive into a uniquely named sibling directory and looks for a "Messages"
     * subdirectory. If one is found, its contents become the folder choices. If none is found, or
     * unzipping throws IOException, the extracted directory is deleted and a restore error is
     * shown.
     */
    private void showExistFolderOnBackupFile(String uri) {
        LOGGER.info("start import emails file");
        File zipFile = new File(uri);

        File fileBackup = new File(zipFile.getParent() + File.separator + AttachmentHelper.generateUniqueFolderName());
        try {
            Zipper.unzip(zipFile, fileBackup);
            boolean extractionSuccess = false;
            for (File file1 : fileBackup.listFiles()) {
                if (file1.getName().equals("Messages") && file1.isDirectory()) {
                    extractFolders(file1);
                    extractionSuccess = true;
                }
            }
            if (!extractionSuccess) {
                FileUtil.deleteRecursive(fileBackup);
                ((SettingsActivity) getActivity()).showMessage(getResources().getString(R.string.error_on_restore_backup));
            }

        } catch (IOException e) {
            FileUtil.deleteRecursive(fileBackup);
            ((SettingsActivity) getActivity()).showMessage(getResources().getString(R.string.error_on_restore_backup));
            LOGGER.error("Error on unzip backup file = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds one import entry per child of the Messages directory. Each has id -1 and is flagged
     * custom when its name is not a standard folder name, with entries kept index-aligned. The
     * dialog is posted to the UI thread because this runs on the executor. Its path is the parent
     * of Messages, which is the extraction root.
     */
    private void extractFolders(final File runFoldersInDir) {
        File[] runFoldersInArray = runFoldersInDir.listFiles();
        List<String> entries = new ArrayList<>(runFoldersInArray.length);
        final List<BackupFolder> backupFolders = new ArrayList<>(runFoldersInArray.length);
        for (File folder : runFoldersInDir.listFiles()) {
            LOGGER.info("runFoldersInDir = " + folder.getName());

            String folderName = folder.getName();
            boolean isCustomFolder = !MimeUtil.isStandardFolder(folderName);

            BackupFolder backupFolder = new BackupFolder(-1L, isCustomFolder, folderName);
            backupFolders.add(backupFolder);
            entries.add(folderName);
        }
        AndroidUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showFoldersDialog(backupFolders, entries, true, runFoldersInDir.getParentFile()
                                                                               .getAbsolutePath());
            }
        });
    }

    /**
     * Shows a non-cancelable multi-choice list with nothing pre-checked. The per-item listener
     * does nothing, because the checked state is read from the ListView when OK is pressed.
     */
    private void showFoldersDialog(final List<BackupFolder> foldersContainer, final List<String> entries,
                                   final boolean isImport, final String pathToExportDir) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                                                                              .setTitle(getResources()
                                                                                                .getString(R.string.select_folder))
                                                                              .setMultiChoiceItems(
                                                                                      entries.toArray(new String[entries.size()]),
                                                                                      null,
                                                                                      new DialogInterface.OnMultiChoiceClickListener() {
                                                                                          @Override
                                                                                          public void onClick(
                                                                                                  DialogInterface dialog,
                                                                                                  int which,
                                                                                                  boolean isChecked) {
                                                                                          }
                                                                                      })
                                                                              .setPositiveButton(
                                                                                      getString(R.string.ok), null)
                                                                              .setNegativeButton(getString(R.string.action_cancel),
                                                                                                 new DialogInterface.OnClickListener() {
                                                                                                     @Override
                                                                                                     public void onClick(
                                                                                                             DialogInterface dialog,
                                                                                                             int id) {
                                                                                                         dialog.dismiss();
                                                                                                     }
                                                                                                 })
                                                                              .create();
        alertDialog.show();

        // With no folders to offer, a message is shown and OK is disabled, so only Cancel can
        // close the dialog.
        if (foldersContainer.size() == 0) {
            ((SettingsActivity) getActivity()).showMessage(getResources().getString(R.string.no_emails_backup));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                       .setEnabled(false);

        }

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                   .setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // getCheckedItemPositions keeps positions that were checked and then
                           // unchecked, with a false value. That is why each value is tested:
                           // checking items 0 and 2 and then unchecking 2 gives {0:true, 2:false},
                           // which selects only folder 0.
                           SparseBooleanArray checked = alertDialog.getListView()
                                                                   .getCheckedItemPositions();
                           int size = checked.size(); // number of name-value pairs in the array
                           List<BackupFolder> selectedItemsContainer = new ArrayList<>(size);
                           for (int i = 0; i < size; i++) {
                               int key = checked.keyAt(i);
                               boolean value = checked.valueAt(i);
                               if (value) {
                                   // A list position maps straight to a folder, which relies on
                                   // entries and foldersContainer being built in the same order.
                                   selectedItemsContainer.add(foldersContainer.get(key));
                               }
                           }

                           // The same dialog serves both directions; the flag decides whether the
                           // activity imports from, or exports to, the given path.
                           if (isImport) {
                               ((SettingsActivity) getActivity()).importEmailsByFolder(pathToExportDir,
                                                                                       selectedItemsContainer);
                           } else {
                               ((SettingsActivity) getActivity()).exportEmailsByFolder(pathToExportDir,
                                                                                       selectedItemsContainer);
                           }

                           alertDialog.dismiss();
                       }
                   });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for preference changes while paused
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The listener is active only while the fragment is resumed, so edits made by code before
     * onResume do not reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Listen for preference changes while resumed
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Routes a click by preference key. Sub-screens replace R.id.content and are added to the back
     * stack, so Back returns here; the key actions are handed to the activity. Every path returns
     * false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "notification_sound": {
                getFragmentManager().beginTransaction()
                                    .replace(R.id.content, new NotificationSoundFragment(), "TAG_FRAGMENT_NOTIFICATION")
                                    .addToBackStack(null)
                                    .commit();
                break;
            }
            case "import_export":
                showBackupDialog();
                break;
            case "reset_settings":
                // Reset runs only after the user confirms with Yes.
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.sure_to_reset))
                                                      .setPositiveButton(R.string.yes,
                                                                         new DialogInterface.OnClickListener() {
                                                                             public void onClick(
                                                                                     DialogInterface dialog,
                                                                                     int whichButton) {
                                                                                 resetDefaultSettings();
                                                                             }
                                                                         })
                                                      .setNegativeButton(R.string.action_cancel,
                                                                         new DialogInterface.OnClickListener() {
                                                                             public void onClick(
                                                                                     DialogInterface dialog,
                                                                                     int whichButton) {
                                                                                 dialog.dismiss();
                                                                             }
                                                                         })
                                                      .show();
                break;
            case "manage_label": {
                getFragmentManager().beginTransaction()
                                    .replace(R.id.content, new LabelPreferenceFragment(), "TAG_FRAGMENT_LABEL")
                                    .addToBackStack(null)
                                    .commit();
                break;
            }
            case "new_certificate":
                ((SettingsActivity) getActivity()).generateCertificate();
                break;
            case "sync_keystore":
                // sync keys
                ((SettingsActivity) getActivity()).showSyncDialog(mailAccount, getActivity());
                break;
            case "generate_key":
                ((SettingsActivity) getActivity()).generateKey(mailAccount);
                break;
            case "check_keys":
                ((SettingsActivity) getActivity()).checkKeysMatch(mailAccount);
                break;
        }
        return false;
    }

    /**
     * Does nothing until the buffer exists. Otherwise it copies every buffered server field into
     * Settings, calls store() once after all the puts, and updates the native settings and account
     * ports. It then either restarts the service (for a non-pro account with the service running)
     * or asks the activity to finish its back navigation.
     */
    public void saveSettings() {
        if (currentContent == null)
            return;
        Log.i("CHECKING", "activity: " + getActivity());
        Settings.INSTANCE.putObject("Main", "send_subject_in_weblink", currentContent.isShowRealSubject());
        Settings.INSTANCE.putObject("Android", "delete_on_receive", currentContent.isDeleteOnReceive());
        Settings.INSTANCE.putObject("Main", "external_emails_privacy", currentContent.isPrivacyOn());
        Settings.INSTANCE.putObject("Main", "use_upnp", currentContent.isuPnp());
        Settings.INSTANCE.putObject("Android", "delete_from_server", currentContent.isToServerSync());
        Settings.INSTANCE.putObject("Main", "pop3_port", currentContent.getPop3Port());
        Settings.INSTANCE.putObject("Main", "smtp_port", currentContent.getSmtpPort());
        Settings.INSTANCE.putObject("Main", "relay_port", currentContent.getServerPort());
        Settings.INSTANCE.store();
        updateUserData(currentContent.isExternalEmailAuth(), currentContent.getPop3Port(),
                currentContent.getSmtpPort());
        boolean isHomeBridgeServiceRunning = Settings.INSTANCE.getBoolean("Main",
                "service_hb_is_running");
        if (!mailAccount.isProAccount() && isHomeBridgeServiceRunning)
            ((SettingsActivity) getActivity()).restartHBService();
        else
            ((SettingsActivity) getActivity()).customOnBackPressed();
    }

    /**
     * Like setKeyCreatedDate, but also refreshes the key status from the application's cached
     * match value in the same UI-thread post.
     */
    public void setKeyDateAndStatus() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final String keyCreated = HomeBridgeManager.hb_keyCreationTime(
                        mailAccount.getId() != null ? mailAccount.getId().intValue() : null,
                        mailAccount.getEmailAddress(), mailAccount.getInServerPassword());
                AndroidUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        keyDateView.setSummary(keyCreated);
                        keyStatusView.setSummary(SyranoMobileApplication.getKeysMatchValue());
                    }
                });
            }
        });
        t.start();
    }
}
