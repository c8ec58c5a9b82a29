/*
 * Robolectric tests drive the mailbox screen's selection mode and row buttons on the fixture
 * mailbox that MailboxJobTest.storeMails writes, then check both the database and the shown list.
 * A test opens the mailbox, ticks rows through select, taps a contextual item through act, answers
 * any confirmation dialog with confirm, and waits through listed for the selection to close and
 * the list to settle. The before-method records every media source the app hands to a player and
 * points each sound setting at its own file, so assertPlayed can tell which event sounded. Rows,
 * subjects, stored mails and folder switching come from MailboxJobTest's static helpers.
 */
package com.syrano.homebridge.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.database.BlackListDao;
import com.syrano.homebridge.database.EmailLabelJoinDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.filechooser.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static com.syrano.homebridge.jobs.MailboxJobTest.INBOX;
import static com.syrano.homebridge.jobs.MailboxJobTest.chooseFolder;
import static com.syrano.homebridge.jobs.MailboxJobTest.dao;
import static com.syrano.homebridge.jobs.MailboxJobTest.drawerCount;
import static com.syrano.homebridge.jobs.MailboxJobTest.fragment;
import static com.syrano.homebridge.jobs.MailboxJobTest.openMailbox;
import static com.syrano.homebridge.jobs.MailboxJobTest.row;
import static com.syrano.homebridge.jobs.MailboxJobTest.stored;
import static com.syrano.homebridge.jobs.MailboxJobTest.storeMails;
import static com.syrano.homebridge.jobs.MailboxJobTest.subjects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mail actions on the selected mails of the mailbox (EmailActionsTask), swipe actions, export, empty trash. */
@RunWith(RobolectricTestRunner.class)
public class MailActionsJobTest {

