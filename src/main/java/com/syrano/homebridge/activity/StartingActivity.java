/*
 * Routes an app launch to the right first screen and starts the background work. After the layout
 * is set, afterViews runs the migration on its own thread. startIndeedActivity(boolean) then
 * either reports a failed migration or runs a chain of checks: init error, terms agreed, one
 * active mail account, privacy agreed. It opens the screen for the first check that fails and
 * finishes this activity. When every check passes it starts the home bridge service for non-pro
 * accounts, starts a repeating outbox resend timer and opens MainActivity.
 */
package com.syrano.homebridge.activity;

import de.greenrobot.dao.query.QueryBuilder;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.components.ErrorDialog;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.execution.MigrationTask;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.service.SendEmailService_;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an activity we use for:
 * - start the main Syrano service
 * - decide what to start next
 */
@EActivity(R.layout.activity_launch)
public class StartingActivity extends BaseCEActivity {

    private Logger LOGGER = LoggerFactory.getLogger(StartingActivity.class);

    @SystemService
    protected NotificationManager notificationManager;
    @Pref
    protected SyranoMobilePrefsFile_ syranoPrefs;
    @Bean
    @NonConfigurationInstance
    public MigrationTask migrationTask;
    @Bean
    @NonConfigurationInstance
    public ErrorDialog errorDialog;

    /**
     * Starts the service only when it is not running yet and the stored "service_hb_is_running"
     * flag under "Main" is true. If the flag is false, nothing is started and nothing is logged.
     */
    private void startHomeBridgeService() {
        if (!ServiceDetector.isHBServiceRunning(this)) {
            if (Settings.INSTANCE.getBoolean("Main", "service_hb_is_running")) {
                startHBService();
            }
        } else {
            LOGGER.info("homebridge service is already running or stopped");
        }
    }


    /**
     * Each redirect returns right after finish(), so one call starts at most one next screen. On
     * an init error only the error dialog is shown, and this activity stays open.
     */
    private void startIndeedActivity() {
        if (SyranoMobileApplication.isInitializeError) {
            errorDialog.showErrorDialog("in_start", "Initialize app failed");
            return;
        }
        if (!syranoPrefs.PREF_TOS_AGREED().get()) {
            TOSActivity_
                    .intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
            finish();
            return;
        }
        QueryBuilder<MailAccount> query = SyranoMobileApplication.getApplication(this).getDaoSession()
                .getMailAccountDao().queryBuilder()
                .where(MailAccountDao.Properties.Active.eq(true));
        // greenDAO's unique() returns null when no row is active and throws when more than one is,
        // so the null test below already covers the empty case.
        MailAccount account = query.unique();
        // if we do not have any credentials on a device yet
        if (query.buildCount().count() == 0 || account == null) {
            AuthActivity_
                    .intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
            finish();
            return;
        }

        // Pro accounts skip the privacy screen even without agreement. The account's username goes
        // along as an extra for the settings screen's report dialog.
        if (!syranoPrefs.isPrivacyAgreed().get() && !account.isProAccount()) {
            StartingSettingsActivity_.intent(this)
                    .usernameExtra(account.getInServerUsername())
                    .start();
            finish();
            return;
        }

        LOGGER.info("continue starting");
        if (!account.isProAccount()) {
            startHomeBridgeService();
        }

        startOutboxResendThread();
        MainActivity_
                .intent(StartingActivity.this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
        finish();
    }

    /**
     * The timer runs once at once and then every 10000 ms (10 s). On each run it loads every mail
     * account and, for each email of that account with folder code 2, starts SendEmailService_
     * with that email's id. For example, two accounts holding 3 and 1 such emails give four
     * service starts every 10 s.
     */
    private void startOutboxResendThread() {

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread itself, so every period hands the outbox on again.
                new Runnable() {
                    public void run() {
                        List<MailAccount> mailAccounts = SyranoMobileApplication.getApplication(StartingActivity.this)
                                .getDaoSession().getMailAccountDao().loadAll();
                        for (MailAccount mailAccount : mailAccounts) {
                            List<Email> listOutbox = SyranoMobileApplication.getApplication(StartingActivity.this)
                                    .getDaoSession().getEmailDao().queryBuilder()
                                    .where(EmailDao.Properties.MailAccountId.eq(mailAccount.getId()),
                                            EmailDao.Properties.FolderCode.eq(2))
                                    .list();
                            for (Email email : listOutbox) {
                                Intent forwardToServiceIntent = SendEmailService_.intent(StartingActivity.this).get();
                                forwardToServiceIntent.putExtra(ExtrasNames.EMAIL_ID, email.getId());
                                startService(forwardToServiceIntent);
                            }
                        }
                    }
                }.run();
            }
        };
        new Timer().schedule(doAsynchronousTask, 0, 10000);
    }

    /**
     * Called through StartingActivity_ once the content view is set. The migration runs on a new
     * plain thread, so it does not hold up the UI thread.
     */
    @AfterViews
    public void afterViews() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                migrationTask.migrate();
            }
        }).start();
    }

    public SyranoMobilePrefsFile_ getSyranoPrefs() {
        return syranoPrefs;
    }

    /**
     * Here the body runs synchronously. The override in StartingActivity_ moves it onto
     * BackgroundExecutor, so the call from startHomeBridgeService runs off the calling thread.
     */
    @Background
    public void startHBService() {
        LOGGER.info("starting: {}", HomeBridgeService.class.getSimpleName());
        Intent intent = new Intent(this, HomeBridgeService.class);
        startService(intent);
    }



    /**
     * On success it continues the launch chain on the calling thread. On failure the toast and
     * finish() are posted to the UI thread, so that path works from any thread.
     */
    public void startIndeedActivity(boolean migrated) {
        if (migrated) {
            startIndeedActivity();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(StartingActivity.this, "Migration process is not completed successfully", Toast.LENGTH_LONG).show();
                    StartingActivity.this.finish();
                }
            });
        }
    }
}
