/*
 * Tests starting and stopping the HomeBridge service from the main drawer and from the Settings
 * switch. recordSounds adds every media source that ShadowMediaPlayer is asked to play to played.
 * serviceRuns runs queued service starts and stops through JobFixture.runServices until
 * ServiceDetector reports the wanted state. The tests then check the notification, the entry or
 * switch title, the saved running flag and the sounds played. The @After hook destroys any service
 * left running, because runServices keeps its services in static state shared across tests.
 */
package com.syrano.homebridge.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.SettingsActivity_;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HomeBridge service started and stopped from the drawer and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeBridgeServiceJobTest {

    /**
     * This is a copy-on-write list because sounds can be recorded off the test thread (the second
     * test runs background work on a thread pool) while until reads the list.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    @Test
    public void drawerStartsAndStopsTheServiceWithItsNotificationAndSounds() {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        recordSounds();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Before the start, the drawer entry offers to start the service.
        assertEquals(app.getString(R.string.menu_start_service), drawerEntry(activity));

        JobFixture.clickDrawer(activity, app.getString(R.string.menu_start_service));
        serviceRuns(app, true);
        // The service's state is read from the notification posted under id 12, which must be
        // removed again once the service stops.
        Notification state = notifications(app).getNotification(12);
        assertEquals(app.getString(R.string.service_state_2), state.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.menu_stop_service), drawerEntry(activity));
        assertTrue(Settings.INSTANCE.getBoolean("Main", "service_hb_is_running"));
        // The start sound is a raw resource addressed by its numeric id, and until waits because
        // playback is asynchronous.
        JobFixture.until(() -> played.contains(sound(app, "2131623972")));

        JobFixture.clickDrawer(activity, app.getString(R.string.menu_stop_service));
        serviceRuns(app, false);
        assertNull(notifications(app).getNotification(12));
        assertEquals(app.getString(R.string.menu_start_service), drawerEntry(activity));
        assertFalse(Settings.INSTANCE.getBoolean("Main", "service_hb_is_running"));
        JobFixture.until(() -> played.contains(sound(app, "2131623976")));
    }

    @Test
    public void settingsSwitchStartsAndStopsTheServiceWithTheChosenSounds() {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        recordSounds();
        // A real thread pool replaces the AndroidAnnotations background executor, so the test can
        // compare submitted and completed task counts later.
        ThreadPoolExecutor background = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        BackgroundExecutor.setExecutor(background);
        // This start sound is stored before Settings opens and must be the source played at the
        // start, in place of the raw resource.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sound_start_service", "file:///sdcard/start.ogg").apply();
        SettingsActivity_ activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        SwitchPreference startService = (SwitchPreference) fragment.findPreference("start_service");
        assertFalse(startService.isChecked());

        JobFixture.clickPreference(fragment, "start_service");
        serviceRuns(app, true);
        assertTrue(startService.isChecked());
        assertEquals(app.getString(R.string.menu_stop_service), startService.getTitle().toString());
        JobFixture.until(() -> played.contains(DataSource.toDataSource(app, Uri.parse("file:///sdcard/start.ogg"))));

        // With sounds turned off the stop is silent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound_control", false).apply();
        // The list is cleared so that only sounds from the stop are counted.
        played.clear();
        JobFixture.clickPreference(fragment, "start_service");
        serviceRuns(app, false);
        assertFalse(startService.isChecked());
        assertEquals(app.getString(R.string.menu_start_service), startService.getTitle().toString());
        // Waiting until every background task has finished ensures that a late sound task cannot
        // add to played after the emptiness check.
        JobFixture.until(() -> background.getCompletedTaskCount() == background.getTaskCount());
        assertTrue(played.isEmpty());
    }

    private void recordSounds() {
        // Each source is recorded, and the returned MediaInfo gives it a 200 ms duration and no
        // preparation delay, so playback can proceed.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    private static DataSource sound(Context context, String rawId) {
        // The URI must be built exactly as the app builds it, because played.contains compares
        // DataSource values by equality.
        return DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId));
    }

    static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the service as Android would, until the background start or stop has reached it. */
    static void serviceRuns(Context context, boolean running) {
        // Each poll runs runServices again, so starts and stops that the app queues in the
        // background are delivered before ServiceDetector is asked.
        JobFixture.until(() -> JobFixture.runServices(HomeBridgeService.class) != null
                && ServiceDetector.isHBServiceRunning(context) == running);
    }

    private static String drawerEntry(MainActivity_ activity) {
        ExpandableListView drawer = activity.drawerList;
        // The service entry is the third drawer group, and a fresh header view is built from the
        // adapter to read its current title.
        return ((TextView) drawer.getExpandableListAdapter().getGroupView(2, false, null, drawer)
                .findViewById(R.id.group_header)).getText().toString();
    }
}
