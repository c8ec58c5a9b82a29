/*
 * Tests drafts and the outbox through ComposeEmailActivity_. leaveDraft fills a compose screen,
 * presses back, and polls for the single stored row with folder code 5 that already carries an
 * account id. open reopens that row with the draft extras, as the mailbox list does. The three
 * tests cover these cases: a draft sent through the native server to a user bob added before
 * sending; an opened draft cancelled until its row disappears; and a pro account's mail that stays
 * in the outbox until building StartingActivity_ sends it again.
 */
package com.syrano.homebridge.jobs;

import android.content.Intent;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.activity.StartingActivity_;
import com.syrano.homebridge.components.ContactAutoCompleteItemView;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.Recipient;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeService;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Drafts kept, sent and deleted; the outbox sent again at start. */
@RunWith(RobolectricTestRunner.class)
public class DraftJobTest {

    /**
     * Set by leaveDraft or at the start of a test; dao(), open and compose read the app and
     * account, so they must be set first.
     */
    private SyranoMobileApplication app;
    private MailAccount account;

    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    private EmailDao dao() {
        return app.getDaoSession().getEmailDao();
    }

    private ComposeEmailActivity_ compose(String to, String subject, String body) {
        ComposeEmailActivity_ compose = Robolectric.buildActivity(ComposeEmailActivity_.class).setup().get();
        ((ContactAutoCompleteItemView) compose.recipientsView.getChildAt(0)).searchView.getText().append(to + ",");
        compose.subjectView.setText(subject);
        // The body is inserted at offset 0, ahead of any text the field already holds.
        compose.textView.getText().insert(0, body);
        return compose;
    }

    /** Alice writes to Bob, leaves with back; the draft is stored. Returns it. */
    private Email leaveDraft() {
        account = JobFixture.localAccount("alice", "secret");
        app = JobFixture.start();
        compose("bob@inbox.example", "Not yet", "Half a thought").onBackPressed();
        // A one-element array lets the lambda pass back the row it found. The wait only ends once
        // the row also has a mail account id.
        Email[] draft = new Email[1];
        JobFixture.until(() -> {
            List<Email> drafts = dao().queryBuilder().where(EmailDao.Properties.FolderCode.eq(5)).list();
            return drafts.size() == 1 && (draft[0] = drafts.get(0)).getMailAccountId() != null;
        });
        return draft[0];
    }

    /** Opens the draft as the mailbox list opens it. */
    private ComposeEmailActivity_ open(Email draft) {
        // Folder code 5 and isDraftExtra match the query in leaveDraft, and mailAccountName is the
        // account's toString, as the list passes it.
        Intent intent = ComposeEmailActivity_.intent(app).emailIdExtra(draft.getId()).folderCodeExtra(5).isDraftExtra(true)
                .mailAccountName(account.toString()).get();
        return Robolectric.buildActivity(ComposeEmailActivity_.class, intent).setup().get();
    }

    @Test
    public void unsentMailIsKeptInDraftsAndSentFromThere() throws Exception {
        Email draft = leaveDraft();
        assertEquals("bob@inbox.example", draft.getRecipients());
        // bob must exist on the native server before sending, because delivery is checked in bob's
        // INBOX afterwards.
        new NativeAccountJsonDAOImpl().insertUser(new NativeAccount.Builder().username("bob").displayUsername("bob")
                .password("pw").firstName("Bob").lastName("B").email("").build());
        app.startService(new Intent(app, HomeBridgeService.class));
        // runServices lets the started HomeBridgeService run before the draft is opened and sent.
        JobFixture.runServices(HomeBridgeService.class);

        ComposeEmailActivity_ opened = open(draft);
        assertEquals("Not yet", opened.subjectView.getText().toString());
        Recipient to = ((ContactAutoCompleteItemView) opened.recipientsView.getChildAt(0)).searchView.getObjects().get(0);
        assertEquals("bob@inbox.example", to.getAddress());
        shadowOf(opened).clickMenuItem(R.id.item_send);

        // sendStartedMail returns the mail the send service sent. Its id equals the draft's, so
        // the draft row itself is sent, not a copy.
        Email sent = ComposeJobTest.sendStartedMail(app);
        assertEquals(draft.getId(), sent.getId());
        // One id in bob's INBOX on the native server confirms that exactly one mail arrived.
        JSONArray mails = new JSONArray(HomeBridgeManager.getEmailUIDs("bob", "INBOX"));
        assertEquals(1, mails.length());
    }

    @Test
    public void cancellingAnOpenedDraftDeletesIt() {
        Email draft = leaveDraft();
        shadowOf(open(draft)).clickMenuItem(R.id.item_cancel);
        // Deletion can finish after the click, so the row is polled for before the final assert.
        JobFixture.until(() -> dao().load(draft.getId()) == null);
        assertNull(dao().load(draft.getId()));
    }

    @Test
    public void mailLeftInTheOutboxIsSentAgainAtStart() throws Exception {
        account = JobFixture.proAccount("ann@corp.example", "secret1", false);
        app = JobFixture.start();
        shadowOf(compose("zed@far.example", "Catch up", "Lunch?")).clickMenuItem(R.id.item_send);
        // The app is closed before the sending service runs: the mail stays in the outbox.
        ComposeJobTest.queuedMail(app);
        shadowOf(app).clearStartedServices();

        // Only building the starting screen can send the mail here. sendStartedMail then runs the
        // service that screen started and returns its mail.
        Robolectric.buildActivity(StartingActivity_.class).setup();
        Email sent = ComposeJobTest.sendStartedMail(app);
        assertEquals("Catch up", sent.getSubject());
        // The mail must also reach the GreenMail host, with exactly one message received.
        JobFixture.until(() -> Host.mail.getReceivedMessages().length == 1);
        assertEquals("Catch up", Host.mail.getReceivedMessages()[0].getSubject());
    }
}
