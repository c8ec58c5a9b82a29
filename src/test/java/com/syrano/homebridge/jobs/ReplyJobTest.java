/*
 * Tests answering a stored mail: reply, reply all and forward from the mail's page, a quick reply
 * from the new-mail notification, and the reply screen for older Android versions. mailbox sets up
 * alice with the bridge service running, a local user bob, and one inbox mail from Carol with a
 * stored PDF attachment. open shows that mail in the pager, taps a menu item and returns the
 * compose screen it starts, and replyFromNotification answers through the notification's
 * RemoteInput. Sent mail is read back through ComposeJobTest.sendStartedMail to check recipients,
 * thread headers, quoting, signature and attachments.
 */
package com.syrano.homebridge.jobs;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.activity.EmailPagerActivity_;
import com.syrano.homebridge.activity.ReplyActivity;
import com.syrano.homebridge.activity.ReplyActivity_;
import com.syrano.homebridge.components.ContactAutoCompleteItemView;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.components.autocompletetoken.ContactsCompletionView;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.Recipient;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.service.NotificationService;
import com.syrano.homebridge.util.AttachmentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.InternetAddress;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reply, reply all and forward from a mail's page. */
@RunWith(RobolectricTestRunner.class)
public class ReplyJobTest {

    /**
     * The app, account and mail that mailbox fills in. Each test calls mailbox first.
     */
    private SyranoMobileApplication app;
    private MailAccount account;
    private Email original;

    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    /** Alice (bridge running) has a mail from Carol to her and Dave, copied to Erin, with a fetched attachment. */
    private void mailbox() throws Exception {
        account = JobFixture.localAccount("alice", "secret");
        app = JobFixture.start();
        // A local user bob, so the forward test can deliver to bob on the bridge and read his
        // inbox there.
        new NativeAccountJsonDAOImpl().insertUser(new NativeAccount.Builder().username("bob").displayUsername("bob")
                .password("pw").firstName("Bob").lastName("B").email("").build());
        app.startService(new Intent(app, HomeBridgeService.class));
        JobFixture.runServices(HomeBridgeService.class);
        original = new Email();
        original.setMailAccount(account);
        original.setFolderCode(1);
        original.setFrom("Carol <carol@elsewhere.example>");
        // Alice is the account's own address. A reply all leaves her out, leaving Carol and Dave
        // in To and Erin in Cc.
        original.setRecipients("alice@inbox.example,dave@inbox.example");
        original.setCcRecipients("erin@elsewhere.example");
        original.setSubject("Plan");
        original.setText("The plan is ready.");
        original.setMessageId("<plan@elsewhere.example>");
        original.setReferences("<older@elsewhere.example>");
        original.setReceivedAt(new Date());
        original.setSentAt(new Date());
        original.setRead(true);
        original.setDeleted(false);
        original.setSpam(false);
        original.setIsEncrypted(false);
        app.getDaoSession().getEmailDao().insert(original);
        // The attachment file sits in a new unique folder. Its row records the four-byte length
        // and is linked by the id the insert above gave the mail.
        String folder = AttachmentHelper.generateUniqueFolderName();
        File file = AttachmentHelper.getAttachmentFile(app, folder, "plan.pdf");
        FileUtils.writeByteArrayToFile(file, new byte[]{'%', 'P', 'D', 'F'});
        Attachment attachment = Attachment.createAttachment(folder, "plan.pdf", true, file.length());
        attachment.setEmailId(original.getId());
        app.getDaoSession().getAttachmentDao().insert(attachment);
    }

