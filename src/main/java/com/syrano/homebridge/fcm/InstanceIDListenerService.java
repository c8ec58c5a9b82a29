/*
 * Reacts to Firebase token refreshes by handing the work to the application's shared executor.
 * There the current token is read and, if present, saved in preferences. Then the token is
 * registered on the server for the active mail account.
 */
package com.syrano.homebridge.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.net.SyranoDataGateway;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceIDListenerService extends FirebaseInstanceIdService {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstanceIDListenerService.class);
    private SyranoMobilePrefsFile_ syranoPrefs;

    @Override
    public void onTokenRefresh() {
        // The token read and the server call in sendRegistrationToServer run on the executor, off
        // the thread that delivered the callback.
        SyranoMobileApplication.getExecutorInstance().execute(new Runnable() {
            @Override
            public void run() {
                syranoPrefs = new SyranoMobilePrefsFile_(InstanceIDListenerService.this);
                // Get updated InstanceID token.
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                LOGGER.info("Refreshed token received: " + (refreshedToken != null));
                if( refreshedToken != null ) {
                    // The token is stored before registration, so it is kept locally even when no
                    // account is active or the server call fails.
                    syranoPrefs.edit().deviceToken().put(refreshedToken).apply();
                    sendRegistrationToServer(refreshedToken);
                }
            }
        });
    }

    private void sendRegistrationToServer(String token) {
        SyranoMobileApplication syranoMobileApplication = SyranoMobileApplication.getApplication(InstanceIDListenerService.this);
        MailAccountDao mailAccountDao = syranoMobileApplication.getDaoSession().getMailAccountDao();
        MailAccount mailAccount = mailAccountDao.queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).unique();
        // With no active account, the token stays only in preferences and nothing is sent.
        if( mailAccount != null) {
            // The account's incoming-server user name and password authenticate the request; the
            // response string is only logged, not checked.
            String result = SyranoDataGateway.addDeviceToken(mailAccount.getInServerUsername(), mailAccount.getInServerPassword(), token);
            LOGGER.info("ADD_DEVICE_TOKEN response = " + result);
        }
    }
}
