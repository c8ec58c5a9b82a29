/*
 * Fixture and helpers shared by the mailbox tests, plus tests of the drawer, folder lists, paging,
 * search, refresh and opening mails. storeMails writes one account's mails straight through the
 * app's DAO session, spread over inbox, sent, drafts, spam and trash plus one label; openMailbox
 * then builds the main activity and waits until the inbox shows INBOX. The other helpers read
 * state back: subjects from the fragment's adapter, row by scrolling the recycler view, stored by
 * re-querying the database, and drawerCount from the drawer adapter. MailActionsJobTest imports
 * these static helpers, so their waits and the fixture's order matter to both files.
 */
package com.syrano.homebridge.jobs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.activity.EmailPagerActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.DaoSession;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.fragment.MailboxFragment;
import com.syrano.homebridge.service.ReceivingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mailbox of a logged-in account: drawer folders and labels, list and paging, search, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MailboxJobTest {

    /**
     * Colour of the fixture's only label; the drawer test compares it with the label row's swatch.
     */
    static final int LABEL_COLOR = 0xFF3366CC;
    /**
     * Expected inbox order, newest first: received 20, 30, 40 and 50 minutes ago.
     */
    static final List<String> INBOX = Arrays.asList("Hello", "Lunch", "Project plan", "Old news");

    /**
     * A logged-in account with mails in the inbox (newest first: "Hello" unread, "Lunch" starred,
     * "Project plan" labelled "Work", "Old news"), sent, drafts, spam ("Win money") and trash ("Old thread").
     */
    static MailAccount storeMails() {
        MailAccount account = JobFixture.localAccount("mboxuser", "secret1");
        // The inbox mails are inserted oldest first while the list is expected newest first, so
        // the shown order has to come from the received times.
        mail(account, 1, "Carol <carol@mail.example>", "Old news", "plain inbox text", 50);
        Email labelled = mail(account, 1, "Dave <dave@mail.example>", "Project plan", "milestones", 40);
        Email starred = mail(account, 1, "Bob <bob@mail.example>", "Lunch", "see you at noon", 30);
        starred.setStarred(true);
        Email unread = mail(account, 1, "Alice <alice@mail.example>", "Hello", "how are you", 20);
        unread.setRead(false);
        mail(account, 4, "Test User <mboxuser@mail.example>", "Sent report", "attached", 15);
        mail(account, 5, "Test User <mboxuser@mail.example>", "Draft idea", "unfinished", 12);
        // Spam and trash mails keep folder code 1 and are told apart only by their flags.
        Email spam = mail(account, 1, "Spammer <spam@junk.example>", "Win money", "click here", 10);
        spam.setSpam(true);
        spam.setRead(false);
        Email trash = mail(account, 1, "Eve <eve@mail.example>", "Old thread", "bin me", 5);
        trash.setDeleted(true);
        trash.setRead(false);
        // mail stores every mail with default flags; the flags changed afterwards on these four
        // are written back in one call.
        dao().getEmailDao().updateInTx(starred, unread, spam, trash);
        Folder label = new Folder(null, "Work", account.getId(), LABEL_COLOR);
        dao().getFolderDao().insert(label);
        // Linking a mail to the label takes a join row, which uses the ids that the earlier
        // inserts set on both entities.
        dao().getEmailLabelJoinDao().insert(new EmailLabelJoin(null, labelled.getId(), label.getId()));
        return account;
    }

    /**
     * Every mail is stored read, unstarred, not deleted and not spam, addressed to the test user,
     * with HTML wrapping the text in a paragraph; sent and received times are both minutesAgo
     * before now, e.g. 20 gives now minus 1,200,000 ms.
     */
    static Email mail(MailAccount account, int folderCode, String from, String subject, String text, long minutesAgo) {
        Email email = new Email();
        email.setMailAccountId(account.getId());
        email.setFolderCode(folderCode);
        email.setFrom(from);
        email.setRecipients("Test User <mboxuser@mail.example>");
        email.setSubject(subject);
        email.setText(text);
        email.setHtml("<p>" + text + "</p>");
        email.setReceivedAt(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        email.setSentAt(email.getReceivedAt());
        email.setRead(true);
        email.setStarred(false);
        email.setDeleted(false);
        email.setSpam(false);
        dao().getEmailDao().insert(email);
        return email;
    }

    static DaoSession dao() {
        // The same session the app uses, so rows written here are what the activity loads.
        return SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession();
    }

    /** The stored mail with this subject as the database now holds it, or null. */
    static Email stored(String subject) {
        // Clearing the session cache forces a fresh read, so flags the app changed show up and a
        // removed mail yields null instead of a cached entity; the fixture's subjects are
        // distinct, so at most one row matches.
        dao().clear();
        return dao().getEmailDao().queryBuilder().where(EmailDao.Properties.Subject.eq(subject)).unique();
    }

    /** MainActivity_ as StartingActivity opens it, with its inbox loaded. */
    static MainActivity_ openMailbox() {
        // setup takes the activity through create, start and resume; the inbox loads after that,
        // so the wait ends only when the list equals INBOX exactly.
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        JobFixture.until(() -> INBOX.equals(subjects(activity)));
        return activity;
    }

    static MailboxFragment fragment(MainActivity_ activity) {
        // The mailbox fragment is the one in the activity's frame container.
        return (MailboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static List<String> subjects(MainActivity_ activity) {
        List<String> subjects = new ArrayList<>();
        // Adapter order is the order shown on screen.
        for (Email email : fragment(activity).getAdapter().getItems()) {
            subjects.add(email.getSubject());
        }
        return subjects;
    }

    /** Taps the drawer entry of a folder or label and waits for its list. */
    static void chooseFolder(MainActivity_ activity, String title, String... expected) {
        JobFixture.clickDrawer(activity, title);
        // The list must equal expected exactly, so passing no subjects waits for an empty folder.
        JobFixture.until(() -> Arrays.asList(expected).equals(subjects(activity)));
    }

    /** Select all in the menu selects the listed mails, and only those. */
    static void selectAll(MainActivity_ activity, String... listed) {
        activity.mToolbar.getMenu().performIdentifierAction(R.id.select_all, 0);
        // Waits for any selection, then requires the count to equal the listed mails, so a select
        // all that ticks mails outside the list fails.
        JobFixture.until(() -> fragment(activity).getAdapter().getSelectedItemCount() > 0);
        assertEquals(Arrays.asList(listed), subjects(activity));
        assertEquals(listed.length, fragment(activity).getAdapter().getSelectedItemCount());
        // Finishing the mode leaves the screen unselected for the steps that follow.
        fragment(activity).actionMode.finish();
    }

    /** The count the drawer shows beside its folder entry at this position ("" for none). */
    static String drawerCount(MainActivity_ activity, int position) {
        // Group 1 of the drawer holds the folder and label rows; passing null as the view to reuse
        // asks the adapter for a new row with current values.
        TextView counter = activity.drawerList.getExpandableListAdapter().getChildView(1, position, false, null, activity.drawerList)
                .findViewById(R.id.counter_text_view);
        // A hidden counter reads as an empty string.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    @Test
    public void drawerListsFoldersAndLabelsAndShowsAChosenFolderNewestFirst() {
        // This class has no before-method, so each test stores the fixture itself.
        storeMails();
        MainActivity_ activity = openMailbox();
        ExpandableListAdapter adapter = activity.drawerList.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            View row = adapter.getChildView(1, i, false, null, activity.drawerList);
            titles.add(((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
            counts.add(drawerCount(activity, i));
        }
        assertEquals(Arrays.asList("Inbox", "Starred", "Sent", "Outbox", "Drafts", "Spam", "Trash", "Work"), titles);
        // Counters show for the inbox, drafts, spam and trash entries; the other entries have none
        // visible.
        assertEquals(Arrays.asList("1", "", "", "", "1", "1", "1", ""), counts);
        // Position 7 is the Work label, whose swatch background carries LABEL_COLOR.
        View labelRow = adapter.getChildView(1, 7, false, null, activity.drawerList);
        assertEquals(LABEL_COLOR, ((ColorDrawable) labelRow.findViewById(R.id.colorPreView).getBackground()).getColor());

        chooseFolder(activity, "Starred", "Lunch");
        chooseFolder(activity, "Sent", "Sent report");
        chooseFolder(activity, "Drafts", "Draft idea");
        chooseFolder(activity, "Spam", "Win money");
        chooseFolder(activity, "Trash", "Old thread");
        chooseFolder(activity, "Work", "Project plan");
        // Choosing a label also titles the action bar with its name.
        assertEquals("Work", activity.getSupportActionBar().getTitle());
        selectAll(activity, "Project plan");
        // Switching back must restore the full inbox list.
        chooseFolder(activity, "Inbox", INBOX.toArray(new String[0]));
    }

    @Test
    public void scrollingPagesInTheRestOfTheFolder() {
        MailAccount account = storeMails();
        // Seventeen more mails, 100 to 116 minutes old, make 21 inbox mails, all older than the
        // fixture's four.
        for (int i = 0; i < 17; i++) {
            mail(account, 1, "List <list@mail.example>", "Digest " + i, "issue " + i, 100 + i);
        }
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        MailboxFragment fragment = fragment(activity);
        // Waits for at least 10 loaded items before checking that the four fixture mails lead the
        // list.
        JobFixture.until(() -> fragment.getAdapter().getItemCount() >= 10);
        assertEquals(INBOX, subjects(activity).subList(0, 4));
        JobFixture.until(() -> {
            // Each poll scrolls to the last loaded row, which should make the fragment load
            // further mails, until all 21 are listed.
            fragment.recyclerView.scrollToPosition(fragment.getAdapter().getItemCount() - 1);
            return fragment.getAdapter().getItemCount() >= 21;
        });
        assertEquals(21, fragment.getAdapter().getItemCount());
        // The 116-minute-old mail is the oldest, so it is last, at index 20.
        assertEquals("Digest 16", subjects(activity).get(20));
    }

    @Test
    public void searchFiltersBySenderSubjectAndTextAndAnEmptySearchShowsTheFolderAgain() {
        storeMails();
        MainActivity_ activity = openMailbox();
        // The search view is the action view of the toolbar's search item.
        SearchView search = (SearchView) MenuItemCompat.getActionView(activity.mToolbar.getMenu().findItem(R.id.action_search));
        // The three queries match, in turn, a sender name, a subject and body text, each leaving a
        // single mail listed.
        search.setQuery("alice", false);
        JobFixture.until(() -> Arrays.asList("Hello").equals(subjects(activity)));
        search.setQuery("Lunch", false);
        JobFixture.until(() -> Arrays.asList("Lunch").equals(subjects(activity)));
        search.setQuery("milestones", false);
        JobFixture.until(() -> Arrays.asList("Project plan").equals(subjects(activity)));
        // Select all during a search must tick only the filtered mail.
        selectAll(activity, "Project plan");
        // An empty query brings back the whole inbox.
        search.setQuery("", false);
        JobFixture.until(() -> INBOX.equals(subjects(activity)));
    }

    /** Runs the ReceivingService start the app asked for (for this account) and waits for the spinner to stop. */
    static void runMailCheck(MainActivity_ activity, MailAccount account, SwipeRefreshLayout swipe) {
        assertTrue(swipe.isRefreshing());
        // peek reads the queued service start without removing it from the queue.
        Intent check = shadowOf(activity.getApplication()).peekNextStartedService();
        assertEquals(ReceivingService.class.getName(), check.getComponent().getClassName());
        // The start must carry this account as a serializable extra.
        assertEquals(account.getId(), ((MailAccount) check.getSerializableExtra(ExtrasNames.RECEIVING_ACCOUNT)).getId());
        assertEquals(0, JobFixture.runServices(ReceivingService.class).size());
        // The spinner must stop once the check has run.
        JobFixture.until(() -> !swipe.isRefreshing());
    }

    @Test
    public void pullToRefreshAndTheRefreshItemCheckMailAndEndTheSpinner() throws Exception {
        MailAccount account = storeMails();
        MainActivity_ activity = openMailbox();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.listSwipeRefresh);
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A down event, then moves from y 20 to 800 in 20-pixel steps (40 events), then an up at y
        // 800: a drag long enough for the layout to start refreshing.
        for (int y = 20; y <= 800; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(swipe.isRefreshing());
        // The layout calls its listener when the spinner's animation ends on screen, which
        // Robolectric never draws: the listener the fragment installed is called as the layout would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        runMailCheck(activity, account, swipe);

        // The toolbar's refresh item must start the same check, and runMailCheck first asserts the
        // spinner is on again.
        activity.mToolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        runMailCheck(activity, account, swipe);
        JobFixture.stopServices();
    }
    /** The row of the listed mail with this subject. */
    static View row(MainActivity_ activity, String subject) {
        MailboxFragment fragment = fragment(activity);
        // Scrolling first is needed because the recycler view only has holders for rows near the
        // screen; the wait ends once the holder for that position exists.
        int position = subjects(activity).indexOf(subject);
        fragment.recyclerView.scrollToPosition(position);
        JobFixture.until(() -> fragment.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tappingAMailOpensItReadAndTappingADraftOpensItInCompose() {
        storeMails();
        // The controller is kept so the activity can be paused, stopped and resumed around the
        // opened mail.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ activity = controller.get();
        JobFixture.until(() -> INBOX.equals(subjects(activity)));
        row(activity, "Hello").findViewById(R.id.email_item_view).performClick();
        // Tapping a mail outside selection mode starts the pager for a result.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the mail is read on its own screen; back here, the list is as it was
        controller.pause().stop().restart().resume();
        // Idling the main looper runs whatever resuming posted before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(INBOX, subjects(activity));
        assertEquals(EmailPagerActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(stored("Hello").getId(), open.getSerializableExtra(EmailPagerActivity_.SELECTED_EMAIL_ID_EXTRA));
        // The pager gets the mail's id and folder code 1, the inbox's code.
        assertEquals(1, open.getIntExtra(EmailPagerActivity_.FOLDER_CODE_EXTRA, 0));
        // Opening the mail marks it read in the database.
        assertTrue(stored("Hello").getRead());

        chooseFolder(activity, "Drafts", "Draft idea");
        row(activity, "Draft idea").findViewById(R.id.email_item_view).performClick();
        // A mail in drafts opens the compose screen instead, flagged as a draft.
        Intent compose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ComposeEmailActivity_.class.getName(), compose.getComponent().getClassName());
        assertEquals(stored("Draft idea").getId(), compose.getSerializableExtra(ComposeEmailActivity_.EMAIL_ID_EXTRA));
        assertTrue(compose.getBooleanExtra(ComposeEmailActivity_.IS_DRAFT_EXTRA, false));
    }
}
