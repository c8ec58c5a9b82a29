/*
 * Robolectric tests of the notification-sound settings screen, reached from the general settings
 * through SettingsJobTest helpers. Background work the app queues through BackgroundExecutor goes
 * to a single-thread executor, so drain can wait for everything queued so far and then idle the
 * main looper; the after-method puts the default executor back. Sources given to the media player
 * are recorded in played, and saved switches are checked in the text SettingsJobTest.config
 * returns.
 */
package com.syrano.homebridge.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.syrano.homebridge.activity.SettingsActivity_;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.fragment.settings.NotificationSoundFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSoundJobTest {

    /**
     * Every source the media player is given while the test runs.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs tasks in submission order, so an empty task submitted last finishes
     * only after all earlier ones.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /** The notification screen, reached from the general settings, with the sounds the media player is given. */
    private NotificationSoundFragment open(SettingsActivity_ settings) {
        // Set each time the screen opens, replacing any provider set before.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        BackgroundExecutor.setExecutor(background);
        JobFixture.clickPreference(SettingsJobTest.general(settings), "notification_sound");
        // Runs the pending transaction at once so the fragment can be found by its tag.
        settings.getFragmentManager().executePendingTransactions();
        return (NotificationSoundFragment) settings.getFragmentManager().findFragmentByTag(SettingsActivity_.TAG_FRAGMENT_NOTIFICATION);
    }

    /** Waits for the app's background work queued so far. */
    private void drain() throws Exception {
        // get blocks until the empty task has run; idling the main looper then runs anything that
        // work posted back.
        background.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restoreExecutor() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        background.shutdown();
    }

    @Test
    public void switchesAreSavedAndTheChosenSoundPlays() throws Exception {
        JobFixture.localAccount("alice", "secret1");
        SettingsActivity_ settings = SettingsJobTest.openSettings();
        NotificationSoundFragment fragment = open(settings);

        // Turns incoming-message notifications off, which is saved as
        // incoming_msgs_notification=false.
        JobFixture.clickPreference(fragment, "income_ntfy");
        JobFixture.clickPreference(fragment, "sound_save_settings");
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri chosen = Uri.parse("content://media/internal/audio/media/7");
        // The picker's result carries the chosen URI the way a ringtone picker would return it.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));

        settings.onBackPressed();
        // Leaving the screen asks whether to save; the positive button saves.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertTrue(SettingsJobTest.config().contains("incoming_msgs_notification=false\n"));
        assertTrue(SettingsJobTest.config().contains("internet_issues_notification=true\n"));
        // The chosen sound must have been played.
        assertTrue(played.contains(DataSource.toDataSource(settings, chosen)));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Saving for this account starts a service with HB_RESTART set.
        assertTrue(restart.getBooleanExtra(ExtrasNames.HB_RESTART, false));
    }

    @Test
    public void soundsOffPlaysNothing() throws Exception {
        JobFixture.localAccount("alice", "secret1");
        SettingsActivity_ settings = SettingsJobTest.openSettings();
        JobFixture.clickPreference(open(settings), "sound_control");
        settings.onBackPressed();
        settings.getFragmentManager().executePendingTransactions();
        // a refused port is an event with a sound
        SettingsJobTest.type(SettingsJobTest.general(settings), "popPort", "80");
        drain();
        // With sounds off, nothing is played.
        assertEquals(0, played.size());

        // Clicking the same switch again turns sounds back on, so the same refused port plays
        // exactly one sound.
        JobFixture.clickPreference(open(settings), "sound_control");
        settings.onBackPressed();
        settings.getFragmentManager().executePendingTransactions();
        SettingsJobTest.type(SettingsJobTest.general(settings), "popPort", "80");
        drain();
        assertEquals(1, played.size());
    }

    @Test
    public void proAccountHasNoNetworkOrDeliverySwitchesAndSavesWithoutRestart() throws Exception {
        JobFixture.proAccount("carol@corp.example", "secret1", false);
        SettingsActivity_ settings = SettingsJobTest.openSettings();
        NotificationSoundFragment fragment = open(settings);
        // A pro account's screen lacks both switches.
        assertNull(fragment.findPreference("network_ntfy"));
        assertNull(fragment.findPreference("delivery_ntfy"));
        JobFixture.clickPreference(fragment, "new_version_ntfy");
        settings.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        settings.getFragmentManager().executePendingTransactions();
        assertTrue(SettingsJobTest.config().contains("newer_version_notification=false\n"));
        // Saving also closes the notification screen.
        assertNull(settings.getFragmentManager().findFragmentByTag(SettingsActivity_.TAG_FRAGMENT_NOTIFICATION));
        // Takes started services one by one until none are left; none may ask for a restart.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(started.getBooleanExtra(ExtrasNames.HB_RESTART, false));
        }
    }
}