    /** Opens the mail's page as the list opens it and taps the menu item; returns the compose screen it starts. */
    private ComposeEmailActivity_ open(int item) {
        Intent intent = EmailPagerActivity_.intent(app).mailAccountIdExtra(account.getId()).folderCodeExtra(1)
                .selectedEmailIdExtra(original.getId()).get();
        EmailPagerActivity_ pager = Robolectric.buildActivity(EmailPagerActivity_.class, intent).setup().get();
        // Waits until the item appears in the pager's toolbar menu before tapping it.
        JobFixture.until(() -> pager.mToolbar.getMenu().findItem(item) != null);
        pager.mToolbar.getMenu().performIdentifierAction(item, 0);
        // The tap starts the compose activity, and the test builds it from that very intent so it
        // receives the same extras.
        Intent started = JobFixture.nextActivity();
        assertEquals(ComposeEmailActivity_.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ComposeEmailActivity_.class, started).setup().get();
    }

    private static List<String> addresses(ContactsCompletionView field) {
        List<String> addresses = new ArrayList<>();
        for (Recipient recipient : field.getObjects()) {
            addresses.add(recipient.getAddress());
        }
        return addresses;
    }

    @Test
    public void replyAllAddressesEveryoneButMeAndReplyIsSentInTheThreadWithTheQuote() throws Exception {
        mailbox();
        ComposeEmailActivity_ all = open(R.id.item_reply_all);
        ContactAutoCompleteItemView fields = (ContactAutoCompleteItemView) all.recipientsView.getChildAt(0);
        assertEquals("Re: Plan", all.subjectView.getText().toString());
        // The sender comes first in To, followed by the other To addresses except alice's.
        assertEquals(List.of("carol@elsewhere.example", "dave@inbox.example"), addresses(fields.searchView));
        assertEquals(List.of("erin@elsewhere.example"), addresses(fields.ccSearchView));
        // The first compose screen is closed before the second is opened.
        all.finish();

        ComposeEmailActivity_ reply = open(R.id.item_reply);
        fields = (ContactAutoCompleteItemView) reply.recipientsView.getChildAt(0);
        assertEquals("Re: Plan", reply.subjectView.getText().toString());
        assertEquals(List.of("carol@elsewhere.example"), addresses(fields.searchView));
        assertTrue(addresses(fields.ccSearchView).isEmpty());
        // The text goes in at position 0, ahead of the quoted original, which must remain in the
        // sent HTML.
        reply.textView.getText().insert(0, "Sounds good.");
        shadowOf(reply).clickMenuItem(R.id.item_send);

        Email sent = ComposeJobTest.sendStartedMail(app);
        assertEquals("<plan@elsewhere.example>", sent.getInReplyTo());
        assertEquals("<older@elsewhere.example>,<plan@elsewhere.example>", sent.getReferences());
        assertTrue(sent.getHtml(), sent.getHtml().contains("Sounds good.")
                && sent.getHtml().contains("The plan is ready."));
    }

    @Test
    public void aReplyFromAnAccountWithoutSignatureQuotesBelowTheText() throws Exception {
        mailbox();
        // With an empty signature, the typed text must come before the quote in the sent HTML.
        account.setSignature("");
        app.getDaoSession().getMailAccountDao().update(account);
        ComposeEmailActivity_ reply = open(R.id.item_reply);
        reply.textView.setText("Sounds good.");
        shadowOf(reply).clickMenuItem(R.id.item_send);
        String html = ComposeJobTest.sendStartedMail(app).getHtml();
        assertTrue(html, html.indexOf("Sounds good.") < html.indexOf("The plan is ready."));
    }

    @Test
    public void forwardTakesTheAttachmentsWhenAgreed() throws Exception {
        mailbox();
        ComposeEmailActivity_ forward = open(R.id.item_forward);
        assertEquals("Fwd: Plan", forward.subjectView.getText().toString());
        // Forwarding asks whether to insert the attachments. The positive button accepts, and
        // idling the main looper lets that choice take effect before the list is counted.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.insert_attachment), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, forward.attachments.size());
        ((ContactAutoCompleteItemView) forward.recipientsView.getChildAt(0)).searchView.getText().append("bob@inbox.example,");
        forward.textView.getText().insert(0, "FYI");
        shadowOf(forward).clickMenuItem(R.id.item_send);

        Email sent = ComposeJobTest.sendStartedMail(app);
        assertEquals("Fwd: Plan", sent.getSubject());
        assertEquals("plan.pdf", sent.getAttachmentList().get(0).getFileName());
        // The forward is delivered to bob on the bridge. The first mail in his INBOX list gives
        // the mailid whose attachments are read back.
        JSONArray mails = new JSONArray(HomeBridgeManager.getEmailUIDs("bob", "INBOX"));
        JSONArray attachments = new JSONArray(HomeBridgeManager.getHBAttachments(mails.getJSONObject(0).getInt("mailid")));
        assertEquals("plan.pdf", attachments.getJSONObject(0).getString("filename"));
    }

