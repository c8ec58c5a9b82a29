/*
 * Uses the same start, cancel and change scheme for pro accounts: a static map from account to
 * future, where each run only starts ReceivingService with the account as an extra. Here runs
 * execute on a pool of five threads, so several accounts can run at once. They are scheduled at a
 * fixed rate, with the first run five seconds after starting. There is no bulk start, so each
 * account is started on its own.
 */
package com.syrano.homebridge.extaccounts.schedule;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.service.ReceivingService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProAccountScheduler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ProAccountScheduler.class);

    /**
     * Keyed through MailAccount's equals and hashCode; a live entry makes a second startForAccount
     * for the same account only log a warning.
     */
    private static Map<MailAccount, ScheduledFuture<?>> schedulersMap = new HashMap<>();
    private static ScheduledExecutorService service = Executors.newScheduledThreadPool(5);

    private ProAccountScheduler()
    {}
    /**
     * Passing true interrupts a run in progress. Dropping the entry is what lets startForAccount
     * schedule the account again.
     */
    public static void cancelForAccount(MailAccount mailAccount)
    {
        ScheduledFuture<?> future = schedulersMap.get(mailAccount);
        if (future != null)
        {
            LOGGER.info("ProAccountSchedulerForcibly cancelling scheduled receiving future for pro account " + mailAccount);
            future.cancel(true);
            schedulersMap.remove(mailAccount);
        }
    }

    /**
     * Change scheduling for given account: cancel the current schedule and start it again with the new check period
     */
    public static void changePeriodForAccount(MailAccount mailAccount, Context context)
    {
        LOGGER.info("ProAccountSchedulerCheck period changed for scheduled receiving future for pro account " + mailAccount + ". Recreating with new period or cancel if 0...");
        LOGGER.info("ProAccountSchedulerNew period for pro account " + mailAccount + " is " + mailAccount.getCheckPeriod() * 60 + " seconds");
        // Cancel must come first: with the old future still in the map, startForAccount would
        // ignore the call and keep the old period.
        cancelForAccount(mailAccount);
        startForAccount(mailAccount, context);
    }

    /**
     * Start periodic email receiving for given account
     */
    public static void startForAccount(final MailAccount mailAccount, final Context context)
    {
        ScheduledFuture<?> future = schedulersMap.get(mailAccount);
        // A done or cancelled future is treated as missing. At fixed rate, a run that throws ends
        // the future, so calling start again restores the schedule.
        boolean needNewSchedule = future == null || future.isDone() || future.isCancelled();

        if (needNewSchedule)
        {
            schedulersMap.remove(mailAccount);
            // Minutes to seconds, e.g. a check period of 5 gives 300; zero or negative skips
            // scheduling below.
            final int PERIOD_IN_SECONDS = 60 * mailAccount.getCheckPeriod();

            if (needNewSchedule)
                LOGGER.info("ProAccountSchedulerScheduled receiving future for pro account " + mailAccount + " is down or null. Creating...");

            Runnable scheduledTask = new Runnable()
            {
                @Override
                public void run()
                {
                    LOGGER.info("ProAccountSchedulerInitiating scheduled receiving for pro account " + mailAccount);

                    Intent intent = new Intent(context, ReceivingService.class);
                    intent.putExtra(ExtrasNames.RECEIVING_ACCOUNT, mailAccount);
                    context.startService(intent);

                    Log.i("SyranoMobile", "Done. Next scheduled receiving for pro account " + mailAccount + " will be initiated in " + PERIOD_IN_SECONDS + " seconds");
                }
            };
            if (PERIOD_IN_SECONDS > 0)
            {
                LOGGER.info("ProAccountSchedulerScheduled receiving for pro account " + mailAccount + " will be initiated in " + PERIOD_IN_SECONDS + " seconds");
                // The first run comes after 5 seconds, and later runs are timed from run starts;
                // with 300 they begin at about 5 s, 305 s and 605 s. A run that outlasts the
                // period delays the next one, so runs never overlap.
                future = service.scheduleAtFixedRate(scheduledTask, 5, PERIOD_IN_SECONDS, TimeUnit.SECONDS);
                schedulersMap.put(mailAccount, future);
            } else
                LOGGER.info("ProAccountSchedulerNew period for pro account " + mailAccount + " is 0. No scheduled receiving future needed");
        } else
            LOGGER.warn("ProAccountSchedulerScheduled receiving future is already started for pro account " + mailAccount + ". Ignoring.");
    }
}
