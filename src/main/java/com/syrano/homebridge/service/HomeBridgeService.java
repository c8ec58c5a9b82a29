/*
 * Runs as a sticky foreground Android service that starts and stops the native side through
 * HomeBridgeManager and keeps the device's mail flowing around it. onCreate loads and initialises
 * the library when needed. It then registers receivers for network, battery, storage and
 * mail-check broadcasts and sets a repeating keep-alive alarm. onStartCommand handles the
 * stop-only and restart requests. On the first real start it loads the active account, goes
 * foreground, schedules periodic receiving and binds listeners. Static state (isRunning,
 * mailAccount, currentServiceState and the listener queues) is shared with static entry points
 * such as notifyHBStarted, notifyHBStopped and notifyAboutNewEmail, which report outcomes through
 * local broadcasts and Settings. onDestroy undoes the registrations only while the service counts
 * as running.
 */
package com.syrano.homebridge.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.ErrorStateActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.email.EmailDeleter;
import com.syrano.homebridge.email.EmailException;
import com.syrano.homebridge.email.EmailReceiver;
import com.syrano.homebridge.email.HBEmailReceiver;
import com.syrano.homebridge.email.IMAPEmailReceiver;
import com.syrano.homebridge.email.Pop3EmailReceiver;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.helper.AndroidExecutors;
import com.syrano.homebridge.receiver.KeepAliveAlarmReceiver;
import com.syrano.homebridge.util.NetworkStateUtil;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Its state is split in two: static fields live for the whole process and are reached by the
 * static notify methods, while instance fields belong to one service lifetime and are reset when
 * the system creates a new instance.
 */
public class HomeBridgeService extends android.app.Service {

    private static Logger LOGGER = LoggerFactory.getLogger(HomeBridgeService.class);

    /**
     * Status codes carried in STATUS_CODE_EXTRA of the STATUS_CHANGED_ACTION broadcast;
     * sendStatusBroadCast sends STATUS_STARTED from startAndBroadcast and STATUS_STOPPED from
     * stopAndBroadcast.
     */
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_UNKNOWN = 3;

    /**
     * Guards the one-time startup in onStartCommand and is cleared in onDestroy; being static and
     * volatile, the flag is visible across threads, but it starts false again in a new process.
     */
    private static volatile boolean isRunning;
    /**
     * The single active account, loaded in onStartCommand and read by resendFromOutbox,
     * checkSyncEmailExist, the scheduled receiver and notifyAboutNewEmail; it stays null until the
     * first start, or when no account is active.
     */
    private static MailAccount mailAccount;
    public static final String STATUS_CHANGED_ACTION = "com.syrano.homebridge.server.STATUS";
    public static final String STATUS_CODE_EXTRA = "STATUS_CODE_EXTRA";

    /**
     * Concurrent queues let listeners be bound or unbound while setServiceState or notifyError is
     * iterating, without a ConcurrentModificationException.
     */
    private static ConcurrentLinkedQueue<ServiceStateListener> serviceStateListeners = new ConcurrentLinkedQueue<>();
    private static ConcurrentLinkedQueue<ErrorStateListener> errorStateListeners = new ConcurrentLinkedQueue<>();
    /**
     * Last state passed to setServiceState; starts at 0, and values 0, 1 and 2 map to description
     * strings and notification icons.
     */
    private static int currentServiceState;
    private ServiceStateListener currentStateListener;
    private ErrorStateListener errorStateListener;
    /**
     * Set from each start intent; onDestroy reads it to skip stopping the native side when only
     * this Java service is being stopped.
     */
    private boolean isStopJavaServiceOnly;
    /**
     * Static, so notifyHBStopped can tell receivers that a restart is pending and send
     * ACTION_HB_RESTARTED; a sticky restart with a null intent keeps its previous value.
     */
    private static boolean isServiceNeedRestart;
    /**
     * Set by hbRestartReceiver when it restarts the service; notifyHBStarted reports it in
     * HB_RESTART and clears it after showing the restart toast.
     */
    private static boolean restartServiceResult;

    /**
     * Reports a manual stop using the application context rather than a service instance, so it
     * can run after the service is gone.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LOGGER.info("Send notification about stop service hardcode");
            notifyHBStopped(true, SyranoMobileApplication.getAppContext());
        }
    };

    /**
     * Futures of the receive tasks submitted by the scheduled receiver; copy-on-write lets the
     * scheduler thread add futures while cancelAllCachedFutures iterates.
     */
    private List<Future<?>> cachedFutures = new CopyOnWriteArrayList<>();
    /**
     * Both locks are created lazily by the error-code 101 handler, and they are read and replaced
     * only while synchronized on the service.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private ExecutorService cachedThreadPool;
    private ScheduledExecutorService receiveScheduler;
    private ScheduledFuture<?> receiveHandler;

    public interface ErrorStateListener {
        public void notifyListener(int errorCode);
    }

    public interface ServiceStateListener {
        public void notifyListener(int state);
    }

    /**
     * Threshold for low-battery alerts; 41 means no alert has fired in this discharge. It drops to
     * the level that triggered an alert, so each tier (40, then 10) alerts once, and it resets to
     * 41 once the level is back at 41 or more.
     */
    private int LAST_BATTERY_STATUS = 41;
    private NotificationManager mNotificationManager;
    private SyranoMobilePrefsFile_ syranoPrefs;

    /**
     * Interval in milliseconds for the keep-alive alarm set in onCreate.
     */
    private static final int KEEP_ALIVE_PERIOD = 3 * 60 * 1000; // 3 minutes
    private AlarmManager alarmManager;
    private PendingIntent keepAlivePendingIntent;
    private static final int NO_BEEP_MAX_TIMEOUT = 5 * 60 * 1000; // 5 minutes
    private long timestampBeepLast = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    private BroadcastReceiver broadcastReceiver;

