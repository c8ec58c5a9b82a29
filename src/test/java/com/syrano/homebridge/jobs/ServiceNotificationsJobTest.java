/*
 * Starts HomeBridgeService under Robolectric and checks the notifications it posts for three
 * device conditions. Each condition is provoked through a shadow or a broadcast: no active
 * network, a sticky battery-changed intent, and storage-low and storage-ok intents. The
 * notifications are read by id: 5 for no internet, 7 for battery and 10 for storage. Each test
 * then checks their text and what their content intent or actions do. Before each test, logIn
 * creates a local account and then starts the fixture, and stopServices runs after each test;
 * notifications and serviceRuns are borrowed from HomeBridgeServiceJobTest.
 */
package com.syrano.homebridge.jobs;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ErrorStateActivity_;
import com.syrano.homebridge.service.HomeBridgeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syrano.homebridge.jobs.HomeBridgeServiceJobTest.notifications;
import static com.syrano.homebridge.jobs.HomeBridgeServiceJobTest.serviceRuns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The service's no-internet, low battery and low storage notifications. */
@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationsJobTest {

    /**
     * Every test uses the application that JobFixture.start returned in logIn.
     */
    private SyranoMobileApplication app;

    @Before
    public void logIn() {
        JobFixture.localAccount("alice", "secret");
        app = JobFixture.start();
    }

    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    @Test
    public void withoutNetworkTheNotificationOpensTheErrorScreen() throws Exception {
        // The shadow's active network is cleared before the service starts, so the connectivity
        // manager already reports no network when the service first looks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.startService(new Intent(app, HomeBridgeService.class));
        serviceRuns(app, true);
        Notification noInternet = notifications(app).getNotification(5);
        assertEquals(app.getString(R.string.no_internet_connection), text(noInternet));

        // Sending the content intent must start the error screen and remove notification 5, as the
        // last assertion shows.
        noInternet.contentIntent.send();
        ErrorStateActivity_ error = JobFixture.startedActivity(ErrorStateActivity_.class);
        assertEquals(app.getString(R.string.no_internet_connection), error.titleView.getText().toString());
        assertEquals("Please, connect to the network.", error.descriptionView.getText().toString());
        assertNull(notifications(app).getNotification(5));
    }

    @Test
    public void lowBatteryNotificationDismissesAndStopsTheService() throws Exception {
        app.startService(new Intent(app, HomeBridgeService.class));
        serviceRuns(app, true);
        // At 40 percent, the first action is Dismiss: it removes notification 7, but the service
        // keeps running.
        battery(40);
        Notification lowBattery = notifications(app).getNotification(7);
        assertEquals(app.getString(R.string.low_battery_ntf_text), text(lowBattery));
        assertEquals(app.getString(R.string.dismiss), lowBattery.actions[0].title.toString());
        lowBattery.actions[0].actionIntent.send();
        // Handling the action's intent is not finished when send returns, so the test waits for
        // the notification to go away.
        JobFixture.until(() -> notifications(app).getNotification(7) == null);
        serviceRuns(app, true);

        // At 10 percent, the notification is posted again and its second action is Stop, which
        // ends the service and clears notification 7.
        battery(10);
        lowBattery = notifications(app).getNotification(7);
        assertEquals(app.getString(R.string.stop), lowBattery.actions[1].title.toString());
        lowBattery.actions[1].actionIntent.send();
        serviceRuns(app, false);
        assertNull(notifications(app).getNotification(7));
    }

    @Test
    public void lowStorageShowsItsNotificationUntilStorageIsOk() {
        app.startService(new Intent(app, HomeBridgeService.class));
        serviceRuns(app, true);
        // Storage low posts notification 10 with its own title and text, and a later storage-ok
        // broadcast must take it down again.
        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        JobFixture.until(() -> notifications(app).getNotification(10) != null);
        Notification lowStorage = notifications(app).getNotification(10);
        assertEquals(app.getString(R.string.may_not_receive_email), lowStorage.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.low_storage_ntf_text), text(lowStorage));
        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
        JobFixture.until(() -> notifications(app).getNotification(10) == null);
    }

    /**
     * The broadcast is sticky, so a receiver registered after it is sent still gets the latest
     * level. Its "level" key is the value of BatteryManager.EXTRA_LEVEL.
     */
    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The helper waits for notification 7, so it only suits levels that are expected to post
        // it, such as 40 and 10 here.
        JobFixture.until(() -> notifications(app).getNotification(7) != null);
    }

    /**
     * Reads the notification's main text; a notification without EXTRA_TEXT throws a
     * NullPointerException here instead of failing an assertion.
     */
    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
