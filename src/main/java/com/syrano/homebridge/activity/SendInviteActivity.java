/*
 * Shows a preview of an invitation built for the active mail account and sends it to the addresses
 * in the selectedEmails extra. afterViews sets up the toolbar, loads the account whose Active flag
 * is true and fills in the HTML template. The send menu item passes the account and the addresses
 * to the service helper, and its reply arrives in onServiceCallback. That callback plays a sound,
 * shows a toast in the right plural form, calls dismissDialog and finishes with RESULT_OK whatever
 * the outcome.
 */
package com.syrano.homebridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.execution.PlaySoundTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.simple_webview)
public class SendInviteActivity extends BaseCEActivity {

    private static Logger LOGGER = LoggerFactory.getLogger(SendInviteActivity.class);

    @Bean
    public PlaySoundTask playSoundTask;
    @ViewById(R.id.invite_webview)
    public WebView inviteWebview;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    /**
     * Addresses joined by semicolons; onServiceCallback counts them to choose the plural form.
     */
    @Extra("selectedEmails")
    public String selectedEmails;

    /**
     * Account loaded in afterViews; its names fill the preview and it is passed along when
     * sending.
     */
    private MailAccount mailAccount;

    private void sendInviteEmails(){
        // Returns at once; the outcome is reported later through onServiceCallback.
        this.getServiceHelper().sendInvite(this, mailAccount, selectedEmails);
    }

    private void showToast(final String text){
        Toast.makeText(SendInviteActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    @AfterViews
    public void afterViews(){
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.invite_to_syrano);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Active mail account
        mailAccount = SyranoMobileApplication.getApplication(this)
                .getDaoSession()
                .getMailAccountDao()
                .queryBuilder()
                .where(MailAccountDao.Properties.Active.eq(true))
                .unique();

        // unique() expects one active account, and every occurrence of the words firstName and
        // lastName in the template is replaced with that account's names.
        final String htmlPage = getResources().getString(R.string.send_mail_invite_text);
        final String htmlToLoad = htmlPage
                .replace("firstName", mailAccount.getFirstName())
                .replace("lastName", mailAccount.getLastName());

        // The charset is given inside the MIME type string, and the encoding argument is null.
        inviteWebview.loadData(htmlToLoad, "text/html; charset=UTF-8", null);
    }

    @OptionsItem(android.R.id.home)
    public void homeClicked(){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller gets RESULT_CANCELED unless a result was set
        // earlier.
        SendInviteActivity.this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_simple_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Only the send item is handled here; any other item goes to the superclass.
        switch (itemId){
            case R.id.item_send:
                this.sendInviteEmails();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onServiceCallback(int callback_type, Intent intent, int result_code, Bundle callback_bundle) {
        // Number of addresses used for the plural form: "a;b;c" gives 3, and a missing extra gives
        // 0.
        int count = 0;
        if (selectedEmails != null){
            count = selectedEmails.split(";").length;
        }

        // A result_code of 0 counts as success, and any other value counts as failure.
        if (result_code == 0) {
            playSoundTask.playSaveSettingsSound();
            showToast(getResources().getQuantityString(R.plurals.invite_sent, count));
        } else {
            playSoundTask.playOtherSound();
            showToast(getResources().getQuantityString(R.plurals.invite_not_sent, count));
        }
        dismissDialog();
        // RESULT_OK is returned even when sending failed, so the caller cannot tell the two
        // outcomes apart from the result code.
        setResult(RESULT_OK);
        finish();
    }
}
