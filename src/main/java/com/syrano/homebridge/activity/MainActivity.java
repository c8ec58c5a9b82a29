package com.syrano.homebridge.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.adapter.DrawerAdapter;
import com.syrano.homebridge.components.InviteContactsDialog;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.email.EmailDeleter;
import com.syrano.homebridge.execution.BackupTask;
import com.syrano.homebridge.execution.EmailActionsTask;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.SaveAccountTask;
import com.syrano.homebridge.execution.SaveProAccountTask;
import com.syrano.homebridge.execution.SendEmailTask;
import com.syrano.homebridge.execution.SettingsKeysTask;
import com.syrano.homebridge.execution.SettingsTask;
import com.syrano.homebridge.execution.UpdateAppTask;
import com.syrano.homebridge.extaccounts.schedule.ExternalAccountScheduler;
import com.syrano.homebridge.extaccounts.schedule.ProAccountScheduler;
import com.syrano.homebridge.fragment.MailboxFragment;
import com.syrano.homebridge.fragment.MailboxFragment_;
import com.syrano.homebridge.service.ProNetworkChangeService;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The mailbox of the active account (or of the external account chosen in the drawer) in R.id.frame,
 * with the drawer (accounts, folders and labels, service switch, settings, invites, statistics,
 * about, log out) around it.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseCEActivity {

    /**
     * Fixed folder entries at the start of drawer group 1; the labels follow them.
     */
    private static final int[] FOLDER_CODES = {1, 8, 4, 2, 5, 7, 6};

    @ViewById(R.id.frame)
    public FrameLayout frame;

    @ViewById(R.id.drawer_list)
    public ExpandableListView drawerList;

    @ViewById(R.id.drawer)
    public DrawerLayout drawer;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    @SystemService
    public NotificationManager notificationManager;

    @Bean
    @NonConfigurationInstance
    public ReportDialog reportDialog;

    @Bean
    @NonConfigurationInstance
    public EmailActionsTask emailActionsTask;

    @Bean
    @NonConfigurationInstance
    public SaveAccountTask saveAccountTask;

    @Bean
    @NonConfigurationInstance
    public SaveProAccountTask saveProAccountTask;

    @Bean
    public BackupTask backupTask;

    @Bean
    @NonConfigurationInstance
    public InviteContactsDialog inviteContactsDialog;

    @Bean
    @NonConfigurationInstance
    public SettingsKeysTask settingsKeysTask;

    @Bean
    @NonConfigurationInstance
    public SettingsTask settingsTask;

    /**
     * Public, because EmailListAdapter plays its sounds through it.
     */
    @Bean
    @NonConfigurationInstance
    public PlaySoundTask playSoundTask;

    @Bean
    @NonConfigurationInstance
    public UpdateAppTask updateAppTask;

    @Bean
    @NonConfigurationInstance
    public SendEmailTask sendEmailTask;

    @Extra("folderCodeExtra")
    @InstanceState
    public int folderCodeExtra;

    @Extra("folderIdExtra")
    public Long folderIdExtra;

    private MailAccount mailAccount;
    /** The account whose mailbox is shown; the folder and label entries apply to it. */
    private MailAccount shownAccount;
    private DrawerAdapter drawerAdapter;
    private List<DrawerAdapter.SubItem> folderItems;
    private boolean isLoggingOut;
    private boolean isNeedReload;

    /**
     * Registered for the activity's whole life, so counts and reloads also follow changes made on
     * other screens.
     */
    private BroadcastReceiver emailListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActionNames.ACTION_LOAD_BACKUP_EMAILS.equals(intent.getAction())) {
                isNeedReload = true;
            } else if (ActionNames.ACTION_SETTINGS_CHANGED.equals(intent.getAction()) && mailAccount.isProAccount()) {
                // a new check period: the pro account's mail check is scheduled again
                ProAccountScheduler.changePeriodForAccount(mailAccount, context);
            } else {
                updateDrawer();
            }
        }
    };

    private BroadcastReceiver pushLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logoutByPush();
        }
    };

    private BroadcastReceiver hbStartStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isStarted = intent.hasExtra(ExtrasNames.HB_START_RESULT);
            drawerAdapter.updateServiceStatus(isStarted);
            if (isStarted) {
                playSoundTask.playStartServiceSound();
                notificationManager.cancel(NotificationConstants.START_SERVICE);
            } else if (isLoggingOut) {
                saveAccountTask.startAuthActivity();
            } else {
                playSoundTask.playStopServiceSound();
            }
        }
    };

    @AfterViews
    public void afterViews() {
        setSupportActionBar(mToolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        mailAccount = getApp().getDaoSession().getMailAccountDao().queryBuilder()
                .where(MailAccountDao.Properties.Active.eq(true)).unique();
        shownAccount = mailAccount;

        // Groups without children run their own listener; the others expand.
        drawerList.setOnGroupClickListener((parent, view, groupPosition, id) -> {
            DrawerAdapter.Item item = (DrawerAdapter.Item) drawerAdapter.getGroup(groupPosition);
            if (item.getListener() == null) {
                return false;
            }
            item.getListener().onClick(getSupportFragmentManager());
            drawer.closeDrawers();
            return true;
        });
        drawerList.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            ((DrawerAdapter.SubItem) drawerAdapter.getChild(groupPosition, childPosition)).getListener()
                    .onClick(getSupportFragmentManager());
            drawer.closeDrawers();
            return true;
        });

        showFolder(getSupportFragmentManager(), folderCodeExtra != 0 ? folderCodeExtra : 1, folderIdExtra);

        IntentFilter filter = new IntentFilter(ActionNames.ACTION_EMAIL_LIST_CHANGED);
        filter.addAction(ActionNames.ACTION_EMAIL_ITEMS_CHANGED);
        filter.addAction(ActionNames.ACTION_LOAD_BACKUP_EMAILS);
        filter.addAction(ActionNames.ACTION_SETTINGS_CHANGED);
        registerReceiver(emailListReceiver, filter);

        if (mailAccount.isProAccount()) {
            settingsKeysTask.isKeyExist(mailAccount);
            // the HB service does not run for pro accounts: this one follows the network for them
            startService(new Intent(this, ProNetworkChangeService.class));
        }
        updateAppTask.getAppLastVersionCode(mailAccount);
        ExternalAccountScheduler.startForAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(pushLogoutReceiver, new IntentFilter(ActionNames.ACTION_PUSH_UPGRADE_ACCOUNT));
        LocalBroadcastManager.getInstance(this).registerReceiver(hbStartStopReceiver, new IntentFilter(ActionNames.ACTION_HB_START_STOP));

        // A logout push that came while this screen was not shown is handled now.
        if (syranoPrefs.isPushLogoutReceived().get()) {
            logoutByPush();
        }
        // The shown external account was deleted on its edit screen: back to the active account.
        if (getApp().getDaoSession().getMailAccountDao().load(shownAccount.getId()) == null) {
            shownAccount = mailAccount;
            showFolder(getSupportFragmentManager(), 1, null);
        }
        if (isNeedReload) {
            isNeedReload = false;
            showFolder(getSupportFragmentManager(), folderCodeExtra, folderIdExtra);
        }
        buildDrawer();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(pushLogoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hbStartStopReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(emailListReceiver);
        super.onDestroy();
    }

    /**
     * Export (MailboxFragment starts the picker from this activity) and the pager's removal of one
     * email come back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MailboxFragment fragment = (MailboxFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
        if (resultCode != RESULT_OK || fragment == null) {
            return;
        }
        if (requestCode == MailboxFragment.EXPORT_FILE_CODE) {
            List<Email> emails = new ArrayList<Email>();
            for (int i : fragment.getAdapter().getSelectedItems()) {
                emails.add(fragment.getAdapter().getItem(i));
            }
            showDialog();
            backupTask.onBackupByEmails(data.getData().getPath(), getSupportActionBar().getTitle().toString(), emails);
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
        } else if (requestCode == MailboxFragment.PAGER_ACTIVITY_CODE && data != null) {
            int position = data.getIntExtra(ExtrasNames.SELECTED_EMAIL_POSITION, -1);
            if (position >= 0 && position < fragment.getAdapter().getItems().size()) {
                fragment.getAdapter().getItems().remove(position);
                fragment.getAdapter().notifyItemRemoved(position);
            }
        } else if (requestCode == MailboxFragment.COMPOSE_ACTIVITY_CODE) {
            showFolder(getSupportFragmentManager(), folderCodeExtra, folderIdExtra);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // InviteContactsDialog asks for the contacts on this activity.
        if (requestCode == ContextConstants.REQUEST_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            inviteContactsDialog.showContactDetails();
        }
    }

    /**
     * keyPEM is the gateway reply for the account's public key: none on the server offers the key
     * options, a key there is checked against the local one.
     */
    @UiThread
    public void checkKeyResponse(String keyPEM, MailAccount mailAccount) {
        if (keyPEM.equals("FAILED_NOT_EXISTS")) {
            showKeysInfoDialog(mailAccount, false, this);
        } else if (!keyPEM.equals("FAILED_CONNECTION")) {
            settingsKeysTask.checkKeysMatch(mailAccount);
        }
    }

    public void setKeysMatchValue(boolean isKeysMatch, MailAccount mailAccount) {
        if (!isKeysMatch) {
            showKeysInfoDialog(mailAccount, false, this);
        }
    }

    public void emptyTrash() {
        showDialog();
        SyranoMobileApplication.getExecutorInstance().execute(() -> {
            EmailDeleter.deleteEmailsFully(getApplicationContext(), Email.list(shownAccount.getId(), 6, true, false));
            playSoundTask.playEmptyTrashSound();
            runOnUiThread(() -> {
                dismissDialog();
                showFolder(getSupportFragmentManager(), 6, null);
                updateDrawer();
            });
        });
    }

    public void sendReport() {
        reportDialog.showReportDialog("", mailAccount);
    }

    /**
     * Shares the invite text with the social app of socialId (ContextConstants.TWITTER_ID or
     * FACEBOOK_ID), or with any app that takes text when that one is not installed.
     */
    public void showSocialDialog(int socialId) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_share_text))
                .setPackage(socialId == ContextConstants.TWITTER_ID ? "com.twitter.android" : "com.facebook.katana");
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setPackage(null);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.invite_dialog_title)));
    }

    private void showFolder(FragmentManager fragmentManager, int folderCode, Long folderId) {
        folderCodeExtra = folderCode;
        folderIdExtra = folderId;
        Fragment mailboxFragment = MailboxFragment_.builder().mailAccountIdExtra(shownAccount.getId())
                .folderCodeExtra(folderCode).folderIdExtra(folderId).isStarredExtra(folderCode == 8).build();
        mailboxFragment.setHasOptionsMenu(true);
        fragmentManager.beginTransaction().replace(R.id.frame, mailboxFragment).commit();
    }

    /**
     * Groups: 0 accounts, 1 folders and labels, 2 service switch (DrawerAdapter relies on these
     * two positions), then settings, invites, statistics, about and log out.
     */
    private void buildDrawer() {
        List<DrawerAdapter.Item> items = new ArrayList<DrawerAdapter.Item>();
        List<List<DrawerAdapter.SubItem>> subItems = new ArrayList<List<DrawerAdapter.SubItem>>();

        // The active account and the external ones: another account's entry shows its mailbox, the
        // shown one's opens its edit screen; the add entry creates an external account.
        List<DrawerAdapter.SubItem> accountItems = new ArrayList<DrawerAdapter.SubItem>();
        for (final MailAccount account : getApp().getDaoSession().getMailAccountDao().loadAll()) {
            final boolean isActive = account.getId().equals(mailAccount.getId());
            if (isActive || !Boolean.TRUE.equals(account.getLocal())) {
                accountItems.add(new DrawerAdapter.SubItem(account.toString(), null, 0, -1, fm -> {
                    if (!account.getId().equals(shownAccount.getId())) {
                        shownAccount = account;
                        showFolder(fm, 1, null);
                        buildDrawer();
                    } else if (isActive) {
                        EditAccountActivity_.intent(this).mailAccountIdExtra(account.getId()).start();
                    } else {
                        EditExternalAccountActivity_.intent(this).mailAccountIdExtra(account.getId()).start();
                    }
                }));
            }
        }
        accountItems.add(new DrawerAdapter.SubItem(getString(R.string.drawer_add_account), null, 0, -1,
                fm -> EditExternalAccountActivity_.intent(this).start()));
        items.add(new DrawerAdapter.Item(shownAccount.toString(), null, null));
        subItems.add(accountItems);

        folderItems = new ArrayList<DrawerAdapter.SubItem>();
        for (final int code : FOLDER_CODES) {
            folderItems.add(new DrawerAdapter.SubItem(MimeUtil.getFolderName(code), null, 0, -1,
                    fm -> showFolder(fm, code, null)));
        }
        items.add(new DrawerAdapter.Item(getString(R.string.drawer_folders), null, null));
        subItems.add(folderItems);

        items.add(new DrawerAdapter.Item(getString(R.string.menu_start_service), R.drawable.ic_device_access_flash_on, fm -> {
            if (ServiceDetector.isHBServiceRunning(this)) {
                settingsTask.stopHBService();
            } else {
                settingsTask.startHBService();
            }
        }));
        items.add(new DrawerAdapter.Item(getString(R.string.settings), null, fm -> SettingsActivity_.intent(this).start()));
        items.add(new DrawerAdapter.Item(getString(R.string.invite_to_syrano), null, fm -> inviteContactsDialog.showInviteDialog()));
        items.add(new DrawerAdapter.Item(getString(R.string.drawer_statistics), null, fm -> StatisticsActivity_.intent(this).start()));
        items.add(new DrawerAdapter.Item(getString(R.string.drawer_about), null, fm -> AboutActivity_.intent(this).start()));
        items.add(new DrawerAdapter.Item(getString(R.string.drawer_logout), null, fm -> logout()));
        while (subItems.size() < items.size()) {
            subItems.add(new ArrayList<DrawerAdapter.SubItem>());
        }

        drawerAdapter = new DrawerAdapter(this, items, subItems, folderItems.size());
        drawerList.setAdapter(drawerAdapter);
        updateDrawer();
    }

    /**
     * Refreshes the folder counts, the labels and the service switch.
     */
    private void updateDrawer() {
        Long accountId = shownAccount.getId();
        for (int i = 0; i < FOLDER_CODES.length; i++) {
            int code = FOLDER_CODES[i];
            long count = 0;
            if (code == 1) {
                count = Email.countUnread(accountId, code);
            } else if (code == 2 || code == 5) {
                count = Email.countAll(accountId, code);
            } else if (code == 6) {
                count = Email.countDeletedUnread(accountId);
            } else if (code == 7) {
                count = Email.countSpamUnread(accountId);
            }
            folderItems.get(i).setCount(count);
        }

        List<DrawerAdapter.SubItem> labelItems = new ArrayList<DrawerAdapter.SubItem>();
        shownAccount.resetFolderList();
        for (final Folder label : shownAccount.getFolderList()) {
            labelItems.add(new DrawerAdapter.SubItem(label.getName(), null, Email.countFolderUnread(accountId, label.getId()),
                    label.getColor(), fm -> showFolder(fm, 1, label.getId())));
        }
        drawerAdapter.updateFolderItem(labelItems);
        drawerAdapter.updateServiceStatus(ServiceDetector.isHBServiceRunning(this));
    }

    /**
     * The checked options go to SaveAccountTask.delete: [0] wipe this device's emails, [1] delete
     * the account on the server.
     */
    private void logout() {
        final boolean[] isClear = new boolean[2];
        new AlertDialog.Builder(this)
                .setTitle(R.string.drawer_logout)
                .setMultiChoiceItems(R.array.logout_options, isClear, (dialog, which, checked) -> isClear[which] = checked)
                .setPositiveButton(R.string.ok, (dialog, which) -> deleteAccount(isClear))
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * A logout push, or the account becoming pro, signs out and keeps the emails.
     */
    private void logoutByPush() {
        syranoPrefs.edit().isPushLogoutReceived().put(false).apply();
        deleteAccount(new boolean[]{false, false});
    }

    /**
     * SaveAccountTask leaves for the start screen itself when the service is not running;
     * otherwise it stops the service and hbStartStopReceiver leaves once it has stopped.
     */
    private void deleteAccount(boolean[] isClear) {
        isLoggingOut = true;
        showDialog();
        playSoundTask.playLogoutSound();
        saveAccountTask.delete(mailAccount, isClear);
    }
}
