/*
 * Edits a stored mail account. afterViews loads the MailAccount whose id arrived as an extra,
 * copies its fields into the form and records a hash of the form text. Saving hands the form
 * values to SaveAccountTask after showDialog is called. Leaving by up or back compares a fresh
 * hash with the recorded one and, when they differ, asks whether to save first. The task, sound
 * and report beans are kept across configuration changes, and showError displays an error in
 * messageView.
 */
package com.syrano.homebridge.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.SaveAccountTask;
import com.syrano.homebridge.fragment.BaseCEFragment;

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

@EActivity(R.layout.activity_account_edit)
public class EditAccountActivity
    extends BaseCEActivity
{

    private static final Logger LOGGER = LoggerFactory.getLogger(EditAccountActivity.class);

    /**
     * Id of the account to edit. afterViews passes it straight to the DAO's load.
     */
    @Extra("mailAccountIdExtra")
    public Long mailAccountIdExtra;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;
    @ViewById(R.id.username_view)
    public EditText usernameView;
    @ViewById(R.id.password_view)
    public EditText passwordView;
    @ViewById(R.id.confirm_password_view)
    public EditText confirmPasswordView;
    @ViewById(R.id.first_name_view)
    public EditText firstNameView;
    @ViewById(R.id.last_name_view)
    public EditText lastNameView;
    @ViewById(R.id.email_view)
    public EditText emailView;
    @ViewById(R.id.message_view)
    public TextView messageView;
    /**
     * Kept across configuration changes instead of being recreated with the activity.
     */
    @NonConfigurationInstance
    @Bean
    public ReportDialog reportDialog;
    @NonConfigurationInstance
    @Bean
    public PlaySoundTask playSoundTask;
    @NonConfigurationInstance
    @Bean
    public SaveAccountTask saveAccountTask;

    /**
     * Reloaded from the database each time afterViews runs and not written to instance state.
     */
    public MailAccount account;
    /**
     * Hash of the form as first loaded, where 0 means not yet taken. It is kept in instance state
     * so edits made before a rotation still count as changes afterwards.
     */
    @InstanceState
    public int oldSettingsHash;

    @AfterViews
    public void afterViews() {
        account = SyranoMobileApplication.getApplication(this)
                .getDaoSession().getMailAccountDao().load(mailAccountIdExtra);

        usernameView.setText(account.getInServerUsername());
        passwordView.setText(account.getInServerPassword());
        confirmPasswordView.setText(account.getInServerPassword());
        firstNameView.setText(account.getFirstName());
        lastNameView.setText(account.getLastName());
        emailView.setText(account.getEmailAddress());

        // Only the first run records the baseline. After recreation the restored value is kept.
        if (oldSettingsHash == 0) {
            oldSettingsHash = generateHashCode();
        }

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Edit Account");
        getSupportActionBar().setSubtitle(account.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_account_edit, menu);
        return true;
    }

    @OptionsItem(R.id.action_save)
    public void itemSaveClicked() {
        // The password and its confirmation are both passed to the task as typed, after the dialog
        // is shown.
        String password = passwordView.getText().toString();
        String passwordConfirm = confirmPasswordView.getText().toString();

        showDialog();
        saveAccountTask.save(
            account,
            firstNameView.getText().toString(),
            lastNameView.getText().toString(),
            emailView.getText().toString(),
            password,
            passwordConfirm
        );
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomePressed(){
        onBackPressed();
        return true;
    }

    @OptionsItem(R.id.action_report)
    public void itemSendReportClicked() {
        MailAccountDao mailAccountDao = SyranoMobileApplication.getApplication(this).getDaoSession().getMailAccountDao();

        // Reports on the account flagged active, which need not be the one being edited. unique()
        // expects at most one match.
        MailAccount activeAccount = mailAccountDao.queryBuilder()
                .where(MailAccountDao.Properties.Active.eq(Boolean.valueOf(true))).unique();
        reportDialog.showReportDialog("", activeAccount);
    }

    @Override
    public void onBackPressed() {
        // Equal hashes count as unchanged, and the activity closes at once. Otherwise the user is
        // asked whether to save.
        int settingsHashCode = generateHashCode();
        if (oldSettingsHash == settingsHashCode) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.settings))
                .setMessage(getResources().getString(R.string.settings_message))
                .setPositiveButton(
                    R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes only starts the save and does not close the screen.
                            itemSaveClicked();
                        }

                    }
                )
                .setNegativeButton(
                    R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass directly so it closes without going through
                            // this override again, which would show the dialog anew.
                            EditAccountActivity.super.onBackPressed();
                        }
                    }
                )
                .show();
        }
    }

    /**
     * Uses the ERROR colours from BaseCEFragment.MessageType and makes the message view visible.
     */
    public void showError(String msg) {
        messageView.setTextColor(BaseCEFragment.MessageType.ERROR.getForegroundColor());
        messageView.setBackgroundColor(BaseCEFragment.MessageType.ERROR.getBackgroundColor());
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Joins username, password, confirmation, first name, last name and email in that order and
     * takes String.hashCode. A typed change to any one field normally changes the result, and
     * onBackPressed treats that as unsaved edits.
     */
    private int generateHashCode() {
        String strCode = "";
        strCode += usernameView.getText().toString();
        strCode += passwordView.getText().toString();
        strCode += confirmPasswordView.getText().toString();
        strCode += firstNameView.getText().toString();
        strCode += lastNameView.getText().toString();
        strCode += emailView.getText().toString();
        return strCode.hashCode();
    }

}
