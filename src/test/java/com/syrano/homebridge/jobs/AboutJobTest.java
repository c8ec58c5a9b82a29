/*
 * Covers the About screen reached from the drawer and the update check the main screen runs at
 * start. mainScreen points AndroidAnnotations background work at a single-thread executor, builds
 * MainActivity_, waits for that executor to drain and the main looper to idle, and asserts one
 * more update request reached Host.update; the @After method puts the default executor back.
 * Host.latestVersionCode decides whether the check finds a newer version and shows the dialog.
 */
package com.syrano.homebridge.jobs;

import android.os.Looper;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.AboutActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.host.Host;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /** The main screen, once its update check (UpdateAppTask, in the background) is done. */
    private MainActivity_ mainScreen() throws Exception {
        // One thread runs tasks in order, so waiting on a later empty task proves the update task
        // queued before it has finished.
        BackgroundExecutor.setExecutor(background);
        int before = Host.update.getRequestCount();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The empty task's get() blocks until everything queued ahead of it, the update check
        // included, is done.
        background.submit(() -> { }).get();
        // Idling the main looper delivers the results the background task posted, such as the
        // update dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one request per main-screen start; none or two would fail here.
        assertEquals(before + 1, Host.update.getRequestCount());
        // Cleared so startedActivity later sees only activities started by the test's own clicks.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        return main;
    }

    @After
    public void restoreExecutor() {
        // The executor is static and shared by all tests, so it is restored before this test's
        // thread pool is shut down.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        background.shutdown();
    }

    /** About, from the drawer, shows the app's version. */
    @Test
    public void aboutShowsTheVersion() throws Exception {
        JobFixture.localAccount("alice", "secret1");
        MainActivity_ main = mainScreen();
        JobFixture.clickDrawer(main, main.getString(R.string.drawer_about));
        AboutActivity_ about = JobFixture.startedActivity(AboutActivity_.class);
        assertEquals("Version: 1.0", about.textView.getText().toString());
    }

    /** A newer version code on the update server: the update dialog, and the account remembers the version. */
    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        MailAccount account = JobFixture.localAccount("alice", "secret1");
        // A served code of 2 counts as newer than the installed one, while the default served code
        // in sameVersionShowsNothing yields no dialog.
        Host.latestVersionCode = 2;
        MainActivity_ main = mainScreen();
        assertTrue(JobFixture.shows(main.getString(R.string.auto_update_subject)));
        assertTrue(JobFixture.shows("Version code 2 is available."));
        MailAccount stored = SyranoMobileApplication.getApplication(main).getDaoSession().getMailAccountDao().load(account.getId());
        // The check stores the served version code on the account, read back here from the
        // database.
        assertEquals(2, stored.getLastAppVersionCode());
    }

    /** The installed version code served: no dialog. */
    @Test
    public void sameVersionShowsNothing() throws Exception {
        JobFixture.localAccount("alice", "secret1");
        MainActivity_ main = mainScreen();
        assertFalse(JobFixture.shows(main.getString(R.string.auto_update_subject)));
    }
}
