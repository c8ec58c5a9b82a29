/*
 * Walks external accounts through EditExternalAccountActivity_, reached from MainActivity_'s
 * drawer. Host.provider holds a user whose domain has an IMAP preset and Host.mail one whose
 * domain has none. The first account is therefore set up from e-mail and password alone, and the
 * second by filling in server fields. save waits until the screen closes or shows a message. Mail
 * is received by running the futures in ExternalAccountScheduler's static schedulersMap and the
 * started ReceivingService, and it is sent through SendEmailTask_ and SendEmailService_. Edits and
 * deletion are checked in the database and in that map.
 */
package com.syrano.homebridge.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.EditExternalAccountActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.execution.SendEmailTask_;
import com.syrano.homebridge.extaccounts.schedule.ExternalAccountScheduler;
import com.syrano.homebridge.fragment.MailboxFragment;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.service.ReceivingService;
import com.syrano.homebridge.service.SendEmailService_;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.syrano.homebridge.jobs.ReceiveMailJobTest.inbox;
import static com.syrano.homebridge.jobs.ReceiveMailJobTest.mail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalAccountJobTest {

    /**
     * Stops services after each test so that receiving and sending started here do not leak into
     * the next.
     */
    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    /** Back on the main screen (it resumes and rebuilds its drawer), taps the drawer entry. */
    private static EditExternalAccountActivity_ open(ActivityController<MainActivity_> controller, String drawerEntry) {
        // Pausing and resuming makes the main screen rebuild its drawer, so accounts saved since
        // show up. The intent of the next activity started by the click is replayed into a fresh
        // edit screen.
        MainActivity_ main = controller.pause().resume().get();
        JobFixture.clickDrawer(main, drawerEntry);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EditExternalAccountActivity_.class, intent).setup().get();
    }

    /** The screen's options menu as it builds it. */
    private static Menu menu(EditExternalAccountActivity_ edit) {
        // A RoboMenu filled by onCreateOptionsMenu gives the screen's real items, with visibility
        // as the screen sets it.
        Menu menu = new RoboMenu(edit);
        edit.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Taps save and waits for SaveExtAccountTask; returns the message shown, or null when the screen closed. */
    private static String save(EditExternalAccountActivity_ edit) {
        // The message is cleared first so that any text appearing now comes from this save.
        // Otherwise an earlier message would end the wait at once.
        edit.messageView.setText("");
        edit.onOptionsItemSelected(menu(edit).findItem(R.id.item_save));
        JobFixture.until(() -> edit.isFinishing() || edit.messageView.getText().length() > 0);
        return edit.isFinishing() ? null : edit.messageView.getText().toString();
    }

    private static MailAccount stored(String email) {
        // unique returns null when no account has the address, which the check after deletion
        // relies on.
        return SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getMailAccountDao()
                .queryBuilder().where(MailAccountDao.Properties.EmailAddress.eq(email)).unique();
    }

    private static void fill(EditExternalAccountActivity_ edit, String user, String password, String server, String port) {
        edit.incomingUsernameView.setText(user);
        edit.incomingPasswordView.setText(password);
        edit.incomingAddressView.setText(server);
        edit.incomingPortView.setText(port);
        // SSL is on for both sides. The incoming port comes from the caller, and the outgoing one
        // is always the host's SMTPS port.
        edit.incomingSSLView.setChecked(true);
        edit.outgoingUsernameView.setText(user);
        edit.outgoingPasswordView.setText(password);
        edit.outgoingAddressView.setText(server);
        edit.outgoingPortView.setText(String.valueOf(Host.mail.getSmtps().getServerSetup().getPort()));
        edit.outgoingSSLView.setChecked(true);
    }

    @Test
    public void imapAccountBySetupAndPop3AccountByHandAreCheckedAndSaved() {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // dave's credentials live on the preset host and erin's on Host.mail, with erin's full
        // address as her login.
        Host.provider.setUser("dave@gmail.com", "dave", "gpass");
        Host.mail.setUser("erin@corp.example", "erin@corp.example", "epass");
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        String add = app.getString(R.string.drawer_add_account);

        // Automatic setup: a wrong password gets the validator's message, the right one saves the IMAP preset.
        EditExternalAccountActivity_ edit = open(main, add);
        edit.emailView.setText("dave@gmail.com");
        edit.passwordView.setText("wrong");
        // A wrong password gets validation_invalid_auth and the screen stays open. With the right
        // one, save returns null because the screen closed.
        assertEquals(app.getString(R.string.validation_invalid_auth), save(edit));
        edit.passwordView.setText("gpass");
        assertNull(save(edit));
        MailAccount dave = stored("dave@gmail.com");
        // Nothing but e-mail and password was typed, so type 2, the server names and port 993 all
        // come from the preset.
        assertEquals(2, (int) dave.getType());
        assertEquals("imap.gmail.com", dave.getInServerName());
        assertEquals(993, (int) dave.getInServerPort());
        assertEquals("smtp.gmail.com", dave.getOutServerName());
        assertEquals(false, dave.getLocal());

        // No preset for the domain: the server fields open, where an empty field and a bad port are refused.
        edit = open(main, add);
        edit.emailView.setText("erin@corp.example");
        edit.passwordView.setText("epass");
        // With no preset for the domain, the save shows the advanced settings instead of closing.
        assertTrue(save(edit).startsWith("We do not support automatic setup"));
        assertEquals(View.VISIBLE, edit.advancedSettingsView.getVisibility());
        fill(edit, "", "epass", "127.0.0.1", "3995");
        assertEquals("Username cannot be empty", save(edit));
        // -3995 is a number but not positive, so the port check refuses it before any connection
        // is tried.
        fill(edit, "erin@corp.example", "epass", "127.0.0.1", "-3995");
        assertEquals("Port should be positive integer", save(edit));
        // The host's POP3S port lets the incoming check connect, so the save succeeds.
        fill(edit, "erin@corp.example", "epass", "127.0.0.1", String.valueOf(Host.mail.getPop3s().getServerSetup().getPort()));
        assertNull(save(edit));
        MailAccount erin = stored("erin@corp.example");
        // The account set up by hand is stored with type 1, against 2 for the preset, and gets the
        // shazzlemail_signature text.
        assertEquals(1, (int) erin.getType());
        assertEquals(app.getString(R.string.shazzlemail_signature), erin.getSignature());
        assertEquals(Host.mail.getPop3s().getServerSetup().getPort(), (int) erin.getInServerPort());
    }

    @Test
    public void externalMailArrivesIsSentAndTheAccountIsEditedAndDeleted() throws Exception {
        MailAccount alice = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        Host.provider.setUser("dave@gmail.com", "dave", "gpass");
        Host.mail.setUser("erin@corp.example", "erin@corp.example", "epass");
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        EditExternalAccountActivity_ edit = open(main, app.getString(R.string.drawer_add_account));
        edit.emailView.setText("dave@gmail.com");
        edit.passwordView.setText("gpass");
        assertNull(save(edit));
        edit = open(main, app.getString(R.string.drawer_add_account));
        edit.emailView.setText("erin@corp.example");
        // This first save only opens the server fields, so its message is ignored before they are
        // filled.
        save(edit);
        fill(edit, "erin@corp.example", "epass", "127.0.0.1", String.valueOf(Host.mail.getPop3s().getServerSetup().getPort()));
        assertNull(save(edit));
        MailAccount dave = stored("dave@gmail.com");
        MailAccount erin = stored("erin@corp.example");

        // Mail on the IMAP and the POP3 server arrives when ExternalAccountScheduler's period comes round.
        Host.provider.getUserManager().getUserByEmail("dave@gmail.com").deliver(GreenMailUtil.newMimeMessage(
                mail("dave@gmail.com", "For Dave", false)));
        Host.mail.getUserManager().getUserByEmail("erin@corp.example").deliver(GreenMailUtil.newMimeMessage(
                mail("erin@corp.example", "For Erin", true)));
        // The scheduler's static map is read by reflection. Each future is run at once as a
        // Runnable over a copy of the values, instead of waiting for its period.
        Map<MailAccount, ScheduledFuture<?>> scheduled = ReflectionHelpers.getStaticField(ExternalAccountScheduler.class, "schedulersMap");
        for (ScheduledFuture<?> future : new ArrayList<>(scheduled.values())) {
            ((Runnable) future).run();
        }
        JobFixture.until(() -> {
            // The started ReceivingService runs inside the poll, so receiving advances while until
            // waits for one mail in each inbox.
            JobFixture.runServices(ReceivingService.class);
            return inbox(dave).size() == 1 && inbox(erin).size() == 1;
        });
        assertEquals("For Dave", inbox(dave).get(0).getSubject());
        assertEquals("Text of For Dave", inbox(dave).get(0).getText().trim());
        Email forErin = inbox(erin).get(0);
        assertEquals("For Erin", forErin.getSubject());
        // erin's mail was built with the attachment flag true and carries report.pdf.
        assertEquals("report.pdf", forErin.getAttachmentList().get(0).getFileName());
        // A text part marked inline is the mail's text, not an attachment.
        Host.provider.getUserManager().getUserByEmail("dave@gmail.com").deliver(GreenMailUtil.newMimeMessage(mail("dave@gmail.com",
                "Inline", true).replace("charset=UTF-8\r\n\r\nText", "charset=UTF-8\r\nContent-Disposition: inline\r\n\r\nText")));
        JobFixture.until(() -> {
            // The schedule runs again only while dave has one mail and no receive is in progress,
            // so a new pass never starts on top of a running one. The wait ends at two mails with
            // both accounts idle.
            if (inbox(dave).size() == 1 && !ReceivingService.isInProcess(dave)) {
                for (ScheduledFuture<?> future : new ArrayList<>(scheduled.values())) {
                    ((Runnable) future).run();
                }
            }
            JobFixture.runServices(ReceivingService.class);
            return inbox(dave).size() == 2 && !ReceivingService.isInProcess(erin) && !ReceivingService.isInProcess(dave);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Text of Inline", inbox(dave).get(1).getText().trim());
        // A single attachment remains, so the inline text part was taken as the text rather than
        // counted as an attachment.
        assertEquals(1, inbox(dave).get(1).getAttachmentList().size());

        // Mail from the POP3 account goes out through its SMTP server.
        Email out = new Email();
        out.setMailAccount(erin);
        out.setFrom(erin.toInetAddress().toString());
        out.setRecipients("frank@corp.example");
        out.setSubject("From Erin");
        out.setText("Sent from the external account");
        out.setHtml("<p>Sent from the external account</p>");
        out.setFolderCode(2);
        out.setSentAt(new Date());
        out.setReceivedAt(new Date());
        out.setIsEncrypted(false);
        // The last two arguments are null and an empty list. The poll runs SendEmailService_ until
        // frank's domain has received one message.
        SendEmailTask_.getInstance_(app).sendEmail(app, out, null, new ArrayList<>());
        JobFixture.until(() -> {
            JobFixture.runServices(SendEmailService_.class);
            return Host.mail.getReceivedMessagesForDomain("frank@corp.example").length == 1;
        });
        MimeMessage sent = Host.mail.getReceivedMessagesForDomain("frank@corp.example")[0];
        assertEquals("From Erin", sent.getSubject());
        assertEquals("erin@corp.example", sent.getFrom()[0].toString().replaceAll(".*<|>", ""));

        // The drawer shows another account's mailbox; tapped again, the shown account opens its edit screen.
        JobFixture.clickDrawer(main.pause().resume().get(), erin.toString());
        MailboxFragment shown = (MailboxFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals(erin.getId(), shown.mailAccountIdExtra);
        // The adapter fills after the fragment appears, so the wait precedes reading the one mail.
        JobFixture.until(() -> shown.getAdapter().getItemCount() == 1);
        assertEquals("For Erin", shown.getAdapter().getItem(0).getSubject());

        // Edit: the drawer opens the account with its fields; a wrong password is refused, new names saved.
        edit = open(main, erin.toString());
        assertEquals("erin@corp.example", edit.incomingUsernameView.getText().toString());
        edit.incomingPasswordView.setText("nope");
        // The incoming password is checked against the server, so nope gets the same auth message
        // as a bad setup.
        assertEquals(app.getString(R.string.validation_invalid_auth), save(edit));
        edit.incomingPasswordView.setText("epass");
        edit.firstNameView.setText("Erin");
        edit.lastNameView.setText("Lowe");
        assertNull(save(edit));
        assertEquals("Erin", stored("erin@corp.example").getFirstName());
        assertEquals("Lowe", stored("erin@corp.example").getLastName());

        // Delete: confirmed, the account and its mail are gone and its schedule stopped.
        edit = open(main, erin.toString());
        // The delete item is visible for a saved account opened from the drawer.
        assertTrue(menu(edit).findItem(R.id.item_delete).isVisible());
        edit.onOptionsItemSelected(menu(edit).findItem(R.id.item_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditExternalAccountActivity_ deleting = edit;
        JobFixture.until(deleting::isFinishing);
        assertNull(stored("erin@corp.example"));
        assertTrue(inbox(erin).isEmpty());
        // Deleting removes erin's entry from schedulersMap, while dave's schedule keeps running.
        assertFalse(scheduled.containsKey(erin));
        assertTrue(scheduled.containsKey(dave));
        // With erin gone, the resumed main screen falls back to alice's mailbox.
        MailboxFragment back = (MailboxFragment) main.pause().resume().get().getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals(alice.getId(), back.mailAccountIdExtra);
    }

    @Test
    public void aSavedAccountIsCheckedAgainAfterANewStart() {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // frank is inserted straight into the database with a check period of 5 and local false,
        // without going through the edit screen.
        MailAccount frank = new MailAccount();
        frank.setEmailAddress("frank@corp.example");
        frank.setOutServerUsername("frank@corp.example");
        frank.setLocal(false);
        frank.setCheckPeriod(5);
        app.getDaoSession().getMailAccountDao().insert(frank);
        // Only building MainActivity_ happens between the insert and the check, so starting it
        // must schedule accounts already stored.
        Robolectric.buildActivity(MainActivity_.class).setup();
        Map<MailAccount, ScheduledFuture<?>> scheduled = ReflectionHelpers.getStaticField(ExternalAccountScheduler.class, "schedulersMap");
        assertTrue(scheduled.containsKey(frank));
    }
}
