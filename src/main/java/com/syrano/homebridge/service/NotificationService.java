/*
 * Turns an email id delivered by intent into a status-bar alert. onHandleIntent loads the Email
 * from the DAO session on the IntentService worker thread and passes it to showCustomEmailNtf.
 * That method bumps the application-wide new-email counter and builds a notification with a reply
 * action whose pending intent depends on the OS version. It then either opens the email directly
 * or shows an inbox-style summary that links to the main screen. The static previousMsgData
 * carries the last sender/subject line from one call to the next so the summary can show it, and
 * getReplyMessage reads the typed reply back out of the returned intent.
 */
package com.syrano.homebridge.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.EmailPagerActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.ReplyActivity;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.receiver.NotificationBroadcastReceiver;

public class NotificationService extends IntentService {

    /**
     * Sender and subject of the email announced by the previous call, kept static so it survives
     * between intents; used as the extra line of the inbox-style summary.
     */
    private static String previousMsgData;
    /**
     * Key under which RemoteInput stores the typed reply; getReplyMessage must read it back with
     * this same key.
     */
    private static String KEY_TEXT_REPLY = "key_reply_message";
    public static String REPLY_ACTION = "com.syrano.homebridge.directreply.REPLY_ACTION";
    /**
     * Group key set on every email notification; the notification built for the second and later
     * emails is marked as this group's summary.
     */
    private static final  String NOTIFICATION_GROUP = "com.syrano.homebridge.notification_type";

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Returns the text entered in the notification's reply field, or an empty string when the
     * intent carries no RemoteInput results.
     */
    public static CharSequence getReplyMessage(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence(KEY_TEXT_REPLY);
        }
        return "";
    }

    private PendingIntent getReplyPendingIntent(long emailId) {
        // On Android N and later the inline reply goes to a broadcast receiver, and on older
        // versions it opens ReplyActivity instead. Request code 0 with FLAG_UPDATE_CURRENT means
        // an existing matching PendingIntent is reused with its extras replaced, so when the
        // intents differ only in extras the latest email id wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent replyIntent = NotificationBroadcastReceiver.getReplyIntent(this, emailId);

            return PendingIntent.getBroadcast(getApplicationContext(), 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = ReplyActivity.getReplyMessageIntent(this, emailId);

            return PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private void showCustomEmailNtf(Email email) {
        // Incremented before the builder reads it: with a counter of 0, this email makes it 1 and
        // takes the single-email branch below; the value is also shown as the notification number.
        SyranoMobileApplication.newEmailsCount++;
        String replyLabel = getResources().getString(R.string.replyLbl);
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
                .setLabel(replyLabel)
                .build();

        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_social_reply,
                        getString(R.string.menu_reply), getReplyPendingIntent(email.getId()))
                        .addRemoteInput(remoteInput)
                        .build();

        String smartFromAddress = email.getSmartFromAddress();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.service_state_0_lollipop)
                .setContentTitle(smartFromAddress)
                .setContentText(email.getSubject())
                .setGroup(NOTIFICATION_GROUP)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setNumber(SyranoMobileApplication.newEmailsCount)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis());
        // Sound is attached only when the sound_control preference is on, and it defaults to true
        // when the preference was never stored.
        boolean soundControl =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound_control", true);
        if (soundControl) {
            mBuilder.setSound(PlaySoundTask.getProperSoundPath("2131623948","sound_income"));
        }

        Intent intent;
        PendingIntent pendingIntent;
        // With exactly one new email, the reply action is attached and tapping opens that email in
        // the pager; any other count (2, 3, ...) gives a grouped inbox summary without a reply
        // action that opens the main screen.
        if (SyranoMobileApplication.newEmailsCount == 1) {
            mBuilder.addAction(action);
            // spam emails are opened in the spam folder (code 7)
            Integer folderCode = email.getFolderCode();
            if (email.getSpam()) {
                folderCode = 7;
            }
            intent = EmailPagerActivity_.intent(this)
                    .folderCodeExtra(folderCode)
                    .isSpamExtra(email.getSpam())
                    .mailAccountIdExtra(email.getMailAccountId())
                    .lastNotifiedEmailId(email.getId())
                    .get();
            // NEW_TASK is required to start an activity from a service context; CLEAR_TOP removes
            // activities above an existing pager instance instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);


            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
        } else {
            intent = MainActivity_.intent(this).get();

            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The summary adds the previous email's line and uses the current email as its big
            // title, so two emails are visible from one added line.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                    .addLine(previousMsgData)
                    .setSummaryText(getResources().getString(R.string.app_name))
                    .setBigContentTitle(smartFromAddress + ": " + email.getSubject());
            mBuilder.setStyle(inboxStyle)
                    .setContentIntent(pendingIntent)
                    .setGroupSummary(true);
        }

        // Updated only after this notification is built, so the next call's summary shows this
        // email as its earlier line.
        previousMsgData = smartFromAddress + ": " + email.getSubject();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every email reuses the same notification id, so each call replaces the shown
        // notification rather than adding a new one.
        notificationManager.notify(NotificationConstants.INCOMING_EMAIL, mBuilder.build());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra yields -1; when load finds no row for the id it returns null and the
            // check below drops the intent.
            long emailId = intent.getLongExtra(ExtrasNames.EMAIL_ID, -1);
            Email email = SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().load(emailId);
            if (email != null) {
                showCustomEmailNtf(email);
            }
        }

    }
}
