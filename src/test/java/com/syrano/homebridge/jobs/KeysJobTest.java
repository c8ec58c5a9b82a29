/*
 * Drives the key settings of a pro account through its dialogs, toasts and summaries: generating
 * keys, checking them against the key server, exporting and importing a key file, and syncing the
 * key store with the cloud under a password. The helpers are called in a fixed order. sync opens
 * the location dialog and picks an entry. picker then builds the file picker from the intent the
 * settings screen started for a result, and answer hands the picker's result back to that screen.
 * Dialogs and toasts are awaited by title or text, not found by position.
 */
package com.syrano.homebridge.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.SaveFileDialogActivity_;
import com.syrano.homebridge.activity.SettingsActivity_;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.fragment.settings.SettingsPreferenceFragment;
import com.syrano.homebridge.host.ShadowHomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeysJobTest {

    /** Waits for the dialog with this title to be the one shown. */
    private static AlertDialog dialog(String title) {
        JobFixture.until(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // getTitle gives a CharSequence that may be null; String.valueOf turns null into
            // "null", which never equals a real title, so the wait goes on instead of throwing.
            return latest != null && latest.isShowing() && title.equals(String.valueOf(shadowOf(latest).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the next dialog or toast
        // already exists when the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        JobFixture.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts keeps a later wait for the same text from matching this toast again.
        ShadowToast.reset();
    }

    /** Sync keys, then "Import key file" or "Get from the cloud". */
    private static void sync(SettingsActivity_ settings, int where) {
        JobFixture.clickPreference(SettingsJobTest.general(settings), "sync_keystore");
        AlertDialog dialog = dialog(settings.getString(R.string.select_location_txt));
        // where is the item position: the tests pass 0 to reach the key file picker, both to
        // export and to import, and 1 to reach the cloud.
        shadowOf(dialog).clickOnItem(where);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The key file picker as the sync dialog opens it; it answers the settings screen once used. */
    private static SaveFileDialogActivity_ picker(SettingsActivity_ settings) {
        // Read permission is granted before the picker is created, so it can list the folder as
        // soon as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // peek leaves the request queued; answer later takes it with
        // getNextStartedActivityForResult, so picker must run before answer for the same sync.
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SaveFileDialogActivity_.class, request).setup().get();
    }

    private static void answer(SettingsActivity_ settings, SaveFileDialogActivity_ picker) {
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Enters the key store password in the cloud dialog once it is ready, ticking "change" first if asked. */
    private static void cloudPassword(SettingsActivity_ settings, String password, boolean change) {
        AlertDialog cloud = dialog(settings.getString(R.string.passw_dialog));
        // The positive button is awaited first, since the password is only entered once the dialog
        // is ready.
        JobFixture.until(() -> cloud.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        if (change) {
            // The change box is awaited separately because it may turn enabled later than the
            // positive button.
            JobFixture.until(() -> cloud.findViewById(R.id.cloud_change_passw).isEnabled());
            cloud.findViewById(R.id.cloud_change_passw).performClick();
        }
        ((EditText) cloud.findViewById(R.id.cloud_passw_view)).setText(password);
        press(cloud, DialogInterface.BUTTON_POSITIVE);
    }

    private static CharSequence summary(SettingsPreferenceFragment fragment, String key) {
        return fragment.findPreference(key).getSummary();
    }

    @Test
    public void keysAreGeneratedExportedImportedUploadedAndChecked() {
        MailAccount account = JobFixture.proAccount("carol@corp.example", "secret1", false);
        SettingsActivity_ settings = SettingsJobTest.openSettings();
        SettingsPreferenceFragment fragment = SettingsJobTest.general(settings);
        // A pro account's general settings have no new certificate entry; the local-account test
        // checks the reverse for generate_key.
        assertNull(fragment.findPreference("new_certificate"));

        JobFixture.clickPreference(fragment, "generate_key");
        toast(R.string.generate_key_success);
        press(dialog(settings.getString(R.string.generate_key_success)), DialogInterface.BUTTON_NEGATIVE);
        // The creation time is read back from the manager with the account's password, and the
        // key_date summary must show that same string.
        String created = HomeBridgeManager.hb_keyCreationTime(account.getId().intValue(), account.getEmailAddress(), "secret1");
        assertFalse(created.isEmpty());
        JobFixture.until(() -> created.equals(String.valueOf(summary(fragment, "key_date"))));
        assertEquals(settings.getString(R.string.ok), summary(fragment, "key_status"));

        // not yet on the key server
        JobFixture.clickPreference(fragment, "check_keys");
        // The keys were only generated on the phone, so the check reports a mismatch and the
        // status summary takes that text.
        toast(R.string.keys_dont_match);
        assertEquals(settings.getString(R.string.keys_dont_match), summary(fragment, "key_status"));

        // export to a new key file
        sync(settings, 0);
        SaveFileDialogActivity_ saving = picker(settings);
        saving.givenFileName.setText("carol");
        saving.saveButton.performClick();
        answer(settings, saving);
        toast(R.string.sync_key_success);
        // The folder comes from the picker's label without its "Location: " prefix, so a label
        // "Location: /a/b" yields /a/b plus the typed name with a .kst extension.
        File keyFile = new File(saving.pathView.getText().toString().substring("Location: ".length()), "carol.kst");
        assertTrue(keyFile.isFile());

        // import it by tapping the file; its key is not on the server, so the key options follow
        sync(settings, 0);
        SaveFileDialogActivity_ opening = picker(settings);
        ListView files = opening.getListView();
        // The test takes the last entry of the listing and asserts that it is the exported file
        // before tapping it.
        int position = opening.getListAdapter().getCount() - 1;
        assertEquals("carol.kst", opening.getListAdapter().getItem(position));
        shadowOf(files).performItemClick(position);
        answer(settings, opening);
        AlertDialog options = dialog(settings.getString(R.string.key_mismatch));
        // The third option is chosen; the test then expects the upload success toast, after which
        // check_keys reports ok.
        shadowOf(options).clickOnItem(2);
        press(options, DialogInterface.BUTTON_POSITIVE);
        toast(R.string.upload_key_success);

        JobFixture.clickPreference(fragment, "check_keys");
        toast(R.string.ok);
        assertEquals(settings.getString(R.string.ok), summary(fragment, "key_status"));
    }

    @Test
    public void keyStoreComesFromTheCloudOnlyWithItsPassword() {
        MailAccount account = JobFixture.proAccount("carol@corp.example", "secret1", false);
        // another install of the account generated its keys and exported them to the cloud
        int id = account.getId().intValue();
        // Keys are generated and uploaded with the cloud password "cloudpass" before the screen
        // opens, so the cloud already holds a key store.
        assertTrue(HomeBridgeManager.hb_generateKey(id, account.getEmailAddress(), "secret1"));
        assertTrue(HomeBridgeManager.hb_uploadKeystoreToServer(id, account.getEmailAddress(), "secret1", "cloudpass", new StringBuffer()));
        SettingsActivity_ settings = SettingsJobTest.openSettings();
        SettingsPreferenceFragment fragment = SettingsJobTest.general(settings);

        sync(settings, 1);
        cloudPassword(settings, "wrong", false);
        toast(R.string.sync_key_failed);
        // On a wrong password the status summary shows this exact message, not a string resource.
        JobFixture.until(() -> "Wrong password or damaged key store".equals(String.valueOf(summary(fragment, "key_status"))));

        // the right password takes the key store and changes it for a new one
        sync(settings, 1);
        cloudPassword(settings, "cloudpass", true);
        // The new-password prompt carries the app name as its title and is told apart by its
        // message, checked next.
        AlertDialog newPassword = dialog(settings.getString(R.string.app_name));
        assertEquals(settings.getString(R.string.enter_new_passw), shadowOf(newPassword).getMessage().toString());
        ((EditText) newPassword.findViewById(R.id.text_input_edit_text)).setText("newpass");
        press(newPassword, DialogInterface.BUTTON_POSITIVE);
        toast(R.string.sync_key_success);

        // The old cloud password now fails and the new one succeeds, which shows that the stored
        // key store was replaced under "newpass".
        sync(settings, 1);
        cloudPassword(settings, "cloudpass", false);
        toast(R.string.sync_key_failed);
        sync(settings, 1);
        cloudPassword(settings, "newpass", false);
        toast(R.string.sync_key_success);
    }

    @Test
    public void theFirstCloudSyncPutsThePhonesKeysOnTheKeyServer() throws Exception {
        MailAccount account = JobFixture.proAccount("carol@corp.example", "secret1", false);
        int id = account.getId().intValue();
        assertTrue(HomeBridgeManager.hb_generateKey(id, account.getEmailAddress(), "secret1"));
        // The key file is read before any sync so that its first contents can be compared with
        // what the cloud later returns.
        File keys = new File(ContextConstants.DATA_PATH, "keys/carol@corp.example.xml");
        String first = FileUtils.readFileToString(keys, "UTF-8");
        SettingsActivity_ settings = SettingsJobTest.openSettings();
        sync(settings, 1);
        cloudPassword(settings, "cloudpass", false);
        toast(R.string.sync_key_success);
        // Nothing was in the cloud yet, so this sync must have placed the phone's private key on
        // the server.
        assertTrue(HomeBridgeManager.hb_hasPrivateKeyOnServer(id, account.getEmailAddress(), "secret1"));

        // new keys on the phone; the cloud gives the stored ones back
        assertTrue(HomeBridgeManager.hb_generateKey(id, account.getEmailAddress(), "secret1"));
        sync(settings, 1);
        cloudPassword(settings, "cloudpass", false);
        toast(R.string.sync_key_success);
        // After fresh keys were generated on the phone, the sync restores the stored ones, so the
        // file equals its first snapshot.
        assertEquals(first, FileUtils.readFileToString(keys, "UTF-8"));
    }

    @Test
    public void homeBridgeAccountGetsANewCertificate() {
        JobFixture.localAccount("alice", "secret1");
        SettingsActivity_ settings = SettingsJobTest.openSettings();
        // A local account has no generate_key entry; it gets new_certificate instead.
        assertNull(SettingsJobTest.general(settings).findPreference("generate_key"));
        JobFixture.clickPreference(SettingsJobTest.general(settings), "new_certificate");
        // The wait needs both one recorded certificate request and the "progress" fragment gone,
        // so the job has finished and not merely started.
        JobFixture.until(() -> ShadowHomeBridgeManager.newCertificates == 1
                && settings.getSupportFragmentManager().findFragmentByTag("progress") == null);
    }
}
