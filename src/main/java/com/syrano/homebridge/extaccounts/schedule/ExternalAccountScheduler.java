/*
 * Keeps one repeating receive job per external mail account, where each run only asks
 * ReceivingService to fetch mail for that account. Jobs share one single-thread executor and are
 * tracked in a static map from account to future. Start ignores an account whose future is still
 * live, cancel removes the entry, and a period change is cancel followed by start. The period is
 * the account's check period in minutes converted to seconds, and a period of zero or less
 * schedules nothing. startForAll seeds jobs for every stored non-local account.
 */
package com.syrano.homebridge.extaccounts.schedule;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.service.ReceivingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalAccountScheduler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalAccountScheduler.class);

    /**
     * Entries are found through MailAccount's equals and hashCode; a live entry blocks a second
     * start for the same account.
     */
    private static Map<MailAccount, ScheduledFuture<?>> schedulersMap = new HashMap<>();
    /**
     * One thread serves every account, so runs for different accounts execute one after another;
     * each run only starts a service and returns.
     */
    private static ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

    private ExternalAccountScheduler()
    {}

    /**
     * Cancel periodic email receiving for given account
     */
    public static void cancelForAccount(MailAccount mailAccount)
    {
        ScheduledFuture<?> future = schedulersMap.get(mailAccount);
        if (future != null)
        {
            LOGGER.info("ExternalAccountScheduler: {}", "Forcibly cancelling scheduled receiving future for external account " + mailAccount);
            // true interrupts a run in progress. Removing the entry afterwards is what lets a
            // later startForAccount schedule again.
            future.cancel(true);
            schedulersMap.remove(mailAccount);
        }
    }

    /**
     * Change scheduling for given account: cancel the current schedule and start it again with the new check period
     */
    public static void changePeriodForAccount(MailAccount mailAccount, Context context)
    {
        LOGGER.info("ExternalAccountScheduler: {}", "Check period changed for scheduled receiving future for external account " + mailAccount + ". Recreating with new period or cancel if 0...");
        LOGGER.info("ExternalAccountScheduler: {}", "New period for external account " + mailAccount + " is " + mailAccount.getCheckPeriod() * 60 + " seconds");
        // Order matters: cancelling first clears the map entry, otherwise startForAccount would
        // find the old live future and keep the old period.
        cancelForAccount(mailAccount);
        startForAccount(mailAccount, context);
    }

    /**
     * Start periodic email receiving for given account
     */
    public static void startForAccount(final MailAccount mailAccount, final Context context)
    {
        ScheduledFuture<?> future = schedulersMap.get(mailAccount);
        // A done or cancelled future counts as absent. With fixed-delay scheduling the future
        // completes when a run throws, because later runs are then suppressed, so calling start
        // again revives the job.
        boolean needNewSchedule = future == null || future.isDone() || future.isCancelled();

        if (needNewSchedule)
        {
            schedulersMap.remove(mailAccount);
            // Minutes to seconds, e.g. a check period of 15 gives 900. It is final so the task can
            // report it in its log line.
            final int PERIOD_IN_SECONDS = 60 * mailAccount.getCheckPeriod();

            if (needNewSchedule)
                LOGGER.info("ExternalAccountScheduler: {}", "Scheduled receiving future for external account " + mailAccount + " is down or null. Creating...");

            Runnable scheduledTask = new Runnable()
            {
                @Override
                public void run()
                {
                    LOGGER.info("ExternalAccountScheduler: {}", "Initiating scheduled receiving for external account " + mailAccount);

                    Intent intent = new Intent(context, ReceivingService.class);
                    // The account travels as an intent extra; the fetching itself happens in
                    // ReceivingService, not on this executor's thread.
                    intent.putExtra(ExtrasNames.RECEIVING_ACCOUNT, mailAccount);
                    context.startService(intent);

                    Log.i("SyranoMobile", "Done. Next scheduled receiving for external account " + mailAccount + " will be initiated in " + PERIOD_IN_SECONDS + " seconds");
                }
            };
            if (PERIOD_IN_SECONDS > 0)
            {
                LOGGER.info("ExternalAccountScheduler: {}", "Scheduled receiving for external account " + mailAccount + " will be initiated in " + PERIOD_IN_SECONDS + " seconds");
                // The first run comes one full period after scheduling (900 s in the example).
                // Each later run starts a period after the previous one finished.
                future = service.scheduleWithFixedDelay(scheduledTask, PERIOD_IN_SECONDS, PERIOD_IN_SECONDS, TimeUnit.SECONDS);
                schedulersMap.put(mailAccount, future);
            } else
                LOGGER.info("ExternalAccountScheduler: {}", "New period for external account " + mailAccount + " is 0. No scheduled receiving future needed");
        } else
            LOGGER.warn("ExternalAccountScheduler: {}", "Scheduled receiving future is already started for external account " + mailAccount + ". Ignoring.");
    }

    /**
     * Start periodic email receiving for all non-local accounts
     */
    public static void startForAll(Context context)
    {
        // Selects only accounts whose Local flag is false. Accounts already running are skipped by
        // startForAccount, so repeated calls do not double-schedule.
        List<MailAccount> accounts = SyranoMobileApplication.getApplication(context).getDaoSession().getMailAccountDao()
                .queryBuilder().where(MailAccountDao.Properties.Local.eq(false)).list();
        for (MailAccount account : accounts)
            startForAccount(account, context);
    }
}
