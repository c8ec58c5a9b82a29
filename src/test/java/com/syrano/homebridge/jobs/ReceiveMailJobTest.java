/*
 * Tests that mail reaches an account's inbox rows, first for a local account and then for a pro
 * account fetched from a test POP3 server. The mail helper builds the raw messages, inbox reads
 * the stored rows in arrival order, and receive keeps running the receiving, notification and
 * bridge services until a wanted row count is reached with no fetch or notification still in
 * progress. The local test starts fetches in three ways: the mailbox menu's refresh, the bridge
 * server's new-mail callback and the bridge service's timer. The pro test checks decryption, spam
 * sorting of blocked and flagged senders, and that fetched mail stays on the server.
 */
package com.syrano.homebridge.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.BlackList;
import com.syrano.homebridge.extaccounts.schedule.ProAccountScheduler;
import com.syrano.homebridge.filechooser.utils.SyranoXMLKeyParser;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.fragment.MailboxFragment;
import com.syrano.homebridge.host.ShadowHomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.service.NotificationService;
import com.syrano.homebridge.service.ReceivingService;
import com.syrano.homebridge.util.AttachmentHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiveMailJobTest {

    /** A mail from bob to the address, with a text body, and with a PDF attachment when attached. */
    static String mail(String to, String subject, boolean attached) {
        String head = "From: Bob Sender <bob@inbox.example>\r\nTo: " + to + "\r\nSubject: " + subject
                + "\r\nDate: Tue, 1 Dec 2026 10:00:00 +0000\r\nMessage-ID: <" + subject.replace(' ', '.') + "@inbox.example>\r\n"
                + "MIME-Version: 1.0\r\n";
        // Without an attachment the message is one text/plain part whose body is "Text of " plus
        // the subject, which the tests compare after trimming.
        if (!attached) {
            return head + "Content-Type: text/plain; charset=UTF-8\r\n\r\nText of " + subject + "\r\n";
        }
        // A multipart/mixed body with boundary b1 that holds the text part and then a base64
        // report.pdf part. The closing "--b1--" is the marker the local test replaces to add a
        // second attachment before the end.
        return head + "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\nText of " + subject + "\r\n--b1\r\n"
                + "Content-Type: application/pdf; name=\"report.pdf\"\r\nContent-Disposition: attachment; filename=\"report.pdf\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\nJVBERi0xLjQgcmVwb3J0\r\n--b1--\r\n";
    }

    /**
     * Rows of the account with FolderCode 1, in ascending id order, so list index follows
     * insertion order and tests can address mails by arrival.
     */
    static List<Email> inbox(MailAccount account) {
        return dao().queryBuilder().where(EmailDao.Properties.MailAccountId.eq(account.getId()),
                EmailDao.Properties.FolderCode.eq(1)).orderAsc(EmailDao.Properties.Id).list();
    }

    static EmailDao dao() {
        return SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
    }

    /** Runs the receiving the app started until the inbox holds the count. */
    static void receive(MailAccount account, int count) {
        JobFixture.until(() -> {
            JobFixture.runServices(ReceivingService.class, NotificationService.class, HomeBridgeService.class);
            NotificationService notifying = JobFixture.service(NotificationService.class);
            return inbox(account).size() == count && !ReceivingService.isInProcess(account)
                    && (notifying == null || shadowOf(notifying).isStoppedBySelf());
        });
    }

    /**
     * Services are stopped after each test so none carries into the next one.
     */
    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    @Test
    public void localMailArrivesOnceWithAttachmentsByRefreshTimerAndCallback() throws Exception {
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // A static counter, set to zero so the test starts from a known count whatever ran before
        // it in the same process.
        SyranoMobileApplication.newEmailsCount = 0;
        app.startService(new Intent(app, HomeBridgeService.class));
        JobFixture.runServices(HomeBridgeService.class);
        // The local server's mail directory for alice; each .eml file written here is a mail
        // waiting to be fetched.
        File mailbox = new File(ContextConstants.DATA_PATH, "hbserver/mail/alice");
        // Replacing the closing boundary inserts a notes.txt part after report.pdf, so the mail
        // carries two attachments in that order.
        FileUtils.writeStringToFile(new File(mailbox, "1.eml"), mail("alice@mail.example", "Quarterly report", true).replace("--b1--",
                "--b1\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"notes.txt\"\r\n\r\nBring boots\r\n--b1--"), "UTF-8");

        // Refresh from the mailbox's menu; the open app shows no notification.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        // The fragment shown in R.id.frame is the mailbox list, and its menu handler gets the
        // toolbar's refresh item as a user tap would.
        MailboxFragment list = (MailboxFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        MenuItem refresh = main.mToolbar.getMenu().findItem(R.id.action_refresh);
        list.onOptionsItemSelected(refresh);
        receive(account, 1);
        Email report = inbox(account).get(0);
        assertEquals("Quarterly report", report.getSubject());
        assertEquals("Bob Sender <bob@inbox.example>", report.getFrom());
        assertEquals("Text of Quarterly report", report.getText().trim());
        List<Attachment> attachments = report.getAttachmentList();
        // Attachment order follows part order: report.pdf first, notes.txt second.
        assertEquals(2, attachments.size());
        assertEquals("report.pdf", attachments.get(0).getFileName());
        // Each attachment's file lives in a directory named by its uuid, so the stored bytes can
        // be read back and compared.
        File saved = AttachmentHelper.getAttachmentFile(AttachmentHelper.getAttachmentDirectory(app, attachments.get(0).getUuid()), "report.pdf");
        assertEquals("%PDF-1.4 report", FileUtils.readFileToString(saved, "UTF-8"));
        assertEquals("notes.txt", attachments.get(1).getFileName());
        saved = AttachmentHelper.getAttachmentFile(AttachmentHelper.getAttachmentDirectory(app, attachments.get(1).getUuid()), "notes.txt");
        assertEquals("Bring boots", FileUtils.readFileToString(saved, "UTF-8").trim());
        // Notification id 2 is the one the later steps read as the new-mail notification. While
        // the activity is in front, none is posted.
        assertNull(notifications(app).getNotification(2));

        // Once: the next refresh fetches only the new mail.
        FileUtils.writeStringToFile(new File(mailbox, "2.eml"), mail("alice@mail.example", "Lunch", false), "UTF-8");
        list.onOptionsItemSelected(refresh);
        receive(account, 2);
        assertEquals("Lunch", inbox(account).get(1).getSubject());
        assertTrue(inbox(account).get(1).getAttachmentList().isEmpty());

        // In the background, the server's new-mail callback starts receiving, and a notification with a reply shows.
        controller.pause().stop();
        // The mail comes through the server's callback and no file is written, so this is the
        // third row.
        ShadowHomeBridgeManager.receive("alice", mail("alice@mail.example", "Callback", false));
        receive(account, 3);
        // Waits until NotificationService no longer runs and notification 2 exists before its
        // contents are read.
        JobFixture.until(() -> JobFixture.runServices(NotificationService.class).isEmpty() && notifications(app).getNotification(2) != null);
        Notification first = notifications(app).getNotification(2);
        assertEquals("Callback", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.syrano.homebridge.notification_type", first.getGroup());
        assertEquals(app.getString(R.string.menu_reply), first.actions[0].title.toString());

        // So does the service's automatic_check timer; the notification becomes the group's summary.
        FileUtils.writeStringToFile(new File(mailbox, "4.eml"), mail("alice@mail.example", "Timer", false), "UTF-8");
        // Reads the service's private receiveScheduler by reflection and runs the task at the head
        // of its queue once, so the check happens without waiting out its delay.
        ScheduledThreadPoolExecutor timer = ReflectionHelpers.getField(JobFixture.service(HomeBridgeService.class), "receiveScheduler");
        ((Runnable) timer.getQueue().peek()).run();
        receive(account, 4);
        assertEquals("Timer", inbox(account).get(3).getSubject());
        // The notification counts as restyled into the group summary once it carries
        // EXTRA_TITLE_BIG, whose text must end with the newest subject.
        JobFixture.until(() -> JobFixture.runServices(NotificationService.class).isEmpty()
                && notifications(app).getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE_BIG) != null);
        assertTrue(notifications(app).getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString().endsWith("Timer"));
    }

    @Test
    public void proMailIsFetchedByPop3DecryptedAndSpamSorted() throws Exception {
        String address = "carol@pro.example";
        MailAccount account = JobFixture.proAccount(address, "secret", false);
        SyranoMobileApplication app = JobFixture.start();
        // The account's keys, as the key settings make and load them.
        HomeBridgeManager.hb_generateKey(0, address, "secret");
        SyranoMobileApplication.setUserPrivateKey(new SyranoXMLKeyParser().parse(address));
        // The account's key XML; the content of its <public> element becomes the recipient key for
        // encryption below.
        String keys = FileUtils.readFileToString(new File(ContextConstants.DATA_PATH, "keys/" + address + ".xml"), "UTF-8");
        File sealed = File.createTempFile("sealed", ".eml");
        FileUtils.writeStringToFile(sealed, mail(address, "Secret plan", false), "UTF-8");
        // The test reads the same path back as the sealed message, so the encryption call writes
        // its result there.
        HomeBridgeManager.hbEncryptMime(sealed.getPath(), new String[]{keys.replaceAll(".*<public>(.*)</public>.*", "$1")});
        // Mail from this address must be sorted as spam.
        app.getDaoSession().getBlackListDao().insert(new BlackList(null, "bob@blocked.example"));
        // Four deliveries in this order: plain with attachment, encrypted, from the blocked
        // sender, and marked by X-Spam-Flag. Inbox indices 0 to 3 follow this order.
        GreenMailUser user = Host.mail.getUserManager().getUserByEmail(address);
        user.deliver(GreenMailUtil.newMimeMessage(mail(address, "Quarterly report", true)));
        user.deliver(GreenMailUtil.newMimeMessage(FileUtils.readFileToString(sealed, "UTF-8")));
        user.deliver(GreenMailUtil.newMimeMessage(mail(address, "Blocked", false).replace("bob@inbox.example", "bob@blocked.example")));
        user.deliver(GreenMailUtil.newMimeMessage("X-Spam-Flag: YES\r\n" + mail(address, "Flagged", false)));

        // The pro scheduler's run starts the receiving service.
        ProAccountScheduler.startForAccount(account, app);
        // startForAccount schedules on the static executor field "service", and running its head
        // task once starts the receiving service.
        ScheduledThreadPoolExecutor scheduler = ReflectionHelpers.getStaticField(ProAccountScheduler.class, "service");
        ((Runnable) scheduler.getQueue().peek()).run();
        receive(account, 4);
        List<Email> inbox = inbox(account);
        assertEquals("Quarterly report", inbox.get(0).getSubject());
        assertEquals("Text of Quarterly report", inbox.get(0).getText().trim());
        assertEquals("report.pdf", inbox.get(0).getAttachmentList().get(0).getFileName());
        assertFalse(inbox.get(0).getSpam());
        // Reads the encrypted mail's row again by id before checking its decrypted fields.
        Email secret = dao().load(inbox.get(1).getId());
        // The encrypted file at the stored path is gone once the mail has been decrypted.
        assertFalse(new File(secret.getEncryptFilePath()).exists());
        assertEquals("Bob Sender <bob@inbox.example>", secret.getFrom());
        assertEquals("Secret plan", secret.getSubject());
        assertEquals("Text of Secret plan", secret.getText().trim());
        // Both the blocked sender's mail and the X-Spam-Flag mail are stored with the spam flag
        // set.
        assertTrue(inbox.get(2).getSpam());
        assertTrue(inbox.get(3).getSpam());
        // Read-only: the mail stays on the server, and a second run fetches nothing again.
        assertEquals(4, Host.mail.getReceivedMessagesForDomain(address).length);
        ProAccountScheduler.cancelForAccount(account);
        // With the scheduler cancelled, a direct start of ReceivingService for the account must
        // leave the count at 4. Any mail stored a second time would keep receive's condition from
        // holding.
        app.startService(new Intent(app, ReceivingService.class).putExtra(ExtrasNames.RECEIVING_ACCOUNT, account));
        receive(account, 4);
    }

    /**
     * Wraps the system NotificationManager in its Robolectric shadow so the tests can read posted
     * notifications by id.
     */
    static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
