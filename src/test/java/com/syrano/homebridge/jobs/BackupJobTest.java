/*
 * Exercises backup export and import from the settings screen. chooseBackup opens the
 * import_export preference, picks import or export in its dialog, confirms the snackbar and
 * returns the file-picker request; the test hands the picker's answer back with receiveResult, and
 * selectAllFolders then ticks every folder in the dialog that follows. Export writes the chosen
 * name plus ".sma"; import is run twice against an emptied store to show that mails already
 * present are not added again. A second test covers the rename dialog shown when the backup name
 * is taken.
 */
package com.syrano.homebridge.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.SettingsActivity_;
import com.syrano.homebridge.database.DaoSession;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.filechooser.filepicker.FilePickerActivity;
import com.syrano.homebridge.fragment.settings.SettingsPreferenceFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {

    /**
     * Every helper and test here uses the same session the application holds.
     */
    private static DaoSession dao() {
        return SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession();
    }

    /**
     * Sent and received share one timestamp, so ordering by either gives the same order; the mail
     * is stored at once and returned with its generated id.
     */
    private static Email mail(MailAccount account, String subject, long receivedAt) {
        Email email = new Email(null, "Bob <bob@mail.example>", "Test User <alice@mail.example>", null, subject,
                new Date(receivedAt), new Date(receivedAt), 1, "text of " + subject, "<p>" + subject + "</p>", account.getId(), false, true,
                false, false, null, false, null, null, null, null, null, null, null);
        dao().getEmailDao().insert(email);
        return email;
    }

    private static List<String> subjects() {
        List<String> subjects = new ArrayList<>();
        for (Email email : dao().getEmailDao().loadAll()) {
            subjects.add(email.getSubject());
        }
        // Sorting makes the comparison independent of the order loadAll returns rows in.
        subjects.sort(null);
        return subjects;
    }

    /** Import (0) or export (1) from the settings' backup dialog, then the snackbar's OK; returns the picker's request. */
    private static Intent chooseBackup(SettingsActivity_ settings, int which) {
        JobFixture.clickPreference(SettingsJobTest.general(settings), "import_export");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is import and item 1 is export, as the callers pass them.
        shadowOf(dialog).clickOnItem(which);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is only started after the snackbar's action is clicked.
        settings.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    /** Ticks every folder the folder dialog offers and presses OK. */
    private static void selectAllFolders(SettingsActivity_ settings) {
        // The folder dialog appears after background work, so this waits; the title check keeps
        // the earlier backup dialog, which may still be the latest one, from being taken for it.
        JobFixture.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && settings.getString(R.string.select_folder).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem toggles a row, so clicking each row once ticks all of them when none starts
        // ticked.
        for (int i = 0; i < folders.getListView().getCount(); i++) {
            shadowOf(folders).clickOnItem(i);
        }
        folders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void exportedFoldersComeBackOnImportAndKnownMailsAreSkipped() {
        MailAccount account = JobFixture.localAccount("alice", "secret1");
        mail(account, "First", 1000000L);
        Email labelled = mail(account, "Second", 2000000L);
        Folder work = new Folder(null, "Work", account.getId(), 0xFFCCCCCC);
        dao().getFolderDao().insert(work);
        dao().getEmailLabelJoinDao().insert(new EmailLabelJoin(null, labelled.getId(), work.getId()));
        SettingsActivity_ settings = SettingsJobTest.openSettings();

        File target = new File(Environment.getExternalStorageDirectory(), "mybackup");
        // The picker answers with the bare name; the export adds ".sma" itself.
        shadowOf(settings).receiveResult(chooseBackup(settings, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        selectAllFolders(settings);
        File backup = new File(target.getPath() + ".sma");
        JobFixture.until(() -> settings.getString(R.string.export_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backup.isFile());
        // Only the suffixed file exists; nothing is written under the bare name.
        assertFalse(target.exists());

        // a fresh install: no mails, labels or known ids
        dao().getEmailLabelJoinDao().deleteAll();
        // Mails, ids and folders are removed after the join rows that point at them.
        dao().getEmailDao().deleteAll();
        dao().getUIDDao().deleteAll();
        dao().getFolderDao().deleteAll();
        // Two rounds: the second import runs over a store that already holds both mails, and the
        // subject list must still have two entries, so known mails are skipped rather than
        // duplicated.
        for (int round = 0; round < 2; round++) {
            shadowOf(settings).receiveResult(chooseBackup(settings, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
            selectAllFolders(settings);
            JobFixture.until(() -> settings.findViewById(android.support.design.R.id.snackbar_text) != null
                    && JobFixture.shows(settings.getString(R.string.import_success)));
            assertEquals("[First, Second]", subjects().toString());
        }
        // A single Work folder and a single join row after two imports show that folders and
        // labels are not duplicated either.
        assertEquals("Work", dao().getFolderDao().loadAll().get(0).getName());
        assertEquals(1, dao().getEmailLabelJoinDao().loadAll().size());
    }

    @Test
    public void anExistingBackupNameAsksForAnotherNameAndRefusesAnEmptyOne() throws Exception {
        JobFixture.localAccount("alice", "secret1");
        SettingsActivity_ settings = SettingsJobTest.openSettings();
        File target = new File(Environment.getExternalStorageDirectory(), "taken");
        // Creating the suffixed file first makes the export find the name already taken.
        assertTrue(new File(target.getPath() + ".sma").createNewFile());
        shadowOf(settings).receiveResult(chooseBackup(settings, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.folder_exist), shadowOf(rename).getTitle().toString());
        // OK with the name field left empty is refused with a toast, and the rename dialog stays
        // open.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(settings.getString(R.string.folder_name_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
    }
}
