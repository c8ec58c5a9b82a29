/*
 * Checks how deleting a mail from the trash reaches the server, for a pro account on the GreenMail
 * host and for a local account on the native server that keeps mail files under
 * ContextConstants.DATA_PATH. The helpers build on ReceiveMailJobTest. fetch starts
 * ReceivingService for an account and waits for an expected mail count. deleteFromTrash marks a
 * mail deleted, runs EmailActionsTask_.deleteEmail and waits until the row is gone. flagged counts
 * UID rows still marked for deletion on the server, and onServer counts alice's mail ids as
 * HomeBridgeManager reports them. JobFixture stops the services after each test.
 */
package com.syrano.homebridge.jobs;

import android.content.Intent;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.UIDDao;
import com.syrano.homebridge.execution.EmailActionsTask_;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.service.ReceivingService;
import com.syrano.homebridge.util.Settings;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syrano.homebridge.jobs.ReceiveMailJobTest.dao;
import static com.syrano.homebridge.jobs.ReceiveMailJobTest.inbox;
import static com.syrano.homebridge.jobs.ReceiveMailJobTest.mail;
import static com.syrano.homebridge.jobs.ReceiveMailJobTest.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeleteOnServerJobTest {

    /**
     * Runs after every test so that services started by one test do not carry over into the next.
     */
    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    private static void fetch(SyranoMobileApplication app, MailAccount account, int count) {
        // The account travels in the RECEIVING_ACCOUNT extra; receive then waits until the account
        // reaches the given count, which may be 0 after the server is emptied.
        app.startService(new Intent(app, ReceivingService.class).putExtra(ExtrasNames.RECEIVING_ACCOUNT, account));
        receive(account, count);
    }

    /** As the mail viewer deletes a mail that is in the trash (confirmed). */
    private static void deleteFromTrash(SyranoMobileApplication app, Email email) {
        // The mail is marked deleted and stored before the task runs, as the viewer does for a
        // confirmed delete from trash. The wait ends once no Email row with that id remains.
        email.setDeleted(true);
        dao().update(email);
        EmailActionsTask_.getInstance_(app).deleteEmail(email.getId());
        JobFixture.until(() -> dao().queryBuilder().where(com.syrano.homebridge.database.EmailDao.Properties.Id.eq(email.getId()))
                .count() == 0);
    }

    private static long flagged(SyranoMobileApplication app) {
        // Counts UID rows whose IsEmailDeleted2Sync is true. These are deletions recorded on the
        // device that the server has not yet carried out.
        return app.getDaoSession().getUIDDao().queryBuilder().where(UIDDao.Properties.IsEmailDeleted2Sync.eq(true)).count();
    }

    @Test
    public void proMailIsDeletedOnItsServerAndMailGoneThereIsGoneHere() throws Exception {
        String address = "carol@pro.example";
        MailAccount account = JobFixture.proAccount(address, "secret", false);
        SyranoMobileApplication app = JobFixture.start();
        GreenMailUser user = Host.mail.getUserManager().getUserByEmail(address);
        user.deliver(GreenMailUtil.newMimeMessage(mail(address, "First", false)));
        user.deliver(GreenMailUtil.newMimeMessage(mail(address, "Second", false)));
        fetch(app, account, 2);

        // get(0) is First here, so once it is deleted the server keeps only Second and one UID row
        // remains.
        deleteFromTrash(app, inbox(account).get(0));
        JobFixture.until(() -> Host.mail.getReceivedMessagesForDomain(address).length == 1);
        assertEquals("Second", Host.mail.getReceivedMessagesForDomain(address)[0].getSubject());
        assertEquals(1, app.getDaoSession().getUIDDao().count());

        // A mail deleted on the server by another client leaves this device at the next check.
        Host.mail.purgeEmailFromAllMailboxes();
        fetch(app, account, 0);
        assertEquals(0, app.getDaoSession().getUIDDao().count());
    }

    @Test
    public void localMailIsDeletedOnTheNativeServerWhenSetOrOnceTheServiceStarts() throws Exception {
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // delete_from_server is stored before HomeBridgeService starts, so the service runs with
        // it on.
        Settings.INSTANCE.putObject("Android", "delete_from_server", true);
        Settings.INSTANCE.store();
        app.startService(new Intent(app, HomeBridgeService.class));
        JobFixture.runServices(HomeBridgeService.class);
        // The native server keeps alice's mail as .eml files in this folder; each file written
        // here is one mail on the server.
        File mailbox = new File(ContextConstants.DATA_PATH, "hbserver/mail/alice");
        for (String subject : new String[]{"First", "Second", "Third"}) {
            FileUtils.writeStringToFile(new File(mailbox, subject + ".eml"), mail("alice@mail.example", subject, false), "UTF-8");
        }
        fetch(app, account, 3);

        // With the service running, the mail goes from the server's own POP3 and from its mailbox.
        deleteFromTrash(app, inbox(account).get(0));
        // The wait needs both conditions: the server's id list drops to two and First.eml is gone
        // from the mailbox folder.
        JobFixture.until(() -> onServer() == 2 && !new File(mailbox, "First.eml").exists());

        // With the service stopped, the mail is only marked; starting the service deletes it on the server.
        app.stopService(new Intent(app, HomeBridgeService.class));
        JobFixture.runServices(HomeBridgeService.class);
        // get(0) is now Second. With the service stopped, only the flag is set, so one row is
        // flagged and the server still lists two mails.
        deleteFromTrash(app, inbox(account).get(0));
        assertEquals(1, flagged(app));
        assertEquals(2, onServer());
        // a new POP3 port, as the settings save it, is served once the service starts again
        Settings.INSTANCE.putObject("Main", "pop3_port", 2995);
        Settings.INSTANCE.store();
        account.setInServerPort(2995);
        app.getDaoSession().getMailAccountDao().update(account);
        app.startService(new Intent(app, HomeBridgeService.class));
        JobFixture.runServices(HomeBridgeService.class);
        // After the restart the flag clears and the server drops to one mail. Third.eml is the one
        // left, because First and Second were deleted.
        JobFixture.until(() -> flagged(app) == 0 && onServer() == 1);
        assertTrue(new File(mailbox, "Third.eml").exists());
    }

    @Test
    public void mailIsFetchedOnceAndMailDeletedForGoodButKeptOnTheServerIsNotFetchedAgain() throws Exception {
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // the shipped settings: the service counts as running before it has started
        Settings.INSTANCE.reset();
        File mailbox = new File(ContextConstants.DATA_PATH, "hbserver/mail/alice");
        // First and Second are written and fetched before the service starts, so they are stored
        // under the ids from that first fetch.
        write(mailbox, "First", "Second");
        fetch(app, account, 2);
        // once the server runs, the same mails keep their ids: only the new one is fetched
        app.startService(new Intent(app, HomeBridgeService.class));
        JobFixture.runServices(HomeBridgeService.class);
        write(mailbox, "Third");
        // The expected count is 3, not 5: First and Second keep their ids once the server runs, so
        // only Third is added.
        fetch(app, account, 3);

        deleteFromTrash(app, inbox(account).get(0));
        // The delete is only flagged here, and the server still lists all three mails.
        assertEquals(1, flagged(app));
        assertEquals(3, onServer());
        write(mailbox, "Fourth");
        // Fourth arrives but the count stays 3, because the deleted First is not fetched again.
        // The inbox therefore reads Second, Third, Fourth, as the next two asserts check.
        fetch(app, account, 3);
        assertEquals("Second", inbox(account).get(0).getSubject());
        assertEquals("Fourth", inbox(account).get(2).getSubject());
    }

    /**
     * Writes one .eml file per subject into the mailbox folder, each built by mail() with the
     * subject and no attachment flag.
     */
    private static void write(File mailbox, String... subjects) throws Exception {
        for (String subject : subjects) {
            FileUtils.writeStringToFile(new File(mailbox, subject + ".eml"), mail("alice@mail.example", subject, false), "UTF-8");
        }
    }

    /** Mails in alice's mailbox as the native server lists them. */
    private static int onServer() {
        // Checked exceptions are wrapped in IllegalStateException so onServer can be called inside
        // until lambdas. The count is the length of the returned JSON array.
        try {
            return new JSONArray(HomeBridgeManager.getEmailUIDs("alice", "secret")).length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
