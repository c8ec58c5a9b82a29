/*
 * Checks log out from the main screen's drawer for two local accounts: one where the service is
 * running and one where it was switched off and deletion options are ticked. logOut ticks dialog
 * options by position, confirms, and runs HomeBridgeService until an activity is started.
 * nextStartIsTheLoginScreen then checks that the next start leads to the auth screen and that the
 * account row is inactive. Services are stopped after each test so none carry over.
 */
package com.syrano.homebridge.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.AuthActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.StartingActivity_;
import com.syrano.homebridge.database.DaoSession;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    /** Taps log out in the drawer, ticks the given options and confirms; returns the activity started next. */
    private static Intent logOut(MainActivity_ main, int... options) {
        JobFixture.clickDrawer(main, main.getString(R.string.drawer_logout));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int option : options) {
            // Each option is clicked with a real row view built by the adapter, as a tap would do,
            // so the list's choice state follows the ticks.
            list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        JobFixture.until(() -> {
            JobFixture.runServices(HomeBridgeService.class);
            // The service runs on each check, since the log-out work goes through it before the
            // next activity is started.
            return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private static void nextStartIsTheLoginScreen(Intent next, MailAccount account) {
        assertEquals(StartingActivity_.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(StartingActivity_.class, next).setup();
        assertEquals(AuthActivity_.class.getName(), JobFixture.nextActivity().getComponent().getClassName());
        // The entity is refreshed from the database because log out changes the stored row, not
        // this in-memory object.
        SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession().getMailAccountDao().refresh(account);
        assertFalse(account.getActive());
    }

    @Test
    public void logOutStopsTheRunningServiceAndDisablesTheNativeUser() throws Exception {
        MailAccount account = JobFixture.localAccount("bob", "secret1");
        SyranoMobileApplication app = JobFixture.start();
        // Setting the running flag makes the launch start the service; the loop below runs it
        // until the detector sees it running.
        Settings.INSTANCE.putObject("Main", "service_hb_is_running", true);
        Intent main = FirstStartJobTest.launch(app);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        JobFixture.until(() -> {
            JobFixture.runServices(HomeBridgeService.class);
            return ServiceDetector.isHBServiceRunning(app);
        });

        Intent next = logOut(Robolectric.buildActivity(MainActivity_.class, main).setup().get());
        assertFalse(ServiceDetector.isHBServiceRunning(app));
        assertFalse(Settings.INSTANCE.getBoolean("Main", "service_hb_is_running"));
        // The native user is kept but marked inactive, unlike the deletion case where hbGetUser
        // returns "{}".
        assertFalse(new JSONObject(HomeBridgeManager.hbGetUser("bob")).getBoolean("active"));
        nextStartIsTheLoginScreen(next, account);
    }

    @Test
    public void logOutWithDeletionRemovesTheNativeUser() {
        MailAccount account = JobFixture.localAccount("carl", "secret1");
        // the user had switched the service off in the drawer
        Settings.INSTANCE.putObject("Main", "service_hb_is_running", false);
        // another account's labelled mail
        DaoSession dao = SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession();
        // The folder belongs to the next account id, so this label and its link row stand for
        // another account's data.
        Folder travel = new Folder(null, "Travel", account.getId() + 1, 0);
        dao.getFolderDao().insert(travel);
        dao.getEmailLabelJoinDao().insert(new EmailLabelJoin(null, 900L, travel.getId()));
        // Options 0 and 1 are both ticked, which the test expects to delete the native user.
        Intent next = logOut(Robolectric.buildActivity(MainActivity_.class).setup().get(), 0, 1);
        assertEquals("{}", HomeBridgeManager.hbGetUser("carl"));
        // Only the other account's link row exists, and it must survive the log out, so the count
        // stays 1.
        assertEquals(1, dao.getEmailLabelJoinDao().count());
        nextStartIsTheLoginScreen(next, account);
    }
}
