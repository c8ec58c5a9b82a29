/*
 * Checks the update server for a newer build and reacts when one exists. getAppLastVersionCode
 * runs on a worker: it reads the notification setting, fetches the version code with a blocking
 * Retrofit call, compares it with the installed versionCode and then calls showUpdateDialog, which
 * is marked for the main thread. When an account is given, the newer code is stored on it through
 * the MailAccountDao before sendEmailTask is asked to mail it.
 */
package com.syrano.homebridge.execution;

import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.components.UpdateAppDialog;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.util.Settings;

import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks the update server for the last version code. A newer one than the installed app is offered
 * in UpdateAppDialog and, once per version, mailed to the account itself.
 */
@EBean
public class UpdateAppTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateAppTask.class);

    @RootContext
    BaseCEActivity activity;

    @Bean
    public UpdateAppDialog updateAppDialog;

    @Bean
    public SendEmailTask sendEmailTask;

    /**
     * mailAccount is null before login; then only the dialog is shown.
     */
    @Background
    public void getAppLastVersionCode(MailAccount mailAccount) {
        // With the setting off, no network request is made at all.
        if (!Settings.INSTANCE.getBoolean("Notification", "newer_version_notification")) {
            return;
        }
        int lastVersionCode;
        int currentVersionCode;
        try {
            // A new Retrofit client is built for every check, and execute() blocks until the reply
            // arrives, which is why this method is marked @Background.
            Response<JsonObject> response = new Retrofit.Builder()
                    .baseUrl(ContextConstants.CHECK_APP_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(CustomHTTPService.class)
                    .getLastVersionCodeResponse()
                    .execute();
            // A successful reply whose JSON lacks versionCode is rejected too; the log then shows
            // the success code, such as HTTP code = 200.
            if (!response.isSuccessful() || response.body() == null || !response.body().has("versionCode")) {
                LOGGER.error("Last version code is not received, HTTP code = " + response.code());
                return;
            }
            lastVersionCode = response.body().get("versionCode").getAsInt();
            currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (IOException | RuntimeException | PackageManager.NameNotFoundException e) {
            LOGGER.error("Update check failed: " + e.getMessage());
            return;
        }
        LOGGER.info("Last version code = " + lastVersionCode + ", current = " + currentVersionCode);
        // Equal codes count as up to date: server 42 with installed 42 ends here, while server 43
        // goes on.
        if (lastVersionCode <= currentVersionCode) {
            return;
        }

        showUpdateDialog(lastVersionCode);

        // Worked case: server 43 with the account's stored code 42 saves 43 and requests one mail;
        // the next check still shows the dialog, but 42 < 43 no longer holds, so no second mail is
        // sent for that version.
        if (mailAccount != null && mailAccount.getLastAppVersionCode() < lastVersionCode) {
            mailAccount.setLastAppVersionCode(lastVersionCode);
            SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession()
                    .getMailAccountDao().update(mailAccount);
            sendEmailTask.sendUpdateEmail2Himself(SyranoMobileApplication.getAppContext(), mailAccount, lastVersionCode);
        }
    }

    @UiThread
    public void showUpdateDialog(int lastVersionCode) {
        // A check that finishes after the user has left the screen shows nothing rather than
        // attaching a dialog to a finishing activity.
        if (!activity.isFinishing()) {
            updateAppDialog.showUpdateAppDialog(activity, lastVersionCode);
        }
    }
}
