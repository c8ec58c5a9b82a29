/*
 * Handles incoming Firebase data messages for the active mail account. A message whose "user_name"
 * value matches the active account's string form becomes a system notification built from its
 * "title" and "body" values; any other message is only logged. When the same message carries the
 * action "LOGOUT", the service also broadcasts ACTION_PUSH_UPGRADE_ACCOUNT and records the logout
 * in the app preferences. The preferences, the data part and the account lookup are all created
 * fresh for each message, so nothing carries over between messages.
 */
package com.syrano.homebridge.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FcmListenerService extends FirebaseMessagingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FcmListenerService.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        SyranoMobilePrefsFile_ syranoPrefs = new SyranoMobilePrefsFile_(this);
        LOGGER.info("onMessageReceived: Push msg received.");
        Map<String, String> dataPart = remoteMessage.getData();
        String action = dataPart.get("action");
        String userName = dataPart.get("user_name");
        SyranoMobileApplication syranoMobileApplication = SyranoMobileApplication.getApplication(FcmListenerService.this);
        MailAccountDao mailAccountDao = syranoMobileApplication.getDaoSession().getMailAccountDao();
        // The query filters on the Active flag and yields null when no account is active; the
        // check below treats that the same as a push for another user.
        MailAccount mailAccount = mailAccountDao.queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).unique();
        LOGGER.info("userName = " + userName);
        // Only pushes addressed to the active account are shown
        if( mailAccount == null || !mailAccount.toString().equals(userName)) {
            LOGGER.info("Another account`s push is received: userName = " + userName);
            return;
        }
        // The notification is posted before the action is inspected, so a LOGOUT push is also
        // shown to the user.
        sendNotification(dataPart);
        LOGGER.info("action = " + action);
        if( "LOGOUT".equals(action) ) {
            Intent intent = new Intent(ActionNames.ACTION_PUSH_UPGRADE_ACCOUNT);
            sendBroadcast(intent);
            // The broadcast only reaches receivers registered at that moment, while the preference
            // flag stays stored for later readers.
            syranoPrefs.edit().isPushLogoutReceived().put(true).apply();
        }
    }

    private void sendNotification(Map<String, String> dataPart) {
        // Tapping the notification opens the app's launch activity; request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its contents on every push.
        Intent intent = getPackageManager().getLaunchIntentForPackage(ContextConstants.PACKAGE_NAME);
        PendingIntent pendingIntent = PendingIntent.getActivity(FcmListenerService.this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        int smallIcon = R.drawable.service_state_0;
        if( SyranoMobileApplication.isLollipop ) {
            smallIcon = R.drawable.service_state_0_lollipop;
        }
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A missing "title" or "body" key leaves that text null, and the same body also fills the
        // expanded big-text view.
        String message = dataPart.get("title");
        String body = dataPart.get("body");
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(smallIcon)
                .setContentTitle(message)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(body))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every push uses the same fixed id, so a new message replaces the previous notification
        // instead of adding another.
        notificationManager.notify(NotificationConstants.PUSH_MSG_RECEIVED, notificationBuilder.build());
    }
}
