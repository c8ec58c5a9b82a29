/*
 * Background service that reacts to two kinds of broadcasts while it runs. Network-change events
 * sent inside the app through LocalBroadcastManager trigger a sync of pending changes for the
 * active mail account when a connection is available. System low-storage and storage-ok broadcasts
 * show or clear an ongoing warning notification under a fixed id. Both receivers are registered in
 * onCreate and unregistered in onDestroy, and onStartCommand returns START_STICKY so the system
 * recreates the service after killing it.
 */
package com.syrano.homebridge.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.email.EmailDeleter;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.util.NetworkStateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProNetworkChangeService extends Service {

    private static Logger LOGGER = LoggerFactory.getLogger(ProNetworkChangeService.class);
    private NotificationManager mNotificationManager;
    private SyranoMobilePrefsFile_ syranoPrefs;

    /**
     * Evaluated once when the service object is created; selects which icon the storage warning
     * uses.
     */
    private boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;


    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ActionNames.ACTION_NETWORK_CHANGED)) {
                // Sync runs only when a connection is active; a change to a disconnected state is
                // ignored.
                if (NetworkStateUtil.isNetActive(context)) {
                    // sync pending changes of the active mail account
                    MailAccount mailAccount = (MailAccount) SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getMailAccountDao().queryBuilder().where(MailAccountDao.Properties.Active.eq(Boolean.valueOf(true))).unique();
                    EmailDeleter.checkEmails2Sync(context, mailAccount);
                }
            }
        }
    };

    private BroadcastReceiver deviceStorageLowOkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
                int drawable = (isLollipop) ? R.drawable.service_state_0_lollipop : R.drawable.service_state_0;
                CharSequence text = getString(R.string.low_storage_ntf_text);
                // Ongoing keeps the warning shown until the storage-ok broadcast cancels it, and
                // only-alert-once stops repeated low-storage broadcasts from alerting again while
                // it is shown.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ProNetworkChangeService.this)
                        .setContentTitle(getString(R.string.may_not_receive_email))
                        .setOngoing(true)
                        .setContentText(text)
                        .setSmallIcon(drawable)
                        .setWhen(System.currentTimeMillis())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setOnlyAlertOnce(true);
                // Same sound_control preference as email alerts, read through the app's prefs
                // wrapper and defaulting to on.
                boolean soundControl = syranoPrefs.getSharedPreferences().getBoolean("sound_control", true);
                if (soundControl) {
                    mBuilder.setSound(PlaySoundTask.getProperSoundPath("2131623956", "sound_other_ntf"));
                }
                // The fixed STORAGE_DEVICE id is what lets the storage-ok branch cancel exactly
                // this notification.
                mNotificationManager.notify(NotificationConstants.STORAGE_DEVICE, mBuilder.build());
            } else if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
                mNotificationManager.cancel(NotificationConstants.STORAGE_DEVICE);
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        syranoPrefs = new SyranoMobilePrefsFile_(this);
        mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // Network changes arrive as app-local broadcasts and need LocalBroadcastManager, while
        // storage events are system broadcasts registered on the context itself.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, new IntentFilter(ActionNames.ACTION_NETWORK_CHANGED));
        LOGGER.info("registering receiver: ACTION_DEVICE_STORAGE_LOW_OK");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        registerReceiver(deviceStorageLowOkReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        // Each receiver is removed through the same mechanism it was registered with, so neither
        // outlives the service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        unregisterReceiver(deviceStorageLowOkReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service does no per-intent work; being sticky means that after the process is killed
        // it is recreated with a null intent and onCreate registers the receivers again.
        return START_STICKY;
    }
}
