/*
 * Hosts the settings screens in one content frame: afterViews puts the general preference fragment
 * in place and, when the hasCreateLabelExtra flag is set, stacks the label fragment over it on the
 * back stack. Back presses check the notification, label and general fragments in that order, and
 * ask whether to save unsaved changes before leaving. Service start, stop and restart requests go
 * to settingsTask. Two local broadcast receivers, registered in onResume, handle the service
 * results and errors. The isNeed2Back flag is set by restartHBService and kept through saved
 * state; while it is set, the next resume or restore pops one fragment level.
 */
package com.syrano.homebridge.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.components.ErrorDialog;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.database.model.BackupFolder;
import com.syrano.homebridge.execution.BackupTask;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.SettingsTask;
import com.syrano.homebridge.fragment.settings.LabelPreferenceFragment;
import com.syrano.homebridge.fragment.settings.NotificationSoundFragment;
import com.syrano.homebridge.fragment.settings.SettingsPreferenceFragment;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_custom_settings)
public class SettingsActivity extends BaseCEActivity {

    /**
     * Tags let the back handling and the key-status helpers find each fragment again with
     * findFragmentByTag. The label and notification tags are public, so fragments added elsewhere
     * under those names are found here too.
     */
    private static final String TAG_FRAGMENT_GENERAL = "TAG_FRAGMENT_GENERAL";
    public static final String TAG_FRAGMENT_LABEL = "TAG_FRAGMENT_LABEL";
    public static final String TAG_FRAGMENT_NOTIFICATION = "TAG_FRAGMENT_NOTIFICATION";
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsActivity.class);
    /**
     * Set by restartHBService and saved under the key "isNeed2Back". While it is true, the next
     * onResume or onRestoreInstanceState pops one fragment level and clears it.
     */
    private boolean isNeed2Back;
    /**
     * Active account read in afterViews. It is null when no account has Active set, and sendReport
     * passes it to the report dialog.
     */
    private MailAccount mailAccount;

    @SystemService
    public NotificationManager notificationManager;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    @ViewById(R.id.content)
    public FrameLayout contentView;

    /**
     * Beans marked NonConfigurationInstance are handed by the subclass to the activity recreated
     * after a configuration change. The new activity therefore keeps using the same task and
     * dialog objects instead of building new ones.
     */
    @Bean
    @NonConfigurationInstance
    public SettingsTask settingsTask;

    @Bean
    @NonConfigurationInstance
    public BackupTask backupTask;

    @Bean
    @NonConfigurationInstance
    public ErrorDialog errorDialog;

    @Bean
    @NonConfigurationInstance
    public PlaySoundTask playSoundTask;

    @Bean
    @NonConfigurationInstance
    public ReportDialog reportDialog;

    /**
     * Filled from the launching intent's extra of the same name, and false when that extra is
     * absent.
     */
    @Extra
    public boolean hasCreateLabelExtra;

    private void setupActionBar() {
        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setSubtitle("Settings");
        }
    }

    /**
     * The general fragment is added without a back-stack entry, so it is the bottom screen. When
     * requested, the label fragment replaces it with an entry. One back press (back stack count 1)
     * then pops to the general fragment, and a second finishes the activity.
     */
    @AfterViews
    public void afterViews() {
        setupActionBar();
        getFragmentManager().beginTransaction().replace(R.id.content, new SettingsPreferenceFragment(),
            TAG_FRAGMENT_GENERAL).commit();
        if (hasCreateLabelExtra) {
            getFragmentManager().beginTransaction().replace(R.id.content, new LabelPreferenceFragment(),
                TAG_FRAGMENT_LABEL).addToBackStack(null).commit();
        }
        // greenDAO's unique() yields the single account whose Active column is true. It returns
        // null when none matches and throws when more than one does.
        mailAccount = SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession()
            .getMailAccountDao().queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).build().unique();
    }

    /**
     * Both key helpers reach the general fragment by tag. They do nothing when no fragment with
     * that tag has been added.
     */
    public void changeKeyCreatedDate() {
        SettingsPreferenceFragment settingsPreferenceFragment = (SettingsPreferenceFragment)getFragmentManager().findFragmentByTag(TAG_FRAGMENT_GENERAL);
        if (settingsPreferenceFragment != null) {
            settingsPreferenceFragment.setKeyDateAndStatus();
        }
    }

    public void changeKeyStatusView(String status) {
        SettingsPreferenceFragment settingsPreferenceFragment = (SettingsPreferenceFragment)getFragmentManager().findFragmentByTag(TAG_FRAGMENT_GENERAL);
        if (settingsPreferenceFragment != null) {
            settingsPreferenceFragment.changeKeyStatusView(status);
        }
    }

    public void checkKeysMatch(MailAccount account) {
        showDialog();
        settingsKeysTask.checkKeysMatch(account);
    }

    /**
     * With an empty back stack this falls back to the activity's default back handling, which
     * finishes the screen; otherwise only the top fragment transaction is undone. It skips the
     * unsaved-changes prompts that onBackPressed shows.
     */
    public void customOnBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * The folder path and folder list go to backupTask as given. The import method below passes
     * the same pair to the restore call.
     */
    public void exportEmailsByFolder(String folderPath, List<BackupFolder> folders) {
        showDialog();
        backupTask.onBackupEmailsByFolder(folderPath, folders);
    }

    public void generateCertificate() {
        showDialog();
        settingsTask.generateCertificate();
    }

    /**
     * This shows the custom key-generation message instead of the plain dialog. Keys are generated
     * for the account passed in, which need not be the active account held in the mailAccount
     * field.
     */
    public void generateKey(MailAccount mailAccount) {
        showCustomDialog(getString(R.string.please_wait_generate_key));
        settingsKeysTask.generateKeys(mailAccount);
    }

    public void importEmailsByFolder(String folderPath, List<BackupFolder> folders) {
        showDialog();
        backupTask.onRestoreEmailsByFolder(folderPath, folders);
    }

    public boolean isNeed2Back() {
        return isNeed2Back;
    }

    /**
     * Fragments are checked by priority: notification first, then label, then general. A replaced
     * fragment kept on the back stack can still be found by tag, so the notification and label
     * branches also test isVisible. When such a fragment exists but is hidden or unchanged, one
     * back-stack level is popped without asking.
     */
    @Override
    public void onBackPressed() {
        final SettingsPreferenceFragment settingsPreferenceFragment = (SettingsPreferenceFragment) getFragmentManager()
                .findFragmentByTag(TAG_FRAGMENT_GENERAL);
        final NotificationSoundFragment notificationPreferenceFragment = (NotificationSoundFragment) getFragmentManager()
                .findFragmentByTag(TAG_FRAGMENT_NOTIFICATION);
        final LabelPreferenceFragment labelPreferenceFragment = (LabelPreferenceFragment) getFragmentManager()
            .findFragmentByTag(TAG_FRAGMENT_LABEL);
        if (null != notificationPreferenceFragment) {
            if (notificationPreferenceFragment.isVisible() && notificationPreferenceFragment.hasBeenChanged()) {
                // Yes saves the notification settings and plays the save sound. No pops one level
                // without saving.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.settings))
                        .setMessage(getResources().getString(R.string.settings_message))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                notificationPreferenceFragment.saveSettings();
                                playSoundTask.playSaveSettingsSound();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentManager().popBackStack();
                            }
                        }).show();
            } else {
                getFragmentManager().popBackStack();
            }
        } else if (null != labelPreferenceFragment) {
            if (labelPreferenceFragment.isVisible() && labelPreferenceFragment.hasBeenChanged()) {
                // Yes saves the label settings and plays the save sound. It then sends
                // ACTION_SETTINGS_CHANGED and ACTION_EMAIL_ITEMS_CHANGED, so receivers of those
                // actions learn of the label change, and pops back to the general fragment.
                new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.settings))
                    .setMessage(getResources().getString(R.string.settings_message))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            labelPreferenceFragment.saveSettings();
                            playSoundTask.playSaveSettingsSound();
                            sendBroadcast(new Intent(ActionNames.ACTION_SETTINGS_CHANGED));
                            sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_ITEMS_CHANGED));
                            getFragmentManager().popBackStack();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getFragmentManager().popBackStack();
                        }
                    }).show();
            } else {
                getFragmentManager().popBackStack();
            }
        } else if (null != settingsPreferenceFragment && settingsPreferenceFragment.hasBeenChanged()) {
            // The general fragment is the bottom screen, so No runs customOnBackPressed, which
            // with an empty back stack finishes the activity. When nothing changed, the else
            // branch runs the default back handling directly.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.settings))
                    .setMessage(getResources().getString(R.string.settings_message))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            settingsPreferenceFragment.saveSettings();
                            playSoundTask.playSaveSettingsSound();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            customOnBackPressed();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both receivers that onResume registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hbStartStopReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hbErrorReceiver);
    }

    /**
     * Reads the flag that onSaveInstanceState stored. If a restart was pending at save time, one
     * fragment level is popped before the framework restores view state. The flag is then cleared
     * so that onResume does not pop a second time.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isNeed2Back = savedInstanceState.getBoolean("isNeed2Back");
            if (isNeed2Back) {
                customOnBackPressed();
                isNeed2Back = false;
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The flag is cleared after the pop, so only one level is popped.
        if (isNeed2Back) {
            customOnBackPressed();
            isNeed2Back = false;
        }
        IntentFilter hbStartStopFilter = new IntentFilter();
        hbStartStopFilter.addAction(ActionNames.ACTION_HB_START_STOP);
        // Unregistering before registering keeps each receiver registered at most once across
        // repeated resumes. Otherwise LocalBroadcastManager would hold a second record for the
        // receiver and call onReceive twice per broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hbStartStopReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hbErrorReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(hbStartStopReceiver, hbStartStopFilter);
        IntentFilter hbErrorFilter = new IntentFilter();
        hbErrorFilter.addAction(ActionNames.ACTION_HB_SERVICE_ERROR);
        LocalBroadcastManager.getInstance(this).registerReceiver(hbErrorReceiver, hbErrorFilter);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written under the same key that onRestoreInstanceState reads back.
        outState.putBoolean("isNeed2Back", isNeed2Back());
        super.onSaveInstanceState(outState);
    }

    public void playOtherSound() {
        playSoundTask.playOtherSound();
    }

    public void restartHBService() {
        // The dialog opened here is dismissed by hbStartStopReceiver when a start result arrives.
        // Setting isNeed2Back means a resume or recreation that happens meanwhile pops one
        // fragment level.
        showCustomDialog(getString(R.string.restart_service));
        setIsNeed2Back(true);
        settingsTask.restartHBService();
    }

    public void sendReport() {
        // Passes an empty first argument and the account read in afterViews, which may be null.
        reportDialog.showReportDialog("", mailAccount);
    }

    public void setIsNeed2Back(boolean isNeed2Back) {
        this.isNeed2Back = isNeed2Back;
    }

    public void showMessage(String message) {
        // contentView is bound only once the layout is set, so calling this earlier would give
        // Snackbar.make a null anchor view.
        Snackbar.make(contentView, message, Snackbar.LENGTH_LONG).show();
    }

    public void startHBService() {
        settingsTask.startHBService();
    }

    public void stopHBService() {
        settingsTask.stopHBService();
    }

    /**
     * A start result dismisses the dialog, pops one fragment level when HB_RESTART is true, plays
     * the start sound and cancels the START_SERVICE notification. A stop result plays the stop
     * sound and dismisses the dialog only when HB_RESTART is false. During a restart, the
     * start-result branch is therefore the one that dismisses the dialog. Intents carrying neither
     * extra are only logged.
     */
    private BroadcastReceiver hbStartStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.info("hbStartStopReceiver is received.");
            if (intent.hasExtra(ExtrasNames.HB_START_RESULT)) {
                dismissDialog();
                if (intent.getBooleanExtra(ExtrasNames.HB_RESTART, false)) {
                    customOnBackPressed();
                }
                playSoundTask.playStartServiceSound();
                notificationManager.cancel(NotificationConstants.START_SERVICE);
            } else if (intent.hasExtra(ExtrasNames.HB_STOP_RESULT)) {
                playSoundTask.playStopServiceSound();
                if (!intent.getBooleanExtra(ExtrasNames.HB_RESTART, false)) {
                    dismissDialog();
                }
            }
        }
    };

    private BroadcastReceiver hbErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.info("hbErrorReceiver is received.");
            // Shows the error dialog only when both the user name and the error text extras are
            // present; any other intent is only logged.
            if (intent.hasExtra(ExtrasNames.HB_USER_NAME) && intent.hasExtra(ExtrasNames.HB_ERROR_TEXT)) {
                String userName = intent.getStringExtra(ExtrasNames.HB_USER_NAME);
                String text = intent.getStringExtra(ExtrasNames.HB_ERROR_TEXT);
                errorDialog.showErrorDialog(userName, text);
            }
        }
    };
}
