/*
 * Handles the reply typed into an incoming-email notification. getReplyIntent builds the intent
 * the notification fires. When that intent arrives, onReceive loads the source email, marks it
 * read, builds a reply from the typed text, and hands it to SendEmailTask to send or save.
 * updateNotification then swaps the notification for a short status message and clears it after
 * one second.
 */
package com.syrano.homebridge.receiver;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.execution.SendEmailTask;
import com.syrano.homebridge.service.NotificationService;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * This extra key carries the source email's id from getReplyIntent to onReceive.
     */
    private static String KEY_EMAIL_ID = "key_notification_id";

    /**
     * This field is injected by the generated subclass before onReceive runs. It is null in an
     * instance of this base class.
     */
    @Bean
    public SendEmailTask sendEmailTask;

    /**
     * This builds an explicit intent with REPLY_ACTION and the email id, which is the only action
     * onReceive acts on.
     */
    public static Intent getReplyIntent(Context context, long emailId) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver_.class);
        intent.setAction(NotificationService.REPLY_ACTION);
        intent.putExtra(KEY_EMAIL_ID, emailId);
        return intent;
    }

    private void sendEmailByOptions(Context context, final Email email, Email sourceEmail){
        // Only unencrypted replies are sent here. Encrypted ones need the recipients' keys, which
        // only the compose screen loads, so they are kept in Drafts to be sent from there.
        if (!email.getIsEncrypted()) {
            // The direct reply has no attachments, so an empty list is passed.
            ArrayList<File> attachments = new ArrayList<>(1);
            sendEmailTask.sendEmail(context, email, sourceEmail,
                                    attachments);
        } else {
            email.setFolderCode(5);
            sendEmailTask.saveEmailToDrafts(context, email, sourceEmail, new ArrayList<File>(1));
        }
        // The status text matches the branch taken: save_draft_msg for encrypted replies and
        // sending for plain ones.
        updateNotification(context, email.getIsEncrypted() ? R.string.save_draft_msg : R.string.sending);
    }

    /**
     * The status text is posted under the INCOMING_EMAIL id, so it replaces the notification the
     * reply came from.
     */
    private void updateNotification(Context context, int text){
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        int icon = SyranoMobileApplication.isLollipop ? R.drawable.service_state_0_lollipop : R.drawable.service_state_0;
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentText(context.getString(text))
                .build();
        notificationManager.notify(NotificationConstants.INCOMING_EMAIL, notification);
        // A separate thread waits one second so the status can be seen, then cancels the
        // notification and resets the new-email count. If the thread is interrupted, both steps
        // are skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    notificationManager.cancel(NotificationConstants.INCOMING_EMAIL);
                    SyranoMobileApplication.resetNewEmailsCount();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(NotificationService.REPLY_ACTION.equals(intent.getAction())){
            CharSequence reply = NotificationService.getReplyMessage(intent);
            // When the extra is missing, -1 is used. Whenever load returns null, the reply is
            // dropped with no status update.
            long emailId = intent.getLongExtra(KEY_EMAIL_ID, -1L);
            Email sourceEmail = SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().load(emailId);
            if (sourceEmail == null) {
                return;
            }
            // The source email is marked read and saved before the reply is built.
            sourceEmail.setRead(true);
            SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().update(sourceEmail);
            // MimeUtil builds the reply email from the typed text and the source email. Its
            // encryption flag decides the send or draft branch.
            Email email = MimeUtil.getDirectReplyEmail(context,
                                                       reply.toString(),
                                                       sourceEmail);
            sendEmailByOptions(context, email, sourceEmail);
        }
    }
}
