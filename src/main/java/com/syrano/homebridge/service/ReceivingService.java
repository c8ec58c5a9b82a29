/*
 * Runs mail fetches on the application's shared executor, allowing at most one per inbound server
 * username at a time. onStartCommand reserves the username in receivingThreadMap under the shared
 * lock before scheduling fetchEmail, which picks a receiver implementation by account kind,
 * registers it through fireStart and clears it in fireFinish from its finally block. The static
 * maps let other code ask isInProcess, attach a ReceivingListener per account with putListener, or
 * stop a running fetch with cancelIfInProcess. Every change to the two maps happens under one
 * static lock, since starts, finishes and cancels come from different threads.
 */
package com.syrano.homebridge.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.email.EmailReceiver;
import com.syrano.homebridge.email.HBEmailReceiver;
import com.syrano.homebridge.email.HBProEmailReceiver;
import com.syrano.homebridge.email.IMAPEmailReceiver;
import com.syrano.homebridge.email.Pop3EmailReceiver;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceivingService extends Service {

    private final static Logger LOGGER = LoggerFactory.getLogger(ReceivingService.class);

    /**
     * Listeners are keyed by the MailAccount object itself, so lookups depend on how MailAccount
     * compares; receivers below are keyed by username instead.
     */
    private static Map<MailAccount, ReceivingListener> receivingListenerMap = new HashMap<>();
    /**
     * A present key means a fetch is reserved or running for that inbound username; the value
     * stays null from the reservation in onStartCommand until fireStart stores the receiver.
     */
    private static Map<String, EmailReceiver> receivingThreadMap = new HashMap<>();

    private static boolean extraReceivingRequested = false;
    private static final Object lock = new Object();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Interrupts the running receiver and reports the account as finished at once; fetchEmail's
     * finally block calls fireFinish again when the thread stops, so a listener may get
     * receivingFinished twice. A reservation whose value is still null is left untouched.
     */
    public static void cancelIfInProcess(MailAccount account) {
        synchronized (lock) {
            EmailReceiver receiver = receivingThreadMap.get(account.getInServerUsername());
            if (receiver != null) {
                if (account.getLocal()) {
                    extraReceivingRequested = false;
                }
                receiver.requestInterrupt();
                fireFinish(account);
            }
        }
    }

    /**
     * Synchronized on the service instance, so fetches scheduled for different accounts run one
     * after another on the executor even though each username has its own reservation.
     */
    private synchronized void fetchEmail(MailAccount account) {
        try {
            toggleExtraRequest(false);
            LOGGER.info("Started receiving mail for : " + account.toString() + " ...");
            EmailReceiver emailReceiver;
            // Non-local, non-pro accounts use IMAP when the type is 2 and POP3 for any other type;
            // local non-pro accounts use HBEmailReceiver; any pro account uses HBProEmailReceiver
            // whatever its local flag.
            if (!account.getLocal() && !account.isProAccount()) {
                emailReceiver = account.getType() == 2 ? new IMAPEmailReceiver(this) : new Pop3EmailReceiver(this);
            } else if (!account.isProAccount()) {
                emailReceiver = new HBEmailReceiver(this);
            } else {
                emailReceiver = new HBProEmailReceiver(this);
            }
            // Replaces the null reservation with the real receiver so cancelIfInProcess can
            // interrupt it.
            fireStart(account, emailReceiver);
            emailReceiver.runFetchingMessages(account);
            LOGGER.info("Finished receiving mail for : " + account.toString() + " ...");

        } catch (Exception e) {
            // Any failure is only logged; the finally block still releases the username.
            LOGGER.error("Failed or interrupted receiving mail for " + account + " Error = " + e.getMessage());
        } finally {
            // Runs on success and failure alike, so a failed fetch never leaves the username
            // reserved and block later requests for that account.
            fireFinish(account);
            sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_CHECK_FINISHED));
        }

    }

    private void fireStart(MailAccount account, EmailReceiver emailReceiver) {
        synchronized (lock) {
            receivingThreadMap.put(account.getInServerUsername(), emailReceiver);
            ReceivingListener listener = receivingListenerMap.get(account);
            if (listener != null) {
                listener.receivingStarted();
            }
        }
    }


    /**
     * Static so cancelIfInProcess can call it without a service instance.
     */
    private static void fireFinish(MailAccount account) {
        synchronized (lock) {
            receivingThreadMap.remove(account.getInServerUsername());
            ReceivingListener listener = receivingListenerMap.get(account);
            if (listener != null) {
                listener.receivingFinished();
            }
        }
        LOGGER.info("CHECKING FireFinish");
    }

    /**
     * True from the moment onStartCommand reserves the username, before the receiver object
     * exists.
     */
    public static boolean isInProcess(MailAccount account) {
        synchronized (lock) {
            return receivingThreadMap.containsKey(account.getInServerUsername());
        }
    }

    public static void putListener(MailAccount account, ReceivingListener listener) {
        synchronized (lock) {
            receivingListenerMap.put(account, listener);
        }
    }

    /**
     * Hands the fetch to the shared executor so onStartCommand returns on the main thread without
     * waiting for the network.
     */
    private void startReceivingInThread(final MailAccount mailAccount) {
        SyranoMobileApplication.getExecutorInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchEmail(mailAccount);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            MailAccount mailAccount = null;
            if (intent.getExtras() != null)
                mailAccount = (MailAccount) intent.getExtras().get(ExtrasNames.RECEIVING_ACCOUNT);
            if (mailAccount != null) {
                boolean inProcess;
                // Check and reservation happen in one locked step, so two start commands for the
                // same username cannot both see it as free and start two fetches.
                synchronized (lock) {
                    inProcess = isInProcess(mailAccount);
                    if (!inProcess) {
                        receivingThreadMap.put(mailAccount.getInServerUsername(), null);
                    }
                }
                if (!inProcess) {
                    startReceivingInThread(mailAccount);
                } else {
                    LOGGER.info("CHECKING: receiving email process is going on");
                    // While a fetch runs, a repeated request for a local account is recorded as an
                    // extra request instead of starting a parallel fetch.
                    if (mailAccount.getLocal()) {
                        toggleExtraRequest(true);
                    }
                }
            } else {
                LOGGER.error("Account for receiving not set");
            }
        }
        // Each request carries its own account, so the service is not restarted with a null intent
        // after being killed.
        return START_NOT_STICKY;
    }

    private void toggleExtraRequest(boolean state) {
        synchronized (lock) {
            extraReceivingRequested = state;
        }
    }
}
