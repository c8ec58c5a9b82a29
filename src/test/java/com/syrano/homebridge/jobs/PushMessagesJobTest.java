/*
 * Exercises the app's Firebase entry points by starting FcmListenerService and
 * InstanceIDListenerService with the intents Firebase would send, then running them through
 * JobFixture. One test shows that a push is turned into a notification for the stored account's
 * name and not for another name. Another shows that a logout push sends a broadcast and sets a
 * prefs flag, which the main screen later consumes by deactivating the account. A third shows that
 * a refreshed token reaches both the gateway and the prefs file.
 */
package com.syrano.homebridge.jobs;

import android.app.Notification;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.fcm.FcmListenerService;
import com.syrano.homebridge.fcm.InstanceIDListenerService;
import com.syrano.homebridge.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.syrano.homebridge.jobs.HomeBridgeServiceJobTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and the push token, through the Firebase stand-in's services. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesJobTest {

    /**
     * The token lives in the FirebaseInstanceId singleton, so it is reset after each test to keep
     * one test's token from leaking into the next.
     */
    @After
    public void forgetToken() {
        FirebaseInstanceId.getInstance().setToken(null);
    }

    @Test
    public void aPushForTheActiveAccountIsShownAndOneForAnotherIsNot() {
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // The foreign name is pushed first. The null lookup therefore cannot be masked by the
        // later push, which is read back under the same notification id.
        push(app, "bob@inbox.example", "For bob", null);
        assertNull(notifications(app).getNotification(11));

        push(app, account.toString(), "Hello", null);
        Notification shown = notifications(app).getNotification(11);
        // Title and text come straight from the push extras; the helper derives the body from the
        // title, so "Hello" gives "body of Hello".
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("body of Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aLogoutPushBroadcastsAndLogsOutWhenTheMainScreenShows() {
        MailAccount account = JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // The push carries the logout action, but the broadcast the test expects among all sent
        // broadcasts is the upgrade-account action.
        push(app, account.toString(), "Logged out", ActionNames.ACTION_PUSH_LOGOUT);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> ActionNames.ACTION_PUSH_UPGRADE_ACCOUNT.equals(intent.getAction())));
        SyranoMobilePrefsFile_ prefs = new SyranoMobilePrefsFile_(app);
        assertTrue(prefs.isPushLogoutReceived().get());

        // Building the main screen is what acts on the stored flag. The account is polled until
        // its active flag turns false, and by then the flag must have been cleared again.
        Robolectric.buildActivity(MainActivity_.class).setup();
        JobFixture.until(() -> !app.getDaoSession().getMailAccountDao().load(account.getId()).getActive());
        assertFalse(prefs.isPushLogoutReceived().get());
    }

    @Test
    public void aNewTokenIsStoredAndSentToTheGateway() {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // The wait below reads accounts.get("alice"), so the account is registered on the gateway
        // before the token is set.
        Host.gateway.add("alice", "secret", "Alice", "User");
        FirebaseInstanceId.getInstance().setToken("token-1");
        // startService only queues the listener with the token-refresh action; it runs when
        // runServices is called on the next line.
        app.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setClass(app, InstanceIDListenerService.class));
        JobFixture.runServices(InstanceIDListenerService.class);
        JobFixture.until(() -> Host.gateway.accounts.get("alice").tokens.contains("token-1"));
        assertEquals("token-1", new SyranoMobilePrefsFile_(app).deviceToken().get());
    }

    /** A push as Firebase delivers it: the service started with the message's data as extras. */
    private static void push(SyranoMobileApplication app, String userName, String title, String action) {
        // The message data travels as the extras user_name, title and body, with the body built
        // from the title.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FcmListenerService.class)
                .putExtra("user_name", userName).putExtra("title", title).putExtra("body", "body of " + title);
        // The action extra is added only when one is given, so ordinary pushes carry no action key
        // at all.
        app.startService(action == null ? intent : intent.putExtra("action", action));
        JobFixture.runServices(FcmListenerService.class);
    }
}
