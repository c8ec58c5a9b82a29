/*
 * Screen for creating or editing an external mail account. Launched with an account id, afterViews
 * loads that account, fills every field, records a hash of the field contents and opens the
 * advanced server section; without an id it starts as a new account. Saving either copies the
 * fields into the loaded account and calls update, or builds a new account (from the advanced
 * fields as type 1, or from email and password through MailAccountCreator) and calls save, in both
 * cases after showDialog. Leaving an edited account compares the current hash with the recorded
 * one and asks whether to save first, and delete waits for any receive in progress on a background
 * thread before deleting.
 */
package com.syrano.homebridge.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.execution.SaveExtAccountTask;
import com.syrano.homebridge.extaccounts.automate.MailAccountCreator;
import com.syrano.homebridge.fragment.BaseCEFragment;
import com.syrano.homebridge.service.ReceivingService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_ext_account_edit)
public class EditExternalAccountActivity extends BaseCEActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(EditExternalAccountActivity.class);

    /**
     * Kept in the instance-state bundle so afterViews can reopen the advanced section after
     * recreation; null until the section is first shown.
     */
    @InstanceState
    public Boolean advSettingsShown;

    @ViewById(R.id.advancedSettingsView)
    public LinearLayout advancedSettingsView;
    @ViewById(R.id.emailView)
    public EditText emailView;
    @ViewById(R.id.passwordView)
    public EditText passwordView;
    @ViewById(R.id.firstNameView)
    public EditText firstNameView;
    @ViewById(R.id.lastNameView)
    public EditText lastNameView;
    @ViewById(R.id.message_view)
    public TextView messageView;
    @ViewById(R.id.incomingServerTitle)
    public TextView incomingServerTitle;
    @ViewById(R.id.incomingAddressView)
    public EditText incomingAddressView;
    @ViewById(R.id.incomingPortView)
    public EditText incomingPortView;
    @ViewById(R.id.incomingUsernameView)
    public EditText incomingUsernameView;
    @ViewById(R.id.incomingPasswordView)
    public EditText incomingPasswordView;
    @ViewById(R.id.incomingSSLView)
    public CheckBox incomingSSLView;
    @ViewById(R.id.outgoingAddressView)
    public EditText outgoingAddressView;
    @ViewById(R.id.outgoingPortView)
    public EditText outgoingPortView;
    @ViewById(R.id.outgoingUsernameView)
    public EditText outgoingUsernameView;
    @ViewById(R.id.outgoingPasswordView)
    public EditText outgoingPasswordView;
    @ViewById(R.id.outgoingSSLView)
    public CheckBox outgoingSSLView;

    /**
     * Retained across configuration changes, so the same bean instance carries over to the
     * recreated activity.
     */
    @Bean
    @NonConfigurationInstance
    public SaveExtAccountTask saveExtAccountTask;
    @Bean
    @NonConfigurationInstance
    public ReportDialog reportDialog;

    @Extra("showAdvancedOptionsExtra")
    public Boolean showAdvancedOptionsExtra;

    /**
     * A non-null value switches the screen into edit mode and enables the unsaved-changes prompt
     * on leaving.
     */
    @Extra("mailAccountIdExtra")
    public Long mailAccountIdExtra;

    /**
     * Zero means no baseline has been taken yet; it survives recreation, so a rotated screen keeps
     * the hash of the loaded account rather than of fields already edited.
     */
    @InstanceState
    public int oldSettingsHash;

    /**
     * Loaded account in edit mode and null for a new one; itemSaveClicked uses it to choose update
     * over save.
     */
    public MailAccount originalAccount;
    /**
     * Set only in afterViews; onCreateOptionsMenu reads it to decide whether delete is offered.
     */
    public boolean isEditAccount;

    /**
     * showInfo and showError share messageView and differ only in MessageType colours; each call
     * replaces the text of the previous one.
     */
    public void showInfo(String message) {
        messageView.setTextColor(BaseCEFragment.MessageType.INFO.getForegroundColor());
        messageView.setBackgroundColor(BaseCEFragment.MessageType.INFO.getBackgroundColor());
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void showError(String message) {
        messageView.setTextColor(BaseCEFragment.MessageType.ERROR.getForegroundColor());
        messageView.setBackgroundColor(BaseCEFragment.MessageType.ERROR.getBackgroundColor());
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @AfterViews
    public void afterViews() {
        String protocol;
        if (mailAccountIdExtra != null) {
            isEditAccount = true;
            // Loads the stored account synchronously by its id on the calling thread.
            MailAccountDao dao = SyranoMobileApplication.getApplication(this).getDaoSession().getMailAccountDao();
            originalAccount = dao.load(mailAccountIdExtra);

            // Need to populate all the fields first.
            emailView.setText(originalAccount.getEmailAddress());
            firstNameView.setText(originalAccount.getFirstName());
            lastNameView.setText(originalAccount.getLastName());

            // Type 2 gives IMAP, any other non-null type POP3, and null the generic label; for
            // example type 1 gives the title "Incoming POP3 Server".
            if (originalAccount.getType() != null) {
                protocol = "POP3";
                if (originalAccount.getType() == 2)
                    protocol = "IMAP";
            } else {
                protocol = "Mail";
            }
            incomingServerTitle.setText("Incoming " + protocol + " Server");
            incomingUsernameView.setText(originalAccount.getInServerUsername());
            incomingPasswordView.setText(originalAccount.getInServerPassword());
            incomingAddressView.setText(originalAccount.getInServerName());
            incomingPortView.setText(String.valueOf(originalAccount.getInServerPort()));
            incomingSSLView.setChecked(originalAccount.getInServerSecure());
            outgoingUsernameView.setText(originalAccount.getOutServerUsername());
            outgoingPasswordView.setText(originalAccount.getOutServerPassword());
            outgoingAddressView.setText(originalAccount.getOutServerName());
            outgoingPortView.setText(String.valueOf(originalAccount.getOutServerPort()));
            outgoingSSLView.setChecked(originalAccount.getOutServerSecure());

            // The baseline is taken only once: after recreation the restored non-zero hash is
            // kept, so edits made before rotation still count as changes.
            if (oldSettingsHash == 0)
                oldSettingsHash = generateHashCode();

            // Edit mode always opens the advanced section, which hides the plain password field.
            showAdvancedSettings();
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(isEditAccount ? "Edit Account" : "New Account");

        getSupportActionBar().setElevation(0);
        // Reopens the section for a new account that had it open before recreation; in edit mode
        // it is already open.
        if(advSettingsShown != null && advSettingsShown)
            showAdvancedSettings();
    }

    /**
     *  Hides the password field and shows the advanced settings view.
     **/
    public void showAdvancedSettings() {
        // Only this method makes the advanced section visible, and itemSaveClicked tests that
        // visibility to choose manual setup.
        passwordView.setVisibility(View.GONE);
        advancedSettingsView.setVisibility(View.VISIBLE);
        advSettingsShown = true;
    }


    @OptionsItem(R.id.item_save)
    public void itemSaveClicked() {
        // The edit path writes the field values into the loaded entity in place and passes that
        // same object to update.
        if (originalAccount != null) {
            fillAcoount(originalAccount);
            showDialog();
            saveExtAccountTask.update(originalAccount);
        } else {
            MailAccount account;
            // For a new account, a visible advanced section means the server details were entered
            // by hand; otherwise only email and password are used.
            if (advancedSettingsView.getVisibility() == View.VISIBLE) {
                account = new MailAccount();
                // The server fields are for POP3 (their ports default to 110 and 995).
                account.setType(1);
                account.setSignature(getString(R.string.shazzlemail_signature));
                fillAcoount(account);
            } else {
                String email = emailView.getText().toString();
                String password = passwordView.getText().toString();
                MailAccountCreator creator = new MailAccountCreator(email, password);
                // null when no preset fits: SaveExtAccountTask's validator reports it (and sets local on save).
                account = creator.createMailAccount();
            }
            showDialog();
            saveExtAccountTask.save(account);
        }
    }

    /**
     * Copies every field into account and resolves the two ports before writing them back into
     * their text boxes. An empty port falls back to the plain default, or the SSL default when the
     * box is checked; unparsable text is logged and falls back the same way. For example, an empty
     * incoming port with SSL checked gives 995, and "abc" with SSL unchecked gives 110.
     */
    public void fillAcoount(MailAccount account) {
        account.setEmailAddress(emailView.getText().toString());

        account.setFirstName(firstNameView.getText().toString());
        account.setLastName(lastNameView.getText().toString());
        int inPort = 110;
        int outPort = 25;
        String inPortStr = incomingPortView.getText().toString();
        if (inPortStr.isEmpty()) {
            if (incomingSSLView.isChecked())
                inPort = 995;
        } else {
            try {
                inPort = Integer.valueOf(inPortStr);
            } catch (NumberFormatException e) {
                LOGGER.warn("EditExternalAccountActivity: {}", "NumberFormatException: " + e.getMessage());
                if (incomingSSLView.isChecked())
                    inPort = 995;
            }
        }
        // Writing the resolved port back makes the screen show the port that is actually stored.
        incomingPortView.setText(String.valueOf(inPort));

        // The outgoing port follows the same rules with the SMTP defaults 25/465.
        String outPortStr = outgoingPortView.getText().toString();
        if (outPortStr.isEmpty()) {
            if (outgoingSSLView.isChecked())
                outPort = 465;
        } else {
            try {
                outPort = Integer.valueOf(outPortStr);
            } catch (NumberFormatException e) {
                LOGGER.warn("EditExternalAccountActivity: {}", "NumberFormatException: " + e.getMessage());
                if (outgoingSSLView.isChecked())
                    outPort = 465;
            }
        }
        outgoingPortView.setText(String.valueOf(outPort));

        account.setInServerUsername(incomingUsernameView.getText().toString());
        account.setInServerPassword(incomingPasswordView.getText().toString());
        account.setInServerName(incomingAddressView.getText().toString());
        account.setInServerPort(inPort);
        account.setInServerSecure(incomingSSLView.isChecked());

        account.setOutServerUsername(outgoingUsernameView.getText().toString());
        account.setOutServerPassword(outgoingPasswordView.getText().toString());
        account.setOutServerName(outgoingAddressView.getText().toString());
        account.setOutServerPort(outPort);
        account.setOutServerSecure(outgoingSSLView.isChecked());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ext_account_edit, menu);
        // A new account has nothing to delete, so the delete group is hidden.
        if(!isEditAccount)
            menu.setGroupVisible(R.id.groupDelete, false);
        return true;
    }

    @OptionsItem(R.id.item_send_report)
    public void itemSendReportClicked() {
        SyranoMobileApplication application = SyranoMobileApplication.getApplication(this);
        MailAccountDao mailAccountDao = application.getDaoSession().getMailAccountDao();
        // Finds the single account flagged local; unique() yields null when none matches.
        MailAccount localAccount = mailAccountDao.queryBuilder().where(
                MailAccountDao.Properties.Local.eq(true)).unique();
        // The report is built with an empty message and the local account, not the account being
        // edited.
        reportDialog.showReportDialog("", localAccount);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomePressed() {
        // Prompts only in edit mode and only when the current field hash differs from the
        // baseline; a new account leaves at once. Yes saves through itemSaveClicked, and No leaves
        // without saving.
        if (mailAccountIdExtra != null && oldSettingsHash != generateHashCode()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.settings))
                    .setMessage(getResources().getString(R.string.settings_message))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            itemSaveClicked();
                        }

                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The qualified super call skips this class's onBackPressed override,
                            // which would otherwise show the same prompt again.
                            EditExternalAccountActivity.super.onBackPressed();
                        }

                    }).show();
        } else {
            super.onBackPressed();
        }
        // The home item is always reported as handled, whatever the dialog outcome.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same check and prompt as onHomePressed, so the back key and the toolbar home button
        // behave alike.
        if (mailAccountIdExtra != null && oldSettingsHash != generateHashCode()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.settings))
                    .setMessage(getResources().getString(R.string.settings_message))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            itemSaveClicked();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the parent's onBackPressed directly so the prompt is not shown
                            // a second time.
                            EditExternalAccountActivity.super.onBackPressed();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fingerprints the screen by joining every field's text and the two SSL flags into one string
     * and taking its String.hashCode; the password field counts even while hidden. The same
     * contents always give the same value, so an edit that is typed and then undone compares equal
     * to the baseline.
     */
    private int generateHashCode() {
        String hash = "";
        hash += emailView.getText().toString();
        hash += passwordView.getText().toString();
        hash += firstNameView.getText().toString();
        hash += lastNameView.getText().toString();
        hash += incomingUsernameView.getText().toString();
        hash += incomingPasswordView.getText().toString();
        hash += incomingAddressView.getText().toString();
        hash += incomingPortView.getText().toString();
        hash += incomingSSLView.isChecked();
        hash += outgoingUsernameView.getText().toString();
        hash += outgoingPasswordView.getText().toString();
        hash += outgoingAddressView.getText().toString();
        hash += outgoingPortView.getText().toString();
        hash += outgoingSSLView.isChecked();
        return hash.hashCode();
    }

    @OptionsItem(R.id.item_delete)
    public void itemDeleteClicked() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alerts_and_states_warning)
                .setTitle("Confirmation")
                .setMessage("Are you sure you want to delete this account?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown on the UI thread before the background work
                        // starts.
                        showDialog();
                        // Runs off the UI thread because the wait below keeps polling until
                        // receiving stops.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // If a receive for this account is running, it is asked to cancel
                                // and polled every 100 ms until it stops; the incoming-mail
                                // notification is then cleared.
                                if(ReceivingService.isInProcess(originalAccount)){
                                    ReceivingService.cancelIfInProcess(originalAccount);
                                    while (ReceivingService.isInProcess(originalAccount)) {
                                        try {
                                            Thread.currentThread().sleep(100);
                                        } catch (InterruptedException e) {
                                            // An interrupt is only logged, and the loop keeps
                                            // waiting.
                                            LOGGER.error("InterruptedException : " + e.getMessage());
                                        }
                                    }
                                    NotificationManager notifs = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notifs.cancel(NotificationConstants.INCOMING_EMAIL);
                                }
                                // Deletion goes ahead whether or not a receive was running.
                                saveExtAccountTask.delete(originalAccount);
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create().show();
    }
}
