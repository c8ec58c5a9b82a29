/*
 * Walks the general settings screen, reached from the mailbox drawer, and checks where each
 * preference lands. Account fields go to the MailAccount DAO at once. Server settings go to
 * config.cfg and the native user settings only after the user leaves and confirms the save dialog,
 * and a save then starts HomeBridgeService with HB_RESTART. Static helpers open the screen, type
 * into text preferences, answer the latest alert dialog, and read the config file and the stored
 * account; the package-visible ones can be reused by other tests. The tests also cover the port
 * range, leaving without saving, the reset dialog, and the rescheduling of pro accounts.
 */
package com.syrano.homebridge.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.SettingsActivity_;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.extaccounts.schedule.ProAccountScheduler;
import com.syrano.homebridge.fragment.settings.SettingsPreferenceFragment;
import com.syrano.homebridge.service.HomeBridgeService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /** The settings screen as the drawer of the mailbox opens it, with its general fragment. */
    static SettingsActivity_ openSettings() {
        // Each call builds a fresh main activity, so a second openSettings in one test does not
        // reuse the first screen.
        return openSettings(Robolectric.buildActivity(MainActivity_.class).setup().get());
    }

    static SettingsActivity_ openSettings(MainActivity_ main) {
        // Clicking the drawer entry starts the settings activity, and startedActivity then yields
        // that activity.
        JobFixture.clickDrawer(main, main.getString(R.string.settings));
        return JobFixture.startedActivity(SettingsActivity_.class);
    }

    static SettingsPreferenceFragment general(SettingsActivity_ settings) {
        // Gives null if no fragment carries that tag, and then the test's first findPreference
        // call throws.
        return (SettingsPreferenceFragment) settings.getFragmentManager().findFragmentByTag("TAG_FRAGMENT_GENERAL");
    }

    /** Types the text into the preference's dialog and presses OK. */
    static void type(SettingsPreferenceFragment fragment, String key, String text) {
        // Clicking the preference opens its dialog; before the click, getDialog would give null.
        JobFixture.clickPreference(fragment, key);
        EditTextPreference preference = (EditTextPreference) fragment.findPreference(key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that OK posted, such as change listeners and
        // toasts, before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        // Presses a button on the most recently shown alert dialog, then idles the looper so the
        // button's handler has finished.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String config() throws Exception {
        // Reads the whole config file as UTF-8; the call throws if the file does not exist yet.
        // Callers look for key=value substrings in the result.
        return new String(Files.readAllBytes(new File(ContextConstants.DATA_PATH, "config.cfg").toPath()), StandardCharsets.UTF_8);
    }

    private static MailAccount stored(MailAccount account) {
        // Reads the account back by id through the application's DAO session, so the assertions
        // see what the DAO returns for that row.
        return SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession()
                .getMailAccountDao().load(account.getId());
    }

    @Test
    public void preferencesAreSavedToConfigAndAccountOnLeaving() throws Exception {
        MailAccount account = JobFixture.localAccount("alice", "secret1");
        SettingsActivity_ settings = openSettings();
        SettingsPreferenceFragment fragment = general(settings);

        type(fragment, "signature", "Regards, Alice");
        JobFixture.clickPreference(fragment, "check_mail_timer");
        // clickOnItem(2) picks the list's third entry, which the assertion below shows is stored
        // as a 15-minute check period.
        shadowOf((AlertDialog) ((ListPreference) fragment.findPreference("check_mail_timer")).getDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        JobFixture.clickPreference(fragment, "confirm_delete_email");
        // These account values are checked before the screen is left, so they must be written as
        // soon as each preference changes.
        assertEquals("Regards, Alice", stored(account).getSignature());
        assertEquals(15, (int) stored(account).getCheckPeriod());
        assertTrue(stored(account).getBypassTrash());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> ActionNames.ACTION_SETTINGS_CHANGED.equals(intent.getAction())));

        // turning privacy on drops the external recipients' authentication
        JobFixture.clickPreference(fragment, "external_email_auth");
        JobFixture.clickPreference(fragment, "privacy_on");
        assertFalse(((CheckBoxPreference) fragment.findPreference("privacy_off")).isChecked());
        assertFalse(((CheckBoxPreference) fragment.findPreference("external_email_auth")).isChecked());
        // External auth is switched back on after privacy is on, so it must still be saved as true
        // when the screen is left.
        JobFixture.clickPreference(fragment, "external_email_auth");
        JobFixture.clickPreference(fragment, "use_uPnP");
        JobFixture.clickPreference(fragment, "show_real_subject");
        type(fragment, "popPort", "2995");
        // Port 80 is refused with a toast, and the field keeps its previous value of 1465.
        type(fragment, "smtpPort", "80");
        assertEquals(settings.getString(R.string.port_restriction_text), ShadowToast.getTextOfLatestToast());
        assertEquals("1465", ((EditTextPreference) fragment.findPreference("smtpPort")).getText());
        // nothing of the server's settings is written before leaving
        assertTrue(config().contains("use_upnp=false"));

        // Leaving asks whether to save, and the positive answer writes the server settings.
        settings.onBackPressed();
        assertEquals(settings.getString(R.string.settings_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);

        String config = config();
        for (String line : new String[]{"use_upnp=true", "send_subject_in_weblink=true", "external_emails_privacy=true",
                "pop3_port=2995", "smtp_port=1465", "relay_port=2525"}) {
            // The newline is added so that a value is matched whole; for example, pop3_port=2995
            // must not be satisfied by pop3_port=29950.
            assertTrue(line, config.contains(line + "\n"));
        }
        // The account's incoming server port follows the POP3 port typed above.
        assertEquals(2995, (int) stored(account).getInServerPort());
        assertTrue(new NativeAccountJsonDAOImpl().getUserSettings("alice").isExternalEmailAuth());
        // the running service is restarted to take them
        JobFixture.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // getNextStartedService removes the intent from the shadow's queue, whereas
        // peekNextStartedService above only looks at it.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HomeBridgeService.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(ExtrasNames.HB_RESTART, false));
        // a new mail carries the signature
        ComposeEmailActivity_ compose = Robolectric.buildActivity(ComposeEmailActivity_.class,
                ComposeEmailActivity_.intent(settings).get()).setup().get();
        assertTrue(compose.textView.getText().toString().contains("Regards, Alice"));
    }

    @Test
    public void aNewCheckPeriodReschedulesTheProAccountsCheck() {
        MailAccount account = JobFixture.proAccount("carol@corp.example", "secret1", false);
        // The scheduler's private static map is read by reflection. Because the test holds the
        // live map, entries added later are visible in the check below.
        Map<MailAccount, ?> scheduled = ReflectionHelpers.getStaticField(ProAccountScheduler.class, "schedulersMap");
        SettingsActivity_ settings = openSettings();
        // Before the change, the pro account has no scheduler entry; picking the third entry must
        // add one with a check period of 15.
        assertFalse(scheduled.keySet().stream().anyMatch(a -> a.getId().equals(account.getId())));
        JobFixture.clickPreference(general(settings), "check_mail_timer");
        shadowOf((AlertDialog) ((ListPreference) general(settings).findPreference("check_mail_timer")).getDialog()).clickOnItem(2);
        JobFixture.until(() -> scheduled.keySet().stream()
                .anyMatch(a -> a.getId().equals(account.getId()) && a.getCheckPeriod() == 15));
    }

    @Test
    public void portsOutsideTheRangeAreRefused() {
        JobFixture.localAccount("alice", "secret1");
        SettingsPreferenceFragment fragment = general(openSettings());
        // 1023 and 65536 lie just outside 1024 to 65535, and a blank is not a number; each one
        // must be refused, and the summary must stay at 2525.
        for (String port : new String[]{"1023", "65536", " "}) {
            // The toast state is reset on each pass, so a toast left from an earlier value cannot
            // satisfy this value's check.
            ShadowToast.reset();
            type(fragment, "server_port", port);
            assertEquals(port, RuntimeEnvironment.getApplication().getString(R.string.port_restriction_text),
                    ShadowToast.getTextOfLatestToast());
            assertEquals("2525", fragment.findPreference("server_port").getSummary());
        }
        // Both ends of the range are accepted, and the summary then shows the typed port.
        for (String port : new String[]{"1024", "65535"}) {
            type(fragment, "server_port", port);
            assertEquals(port, fragment.findPreference("server_port").getSummary());
        }
    }

    @Test
    public void leavingWithoutSavingKeepsTheServerSettings() throws Exception {
        JobFixture.localAccount("alice", "secret1");
        SettingsActivity_ settings = openSettings();
        JobFixture.clickPreference(general(settings), "use_uPnP");
        settings.onBackPressed();
        // The negative answer discards the change: the activity finishes, config keeps
        // use_upnp=false, and no service is started.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings.isFinishing());
        assertTrue(config().contains("use_upnp=false"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void resetAsksFirstThenRestoresTheDefaults() throws Exception {
        MailAccount account = JobFixture.localAccount("alice", "secret1");
        SettingsActivity_ settings = openSettings();
        SettingsPreferenceFragment fragment = general(settings);
        type(fragment, "signature", "Regards, Alice");
        JobFixture.clickPreference(fragment, "confirm_delete_email");
        JobFixture.clickPreference(fragment, "use_uPnP");
        settings.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waiting for the first save's restart, and taking it off the queue, leaves only the
        // reset's start for the check at the end.
        JobFixture.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
        assertTrue(config().contains("use_upnp=true"));

        // A new settings screen is opened, so the reset runs on preferences loaded from what was
        // just saved.
        settings = openSettings();
        fragment = general(settings);
        JobFixture.clickPreference(fragment, "reset_settings");
        assertEquals(settings.getString(R.string.sure_to_reset), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Declining the reset must leave the account as it was, which the signature shows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Regards, Alice", stored(account).getSignature());

        JobFixture.clickPreference(fragment, "reset_settings");
        answer(DialogInterface.BUTTON_POSITIVE);
        // After a reset, the signature is the app's default text, the check period is 5, trash is
        // used, the incoming port is 1995 and UPnP is off.
        assertEquals(settings.getString(R.string.shazzlemail_signature), stored(account).getSignature());
        assertEquals(5, (int) stored(account).getCheckPeriod());
        assertFalse(stored(account).getBypassTrash());
        assertEquals(1995, (int) stored(account).getInServerPort());
        assertTrue(config().contains("use_upnp=false"));
        JobFixture.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra(ExtrasNames.HB_RESTART, false));
    }
}