    /** Types the text into the reply action of the original's new-mail notification and sends it. */
    private void replyFromNotification(String text) throws Exception {
        // Starts NotificationService for the original mail and waits until notification 2 is
        // posted. Its first action is the reply.
        app.startService(new Intent(app, NotificationService.class).putExtra(ExtrasNames.EMAIL_ID, original.getId()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JobFixture.until(() -> JobFixture.runServices(NotificationService.class) != null && shadowOf(manager).getNotification(2) != null);
        Notification.Action reply = shadowOf(manager).getNotification(2).actions[0];
        Bundle typed = new Bundle();
        // The text is stored under the RemoteInput's result key and attached to a fill-in intent,
        // which is sent through the action's PendingIntent. This is how a typed answer reaches the
        // app.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), text);
        Intent answer = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        reply.actionIntent.send(app, 0, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quickReplyFromTheNewMailNotificationIsSent() throws Exception {
        mailbox();
        replyFromNotification("On my way");
        Email sent = ComposeJobTest.sendStartedMail(app);
        // The quick reply is addressed to the original's sender, read from the single address in
        // its recipients.
        assertEquals("carol@elsewhere.example", new InternetAddress(sent.getRecipients()).getAddress());
        assertTrue(sent.getSubject(), sent.getSubject().contains("Plan"));
        // The sent text starts with the typed answer, quotes the original, and ends with the
        // account's signature.
        assertTrue(sent.getText(), sent.getText().startsWith("On my way") && sent.getText().contains("The plan is ready.")
                && sent.getText().endsWith(account.getSignature()));
        assertTrue(app.getDaoSession().getEmailDao().load(original.getId()).getRead());
    }

    @Test
    public void quickReplyToAnEncryptedMailIsKeptInDrafts() throws Exception {
        mailbox();
        // Making the account pro turns the quick reply into a draft: one row in folder code 5
        // whose text starts with the answer and which is marked encrypted.
        account.setProAccount(true);
        app.getDaoSession().getMailAccountDao().update(account);
        replyFromNotification("On my way");
        JobFixture.until(() -> app.getDaoSession().getEmailDao().queryBuilder().where(EmailDao.Properties.FolderCode.eq(5)).count() == 1);
        Email draft = app.getDaoSession().getEmailDao().queryBuilder().where(EmailDao.Properties.FolderCode.eq(5)).unique();
        assertTrue(draft.getText(), draft.getText().startsWith("On my way") && draft.getIsEncrypted());
    }

    @Test
    public void quickReplyScreenOfOlderAndroidsSendsTheReply() throws Exception {
        mailbox();
        // The reply screen is built from ReplyActivity's own intent for the mail. Tapping send
        // finishes it and sends a "Re:" reply that starts with the typed text.
        ReplyActivity_ screen = Robolectric.buildActivity(ReplyActivity_.class,
                ReplyActivity.getReplyMessageIntent(app, original.getId())).setup().get();
        ((EditText) screen.findViewById(R.id.edit_reply)).setText("Thursday works");
        screen.findViewById(R.id.button_send).performClick();
        assertTrue(screen.isFinishing());

        Email sent = ComposeJobTest.sendStartedMail(app);
        assertEquals("Re: Plan", sent.getSubject());
        assertTrue(sent.getText(), sent.getText().startsWith("Thursday works"));
    }
}
