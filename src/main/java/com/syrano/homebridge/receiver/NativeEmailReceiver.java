/*
 * Runs a repeating background pass that goes through every stored mail account on one scheduler
 * thread. For each account it picks a receiver class by the local flag and then by account type.
 * receive() schedules the pass once and reports BUSY afterwards, and cancel() stops the scheduled
 * task.
 */
package com.syrano.homebridge.receiver;

import android.content.Context;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.email.HBEmailReceiver;
import com.syrano.homebridge.email.IMAPEmailReceiver;
import com.syrano.homebridge.email.Pop3EmailReceiver;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeEmailReceiver {
    /**
     * This is set by the first successful receive() and is never reset, even by cancel(). So each
     * later receive() call on this instance returns BUSY.
     */
    private ScheduledFuture future;
    private static final Logger LOGGER = LoggerFactory.getLogger(NativeEmailReceiver.class);
    /**
     * A single-thread pool, so passes never run at the same time.
     */
    private ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);


    public enum OpStatus {
        ACCEPTED,
        FAILED,
        BUSY
    }

    /**
     * cancel(true) also interrupts a pass that is already running. Calling this before receive()
     * has no effect.
     */
    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }

    public OpStatus receive(final Context context) {
        if (future != null) {
            return OpStatus.BUSY;
        }

        Runnable receiverRunnable = new Runnable() {

            @Override
            public void run() {
                // All accounts are loaded, whatever their active flag, and the list is reloaded at
                // the start of every pass.
                List<MailAccount> mailAccounts = SyranoMobileApplication
                        .getApplication(context)
                        .getDaoSession()
                        .getMailAccountDao()
                        .loadAll();
                for (MailAccount account : mailAccounts) {
                    try {
                        LOGGER.info("Started receiving mail for : " +
                                account
                                        .getEmailAddress() + " ...");
                        // The local flag is checked before the type. A local account always gets
                        // HBEmailReceiver, and a non-local account whose type is neither the POP3
                        // nor the IMAP code is skipped.
                        if (account.getLocal()) {
                            new HBEmailReceiver(context);
                        } else if (account.getType() ==
                                com.syrano.homebridge.database.model.MailAccount.AccountTypes
                                        .POP3.getCode()) {
                            new Pop3EmailReceiver(context);
                        } else if (account.getType() ==
                                com.syrano.homebridge.database.model.MailAccount.AccountTypes
                                        .IMAP.getCode()) {
                            new IMAPEmailReceiver(context);
                        }
                    } catch (Exception ex) {
                        LOGGER.info("Failed to receive emails for: "
                                + account.getEmailAddress() + " exception: " +
                                ex.getMessage(), ex);
                    }
                }
            }
        };

        // The first pass runs at once (delay 0), then again every 5 minutes. With fixed-rate
        // scheduling, a pass that runs longer than 5 minutes makes the next one start late rather
        // than overlap.
        future = scheduler.scheduleAtFixedRate(receiverRunnable, 0, 5, TimeUnit.MINUTES);


        return OpStatus.ACCEPTED;
    }

}
