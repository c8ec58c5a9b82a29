/*
 * Starts the HomeBridge service after the device finishes booting, but only when several
 * conditions all hold. It looks up the active mail account and the number of active accounts,
 * confirms the broadcast is BOOT_COMPLETED and that external storage is mounted, then reads the
 * "autorun" and "service_hb_is_running" flags from the "Main" settings.
 */
package com.syrano.homebridge.receiver;

import de.greenrobot.dao.query.QueryBuilder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootCompletedReceiver extends BroadcastReceiver {

    private Logger LOGGER = LoggerFactory.getLogger(BootCompletedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
    	LOGGER.info("CHECKING: BOOT_COMPLETE EVENT RECEIVED 1 ");
        // The query is built and run for every intent this receiver gets, before the action is
        // checked. One builder serves both the lookup and the count.
        QueryBuilder<MailAccount> mailAccountQuery = SyranoMobileApplication.getApplication(context).getDaoSession()
                .getMailAccountDao().queryBuilder().
						where(MailAccountDao.Properties.Active.eq(true));

        // This returns null when no account is active.
        MailAccount registeredAccount = mailAccountQuery.unique();
        long accountsCount = mailAccountQuery.buildCount().count();
        // The action is null-checked first, so other broadcasts, or intents with no action, do
        // nothing after the query.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
        	LOGGER.info("CHECKING: BOOT_COMPLETE EVENT RECEIVED 2");
            String state = Environment.getExternalStorageState();
            LOGGER.info("CHECKING: STATE = " + state.equals(Environment.MEDIA_MOUNTED));
            
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                LOGGER.info("BOOT_COMPLETED event received.");
                // With no active account the method returns here, before the isProAccount() call
                // below could dereference null.
                if (registeredAccount == null) {
                    LOGGER.info("registeredAccount = " + registeredAccount);
                    return;
                }
                LOGGER.info("BOOT_COMPLETED event received 2.");
                // The service starts only if autorun is on, the service was marked as running, at
                // least one active account exists, and that account is not pro. If any of these is
                // false, nothing is started.
                if (Settings.INSTANCE.getBoolean("Main",
                                                 "autorun") &&
                        Settings.INSTANCE.getBoolean("Main",
                                                     "service_hb_is_running") &&
                        accountsCount != 0 &&
                        !registeredAccount.isProAccount()) {
                    LOGGER.info("Starting HomeBridge service.");
                    context.startService(new Intent(context, HomeBridgeService.class));
                }
            }
        }
    }


}
