/*
 * Sends one stored email per start command on the application's shared executor. onStartCommand
 * loads the email by id, skips it when missing or already in folder 4, and reserves its id in
 * sendingThreadMap before handing it to startSendingInThread. The worker sends through
 * EmailSender, moves the email to folder 4, updates the database and drops the id from
 * OutboxManager's set. Whether or not sending succeeded, it then releases the id, broadcasts that
 * the list changed and that this email was sent, and stops the service.
 */
package com.syrano.homebridge.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.email.EmailSender;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EService
public class SendEmailService extends Service {

    private final static Logger LOGGER = LoggerFactory.getLogger(SendEmailService.class);

    private boolean isBusy = false;
    private static boolean extraSendingRequest = false;
    /**
     * Ids of emails being sent, guarded by lock because the main thread and workers both touch it;
     * the value is null while only reserved and becomes the EmailSender once the worker starts.
     */
    private static Map<Long, EmailSender> sendingThreadMap = new HashMap<>();
    private static final Object lock =  new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void fireFinish(Email email) {
        synchronized (lock) {
            sendingThreadMap.remove(email.getId());

            Log.i("CHECKING", "FireFinish");
        }
    }

    private void fireStart(Email email, EmailSender emailSender) {
        synchronized (lock) {
            sendingThreadMap.put(email.getId(), emailSender);
        }
    }

    private boolean isInProccess(Email email) {
        synchronized (lock) {
            return sendingThreadMap.containsKey(email.getId());
        }
    }

    private void startSendingInThread(final Email email) {
        SyranoMobileApplication.getExecutorInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Gives the executor thread a Looper if it has none; the loop at the end of run
                // processes what was queued on it during sending.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                extraSendingRequest = false;
                LOGGER.info("Starting sending thread");
                try {
                    LOGGER.info("Creating email sender");
                    EmailSender emailSender = new EmailSender();
                    fireStart(email, emailSender);
                    LOGGER.info("Sending email...");
                    emailSender.sendMail(email, getApplicationContext());
                    LOGGER.info("Email is sent setting code to SENTBOX");
                    // Moved to folder 4 only after sendMail returns, so a failed send leaves the
                    // email's folder unchanged and its id in the outbox set.
                    email.setFolderCode(4);
                    SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().update(email);
                    OutboxManager.getOutBoxSet().remove(email.getId());
                    LOGGER.info("Updating email in DB");
                } catch (Exception e) {
                    LOGGER.info("Exception: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The id is released even after a failure, so a later start command can retry
                    // the same email; ACTION_EMAIL_SENT is broadcast in that case too.
                    fireFinish(email);
                    LOGGER.info("Notifying receivers");
                    sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
                    Intent ntfIntent = new Intent(ActionNames.ACTION_EMAIL_SENT);
                    ntfIntent.putExtra(ExtrasNames.EMAIL_ID, email.getId());
                    sendBroadcast(ntfIntent);
                    stopSelf();
                }
                // Posting quit before looping lets messages already queued on this Looper run
                // first, after which loop returns and the executor thread is freed.
                final Looper looper = Looper.myLooper();
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        looper.quit();
                    }
                });
                Looper.loop();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A missing extra yields -1; when no row matches, load returns null and the abort branch
        // below handles it.
        LOGGER.info("Retrieving email for: " + intent.getLongExtra(ExtrasNames.EMAIL_ID, -1));
        Email email = SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().load(intent.getLongExtra(ExtrasNames.EMAIL_ID, -1));
        // folder code 4 is the sent box
        if (email == null || email.getFolderCode() == 4) {
            LOGGER.info("Email is null or in the SENTBOX already, aborting");
        } else {
            Log.i("CHECKING", "isBusy" + isBusy);
            // isInProccess blocks a second send of an email whose id is already reserved or being
            // sent.
            if (!isInProccess(email) && !isBusy) {
                isBusy = true;
                // Reserves the id with a null sender before scheduling, so a repeated start for
                // the same email that arrives before the worker runs is ignored.
                fireStart(email, null);
                startSendingInThread(email);
                isBusy = false;
            }
        }
        return START_NOT_STICKY;
    }
}
