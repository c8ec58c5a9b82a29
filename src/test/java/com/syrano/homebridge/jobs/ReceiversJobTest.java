/*
 * Tests the app's broadcast receivers with the intents Android sends them. The boot test checks
 * that the bridge service starts on boot only when autorun is on, it was running before, and the
 * account is not pro. Other tests cover the update notification on package replacement, stopping
 * and restarting the service as storage is unmounted and mounted, and connectivity changes and
 * keep-alive alarms reaching the shadowed native server. The last test turns the account into a
 * POP3 pro account and checks that a connectivity change makes the pro service delete a server
 * message whose UID was recorded locally. Small helpers write settings flags, report which service
 * a broadcast starts, and read a message's UID or count from the test mail server.
 */
package com.syrano.homebridge.jobs;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.UID;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.host.ShadowHomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.service.ProNetworkChangeService;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.mail.pop3.POP3Folder;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.syrano.homebridge.jobs.HomeBridgeServiceJobTest.notifications;
import static com.syrano.homebridge.jobs.HomeBridgeServiceJobTest.serviceRuns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The receivers, with the intents Android broadcasts to them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {

    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutorunWhenItWasRunningAndNotForPro() {
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // the shipped settings start it
        Settings.INSTANCE.reset();
        assertEquals(HomeBridgeService.class.getName(), startedBy(app, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        flags(false, true);
        assertNull(startedBy(app, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        flags(true, false);
        assertNull(startedBy(app, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        flags(true, true);
        account.setProAccount(true);
        // The pro flag is written to the database, where the receiver can read it.
        app.getDaoSession().getMailAccountDao().update(account);
        assertNull(startedBy(app, new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    @Test
    public void packageReplacedForThisAppShowsTheUpdateNotification() {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // Only a package URI naming this app posts notification 8; another package's replacement
        // posts nothing.
        JobFixture.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
        assertNull(notifications(app).getNotification(8));
        JobFixture.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(app.getString(R.string.free_app_update_text),
                notifications(app).getNotification(8).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void mediaUnmountedStopsTheServiceAndMountedStartsItAgain() {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        app.startService(new Intent(app, HomeBridgeService.class));
        serviceRuns(app, true);
        // Media intents carry the storage path as a file URI.
        JobFixture.broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard")));
        serviceRuns(app, false);
        JobFixture.broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard")));
        serviceRuns(app, true);
    }

    @Test
    public void networkChangesAndKeepAliveAlarmsReachTheNativeServer() {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        app.startService(new Intent(app, HomeBridgeService.class));
        serviceRuns(app, true);

        // The connectivity action is given as a literal string. The shadowed native manager counts
        // each change it receives, and the count must reach 1.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        JobFixture.until(() -> ShadowHomeBridgeManager.networkChanges == 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm is the keep-alive, repeating every 3 * 60 * 1000 = 180000 ms.
        // Firing it once must raise the shadow's keep-alive count to 1.
        ShadowAlarmManager.ScheduledAlarm keepAlive = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(3 * 60 * 1000, keepAlive.getIntervalMs());
        shadowOf(alarms).fireAlarm(keepAlive);
        JobFixture.until(() -> ShadowHomeBridgeManager.keepAlives == 1);
    }

    @Test
    public void networkChangesReachTheProServiceWhichSyncsPendingDeletions() throws Exception {
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        String email = "alice@pro.example";
        // A mailbox on the test server holding one message, which the account below is set up to
        // read over POP3 without TLS at 127.0.0.1.
        Host.mail.setUser(email, email, "secret");
        GreenMailUser user = Host.mail.getUserManager().getUser(email);
        user.deliver(GreenMailUtil.createTextEmail(email, "bob@mail.example", "deleted here", "body", ServerSetupTest.POP3));
        account.setProAccount(true);
        account.setType(1);
        account.setInServerName("127.0.0.1");
        account.setInServerPort(ServerSetupTest.POP3.getPort());
        account.setInServerSecure(false);
        account.setInServerUsername(email);
        app.getDaoSession().getMailAccountDao().update(account);
        // Records that message's server UID for the account. The test expects both this row and
        // the server's copy to be gone after the sync.
        app.getDaoSession().getUIDDao().insert(new UID(null, uidOnServer(email), account.getId(), true, null, null));

        // Opening the main screen and running ProNetworkChangeService readies the pro side, and
        // the check below confirms the bridge service is not running, so the broadcast must reach
        // the pro service alone.
        Robolectric.buildActivity(MainActivity_.class).setup();
        JobFixture.runServices(ProNetworkChangeService.class);
        assertFalse(ServiceDetector.isHBServiceRunning(app));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        JobFixture.until(() -> app.getDaoSession().getUIDDao().count() == 0 && inboxSize(user) == 0);
    }

    /**
     * The checked exception is rethrown unchecked so the method can be called inside a polling
     * lambda.
     */
    private static int inboxSize(GreenMailUser user) {
        try {
            return Host.mail.getManagers().getImapHostManager().getInbox(user).getMessageCount();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Connects over POP3 with the mailbox's username and password, opens INBOX read-only, and
     * returns the UID of message 1. POP3 numbers messages from 1, and only one was delivered.
     */
    private static String uidOnServer(String email) throws Exception {
        Store store = Session.getInstance(new Properties()).getStore(
                new URLName("pop3", "127.0.0.1", ServerSetupTest.POP3.getPort(), "", email, "secret"));
        store.connect();
        POP3Folder inbox = (POP3Folder) store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        String uid = inbox.getUID(inbox.getMessage(1));
        store.close();
        return uid;
    }

    /**
     * Writes both flags to the "Main" section and stores them, so a receiver that reads the
     * settings sees the new values.
     */
    private static void flags(boolean autorun, boolean wasRunning) {
        Settings.INSTANCE.putObject("Main", "autorun", autorun);
        Settings.INSTANCE.putObject("Main", "service_hb_is_running", wasRunning);
        Settings.INSTANCE.store();
    }

    /** The service the app starts on this broadcast, or null. */
    private static String startedBy(SyranoMobileApplication app, Intent broadcast) {
        // Earlier starts are cleared so that only a start caused by this broadcast is reported.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(broadcast);
        // The started service is read only after JobFixture.until has been called with an
        // always-true condition.
        JobFixture.until(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        // Returns the class name of the first service started, or null when the broadcast started
        // none.
        return started == null ? null : started.getComponent().getClassName();
    }
}