    /**
     * Filled by the media-info provider set up before each test and emptied by assertPlayed after
     * each match, so a later check cannot be satisfied by a sound played earlier.
     */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());
    /**
     * The account storeMails created; a test may change it and write it back through the DAO
     * before opening the mailbox.
     */
    private MailAccount account;

    /** Each sound setting points at its own file; the device's player records what it is given. */
    @Before
    public void storeMailsAndSounds() {
        // The mails must be stored before any test opens the mailbox, because openMailbox waits
        // until the list equals the four inbox subjects.
        account = storeMails();
        // Robolectric asks this provider for media info whenever a player is given a source, so
        // recording the source here is how the tests see what played; the returned info gives a
        // 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sound_delete", "file:///sounds/sound_delete.ogg")
                .putString("sound_mark_spam", "file:///sounds/sound_mark_spam.ogg")
                .putString("sound_empty_trash", "file:///sounds/sound_empty_trash.ogg")
                .putString("sound_other_ntf", "file:///sounds/sound_other_ntf.ogg").apply();
    }

    private void assertPlayed(String setting) {
        JobFixture.until(() -> played.contains(DataSource.toDataSource("file:///sounds/" + setting + ".ogg")));
        played.clear();
    }

    /** Starts selecting (the "select" item) if not yet, and ticks the rows of these mails. */
    private static void select(MainActivity_ activity, String... subjects) {
        // Pressing the select item only when no action mode exists lets a test call select again
        // to add rows to an open selection; with no subjects it just opens the mode.
        if (fragment(activity).actionMode == null) {
            activity.mToolbar.getMenu().performIdentifierAction(R.id.select, 0);
        }
        for (String subject : subjects) {
            // row scrolls the mail into view first, so subjects beyond the visible rows can be
            // ticked too.
            row(activity, subject).findViewById(R.id.select_view).performClick();
        }
    }

    /** Taps a shown item of the selection's contextual menu. */
    private static void act(MainActivity_ activity, int itemId) {
        ActionMode mode = fragment(activity).actionMode;
        MenuItem item = mode.getMenu().findItem(itemId);
        // Fails the test if the item is not offered in the current context, rather than invoking a
        // hidden item.
        assertTrue(item.isVisible());
        mode.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Waits until the action has ended the selection and the list shows these mails. */
    private static void listed(MainActivity_ activity, String... subjects) {
        // Both conditions are needed: the list can match before the action mode closes, and the
        // mode can close before the reloaded list arrives. Passing no subjects waits for an empty
        // list.
        JobFixture.until(() -> fragment(activity).actionMode == null && Arrays.asList(subjects).equals(subjects(activity)));
    }

    private static void confirm() {
        // Used where the app asks before deleting for good or emptying trash; fails if the latest
        // dialog is not on screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteMovesToTrashAndFromTrashDeletesForGoodAfterAsking() {
        MainActivity_ activity = openMailbox();
        select(activity, "Old news");
        // Outside trash, delete only flags the mail, so the inbox drops to three mails while the
        // row stays stored.
        act(activity, R.id.item_del);
        listed(activity, "Hello", "Lunch", "Project plan");
        assertTrue(stored("Old news").getDeleted());
        assertPlayed("sound_delete");

        // Trash lists newest first: the fixture's trashed mail (5 minutes old) precedes the
        // just-deleted one (50 minutes old).
        chooseFolder(activity, "Trash", "Old thread", "Old news");
        select(activity, "Old thread");
        act(activity, R.id.item_del);
        // Inside trash, tapping delete first asks, and the question itself plays the
        // other-notification sound before anything is removed.
        assertPlayed("sound_other_ntf");
        // Until the dialog is confirmed both mails stay listed, with the just-deleted one still at
        // index 1.
        assertEquals(1, subjects(activity).indexOf("Old news"));
        confirm();
        listed(activity, "Old news");
        // A null from stored means the row is gone from the database, not just flagged.
        assertNull(stored("Old thread"));
        assertPlayed("sound_delete");
    }

    @Test
    public void withConfirmDeleteSetDeletingFromTheInboxAsksAndDeletesForGood() {
        // Saved before openMailbox so the activity reads the changed account; with it, deleting
        // from the inbox asks and then removes both selected rows outright.
        account.setBypassTrash(true);
        dao().getMailAccountDao().update(account);
        MainActivity_ activity = openMailbox();
        select(activity, "Lunch", "Old news");
        act(activity, R.id.item_del);
        confirm();
        listed(activity, "Hello", "Project plan");
        assertNull(stored("Lunch"));
        assertNull(stored("Old news"));
    }

    /** Whether the row is drawn as unread (its date in blue). */
    private static boolean bold(MainActivity_ activity, String subject) {
        // The color is resolved through the activity, so the comparison uses the theme's actual
        // value of holo_blue_light.
        return ((TextView) row(activity, subject).findViewById(R.id.date_view)).getCurrentTextColor()
                == ContextCompat.getColor(activity, android.R.color.holo_blue_light);
    }

    @Test
    public void markReadAndUnreadAndStarFollowTheSelection() {
        MainActivity_ activity = openMailbox();
        select(activity, "Hello", "Lunch");
        // One unread and one read mail are selected; after the single tap both are read.
        act(activity, R.id.item_mark_read_unread);
        listed(activity, INBOX.toArray(new String[0]));
        assertTrue(stored("Hello").getRead());
        assertFalse(bold(activity, "Hello"));
        // Position 0 is the inbox entry; its counter is hidden once no inbox mail is unread, which
        // drawerCount reports as an empty string.
        assertEquals("", drawerCount(activity, 0));

        select(activity);
        // Selection mode is open but empty; tapping the row body ticks this mail, and the later
        // checks show only it was changed.
        row(activity, "Hello").findViewById(R.id.email_item_view).performClick();
        // The title follows the selection: with only read mails ticked it offers Mark unread.
        assertEquals("Mark unread", fragment(activity).actionMode.getMenu().findItem(R.id.item_mark_read_unread).getTitle());
        act(activity, R.id.item_mark_read_unread);
        listed(activity, INBOX.toArray(new String[0]));
        assertFalse(stored("Hello").getRead());
        assertTrue(stored("Lunch").getRead());
        assertTrue(bold(activity, "Hello"));
        // One inbox mail is unread again, so the counter shows 1.
        assertEquals("1", drawerCount(activity, 0));

        activity.mToolbar.getMenu().performIdentifierAction(R.id.select_all, 0);
        // Waiting for a count of 4 keeps the star action from running on a partial selection.
        JobFixture.until(() -> fragment(activity).getAdapter().getSelectedItemCount() == 4);
        act(activity, R.id.item_add_star);
        listed(activity, INBOX.toArray(new String[0]));
        assertTrue(stored("Hello").getStarred());
        assertTrue(stored("Old news").getStarred());
        assertTrue(((CheckBox) row(activity, "Hello").findViewById(R.id.star_view)).isChecked());
        select(activity, "Hello", "Lunch");
        // Both ticked mails are starred after the previous step, so the same item is now offered
        // as Remove star.
        assertEquals("Remove star", fragment(activity).actionMode.getMenu().findItem(R.id.item_add_star).getTitle());
        act(activity, R.id.item_add_star);
        listed(activity, INBOX.toArray(new String[0]));
        assertFalse(stored("Hello").getStarred());
        assertFalse(stored("Lunch").getStarred());
    }

    @Test
    public void spamNotSpamAndRestoreMoveMailsBetweenFolders() {
        MainActivity_ activity = openMailbox();
        select(activity, "Lunch");
        // Marking spam takes the mail out of the inbox and adds its sender's address to the black
        // list.
        act(activity, R.id.item_mark_as_spam);
        listed(activity, "Hello", "Project plan", "Old news");
        assertTrue(stored("Lunch").getSpam());
        assertEquals(1, dao().getBlackListDao().queryBuilder().where(BlackListDao.Properties.Address.eq("bob@mail.example")).count());
        assertPlayed("sound_mark_spam");

        // Spam lists the fixture's spam mail (10 minutes old) ahead of the one just marked (30
        // minutes old).
        chooseFolder(activity, "Spam", "Win money", "Lunch");
        select(activity, "Lunch");
        act(activity, R.id.item_not_spam);
        listed(activity, "Win money");
        assertFalse(stored("Lunch").getSpam());
        // Not spam also removes the black-list entry, leaving the table empty.
        assertEquals(0, dao().getBlackListDao().count());
        assertPlayed("sound_other_ntf");

        chooseFolder(activity, "Trash", "Old thread");
        select(activity, "Old thread");
        act(activity, R.id.item_restore);
        // No subjects: restoring the only trashed mail leaves trash empty.
        listed(activity);
        assertFalse(stored("Old thread").getDeleted());
        // The restored mail returns to the inbox at its received-time place; at 5 minutes old it
        // is now first.
        chooseFolder(activity, "Inbox", "Old thread", "Hello", "Lunch", "Project plan", "Old news");
    }

    /** The labels dialog: ticks add a label to the selected mails, unticks remove it. */
    private static void changeLabels(MainActivity_ activity, String... subjects) {
        select(activity, subjects);
        act(activity, R.id.item_label);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = dialog.findViewById(R.id.folders);
        // The fixture stores exactly one label, so a single child means the dialog's list is ready
        // to click.
        JobFixture.until(() -> folders.getChildCount() == 1);
        // Clicking position 0 toggles the Work label for the selection: the tests show it adds the
        // label where absent and removes it where present.
        folders.performItemClick(folders.getChildAt(0), 0, folders.getItemIdAtPosition(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static List<String> labelsShown(MainActivity_ activity, String subject) {
        LinearLayout labels = row(activity, subject).findViewById(R.id.label_layout);
        List<String> names = new ArrayList<>();
        // A hidden label layout counts as no labels; the visibility test comes first in the loop
        // condition, so no child is read in that case.
        for (int i = 0; labels.getVisibility() == View.VISIBLE && i < labels.getChildCount(); i++) {
            names.add(((TextView) labels.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void labelsAreAddedAndRemoved() {
        MainActivity_ activity = openMailbox();
        changeLabels(activity, "Hello");
        listed(activity, INBOX.toArray(new String[0]));
        assertEquals("Messages moved to [Work]", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao().getEmailLabelJoinDao().queryBuilder()
                .where(EmailLabelJoinDao.Properties.EmailId.eq(stored("Hello").getId())).count());
        // The row's label layout shows the new label's name.
        assertEquals(Arrays.asList("Work"), labelsShown(activity, "Hello"));

        changeLabels(activity, "Project plan");
        listed(activity, INBOX.toArray(new String[0]));
        // This mail carried Work from the fixture, so the same click removes its only join row.
        assertEquals(0, dao().getEmailLabelJoinDao().queryBuilder()
                .where(EmailLabelJoinDao.Properties.EmailId.eq(stored("Project plan").getId())).count());
        assertEquals(Arrays.asList(), labelsShown(activity, "Project plan"));
        // The label's folder now lists only the mail that gained it.
        chooseFolder(activity, "Work", "Hello");
    }

    @Test
    public void anActionWithNothingSelectedSaysToSelectAnItem() {
        MainActivity_ activity = openMailbox();
        // Opening the mode with nothing ticked, then confirming the labels dialog, must change
        // nothing.
        select(activity);
        act(activity, R.id.item_label);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
        // The fixture's single label join is untouched.
        assertEquals(1, dao().getEmailLabelJoinDao().count());
    }

    @Test
    public void exportWritesTheSelectionToAnSmaFileInTheChosenFolder() throws Exception {
        MainActivity_ activity = openMailbox();
        select(activity, "Hello", "Lunch");
        act(activity, R.id.item_export);
        // Export starts the file picker for a result instead of writing at once; the intent asks
        // for the .sma extension.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(".sma", pick.intent.getStringExtra("nononsense.intent.FILE_EXTENSION"));
        // The picker lists and writes into external storage, so the directory must exist first.
        Environment.getExternalStorageDirectory().mkdirs();

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        // The picker is built from the same intent; the name row is the second child of the list's
        // parent, holding the name field at index 0 and the confirm button at index 2.
        ViewGroup nameRow = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.list).getParent()).getChildAt(1);
        ((EditText) nameRow.getChildAt(0)).setText("backup");
        nameRow.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Passing the picker's result back to the main activity is what starts the export.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        File sma = new File(Environment.getExternalStorageDirectory(), "backup.sma");
        JobFixture.until(() -> "Export finished".equals(ShadowToast.getTextOfLatestToast()));
        List<String> subjects = new ArrayList<>();
        try (ZipFile zip = new ZipFile(sma)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Each file entry must sit under Messages/Inbox/, the folder of the selected
                // mails.
                assertTrue(entry.getName(), entry.getName().startsWith("Messages/Inbox/"));
                String mime = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                // The greedy regex keeps the value of the last line beginning Subject:, so a
                // header line Subject: Hello yields Hello.
                subjects.add(mime.replaceAll("(?s).*\\nSubject: ([^\\r\\n]*).*", "$1"));
            }
        }
        // Entry order inside the zip is not relied on; sorting makes the comparison
        // order-independent.
        Collections.sort(subjects);
        assertEquals(Arrays.asList("Hello", "Lunch"), subjects);
        // Only backup.sma is written; nothing named backup without the extension is left behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "backup").exists());
        assertNull(fragment(activity).actionMode);
    }

    @Test
    public void swipingARowDeletesItOrMarksItAsSpam() {
        MainActivity_ activity = openMailbox();
        // Clicking the row's delete button acts on that row alone, with the same result and sound
        // as the contextual delete.
        row(activity, "Old news").findViewById(R.id.delete).performClick();
        listed(activity, "Hello", "Lunch", "Project plan");
        assertTrue(stored("Old news").getDeleted());
        assertPlayed("sound_delete");

        row(activity, "Lunch").findViewById(R.id.spam).performClick();
        listed(activity, "Hello", "Project plan");
        assertTrue(stored("Lunch").getSpam());
        // The fixture has no black-list entries, so marking one sender as spam gives a count of 1.
        assertEquals(1, dao().getBlackListDao().count());
        assertPlayed("sound_mark_spam");
    }

    @Test
    public void emptyTrashDeletesEveryTrashedMailAfterAsking() {
        MainActivity_ activity = openMailbox();
        select(activity, "Old news");
        act(activity, R.id.item_del);
        listed(activity, "Hello", "Lunch", "Project plan");
        chooseFolder(activity, "Trash", "Old thread", "Old news");
        MenuItem emptyTrash = activity.mToolbar.getMenu().findItem(R.id.action_empty_trash);
        // Trash is shown, so the toolbar must offer the empty-trash item.
        assertTrue(emptyTrash.isVisible());
        activity.mToolbar.getMenu().performIdentifierAction(R.id.action_empty_trash, 0);
        confirm();
        JobFixture.until(() -> stored("Old thread") == null && subjects(activity).isEmpty());
        assertNull(stored("Old news"));
        assertPlayed("sound_empty_trash");
        // Eight fixture mails minus the two that were in trash leave six.
        assertEquals(6, dao().getEmailDao().count());
    }
}
