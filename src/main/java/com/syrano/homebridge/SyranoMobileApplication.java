/*
 * Application class that sets up the process: it installs MultiDex, starts a shared thread pool,
 * prepares storage and the native library in the background, opens the email database and
 * registers the new-mail listener. Once onCreate has run, other code reaches the DAO session and
 * command helper through getApplication(context). Static fields keep the process-wide state
 * (context, key material, new-mail count, executor, main-thread handler) that other classes read
 * and write directly. New-mail events go from IncomingEmailNotifier to bindIncomingEmailNotifier,
 * which either shows a notification through showEmailNotification or hands the email id to
 * NotificationService.
 */
package com.syrano.homebridge;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.activity.EmailPagerActivity_;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.DaoMaster;
import com.syrano.homebridge.database.DaoSession;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.UpdateHelper;
import com.syrano.homebridge.email.IncomingEmailListener;
import com.syrano.homebridge.email.IncomingEmailNotifier;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.helper.CommandExecutionServiceHelper;
import com.syrano.homebridge.receiver.KeepAliveAlarmReceiver;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.service.NotificationService;
import com.syrano.homebridge.util.FileUtil;
import com.syrano.homebridge.util.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyranoMobileApplication extends Application {

    /**
     * Created in onCreate before bindIncomingEmailNotifier, because the mail listener reads
     * isAppOpened and writes lastNotifiedEmailId through it.
     */
    private SyranoMobilePrefsFile_ syranoPrefs;

    private CommandExecutionServiceHelper serviceHelper;

    private Logger LOGGER = LoggerFactory.getLogger(SyranoMobileApplication.class);
    private SQLiteDatabase localDb;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * Set to true as the last step of onCreate; setAppOnCreate lets other classes clear it again.
     */
    private static boolean appOnCreate;

    /**
     * Raised by the background initialization when any setup step fails; nothing in this class
     * sets it back to false.
     */
    public static boolean isInitializeError = false;

    /**
     * Stored in onCreate and used by the crash handler, the notification builder and static
     * callers that have no Context of their own.
     */
    private static Context appContext;

    // for messages counter in notif.
    public static int newEmailsCount = 0;

    /**
     * Key material kept in static memory only, shared by every caller in the process, and lost
     * when the process ends.
     */
    private static String keysMatchValue;
    private static List<String> userPrivateKey;
    /**
     * Null until the first getExecutorInstance call, which onCreate makes before it queues any
     * work.
     */
    public static ExecutorService executors = null;
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    public static Handler applicationHandler = null;
    /**
     * API level 21 or newer; showEmailNotification uses this to pick the notification icon.
     */
    public static boolean isLollipop = Build.VERSION.SDK_INT >= 21;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Secondary dex files must be installed before any class in them is loaded, so this runs
        // in attachBaseContext, which comes before onCreate.
        MultiDex.install(this);
    }

    /**
     * Returns null if called before onCreate has opened the database.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    public CommandExecutionServiceHelper getServiceHelper() {
        return serviceHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOGGER.info("APP ON CREATE");
        // Assigned first because the executor, the handler and the crash handler below all depend
        // on it.
        appContext = getApplicationContext();
        getExecutorInstance();
        applicationHandler = new Handler(appContext.getMainLooper());

        syranoPrefs = new SyranoMobilePrefsFile_(this);

        // Returns at once; storage and native-library setup run on the pool while onCreate carries
        // on and opens the database.
        initialize();

        this.serviceHelper = new CommandExecutionServiceHelper(this);

        // On any uncaught exception the process logs it, stops the keep-alive alarm and exits, so
        // a crashed process is not woken again by that alarm.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                LOGGER.error("uncaughtException " + thread.getName() + " " + ex.getMessage() + " " + ex);
                ThrowableExtension.printStackTrace(ex);

                Intent myIntent = new Intent(SyranoMobileApplication.appContext, KeepAliveAlarmReceiver.class);

                // AlarmManager.cancel only removes alarms whose PendingIntent matches this one
                // (same receiver class, request code 0).
                PendingIntent pendingIntent = PendingIntent.getBroadcast(SyranoMobileApplication.appContext, 0, myIntent, 0);

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);

                // Exit status 1 ends the whole process rather than only the failing thread.
                System.exit(1);

            }
        });

        // UpdateHelper opens or creates email_store.s3db in writable mode, and every DAO session
        // in the app works on this connection.
        localDb = new UpdateHelper(this, "email_store.s3db", null).getWritableDatabase();
        daoMaster = new DaoMaster(localDb);

        daoSession = daoMaster.newSession();

        appOnCreate = true;

        // Bound last, after the preferences and DAO session exist, since a received email reads
        // both.
        bindIncomingEmailNotifier();
    }

    public static String getKeysMatchValue() {
        return keysMatchValue;
    }

    public static void setKeysMatchValue(String keysMatchValue) {
        SyranoMobileApplication.keysMatchValue = keysMatchValue;
    }

    public static List<String> getUserPrivateKey() {
        return userPrivateKey;
    }

    public static void setUserPrivateKey(List<String> userPrivateKey) {
        SyranoMobileApplication.userPrivateKey = userPrivateKey;
    }

    /**
     * Takes keys as SyranoXMLKeyParser returns them, each followed by CUSTOM_SYMBOL.
     */
    public static void setUserPrivateKey(String userPrivateKeys) {
        // String.split treats CUSTOM_SYMBOL as a regular expression and drops trailing empty
        // strings, so "a#b#" with a # separator gives [a, b]; a null input clears the stored list.
        setUserPrivateKey(userPrivateKeys == null ? null : Arrays.asList(userPrivateKeys.split(ContextConstants.CUSTOM_SYMBOL)));
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Get a reference to the application from any context.
     *
     * @param context Non-null Context object. This can be any context, including
     *                those created by components (Activity, Service).
     * @return {@link SyranoMobileApplication Application} object
     */
    public static SyranoMobileApplication getApplication(Context context) {
        // Returns the context itself when it is already the application, otherwise its application
        // context cast to this class.
        if (context instanceof SyranoMobileApplication) {
            return (SyranoMobileApplication) context;
        }
        return (SyranoMobileApplication) context.getApplicationContext();
    }

    /**
     * Lazily creates the shared cached thread pool of the application.
     *
     * @return the shared executor
     */
    public static ExecutorService getExecutorInstance() {
        if (executors == null) {
            // A cached pool makes threads on demand and reuses idle ones, so queued tasks do not
            // wait on one another.
            executors = Executors.newCachedThreadPool(threadFactory("SyranoAppPoolThread"));
        }
        return executors;
    }

    private static ThreadFactory threadFactory(final String name) {
        return new ThreadFactory() {
            AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread result = new Thread(r);
                // Names run SyranoAppPoolThread-1, SyranoAppPoolThread-2, and so on, from a
                // counter shared by this factory.
                result.setName(String.format("%s-%d", name, count.incrementAndGet()));
                // Every pool thread runs at the highest Java thread priority.
                result.setPriority(Thread.MAX_PRIORITY);
                return result;
            }
        };
    }

    /**
     * Prepares storage and default config files in order; any failure throws, and initialize
     * catches the exception and raises isInitializeError.
     */
    private void init() throws RuntimeException {
        File dataPath;

        // Environment reports "mounted" only when external storage is readable and writable.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            LOGGER.error("ExternalStorageState is not ready");
            throw new RuntimeException("ExternalStorageState is not ready");
        }

        dataPath = getExternalFilesDir(null);
        if (dataPath == null) {
            LOGGER.error("Cannot get app path");
            throw new RuntimeException("Failed to init application");
        }
        // Stops only when the folder is missing and could not be made; a folder that already
        // exists passes.
        if (!dataPath.exists() && !dataPath.mkdirs()) {
            LOGGER.error("Cannot create data path");
            throw new RuntimeException("Failed to init application");
        }
        LOGGER.info("created data path");

        // The shared data folder that the config files below are written into.
        dataPath = new File(ContextConstants.DATA_PATH);
        if (!dataPath.exists() && !dataPath.mkdirs()) {
            LOGGER.error("Cannot create server data path");
            throw new RuntimeException("Failed to init application");
        }
        LOGGER.info("created server data path");

        try {
            // The default copy, config-def.cfg, is rewritten from the asset init/config.cfg on
            // every start; if the old copy cannot be deleted it is kept as it was.
            overwriteToData("config.cfg", "config-def.cfg");
            // The working config.cfg is copied only on first run, so later changes to it survive
            // restarts.
            copyToDataIfNotExist("config.cfg");
        } catch (IOException e) {
            LOGGER.error("IOException: " + e.getMessage());
            throw new RuntimeException("Failed to init application");
        }

        LOGGER.info("init successful");
    }

    /**
     * Runs init and native-library setup on the shared pool so onCreate does not block on file and
     * library work.
     */
    private void initialize() {

        getExecutorInstance().execute(new Runnable() {
            public void run() {
                try {
                    init();
                    LOGGER.info("CHECKING: HB IS LOADED: " + HomeBridgeManager.isHBLibraryLoaded());

                    // The four native steps run only when the library is not yet loaded; each
                    // later step still runs after an earlier one fails, and any failure sets
                    // isInitializeError.
                    if (!HomeBridgeManager.isHBLibraryLoaded()) {
                        if (!HomeBridgeManager.loadHBLibrary()) {
                            LOGGER.info("in_start " + getResources().getString(R.string.error_msg_lib));
                            isInitializeError = true;
                        }

                        LOGGER.info("CHECKING IS LOADED: " + HomeBridgeManager.isHBLibraryLoaded());

                        if (!HomeBridgeManager.hbInitialize()) {
                            LOGGER.info("in_start " + getResources().getString(R.string.error_msg_init));
                            isInitializeError = true;
                        }

                        if (!HomeBridgeManager.connectToHBDatabase()) {
                            LOGGER.info("in_start " + getResources().getString(R.string.error_msg_db_conn));
                            isInitializeError = true;
                        }

                        if (!HomeBridgeManager.setHBReportsDirectory()) {
                            LOGGER.info("in_start " + getResources().getString(R.string.error_msg_report_dir));
                            isInitializeError = true;
                        }
                    }
                } catch (RuntimeException e) {
                    // A failed init skips native setup entirely, since the exception leaves the
                    // try block before the library checks.
                    isInitializeError = true;
                    LOGGER.error("RuntimeException: " + e.getMessage());
                    ThrowableExtension.printStackTrace(e);
                }
            }

        });

    }

    private void copyToDataIfNotExist(String fileName) throws IOException {
        // File(parent, child) resolves the child under the parent even with a leading separator,
        // giving DATA_PATH/config.cfg.
        File file = new File(ContextConstants.DATA_PATH, File.separator + fileName);
        if (!file.exists()) {
            InputStream src = getAssets().open("init/" + fileName, AssetManager.ACCESS_STREAMING);
            org.apache.commons.io.FileUtils.copyInputStreamToFile(src, file);
        }
    }

    private void overwriteToData(String inFileName, String outFileName) throws IOException {
        File tempFile = new File(ContextConstants.DATA_PATH + "/" + outFileName);

        // An existing default file must be deleted before the copy; if that fails the method
        // returns without copying.
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                LOGGER.warn("Cannot delete file " + ContextConstants.DATA_PATH + "/" + outFileName);
                return;
            }
        }
        InputStream src = getAssets().open("init/" + inFileName, AssetManager.ACCESS_STREAMING);
        FileUtil.copyFromInputStream(src, tempFile);
    }

    /**
     * Chooses how each new email is announced: update mails are always shown, and other mails only
     * when the setting allows it and the app is not open.
     */
    private void bindIncomingEmailNotifier() {
        IncomingEmailNotifier.setListener(new IncomingEmailListener() {
            @Override
            public void emailReceived(Email email) {
                String newEmailSubject = getString(R.string.auto_update_subject);
                String emailSubject = email.getSubject();

                // Mail whose subject equals the auto-update subject string is shown at once, ahead
                // of the settings, open-window and spam checks.
                if (emailSubject.equals(newEmailSubject)) {
                    showEmailNotification(email);
                } else {
                    // The incoming_msgs_notification option in the Notification section turns off
                    // every other new-mail notice.
                    if (!Settings.INSTANCE.getBoolean("Notification", "incoming_msgs_notification")) {
                        return;
                    }

                    boolean isApplicationOpen = false;
                    // isAppOpened is a stored preference flag, so its value is whatever other code
                    // last wrote.
                    if (syranoPrefs.isAppOpened().get()) {
                        Log.i("CHECKING", "App windows is opened!");
                        isApplicationOpen = true;
                    }

                    if (!isApplicationOpen) {
                        // Spam is dropped here, before lastNotifiedEmailId is written, so spam
                        // never becomes the last notified email.
                        if (email.getSpam()) {
                            return;
                        }

                        // Written before either path below runs, so it records the email being
                        // announced whichever path is taken.
                        syranoPrefs.edit().lastNotifiedEmailId().put(email.getId()).apply();

                        // Pro accounts get the notification built here; other accounts get it from
                        // NotificationService, which receives only the email id.
                        if (email.getMailAccount().isProAccount()) {
                            showEmailNotification(email);
                        } else {
                            Intent intent = new Intent(appContext, NotificationService.class);
                            intent.putExtra(ExtrasNames.EMAIL_ID, email.getId());
                            startService(intent);
                        }
                    }
                }
            }
        });
    }

    public String getDataPath() {
        return ContextConstants.DATA_PATH;
    }

    public static boolean isAppOnCreate() {
        return appOnCreate;
    }

    public static void setAppOnCreate(boolean appOnCreate) {
        SyranoMobileApplication.appOnCreate = appOnCreate;
    }

    private void exportDatabaseToFolder() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            File backupDB;
            File currentDB;

            File fileToDir = new File(sd, "syrano_db");

            if (sd.canWrite()) {
                currentDB = new File(data,"//data//com.syrano.homebridge//databases//email_store.s3db");
                backupDB = new File(fileToDir, "SyranoDb.s3db");

                if (currentDB.exists()) {
                        org.apache.commons.io.FileUtils.copyFile(currentDB, backupDB);
                }
            }
        } catch (Exception e) {
            e.getMessage();

            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds one grouped incoming-mail notification whose text depends on how many new emails have
     * come since the last resetNewEmailsCount.
     */
    private void showEmailNotification(Email email) {
        int notifIcon = R.drawable.service_state_0;

        if (isLollipop) {
            notifIcon = R.drawable.service_state_0_lollipop;
        }

        String newMessagesField = getResources().getString(R.string.new_messages);

        // The count grows on every call and only resetNewEmailsCount clears it.
        newEmailsCount += 1;

        // With a count of 1 the title is "New mail from" plus the sender and the text is the
        // subject; at 3 the title is the app name and the text is "3" plus the new_messages
        // string.
        String title = newEmailsCount > 1 ? getString(R.string.app_name) : "New mail from " + email.getFrom();
        String text = newEmailsCount > 1 ? newEmailsCount + " " + newMessagesField : email.getSubject();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(notifIcon)
                .setOnlyAlertOnce(true)
                .setNumber(newEmailsCount)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis());

        // Sound is on unless the sound_control preference has been set to false.
        if (syranoPrefs.getSharedPreferences().getBoolean("sound_control", true)) {
            builder.setSound(PlaySoundTask.getProperSoundPath("2131623948", "sound_income"));
        }

        Integer folderCode = email.getFolderCode();
        // Spam emails open folder code 7 in place of their own folder code.
        if (email.getSpam()) {
            folderCode = 7;
        }

        Intent intent = EmailPagerActivity_.intent(appContext)
                .folderCodeExtra(folderCode)
                .isSpamExtra(email.getSpam())
                .mailAccountIdExtra(email.getMailAccountId())
                .lastNotifiedEmailId(email.getId())
                .get();

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so a tap always opens the most recently notified email.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        long newTimeStamp = System.currentTimeMillis();

        // lets cancel previous notif if more than 5 min have passed
        if ((newTimeStamp - ContextConstants.TIME_STAMP_BEEP_LAST) > (5 * 60 * 1000)) {
            // With setOnlyAlertOnce an update to a shown notification stays silent, so the old one
            // is cancelled after 300000 ms to alert again; last beep at 0 and mail at 200000
            // updates silently, while mail at 400000 cancels, stores 400000 and alerts.
            manager.cancel(NotificationConstants.INCOMING_EMAIL);
            ContextConstants.TIME_STAMP_BEEP_LAST = newTimeStamp;
        }
        // The same id is used each time, so the new notification replaces the old one rather than
        // adding another.
        manager.notify(NotificationConstants.INCOMING_EMAIL, builder.build());
    }

    /**
     * Sets the count back to 0, so the next email notification shows a single sender and subject
     * again.
     */
    public static void resetNewEmailsCount() {
        SyranoMobileApplication.newEmailsCount = 0;
    }
}
