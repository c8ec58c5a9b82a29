/*
 * Starts the HomeBridge service when external media is mounted. It only does so if an active mail
 * account exists, the service is not already running, the saved running flag is off, and the
 * account is not pro.
 */
package com.syrano.homebridge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaMountedReceiver extends BroadcastReceiver {
    private Logger LOGGER = LoggerFactory.getLogger(MediaMountedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGGER.info("MEDIA_MOUNTED even received.");
        MailAccount registeredAccount = SyranoMobileApplication.getApplication(context).getDaoSession()
                .getMailAccountDao().queryBuilder().
						where(MailAccountDao.Properties.Active.eq(true)).unique();
        // With no active account nothing is started. This return also keeps the isProAccount()
        // call below from running on null.
        if (registeredAccount == null) {
            return;
        }

        // All three must hold. ServiceDetector must report the service stopped, the
        // "service_hb_is_running" flag under "Main" must be false (the boot receiver needs this
        // flag to be true), and the account must not be pro.
        if (!ServiceDetector.isHBServiceRunning(context) &&
                !Settings.INSTANCE.getBoolean("Main",
                        "service_hb_is_running") &&
                !registeredAccount.isProAccount()) {
            LOGGER.info("Starting HomeBridge service.");
            context.startService(new Intent(context, HomeBridgeService.class));
        }
    }
}
