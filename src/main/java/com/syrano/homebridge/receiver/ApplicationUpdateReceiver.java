/*
 * Posts a notification when a package broadcast names this app, telling the user the app was
 * updated. The text depends on the single active mail account read from the DAO session, and
 * tapping the notification opens the app's launch activity. The notification uses one fixed id, so
 * a newer update notice replaces an older one instead of adding another.
 */
package com.syrano.homebridge.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationUpdateReceiver extends BroadcastReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationUpdateReceiver.class);

    /**
     * The Builder(Context) constructor and Notification.PRIORITY_MAX are deprecated, which is why
     * the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getDataString();
        // Package broadcasts carry data such as "package:<name>". Intents with no data, or data
        // that does not contain this app's package, are ignored.
        if (data != null && data.contains("com.syrano.homebridge")) {
            LOGGER.info("CHECKING: ApplicationUpdateReceiver EVENT RECEIVED");
            // The query asks for the account flagged active. The result is null when no account is
            // active, and the next steps handle that case.
            MailAccount account = SyranoMobileApplication.getApplication(context).getDaoSession()
                                                          .getMailAccountDao().queryBuilder().
                        where(MailAccountDao.Properties.Active.eq(true)).unique();
            // Lollipop and later get a separate small icon resource. Older releases use the plain
            // one.
            int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.service_state_0_lollipop : R
                    .drawable.service_state_0;
            final String freeUpdateText = context.getString(R.string.free_app_update_text);
            final String proUpdateText = context.getString(R.string.pro_app_update_text);
            // The free text is shown only for an active account that is not pro. If there is no
            // active account, or the account is pro, the pro text is used.
            String updateMessage = account == null || account.isProAccount() ? proUpdateText : freeUpdateText;
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each update
            // and refreshes its extras rather than creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, context
                                                                            .getPackageManager()
                                                                            .getLaunchIntentForPackage(
                                                                                    ContextConstants.PACKAGE_NAME
                                                                            ), PendingIntent.FLAG_UPDATE_CURRENT);

            // BigTextStyle shows the whole message when the notification is expanded.
            // setOnlyAlertOnce stops a repost under the same id from sounding or vibrating again.
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(updateMessage)
                    .setSmallIcon(icon)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle()
                                      .bigText(updateMessage))
                    .build();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.notify(NotificationConstants.APP_UPDATE, notification);

        }
    }
}
