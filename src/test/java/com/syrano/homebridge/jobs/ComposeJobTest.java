/*
 * Writes and sends mail through ComposeEmailActivity_, and opens it from share intents. The
 * helpers follow a send from start to end: complete picks an autocomplete suggestion, attach
 * round-trips SelectAttachmentActivity, queuedMail waits until SendEmailService_ is started and
 * loads the outbox mail its intent names, and sendStartedMail runs that service until the mail's
 * folder code reaches 4. Delivery to a local user is checked through HomeBridgeManager's mailbox
 * queries, delivery to a pro recipient through the messages Host.mail received; the @After method
 * stops the services the tests started.
 */
package com.syrano.homebridge.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.activity.SelectAttachmentActivity;
import com.syrano.homebridge.components.ContactAutoCompleteItemView;
import com.syrano.homebridge.components.autocompletetoken.ContactsCompletionView;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.Recipient;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.service.SendEmailService_;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComposeJobTest {

    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    @Test
    public void newMailToLocalUserGoesThroughOutboxToSentAndTheMailbox() throws Exception {
        // The sender is a local account; its signature is expected at the end of the body at the
        // check after the attachments.
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = (SyranoMobileApplication) SyranoMobileApplication.getAppContext();
        // Registers a native user bob, whose INBOX is queried at the end to confirm delivery.
        new NativeAccountJsonDAOImpl().insertUser(new NativeAccount.Builder().username("bob").displayUsername("bob")
                .password("pw").firstName("Bob").lastName("B").email("").build());
        // A stored recipient for this account, which the "dan" prefix is expected to complete to.
        app.getDaoSession().getRecipientDao().insert(new Recipient(null, "Dan Stored", "dan@inbox.example", new Date(), account.getId()));
        // The service is started and then run by JobFixture.runServices before composing.
        app.startService(new Intent(app, HomeBridgeService.class));
        JobFixture.runServices(HomeBridgeService.class);
        // Granted up front so compose can read contacts for suggestions and attach files without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);

        ComposeEmailActivity_ compose = Robolectric.buildActivity(ComposeEmailActivity_.class,
                ComposeEmailActivity_.intent(app).get()).setup().windowFocusChanged(true).get();
        ContactAutoCompleteItemView fields = (ContactAutoCompleteItemView) compose.recipientsView.getChildAt(0);
        // The trailing comma ends the typed text, turning it into a recipient token.
        fields.searchView.getText().append("bob@inbox.example,");
        complete(fields.searchView, "dan");
        complete(fields.searchView, "anna");
        // The cc field is given a semicolon as separator; its address is checked in the delivered
        // header, not in the recipients field.
        fields.ccSearchView.getText().append("carol@elsewhere.example;");
        compose.subjectView.setText("Hello Bob");
        // Inserting at 0 keeps the signature that compose already placed at the end of the body.
        compose.textView.getText().insert(0, "Dear Bob");
        for (String name : new String[]{"a.txt", "b.pdf"}) {
            File file = new File(app.getExternalFilesDir(null), name);
            FileUtils.writeStringToFile(file, "content of " + name, StandardCharsets.UTF_8);
            attach(compose, file);
        }
        assertTrue(compose.textView.getText().toString().endsWith(account.getSignature()));

        shadowOf(compose).clickMenuItem(R.id.item_send);
        Email email = sendStartedMail(app);
        // Folder code 4 is where sendStartedMail stops waiting, after the mail leaves the outbox.
        assertEquals(4, (int) email.getFolderCode());
        // The To recipients are stored comma-joined in token order: the typed address, then the
        // two completed ones.
        assertEquals("bob@inbox.example,dan@inbox.example,anna.smith@example.com", email.getRecipients());
        assertEquals(2, email.getAttachmentList().size());

        // bob's INBOX comes back as a JSON array of mails, each carrying a "mailid" used for the
        // header and attachment queries.
        JSONArray mails = new JSONArray(HomeBridgeManager.getEmailUIDs("bob", "INBOX"));
        assertEquals(1, mails.length());
        String header = HomeBridgeManager.getEmailHeader(mails.getJSONObject(0).getInt("mailid"));
        assertTrue(header, header.contains("Subject: Hello Bob") && header.contains("carol@elsewhere.example"));
        // Both attachments arrived with the delivered mail.
        assertEquals(2, new JSONArray(HomeBridgeManager.getHBAttachments(mails.getJSONObject(0).getInt("mailid"))).length());
    }

    @Test
    public void proMailToProRecipientGoesEncryptedBySmtp() throws Exception {
        MailAccount account = JobFixture.proAccount("ann@corp.example", "secret1", false);
        SyranoMobileApplication app = (SyranoMobileApplication) SyranoMobileApplication.getAppContext();
        Host.gateway.addPro("bob@corp.example", "secret2", "Bob", "Pro", false);
        // A key pair is generated and the public key uploaded for the recipient, so the sender can
        // encrypt to him.
        HomeBridgeManager.hb_generateKey(1, "bob@corp.example", "secret2");
        HomeBridgeManager.hb_uploadPublicKey(1, "bob@corp.example", "secret2");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);

        ComposeEmailActivity_ compose = Robolectric.buildActivity(ComposeEmailActivity_.class,
                ComposeEmailActivity_.intent(app).get()).setup().windowFocusChanged(true).get();
        ContactAutoCompleteItemView fields = (ContactAutoCompleteItemView) compose.recipientsView.getChildAt(0);
        fields.searchView.getText().append("bob@corp.example,");
        compose.subjectView.setText("Quarterly numbers");
        compose.textView.getText().insert(0, "Strictly private");
        shadowOf(compose).clickMenuItem(R.id.item_send);

        Email email = sendStartedMail(app);
        assertTrue(email.getIsEncrypted());
        // Waits for SMTP delivery of exactly one message.
        JobFixture.until(() -> Host.mail.getReceivedMessages().length == 1);
        MimeMessage received = Host.mail.getReceivedMessages()[0];
        assertEquals("bob@corp.example", received.getAllRecipients()[0].toString());
        // The header marks the message as encrypted, and the plain body text must not appear
        // anywhere in it.
        assertEquals("True", received.getHeader("X-Syrano-Encrypted", null));
        assertFalse(GreenMailUtil.getWholeMessage(received).contains("Strictly private"));
    }

    /** The activity Android picks for a share intent, started with it. */
    private static ComposeEmailActivity_ share(Application app, Intent intent) {
        // Resolution uses the manifest's intent filters, so this checks that compose is what
        // Android would pick for the intent.
        ResolveInfo chosen = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ComposeEmailActivity_.class.getName(), chosen.activityInfo.name);
        // resolveActivity leaves the intent without a component, so the chosen class is set before
        // building the activity.
        intent.setClassName(app, chosen.activityInfo.name);
        return Robolectric.buildActivity(ComposeEmailActivity_.class, intent).setup().get();
    }

    @Test
    public void sharedTextAndFilesOpenComposeWithThem() throws Exception {
        MailAccount account = JobFixture.localAccount("alice", "secret");
        Application app = JobFixture.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        ComposeEmailActivity_ text = share(app, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/page").putExtra(Intent.EXTRA_SUBJECT, "A page"));
        // The shared subject and text are joined by a newline and placed into the compose_body
        // format with the account signature.
        assertEquals(app.getString(R.string.compose_body, "A page\nhttps://example.com/page", account.getSignature()),
                text.textView.getText().toString());

        ArrayList<Uri> files = new ArrayList<>();
        for (String name : new String[]{"one.pdf", "two.pdf"}) {
            File file = new File(app.getExternalFilesDir(null), name);
            FileUtils.writeStringToFile(file, name, StandardCharsets.UTF_8);
            files.add(Uri.fromFile(file));
        }
        ComposeEmailActivity_ multiple = share(app, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        assertEquals(2, multiple.attachments.size());
        // Attachments keep the order of the shared list.
        assertEquals("two.pdf", multiple.attachments.get(1).getName());
        assertEquals(2, multiple.attachmentsView.getChildCount());
        ComposeEmailActivity_ textFile = share(app, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, files.get(0)));
        // A stream extra with a text type is attached as a file.
        assertEquals("one.pdf", textFile.attachments.get(0).getName());
        // a document that has no file path is not attached, and compose says so
        ComposeEmailActivity_ document = share(app, new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.files.documents/document/3")));
        assertTrue(document.attachments.isEmpty());
        assertEquals(app.getString(R.string.unsupport_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidAddressIsRefusedAndAMailWithoutBodyAsksFirst() {
        JobFixture.localAccount("alice", "secret");
        Application app = JobFixture.start();
        // Built with no extras, as compose opens from inside the app.
        ComposeEmailActivity_ compose = Robolectric.buildActivity(ComposeEmailActivity_.class).setup().get();
        ContactAutoCompleteItemView fields = (ContactAutoCompleteItemView) compose.recipientsView.getChildAt(0);
        // This address is refused by the send check, with the message asserted below.
        fields.searchView.getText().append("bob@inbox,");
        compose.subjectView.setText("Hi");
        shadowOf(compose).clickMenuItem(R.id.item_send);
        // Idling lets the refusal appear before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JobFixture.shows("Recipient email bob@inbox is not valid"));
        assertFalse(compose.isFinishing());

        // Replaced with a valid address while the body stays empty, so the next send asks for
        // confirmation instead of sending.
        fields.searchView.getText().clear();
        fields.searchView.getText().append("bob@inbox.example,");
        shadowOf(compose).clickMenuItem(R.id.item_send);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notif_send_without_body), shadowOf(ask).getMessage().toString());
        assertFalse(compose.isFinishing());
        // Confirming finishes compose and queues the mail for sending.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.isFinishing());
        assertEquals("Hi", queuedMail(app).getSubject());
    }

    /** Types the start of a name and picks the first suggestion the field shows. */
    static void complete(ContactsCompletionView field, String typed) {
        // Focus comes first so the field filters what is typed next.
        field.requestFocus();
        field.getText().append(typed);
        // Suggestions are filtered asynchronously, so this waits until at least one is in the
        // adapter.
        JobFixture.until(() -> field.getAdapter().getCount() > 0);
        // Robolectric leaves the window's visibility GONE, so the field does not open its list by itself.
        field.showDropDown();
        // Position 0 commits the first suggestion, as a tap on the top row would.
        field.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    /** Chooses the file in SelectAttachmentActivity, as compose's attach menu opens it, and hands its result back. */
    static void attach(ComposeEmailActivity_ compose, File file) {
        shadowOf(compose).clickMenuItem(R.id.item_attach);
        // The same intent is later passed to receiveResult so the result matches the request
        // compose made.
        Intent started = shadowOf(compose).getNextStartedActivityForResult().intent;
        // create() alone is enough to call onFileSelect.
        SelectAttachmentActivity chooser = Robolectric.buildActivity(SelectAttachmentActivity.class, started).create().get();
        // onFileSelect is called by reflection, as when a file row is chosen, and it sets the
        // activity's result.
        ReflectionHelpers.callInstanceMethod(chooser, "onFileSelect", ClassParameter.from(File.class, file));
        shadowOf(compose).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The mail whose sending the app handed to SendEmailService_; it waits in the outbox. */
    static Email queuedMail(Application app) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] sending = new Intent[1];
        // The service is started asynchronously, so the condition is retried until a
        // SendEmailService_ start appears among the started services.
        JobFixture.until(() -> (sending[0] = shadowOf(app).getAllStartedServices().stream()
                .filter(started -> started.getComponent().getClassName().equals(SendEmailService_.class.getName()))
                .findFirst().orElse(null)) != null);
        Email email = ((SyranoMobileApplication) app).getDaoSession().getEmailDao().load(sending[0].getLongExtra(ExtrasNames.EMAIL_ID, -1));
        // Folder code 2 is the outbox, where the queued mail waits before the service runs.
        assertEquals(2, (int) email.getFolderCode());
        return email;
    }

    /** Runs the SendEmailService_ the app started, as Android would, until the mail has left the outbox. */
    static Email sendStartedMail(Application app) {
        Email queued = queuedMail(app);
        EmailDao dao = ((SyranoMobileApplication) app).getDaoSession().getEmailDao();
        // runServices returns null while the service is not yet started, so the wait repeats until
        // it ran and the mail's folder code is 4.
        JobFixture.until(() -> JobFixture.runServices(SendEmailService_.class) != null && dao.load(queued.getId()).getFolderCode() == 4);
        return dao.load(queued.getId());
    }
}
