/*
 * Drives a first start in which no privacy choice has been stored. The launch intent must lead to
 * the starting-settings screen, where picking the external-email privacy option and saving writes
 * the choice to both Settings and the prefs file. The home bridge service is then run and the main
 * screen opened. The main screen must show the mailbox fragment for the single local account and
 * name that account in the drawer's first group header.
 */
package com.syrano.homebridge.jobs;

import android.content.Intent;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.StartingSettingsActivity_;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.fragment.MailboxFragment;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivacyJobTest {

    /**
     * Stops the services JobFixture started so that they do not carry over into the next test.
     */
    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    @Test
    public void choiceIsSavedServiceStartedAndInboxShownWithTheDrawer() {
        MailAccount account = JobFixture.localAccount("alice", "secret1");
        SyranoMobileApplication app = JobFixture.start();
        SyranoMobilePrefsFile_ prefs = new SyranoMobilePrefsFile_(app);
        // With the agreed flag false, the launch below is asserted to target the starting-settings
        // screen rather than the main screen.
        prefs.edit().isPrivacyAgreed().put(false).apply();

        Intent privacy = FirstStartJobTest.launch(app);
        assertEquals(StartingSettingsActivity_.class.getName(), privacy.getComponent().getClassName());
        StartingSettingsActivity_ settings = Robolectric.buildActivity(StartingSettingsActivity_.class, privacy).setup().get();
        settings.findViewById(R.id.radioOnExternalEmailPrivacy).performClick();
        // The save item may not be in the toolbar menu right after setup, so the test polls until
        // it exists. performIdentifierAction returns true only when an item handled the id.
        JobFixture.until(() -> settings.mToolbar.getMenu().findItem(R.id.saveSettings) != null);
        assertTrue(settings.mToolbar.getMenu().performIdentifierAction(R.id.saveSettings, 0));

        assertTrue(Settings.INSTANCE.getBoolean("Main", "external_emails_privacy"));
        assertTrue(prefs.isPrivacyAgreed().get());
        // Saving is expected to have queued a start of HomeBridgeService. runServices carries out
        // that start, and only then can the detector and the running flag in Settings be checked.
        JobFixture.runServices(HomeBridgeService.class);
        assertTrue(ServiceDetector.isHBServiceRunning(app));
        JobFixture.until(() -> Settings.INSTANCE.getBoolean("Main", "service_hb_is_running"));

        // The main activity is built from the very intent that was started, so the extras set by
        // the settings screen reach it.
        Intent main = JobFixture.nextActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        MainActivity_ mainActivity = Robolectric.buildActivity(MainActivity_.class, main).setup().get();
        JobFixture.until(() -> mainActivity.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        MailboxFragment inbox = (MailboxFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals(1, inbox.folderCodeExtra);
        // The fragment's account extra must be the id of the account created at the top, since it
        // is the only stored account.
        assertEquals(account.getId(), inbox.mailAccountIdExtra);
        // Group 0 of the drawer's expandable list is rendered directly, so its header text can be
        // read without laying out the drawer.
        TextView drawerHead = mainActivity.drawerList.getExpandableListAdapter().getGroupView(0, false, null, mainActivity.drawerList)
                .findViewById(R.id.group_header);
        assertEquals(account.toString(), drawerHead.getText().toString());
    }
}