    public static void bindErrorStateListener(ErrorStateListener listener) {
        errorStateListeners.add(listener);
    }

    public int getCurrentServiceState() {
        return currentServiceState;
    }

    public static void bindServiceStateListener(ServiceStateListener listener) {
        serviceStateListeners.add(listener);
    }

    public static void unbindErrorStateListener(ErrorStateListener listener) {
        errorStateListeners.remove(listener);
    }

    public static void unbindServiceStateListener(ServiceStateListener listener) {
        serviceStateListeners.remove(listener);
    }

    /**
     * Notifies listeners only on an actual change; for example, 1 followed by 1 triggers one
     * notification. Listeners run synchronously on the caller's thread.
     */
    public static void setServiceState(int state) {
        if (currentServiceState != state) {
            currentServiceState = state;
            for (ServiceStateListener listener : serviceStateListeners) {
                listener.notifyListener(state);
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager for ACTION_NETWORK_CHANGED; synchronized on the
     * receiver so two overlapping deliveries cannot interleave the notification updates.
     */
    private BroadcastReceiver connectionStatusReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            LOGGER.info("connection state changed");
            // The native side is told about the network change first, then the connectivity
            // notifications are brought up to date.
            HomeBridgeManager.hbNetworkStateChanged();
            checkConnectionState();
        }
    };

    /**
     * Receiver to start HB Service after Restart by user
     */
    private BroadcastReceiver hbRestartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.info("HB Restart Receiver RECEIVED");
            HomeBridgeService.this.startService(new Intent(context, HomeBridgeService.class));
            LocalBroadcastManager.getInstance(context).unregisterReceiver(hbRestartReceiver);
            restartServiceResult = true;
        }
    };

    /**
     * Receives ACTION_BATTERY_CHANGED, which is sticky, so the current level is delivered as soon
     * as onCreate registers it.
     */
    private BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1; then -1/10 is 0 and -1%10 is -1, so no tier matches.
            int currentBatteryLevel = intent.getIntExtra("level", -1);
            int tensBatteryDigit = currentBatteryLevel/10;
            int singleBatteryDigit = currentBatteryLevel%10;

            // The digit test matches exactly the levels 40 and 10; for example, 40 gives tens 4
            // and units 0, while 41 gives units 1.
            if ((tensBatteryDigit == 4 && singleBatteryDigit == 0) || (tensBatteryDigit == 1 && singleBatteryDigit == 0)) {
                int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Trace: level 40 while discharging with the threshold at 41 alerts and sets the
                // threshold to 40. A later broadcast still at 40 fails 40 < 40 and stays silent.
                // Level 10 passes 10 < 40 and alerts again. Nothing fires while charging.
                if ((currentBatteryLevel < LAST_BATTERY_STATUS) && batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING) {
                    LAST_BATTERY_STATUS = currentBatteryLevel;
                    LOGGER.info("Notification on battery level = " + currentBatteryLevel + " status = " + batteryStatus);
                    showLowBatteryNotification();
                }
            }
            // Recharging to 41 or more rearms both tiers for the next discharge.
            if (currentBatteryLevel >= 41) {
                HomeBridgeService.this.LAST_BATTERY_STATUS = 41;
            }
        }
    };

    /**
     * Registers the button receiver before posting, so Dismiss and Stop taps are caught. Both
     * PendingIntents use request code 0 but differ by action, so they stay distinct. Reusing the
     * LOW_BATTERY id means each new alert replaces the previous one.
     */
    private void showLowBatteryNotification() {
        registerLowBatteryActionReceiver();

        //buttons will directly remove notification and stop service
        Intent dismissIntent = new Intent();
        dismissIntent.setAction(ActionNames.ACTION_DISMISS);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(this, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopServiceIntent = new Intent();
        stopServiceIntent.setAction(ActionNames.ACTION_STOP_SERVICE);
        PendingIntent stopServicePendingIntent = PendingIntent.getBroadcast(this, 0, stopServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The icon is chosen by SyranoMobileApplication.isLollipop, as in every notification this
        // service builds.
        int notIconId = SyranoMobileApplication.isLollipop ? R.drawable.service_state_0_lollipop : R.drawable.service_state_0;
        String notificationText = getString(R.string.low_battery_ntf_text);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText)
                .setSmallIcon(notIconId)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(PendingIntent.getActivity(this, 0, MainActivity_.intent(this).get(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOnlyAlertOnce(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .addAction(R.drawable.ic_content_remove, getString(R.string.dismiss), dismissPendingIntent)
                .addAction(R.drawable.ic_device_access_flash_off, getString(R.string.stop), stopServicePendingIntent);
        // Sound is added only when the "sound_control" preference is on; it defaults to on when
        // the preference was never set.
        if (syranoPrefs.getSharedPreferences().getBoolean("sound_control", true)) {
            builder.setSound(PlaySoundTask.getProperSoundPath("2131623956", "sound_other_ntf"));
        }
        Notification notification = builder.build();

        mNotificationManager.notify(NotificationConstants.LOW_BATTERY, notification);
    }

    private void registerLowBatteryActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.ACTION_DISMISS);
        filter.addAction(ActionNames.ACTION_STOP_SERVICE);
        registerReceiver(lowBatteryActionReceiver, filter);
    }

    /**
     * Handles both button actions: it cancels the low-battery notification and unregisters itself.
     * A stop action then stops the service, which leads to onDestroy.
     */
    private BroadcastReceiver lowBatteryActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.info("lowBatteryActionReceiver received");
            mNotificationManager.cancel(NotificationConstants.LOW_BATTERY);
            // Because the receiver is already unregistered here, onDestroy's own unregister throws
            // IllegalArgumentException, which it catches.
            unregisterReceiver(lowBatteryActionReceiver);

            if (intent.getAction().equals(ActionNames.ACTION_STOP_SERVICE)) {
                LOGGER.info("Stopped HB service by notification action");
                Intent serviceIntent = new Intent(HomeBridgeService.this, HomeBridgeService.class);
                stopService(serviceIntent);
            }
        }
    };

    /**
     * Shows an ongoing warning while device storage is low and removes it when storage is OK
     * again; both use the STORAGE_DEVICE id.
     */
    private BroadcastReceiver deviceStorageLowOkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.info("lowMemoryActionReceiver received");
            if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
                int notIconId = SyranoMobileApplication.isLollipop ? R.drawable.service_state_0_lollipop : R.drawable.service_state_0;
                String notificationText = getString(R.string.low_storage_ntf_text);
                NotificationCompat.Builder lowMemoryNtfBuilder = new NotificationCompat.Builder(HomeBridgeService.this)
                        .setContentTitle(getString(R.string.may_not_receive_email))
                        .setOngoing(true)
                        .setContentText(notificationText)
                        .setSmallIcon(notIconId)
                        .setWhen(System.currentTimeMillis())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                        .setOnlyAlertOnce(true);
                if (syranoPrefs.getSharedPreferences().getBoolean("sound_control", true)) {
                    lowMemoryNtfBuilder.setSound(PlaySoundTask.getProperSoundPath("2131623956", "sound_other_ntf"));
                }
                Notification lowMemoryNtf = lowMemoryNtfBuilder.build();
                mNotificationManager.notify(NotificationConstants.STORAGE_DEVICE, lowMemoryNtf);
            } else if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
                mNotificationManager.cancel(NotificationConstants.STORAGE_DEVICE);
            }
        }
    };

    /**
     * Toast needs a Looper thread, so callers post this to the UI thread.
     */
    private static void showHBErrorResult(final Context context) {
        Toast.makeText(context, context.getResources().getText(R.string.service_start_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Acts only if ServiceDetector sees the service running. It broadcasts the start result
     * together with the pending-restart flag and persists the flag under "service_hb_is_running".
     * A true result resends the outbox, shows toasts and syncs emails; it needs mailAccount to
     * have been loaded by onStartCommand. A false result stops only the Java service.
     */
    public static void notifyHBStarted(final boolean isManualStart, final Context context) {
        LOGGER.info("Start service from HB notify result = " + isManualStart);
        if (ServiceDetector.isHBServiceRunning(context)) {
            Intent hbStartStopIntent = new Intent(ActionNames.ACTION_HB_START_STOP);
            hbStartStopIntent.putExtra(ExtrasNames.HB_START_RESULT, isManualStart);
            hbStartStopIntent.putExtra(ExtrasNames.HB_RESTART, restartServiceResult);
            LocalBroadcastManager.getInstance(context).sendBroadcast(hbStartStopIntent);
            Settings.INSTANCE.putObject("Main", "service_hb_is_running", isManualStart);
            Settings.INSTANCE.store();
            if (isManualStart) {
                resendFromOutbox();
                // Toasts are posted to the UI thread because this method may be called on a thread
                // without a Looper.
                AndroidExecutors.uiThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getResources().getText(R.string.serviceStarted), Toast.LENGTH_SHORT).show();
                        // The restart toast is shown once; clearing the flag keeps it from
                        // reappearing on a later ordinary start.
                        if (restartServiceResult) {
                            Toast.makeText(context, context.getResources().getString(R.string.service_restart), Toast.LENGTH_SHORT).show();
                            restartServiceResult = false;
                        }
                    }
                });

                checkSyncEmailExist();
            } else {
                stopJavaServiceOnly(context);
            }
        }
    }

    /**
     * Expects exactly one account marked local. The broadcast it sends is handled by
     * HBServiceBroadcastReceiver, which leads to scheduleMailCheck with that account id.
     */
    private static void requestReceivingForLocalAccount(Context context, boolean isManual) {
        MailAccount localAccount = SyranoMobileApplication.getApplication(context).getDaoSession()
                .getMailAccountDao().queryBuilder().where(MailAccountDao.Properties.Local.eq(true)).unique();
        Intent checkIntent = new Intent(ActionNames.ACTION_CHECK_MAIL_FOR_ACCOUNT);
        checkIntent.putExtra(ExtrasNames.MAIL_ACCOUNT_ID, localAccount.getId());
        context.sendBroadcast(checkIntent);
    }

    /**
     * Resend all previously failed emails from outbox
     */
    private static void resendFromOutbox() {
        // Selects emails of the active account whose folder code is 2. Each one starts
        // SendEmailService separately, keyed by EMAIL_ID.
        Context context = SyranoMobileApplication.getAppContext();
        SyranoMobileApplication app = SyranoMobileApplication.getApplication(context);
        EmailDao emailDao = app.getDaoSession().getEmailDao();
        List<Email> outboxEmails = emailDao.queryBuilder().where(EmailDao.Properties.MailAccountId.eq(mailAccount.getId()), EmailDao.Properties.FolderCode.eq(2)).list();
        LOGGER.info("Sending Outbox emails size = " + outboxEmails.size());
        for (Email email : outboxEmails) {
            Intent sendMailIntent = SendEmailService_.intent(context).get();
            sendMailIntent.putExtra(ExtrasNames.EMAIL_ID, email.getId());
            context.startService(sendMailIntent);
        }
    }

    /**
     * Delegates the check of emails that need syncing to EmailDeleter for the active account.
     */
    private static void checkSyncEmailExist() {
        LOGGER.info("Syncing Emails... when HB is started");
        Context context = SyranoMobileApplication.getAppContext();
        // check emails, which need to be synced
        EmailDeleter.checkEmails2Sync(context, mailAccount);
    }

    /**
     * Delivers the code to every bound listener on the caller's thread.
     */
    public static void notifyError(int errorCode) {
        for (ErrorStateListener listener : errorStateListeners) {
            listener.notifyListener(errorCode);
        }
    }

    /**
     * Sends -1, which matches no case in this service's error listener, so for that listener it
     * does nothing.
     */
    public static void clearError() {
        for (ErrorStateListener listener : errorStateListeners) {
            listener.notifyListener(-1);
        }
    }

    /**
     * Posts the stopped toast to the UI thread, broadcasts the stop result with the restart flag,
     * and persists "service_hb_is_running" as false. When a restart is pending it also sends
     * ACTION_HB_RESTARTED, which hbRestartReceiver uses to start the service again.
     */
    public static void notifyHBStopped(final boolean isManualStop, final Context context) {
        LOGGER.info("Stop service from HB notify result = " + isManualStop);
        AndroidExecutors.uiThread().execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getResources().getText(R.string.serviceStopped), Toast.LENGTH_SHORT).show();
            }
        });
        Intent hbStartStopIntent = new Intent(ActionNames.ACTION_HB_START_STOP);
        hbStartStopIntent.putExtra(ExtrasNames.HB_STOP_RESULT, isManualStop);
        hbStartStopIntent.putExtra(ExtrasNames.HB_RESTART, isServiceNeedRestart);
        LocalBroadcastManager.getInstance(context).sendBroadcast(hbStartStopIntent);
        Settings.INSTANCE.putObject("Main", "service_hb_is_running", false);
        Settings.INSTANCE.store();
        if (isServiceNeedRestart) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ActionNames.ACTION_HB_RESTARTED));
        }
    }

    /**
     * Runs on the UI thread so the error toast can show. It starts the service with
     * STOP_HB_JAVA_SERVICE_ONLY, so onStartCommand calls stopSelf and onDestroy skips
     * stopAndBroadcast, leaving the native side alone.
     */
    private static void stopJavaServiceOnly(final Context context) {
        LOGGER.info("stopJavaServiceOnly() executed");
        AndroidExecutors.uiThread().execute(new Runnable() {
            @Override
            public void run() {
                showHBErrorResult(context);
                Intent stopIntent = new Intent(context, HomeBridgeService.class);
                stopIntent.putExtra(ExtrasNames.STOP_HB_JAVA_SERVICE_ONLY, true);
                context.startService(stopIntent);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Preferences must exist before the receivers below are registered, because the battery
        // and storage handlers read "sound_control" from them.
        syranoPrefs = new SyranoMobilePrefsFile_(this);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        LOGGER.info("registering broadcast receiver");
        // The receiver's constructor registers itself for the mail-check actions; onDestroy
        // unregisters it through this field.
        broadcastReceiver = new HBServiceBroadcastReceiver(this);
        LOGGER.info("creating homebridge service");

        LOGGER.info("SERVICE ON CREATE");
        LOGGER.info("CHECKING: IS HB LOADED 2: " + HomeBridgeManager.isHBLibraryLoaded());

        // Each setup step runs even if an earlier one failed, and every failure sends its own
        // error broadcast. On a first creation mailAccount is still null, so the broadcast carries
        // an empty user name.
        if (!HomeBridgeManager.isHBLibraryLoaded()) {
            if (!HomeBridgeManager.loadHBLibrary()) {
                sendHBErrorBroadCast(getString(R.string.error_msg_lib));
            }
            if (!HomeBridgeManager.hbInitialize()) {
                sendHBErrorBroadCast(getString(R.string.error_msg_init));
            }
            if (!HomeBridgeManager.connectToHBDatabase()) {
                sendHBErrorBroadCast(getString(R.string.error_msg_db_conn));
            }
            if (!HomeBridgeManager.setHBReportsDirectory()) {
                sendHBErrorBroadCast(getString(R.string.error_msg_report_dir));
            }
        }

        LOGGER.info("registering receiver: CONNECTIVITY_SERVICE");
        // Network changes come through the local broadcast ACTION_NETWORK_CHANGED, not a system
        // broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionStatusReceiver,
                new IntentFilter(ActionNames.ACTION_NETWORK_CHANGED));

        LOGGER.info("registering receiver: ACTION_BATTERY_CHANGED");
        registerReceiver(batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        LOGGER.info("registering receiver: ACTION_DEVICE_STORAGE_LOW_OK");
        IntentFilter deviceStorageFilter = new IntentFilter();
        deviceStorageFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        deviceStorageFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        registerReceiver(deviceStorageLowOkReceiver, deviceStorageFilter);

        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, KeepAliveAlarmReceiver.class);
        // The same PendingIntent object is kept so onDestroy can cancel exactly this alarm.
        keepAlivePendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        // The first alarm fires immediately and then about every three minutes;
        // ELAPSED_REALTIME_WAKEUP wakes the device if it is asleep.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                KEEP_ALIVE_PERIOD, keepAlivePendingIntent);

        long maxMem = Runtime.getRuntime().maxMemory();
        LOGGER.info("maxMemory: {}", maxMem);
    }

    /**
     * Static, with an explicit service reference passed in. Its filter also accepts
     * ACTION_CHECK_EXTERNAL_MAIL, but onReceive acts only on ACTION_CHECK_MAIL_FOR_ACCOUNT; any
     * other action is just logged.
     */
    private static class HBServiceBroadcastReceiver extends BroadcastReceiver {

        private HomeBridgeService service;

        private HBServiceBroadcastReceiver(HomeBridgeService service) {
            this.service = service;
            IntentFilter filter = new IntentFilter(ActionNames.ACTION_CHECK_EXTERNAL_MAIL);
            filter.addAction(ActionNames.ACTION_CHECK_MAIL_FOR_ACCOUNT);
            service.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.warn("Received intent for email check");
            if (ActionNames.ACTION_CHECK_MAIL_FOR_ACCOUNT.equals(intent.getAction())) {
                // A missing id arrives as -1 and is passed on as is.
                Long localMailAccountId = intent.getLongExtra(ExtrasNames.MAIL_ACCOUNT_ID, -1);
                service.scheduleMailCheck(localMailAccountId);
            }
        }
    }

    /**
     * The scheduler is recreated when it is missing or was shut down by onDestroy. The task runs
     * at once on one of up to five pool threads. The receiver is chosen in order: a local account
     * first, then POP3, then IMAP. Any other type does no check and sends no finish broadcast.
     */
    private void scheduleMailCheck(final Long id) {
        if (receiveScheduler == null || receiveScheduler.isTerminated() || receiveScheduler.isShutdown()) {
            receiveScheduler = Executors.newScheduledThreadPool(5);
        }

        Runnable receiveTask = new Runnable() {
            @Override
            public void run() {
                SyranoMobileApplication app = SyranoMobileApplication.getApplication(HomeBridgeService.this);
                MailAccountDao mailAccountDao = app.getDaoSession().getMailAccountDao();
                MailAccount account = mailAccountDao.load(id);
                LOGGER.info("Checking email for: " + account.toString());
                EmailReceiver receiver = null;
                if (account.getLocal() != null && account.getLocal()) {
                    receiver = new HBEmailReceiver(HomeBridgeService.this);
                } else if (account.getType() == com.syrano.homebridge.database.model.MailAccount.AccountTypes.POP3.getCode()) {
                    receiver = new Pop3EmailReceiver(HomeBridgeService.this);
                } else if (account.getType() == com.syrano.homebridge.database.model.MailAccount.AccountTypes.IMAP.getCode()) {
                    receiver = new IMAPEmailReceiver(HomeBridgeService.this);
                }
                if (receiver != null) {
                    try {
                        receiver.runFetchingMessages(account);
                    } catch (EmailException e) {
                        LOGGER.error("EmailException: " + e.getMessage());
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        // The finish broadcast is sent even when fetching throws, so listeners are
                        // not left waiting.
                        sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_CHECK_FINISHED));
                    }
                }
            }
        };
        receiveScheduler.schedule(receiveTask, 0, TimeUnit.SECONDS);
    }

    /**
     * The flags are read from every intent. A sticky restart gives a null intent, and then the
     * flags keep whatever they already hold.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGGER.info("running?: " + isRunning);
        if (intent != null) {
            isStopJavaServiceOnly = intent.getBooleanExtra(ExtrasNames.STOP_HB_JAVA_SERVICE_ONLY, false);
            isServiceNeedRestart = intent.getBooleanExtra(ExtrasNames.HB_RESTART, false);
            LOGGER.info("STOP_HB_JAVA_SERVICE_ONLY BooleanExtra: " + isStopJavaServiceOnly);
            LOGGER.info("HB_RESTART BooleanExtra: " + isServiceNeedRestart);
        } else {
            LOGGER.info("Service is crashed unexpected previously: :(");
        }

        // Both branches stop the service right away. The restart branch also registers
        // hbRestartReceiver so the service can be started again once ACTION_HB_RESTARTED is
        // broadcast.
        if(isStopJavaServiceOnly) {
            stopSelf();
            return Service.START_STICKY;
        } else if (isServiceNeedRestart) {
            stopSelf();
            LocalBroadcastManager.getInstance(SyranoMobileApplication.getAppContext()).
                    registerReceiver(hbRestartReceiver, new IntentFilter(ActionNames.ACTION_HB_RESTARTED));
            return Service.START_STICKY;
        }

        // Repeated start commands while running skip initialisation, so receivers, schedules and
        // listeners are set up only once per run.
        if (!isRunning) {
            LOGGER.info("running2?: " + isRunning);
            isRunning = true;

            SyranoMobileApplication app = SyranoMobileApplication.getApplication(this);
            MailAccountDao mailAccountDao = app.getDaoSession().getMailAccountDao();
            // Expects a unique active account; the result may be null if none is active.
            mailAccount = mailAccountDao.queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).unique();

            startAndBroadcast();

            // Interval in minutes; 0 disables periodic receiving.
            int autoCheckValue = Settings.INSTANCE.getInt("Android", "automatic_check");
            if (autoCheckValue != 0) {
                startAccountScheduledReceiver(autoCheckValue);
            }

            bindServiceStateChangedNotifier();
            bindServiceErrorNotifier();

            // Sets the initial connectivity notifications, because connectionStatusReceiver fires
            // only on later changes.
            checkConnectionState();

        }

        // START_STICKY asks the system to recreate the service after it is killed, which then
        // arrives here with a null intent.
        return Service.START_STICKY;
    }

    /**
     * The period is minutes times 60 seconds; for example, 15 gives 900 s. The first run comes 120
     * s after scheduling. Each tick cancels outstanding futures and submits a task that only
     * starts ReceivingService, so the finish broadcast follows startService returning, not the end
     * of receiving.
     */
    private void startAccountScheduledReceiver(int checkMinutes) {
        LOGGER.info("starting local account scheduled receiver");
        long checkPeriod = checkMinutes * 60;
        if (cachedThreadPool == null || cachedThreadPool.isTerminated() || cachedThreadPool.isShutdown()) {
            cachedThreadPool = Executors.newCachedThreadPool();
        }
        if (receiveScheduler == null || receiveScheduler.isTerminated() || receiveScheduler.isShutdown()) {
            receiveScheduler = Executors.newScheduledThreadPool(5);
        }
        Runnable receiveTask = new Runnable() {
            @Override
            public void run() {
                LOGGER.info("Scheduled email check");
                cancelAllCachedFutures();
                LOGGER.info("Cancelled all futures");
                Future<?> future = cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent receiveIntent = new Intent(HomeBridgeService.this, ReceivingService.class);
                            receiveIntent.putExtra(ExtrasNames.RECEIVING_ACCOUNT, mailAccount);
                            startService(receiveIntent);
                        } catch (Exception e) {
                            LOGGER.error("Exception: " + e.getMessage() + " Failed to receive emails for: " + mailAccount.getEmailAddress());
                            ThrowableExtension.printStackTrace(e);
                        } finally {
                            sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_CHECK_FINISHED));
                        }
                    }
                });
                cachedFutures.add(future);
            }
        };
        // The handle is kept so stopLocalAccountScheduledReceiver can cancel the periodic task.
        receiveHandler = receiveScheduler.scheduleAtFixedRate(receiveTask, 2 * 60, checkPeriod, TimeUnit.SECONDS);
    }

    /**
     * cancel(true) interrupts running tasks; completed futures ignore it and stay in the list.
     */
    private void cancelAllCachedFutures() {
        for (Future<?> future : cachedFutures) {
            future.cancel(true);
        }
    }

    /**
     * Starts the native side, broadcasts STATUS_STARTED, then promotes the service to foreground
     * under ONGOING_SERVICE_ID, the same id showNotification later reposts to update its text and
     * icon.
     */
    private void startAndBroadcast() {
        LOGGER.info("Starting and Broadcasting");
        HomeBridgeManager.startHBService();
        sendStatusBroadCast(STATUS_STARTED);

        int notIconId = SyranoMobileApplication.isLollipop ? R.drawable.service_state_0_lollipop :  R.drawable.service_state_0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getText(R.string.app_name))
                .setContentText(getServiceStateDescription(this))
                .setSmallIcon(notIconId)
                .setWhen(System.currentTimeMillis());


        Intent androidIntent = getPackageManager().getLaunchIntentForPackage(ContextConstants.PACKAGE_NAME);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, androidIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification myNotification = builder.build();
        startForeground(NotificationConstants.ONGOING_SERVICE_ID, myNotification);
        LOGGER.info("started foreground");
    }

    private void stopAndBroadcast() {
        HomeBridgeManager.stopHBService();
        sendStatusBroadCast(STATUS_STOPPED);
    }

    /**
     * Sent with sendBroadcast, so it is a system broadcast rather than a local one, unlike the
     * error and start/stop broadcasts.
     */
    private void sendStatusBroadCast(int statusCode) {
        Intent intent = new Intent();
        intent.setAction(HomeBridgeService.STATUS_CHANGED_ACTION);
        intent.putExtra(HomeBridgeService.STATUS_CODE_EXTRA, statusCode);
        sendBroadcast(intent);
    }

    /**
     * Local broadcast carrying the account's toString, or an empty string while no account is
     * loaded.
     */
    private void sendHBErrorBroadCast(String errorText) {
        Context context = SyranoMobileApplication.getAppContext();
        Intent intent = new Intent(ActionNames.ACTION_HB_SERVICE_ERROR);
        intent.putExtra(ExtrasNames.HB_USER_NAME, mailAccount != null ? mailAccount.toString() : "");
        intent.putExtra(ExtrasNames.HB_ERROR_TEXT, errorText);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Maps an explicit state to its description; unknown states give an empty string.
     */
    public static String getServiceStateDescription(Context context, int state) {
        switch(state) {
            case 0:
                return context.getResources().getString(R.string.service_state_0);
            case 1:
                return context.getResources().getString(R.string.service_state_1);
            case 2:
                return context.getResources().getString(R.string.service_state_2);
            default:
                return "";
        }
    }

    /**
     * Same mapping as the overload above, but for currentServiceState.
     */
    public static String getServiceStateDescription(Context context) {
        switch(currentServiceState) {
            case 0:
                return context.getResources().getString(R.string.service_state_0);
            case 1:
                return context.getResources().getString(R.string.service_state_1);
            case 2:
                return context.getResources().getString(R.string.service_state_2);
            default:
                return "";
        }
    }

    /**
     * Maps each state to an icon and reposts the ongoing notification. State 0 also checks for
     * background data restriction, and state 2 clears the restriction warning. It runs on whatever
     * thread calls setServiceState.
     */
    private void bindServiceStateChangedNotifier() {
        currentStateListener = new ServiceStateListener() {
            @Override
            public void notifyListener(int state) {
                int notIconId;
                switch(state) {
                    case 0:
                        notIconId = SyranoMobileApplication.isLollipop ? R.drawable.service_state_0_lollipop : R.drawable.service_state_0;
                        showNotification(getResources().getString(R.string.app_name), getServiceStateDescription(HomeBridgeService.this), notIconId);
                        checkUserBgRestrictionData();

                        break;
                    case 1:
                        notIconId = SyranoMobileApplication.isLollipop ? R.drawable.service_state_1_lollipop : R.drawable.service_state_1;
                        showNotification(getResources().getString(R.string.app_name), getServiceStateDescription(HomeBridgeService.this), notIconId);
                        break;
                    case 2:
                        notIconId = SyranoMobileApplication.isLollipop ? R.drawable.service_state_2_lollipop : R.drawable.service_state_2;
                        showNotification(getResources().getString(R.string.app_name), getServiceStateDescription(HomeBridgeService.this), notIconId);
                        mNotificationManager.cancel(NotificationConstants.ERROR_BG_DATA_RESTRICT);
                        break;
                    default:
                        notIconId = SyranoMobileApplication.isLollipop ? R.drawable.service_state_0_lollipop : R.drawable.service_state_0;
                        showNotification(getResources().getString(R.string.app_name), getServiceStateDescription(HomeBridgeService.this), notIconId);
                }
            }
        };
        bindServiceStateListener(currentStateListener);
    }

    /**
     * Reuses ONGOING_SERVICE_ID, so it replaces the foreground notification's content instead of
     * adding a new one.
     */
    private void showNotification(String title, String text, int notIconId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(notIconId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setWhen(System.currentTimeMillis());

        Intent androidIntent = getPackageManager().getLaunchIntentForPackage(ContextConstants.PACKAGE_NAME);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, androidIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        mNotificationManager.notify(NotificationConstants.ONGOING_SERVICE_ID, notification);
    }

    /**
     * Code 100 shows an upgrade message and broadcasts ACTION_PUSH_UPGRADE_ACCOUNT. Code 101 holds
     * Wi-Fi and CPU awake for 30 seconds. All other codes, including clearError's -1, are ignored.
     */
    private void bindServiceErrorNotifier() {
        errorStateListener = new ErrorStateListener() {
            @Override
            public void notifyListener(int errorCode) {
                switch(errorCode) {
                    case 100:
                        LOGGER.info("Upgraded to Pro! notification by HomeBridge");
                        int notIconId = SyranoMobileApplication.isLollipop ? R.drawable.service_state_0_lollipop : R.drawable.service_state_0;
                        showNotification(getResources().getString(R.string.app_name), getResources().getString(R.string.upgraded_pro_msg), notIconId);
                        Intent proIntent = new Intent(ActionNames.ACTION_PUSH_UPGRADE_ACCOUNT);
                        sendBroadcast(proIntent);
                        break;
                    case 101:
                        // hold wifi and wake locks for 30 seconds
                        new Thread(() -> {
                            final WifiManager.WifiLock heldWifiLock;
                            final PowerManager.WakeLock heldWakeLock;
                            // Creating and acquiring the locks under the service monitor keeps two
                            // concurrent 101 events from each creating a separate lock in the same
                            // field.
                            synchronized (HomeBridgeService.this) {
                            if (wifiLock == null) {
                                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "HBWiFi");
                            }
                            wifiLock.acquire();
                            // Keeping local references lets this thread release exactly what it
                            // acquired, even if another thread nulls or replaces the fields. Locks
                            // are reference-counted by default, so each acquire needs its own
                            // release.
                            heldWifiLock = wifiLock;

                            if (wakeLock == null) {
                                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gcmWakeLock");
                            }
                            LOGGER.info("wakelock acquire");
                            wakeLock.acquire();
                            heldWakeLock = wakeLock;
                            }

                            Looper.prepare();
                            new Handler().postDelayed(() -> {
                                synchronized (HomeBridgeService.this) {
                                if (heldWifiLock != null) {
                                    if (heldWifiLock.isHeld()) heldWifiLock.release();
                                    // The field is cleared only if it still holds this lock, so a
                                    // newer lock set by another event is left in place.
                                    if (wifiLock == heldWifiLock) wifiLock = null;
                                }
                                if (heldWakeLock != null) {
                                    if (heldWakeLock.isHeld()) {
                                        heldWakeLock.release();
                                        LOGGER.info("wakelock released");
                                    }
                                    if (wakeLock == heldWakeLock) wakeLock = null;
                                }
                                }
                                // Quitting ends Looper.loop below, which lets the thread finish.
                                Looper.myLooper().quit();
                            }, 30 * 1000);
                            Looper.loop();
                        }).start();
                }
            }
        };
        bindErrorStateListener(errorStateListener);
    }

    /**
     * The low-battery receiver is registered only while its notification is pending, so
     * unregistering may throw IllegalArgumentException, which is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(lowBatteryActionReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        // The persisted setting is checked too because isRunning is false in a fresh process while
        // the stored flag survives.
        if (isRunning || Settings.INSTANCE.getBoolean("Main", "service_hb_is_running")) {
            LOGGER.info("Destroying homebridge service");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionStatusReceiver);
            unregisterReceiver(batteryStatusReceiver);
            unbindServiceStateListener(currentStateListener);
            unbindErrorStateListener(errorStateListener);
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(deviceStorageLowOkReceiver);
            isRunning = false;
            stopLocalAccountScheduledReceiver();
            alarmManager.cancel(keepAlivePendingIntent);
            // A stop-only request leaves the native side running and sends no STATUS_STOPPED.
            if(!isStopJavaServiceOnly) {
                stopAndBroadcast();
            }
            // cancel notifications
            mNotificationManager.cancel(NotificationConstants.ONGOING_SERVICE_ID);
            mNotificationManager.cancel(NotificationConstants.LOW_BATTERY);
            mNotificationManager.cancel(NotificationConstants.ERROR_BG_DATA_RESTRICT);
            mNotificationManager.cancel(NotificationConstants.STORAGE_DEVICE);
            mNotificationManager.cancel(NotificationConstants.INCOMING_EMAIL);
            LOGGER.info("destroying homebridge service: success");
        }
    }

    /**
     * shutdownNow interrupts pending work, and the shut-down pools make scheduleMailCheck and
     * startAccountScheduledReceiver create fresh ones next time.
     */
    private void stopLocalAccountScheduledReceiver() {
        LOGGER.info("cancelling scheduled receiver");
        if (receiveHandler != null) {
            cancelAllCachedFutures();
            receiveHandler.cancel(true);
        }
        if (receiveScheduler != null) {
            receiveScheduler.shutdownNow();
        }
        if (cachedThreadPool != null) {
            cachedThreadPool.shutdownNow();
        }
    }

    /**
     * Removing the app's task drops the foreground notification and stops the service, which leads
     * to onDestroy.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopForeground(true);
        stopSelf();
        LOGGER.info("onTaskRemoved: user killed app :(:(:(");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * An active network clears both warnings. A blocked network shows the background-data warning.
     * Otherwise, when "internet_issues_notification" is on, it shows a no-internet warning that
     * opens ErrorStateActivity with error code 1.
     */
    private void checkConnectionState() {
        if (NetworkStateUtil.isNetActive(this)) {
            mNotificationManager.cancel(NotificationConstants.INTERNET_CONNECTION_ERROR);
            mNotificationManager.cancel(NotificationConstants.ERROR_BG_DATA_RESTRICT);
        } else if (NetworkStateUtil.isNetBlocked(this)) {
            showRestrictionDataNotification();
        } else {
            if(Settings.INSTANCE.getBoolean("Notification", "internet_issues_notification")) {
                String netOFF = getString(R.string.no_internet_connection);
                int notIconId = SyranoMobileApplication.isLollipop ? R.drawable.ic_error_notify_lollipop : R.drawable.ic_error_notify;
                NotificationCompat.Builder errorNotifyBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getText(R.string.app_name))
                        .setContentText(netOFF)
                        .setSmallIcon(notIconId)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL);
                Intent intent = ErrorStateActivity_.intent(this).
                        flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .errorCodeExtra(1)
                        .get();
                PendingIntent errorPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                errorNotifyBuilder.setContentIntent(errorPendingIntent);
                Notification errorNotification = errorNotifyBuilder.build();
                errorNotification.defaults = Notification.DEFAULT_ALL;
                // FLAG_ONLY_ALERT_ONCE keeps reposts under the same id from sounding again on
                // every network change.
                errorNotification.flags = errorNotification.flags | Notification.FLAG_ONLY_ALERT_ONCE;
                mNotificationManager.notify(NotificationConstants.INTERNET_CONNECTION_ERROR, errorNotification);
            }
        }
    }

    /**
     * Warns only when the network is inactive and reported as blocked; otherwise it does nothing.
     */
    private void checkUserBgRestrictionData() {
        if (!NetworkStateUtil.isNetActive(this) && NetworkStateUtil.isNetBlocked(this)) {
            showRestrictionDataNotification();
        }
    }

    private void showRestrictionDataNotification() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // isPowerSaveMode exists only from Lollipop on; its value is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean powerSaveMode = powerManager.isPowerSaveMode();
            LOGGER.info("Battery Saver mode = " + powerSaveMode);
        }
        LOGGER.info("BACKGROUND_DATA_RESTRICTION may switched on...");
        String netDataRestriction = getString(R.string.bg_data_restriction_on);
        int notIconId = SyranoMobileApplication.isLollipop ? R.drawable.ic_error_notify_lollipop : R.drawable.ic_error_notify;
        NotificationCompat.Builder errorNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getText(R.string.app_name))
                .setContentText(netDataRestriction)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(netDataRestriction))
                .setSmallIcon(notIconId)
                .setWhen(System.currentTimeMillis());
        if (syranoPrefs.getSharedPreferences().getBoolean("sound_control", true)) {
            errorNotifyBuilder.setSound(PlaySoundTask.getProperSoundPath("2131623956", "sound_other_ntf"));
        }
        Intent intent = ErrorStateActivity_.intent(this).
                flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .errorCodeExtra(2)
                .get();
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the extras (error code 2) are
        // current.
        PendingIntent errorPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        errorNotifyBuilder.setContentIntent(errorPendingIntent);
        Notification errorNotification = errorNotifyBuilder.build();
        errorNotification.flags = errorNotification.flags | Notification.FLAG_ONLY_ALERT_ONCE;
        mNotificationManager.notify(NotificationConstants.ERROR_BG_DATA_RESTRICT, errorNotification);
        // Removing the no-internet warning leaves one network warning visible at a time.
        mNotificationManager.cancel(NotificationConstants.INTERNET_CONNECTION_ERROR);
    }

    /**
     * Starts ReceivingService with the current mailAccount, which is null if the service has not
     * loaded an account yet.
     */
    public static void notifyAboutNewEmail() {
       LOGGER.info("New email signal got from HomeBridge. Requesting email receiving");
        Context ctx = SyranoMobileApplication.getAppContext();
        Intent scanIntent = new Intent(ctx, ReceivingService.class);
        scanIntent.putExtra(ExtrasNames.RECEIVING_ACCOUNT, mailAccount);
        SyranoMobileApplication.getAppContext().startService(scanIntent);
    }

    /**
     * Only logs the foreground flag it receives.
     */
    public static void changeServiceActivityState(boolean inForeground) {
        LOGGER.info("PING (from narive): {}", inForeground);
    }
}
