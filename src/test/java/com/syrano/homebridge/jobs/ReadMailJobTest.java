/*
 * Stores three mails for one local account before each test and opens them from the mailbox list
 * into EmailPagerActivity_. The first is an HTML mail with an inline image and a PDF, the second a
 * plain-text mail from a day earlier with a fetched photo. The third has non-Latin text, dates
 * from three days earlier and carries a document that was never fetched. Static helpers reach the
 * app's DAO session, insert mails and attachments, find the page fragment shown for a mail, and
 * read the HTML last loaded into its WebView. Each test covers one area: headers and read/starred
 * state while swiping, body rendering, attachments, and the toolbar actions for reply, delete,
 * spam, labels and PDF export.
 */
package com.syrano.homebridge.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.activity.EmailPagerActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.components.EmailDetailsView;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.AttachmentDao;
import com.syrano.homebridge.database.DaoSession;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.filechooser.filepicker.FilePickerActivity;
import com.syrano.homebridge.fragment.MailboxFragment;
import com.syrano.homebridge.fragment.ViewEmailFragment;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.service.NotificationService;
import com.syrano.homebridge.service.ReceivingService;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.WebAppInterface;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Base64;
import java.util.Date;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening mails from the list in EmailPagerActivity_ and what the mail page shows. */
@RunWith(RobolectricTestRunner.class)
public class ReadMailJobTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 milliseconds; the L suffix makes the last multiplication long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /**
     * Set anew by storeMails before each test. Tests keep these objects to compare ids and to
     * reload the current state of each mail from the DAO.
     */
    MailAccount account;
    Email html;
    Email plain;
    Email foreign;

    /**
     * Resolves the application through Robolectric on every call, so it returns the session of the
     * application that belongs to the current test.
     */
    static DaoSession dao() {
        return SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession();
    }

    /**
     * Both dates are set to receivedAt and the recipient is always the fixed readuser address. The
     * tests then rely on the id the mail gets on insert, in open, page and the DAO reloads.
     */
    static Email mail(MailAccount account, String from, String subject, String text, String html, long receivedAt) {
        Email email = new Email(null, from, "Test User <readuser@mail.example>", null, subject, new Date(receivedAt),
                new Date(receivedAt), 1, text, html, account.getId(), false, false, false, false, null, false,
                null, null, null, null, null, null, null);
        dao().getEmailDao().insert(email);
        return email;
    }

    /**
     * A content file is written only for fetched attachments; unfetched ones get a row without a
     * file. The stored size still comes from content's length, so new byte[100] records 100.
     */
    static void attach(Email email, String name, boolean fetched, boolean dispositional, String cid, byte[] content)
            throws Exception {
        // Each attachment gets its own folder name, and file() later rebuilds the path from this
        // uuid plus the file name.
        String uuid = AttachmentHelper.generateUniqueFolderName();
        if (fetched) {
            FileUtils.writeByteArrayToFile(AttachmentHelper.prepareAttachmentFile(RuntimeEnvironment.getApplication(), name, uuid), content);
        }
        Attachment attachment = new Attachment(null, uuid, name, fetched, dispositional, cid, (long) content.length, email.getId());
        dao().getAttachmentDao().insert(attachment);
    }

    @Before
    public void storeMails() throws Exception {
        account = JobFixture.localAccount("readuser", "secret1");
        // Dates come from Robolectric's clock, so the relative labels asserted later (time only
        // for now, Yesterday one day back, date and time three days back) are computed against the
        // same now.
        long now = ShadowSystem.currentTimeMillis();
        html = mail(account, "Alice Smith <alice@mail.example>", "Invoice", null,
                "<html><body><p>See the <b>invoice</b>.</p><img src=\"cid:logo1\"/>"
                        + "<a href=\"mailto:billing@mail.example\">billing</a></body></html>", now);
        // The decoded bytes are stored as logo.png with content id logo1, which matches the cid
        // reference in the HTML body. It is passed as non-dispositional, unlike the PDF.
        attach(html, "logo.png", true, false, "logo1", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        // Fetched and dispositional, so the page is expected to list it as a row that can be
        // opened and saved.
        attach(html, "invoice.pdf", true, true, null, "%PDF-1.4 invoice".getBytes("UTF-8"));
        plain = mail(account, "bob@mail.example", "Plain", "First line\nSecond line", null, now - DAY);
        foreign = mail(account, "Jürgen Groß <juergen@mail.example>", "Grüße – Привет", "Schöne Grüße, 日本語", null, now - 3 * DAY);
        // Fetched and dispositional; the rendering test expects it in the plain mail's page as an
        // img whose src is the file path.
        attach(plain, "photo.jpg", true, true, null, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        // Never written to disk, which the not-downloaded notice and toast in the attachment test
        // rely on.
        attach(foreign, "bericht.doc", false, true, null, new byte[100]);
    }

    @After
    public void stopServices() {
        JobFixture.stopServices();
    }

    /** Taps the mail in the drawer folder's list (the inbox when null) of this many mails. */
    EmailPagerActivity_ open(String folder, Email email, int count) {
        // A fresh main screen is built on every call. With a folder name, the drawer entry is
        // clicked to switch lists before waiting.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        if (folder != null) {
            JobFixture.clickDrawer(main, folder);
        }
        // A one-element array lets the lambda below store the fragment it finds, since a lambda
        // can only capture effectively final locals.
        MailboxFragment[] list = new MailboxFragment[1];
        // Waits until the fragment, its adapter and exactly count items are all present, so a
        // partly loaded list is never used. A count that is never reached keeps the wait going.
        JobFixture.until(() -> (list[0] = (MailboxFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count);
        // Linear search for the row of the mail; the caller must pass a mail that is in the list.
        int position = 0;
        while (!list[0].getAdapter().getItem(position).getId().equals(email.getId())) {
            position++;
        }
        RecyclerView recycler = (RecyclerView) list[0].getView().findViewById(R.id.email_list);
        // The list is measured and laid out by hand at 480×2000 so that view holders exist for its
        // rows before one is looked up and clicked.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.email_item_view).performClick();
        // The click only records the started intent. The pager is then built from it so it
        // receives the selected email id extra.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EmailPagerActivity_.class.getName(), intent.getComponent().getClassName());
        EmailPagerActivity_ pager = Robolectric.buildActivity(EmailPagerActivity_.class, intent).setup().get();
        // Waits for the selected mail's page to have a view and for the delete item to be in the
        // menu; the menu helper relies on the menu being built.
        JobFixture.until(() -> page(pager, dao().getEmailDao().load(pager.selectedEmailIdExtra)) != null
                && pager.mToolbar.getMenu().findItem(R.id.item_delete) != null);
        return pager;
    }

    EmailPagerActivity_ openFromList(Email email) {
        // With no folder, the list holds all three mails stored in storeMails.
        return open(null, email, 3);
    }

    /** Taps the toolbar's menu item, which must be shown. */
    static void menu(EmailPagerActivity_ pager, int id) {
        // The assert fails the test when the item is hidden, so taps also check that menus hide
        // items per folder as expected.
        assertTrue(pager.mToolbar.getMenu().findItem(id).isVisible());
        pager.mToolbar.getMenu().performIdentifierAction(id, 0);
        // Idling the main looper runs the work posted by the menu action before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewEmailFragment page(EmailPagerActivity_ pager, Email email) {
        // Several pages can be alive at once in the pager, so the one whose EMAIL_ID argument
        // matches is chosen. Fragments without a view yet are skipped, so null means not shown
        // yet.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof ViewEmailFragment && f.getView() != null && f.getArguments().getLong(ExtrasNames.EMAIL_ID) == email.getId()) {
                return (ViewEmailFragment) f;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String page(ViewEmailFragment page) {
        // Returns the data of the last loadDataWithBaseURL call recorded by the shadow, which is
        // the HTML the page rendered.
        return shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readMailShowsDetailsSwipesAndMarksRead() {
        // An id above 127: the join's and the label's ids are then two Long objects.
        dao().getFolderDao().insert(new Folder(300L, "Work", account.getId(), 0xff00ff00));
        // Only the plain mail gets the label, so only the second page should show Work.
        dao().getEmailLabelJoinDao().insert(new EmailLabelJoin(null, plain.getId(), 300L));
        EmailPagerActivity_ pager = openFromList(html);
        ViewEmailFragment first = page(pager, html);
        View view = first.getView();
        assertEquals("Invoice", text(view, R.id.subjectView));
        assertEquals("Alice Smith", text(view, R.id.fromView));
        // Received at now, so only the short time is shown.
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(html.getReceivedAt()), text(view, R.id.dateView));
        // Opening the page is enough to mark the mail read in the database.
        assertTrue(dao().getEmailDao().load(html.getId()).getRead());
        EmailDetailsView details = first.detailsView;
        // The To address is the account's own, and the collapsed header shows it as "me".
        assertEquals("me", details.toView.getText().toString());
        assertEquals(View.GONE, details.expandedView.getVisibility());
        // Clicking the details view toggles the expanded part from GONE to VISIBLE.
        details.performClick();
        assertEquals(View.VISIBLE, details.expandedView.getVisibility());
        // Child 1 of each expanded row holds the bare address, without the display name.
        assertEquals("alice@mail.example", text(details.fromViewExpanded.getChildAt(1)));
        assertEquals("readuser@mail.example", text(details.toViewExpanded.getChildAt(1)));
        ((CheckBox) view.findViewById(R.id.starView)).performClick();
        assertTrue(dao().getEmailDao().load(html.getId()).getStarred());

        // Pages follow the list order, newest first, so index 1 is plain and index 2 is foreign.
        pager.pager.setCurrentItem(1);
        JobFixture.until(() -> page(pager, plain) != null);
        View second = page(pager, plain).getView();
        // One DAY before now, so the date reads Yesterday.
        assertEquals("Yesterday", text(second, R.id.dateView));
        assertEquals("bob@mail.example", text(second, R.id.fromView));
        assertEquals("Work", text(((ViewGroup) second.findViewById(R.id.label_layout)).getChildAt(0)));
        assertTrue(dao().getEmailDao().load(plain.getId()).getRead());

        pager.pager.setCurrentItem(2);
        JobFixture.until(() -> page(pager, foreign) != null);
        View third = page(pager, foreign).getView();
        assertEquals("Grüße – Привет", text(third, R.id.subjectView));
        assertEquals("Jürgen Groß", text(third, R.id.fromView));
        // Three days back falls outside the today and yesterday cases, so both date and time are
        // shown.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(foreign.getReceivedAt()),
                text(third, R.id.dateView));
        assertTrue(dao().getEmailDao().load(foreign.getId()).getRead());

        // From the label's list: the label is the title, the page names the mail's folder.
        EmailPagerActivity_ label = open("Work", plain, 1);
        // Opened from the Work list, where the pager holds just the one labelled mail.
        assertEquals("Work", label.getSupportActionBar().getTitle());
        // Inside a label's list, the first row shows the folder name MimeUtil gives for code 1
        // instead of the label.
        assertEquals(MimeUtil.getFolderName(1), text(((ViewGroup) page(label, plain).getView().findViewById(R.id.label_layout)).getChildAt(0)));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void mailPageRendersHtmlAndPlainTextAndMailtoOpensCompose() {
        EmailPagerActivity_ pager = openFromList(html);
        ViewEmailFragment first = page(pager, html);
        String page = page(first);
        // The whole page is the assert message, so a failure prints what was rendered.
        assertTrue(page, page.contains("<p>See the <b>invoice</b>.</p>"));
        String logo = dao().getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.FileName.eq("logo.png")).unique().getUuid();
        // The cid reference must be rewritten to the attachment's uuid folder and file name,
        // relative to the base URL checked next.
        assertTrue(page, page.contains("src=\"" + logo + "/logo.png\"") && !page.contains("cid:"));
        // The base URL is the attachments root as a file URL ending in a slash, so "uuid/logo.png"
        // resolves to the file attach wrote.
        assertEquals("file://" + AttachmentHelper.getAttachmentsBaseDirectory(pager).getAbsolutePath() + "/",
                shadowOf(first.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertFalse(first.webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // Returning true means the app handles the mailto link itself. It opens compose with the
        // address and the account name instead of loading the link in the WebView.
        assertTrue(first.webView.getWebViewClient().shouldOverrideUrlLoading(first.webView, "mailto:billing@mail.example"));
        Intent compose = shadowOf(pager).getNextStartedActivity();
        assertEquals(ComposeEmailActivity_.class.getName(), compose.getComponent().getClassName());
        assertEquals("billing@mail.example", compose.getStringExtra("mailToAddress"));
        assertEquals(account.toString(), compose.getStringExtra("mailAccountName"));

        // Once index 1 is current, the pager keeps its neighbours alive, so pages for both plain
        // and foreign exist once foreign's appears.
        pager.pager.setCurrentItem(1);
        JobFixture.until(() -> page(pager, foreign) != null);
        // Plain text is turned into HTML for the WebView. Parsing it back with Html.fromHtml must
        // restore the line break and the non-ASCII characters.
        assertTrue(Html.fromHtml(page(page(pager, plain))).toString().contains("First line\nSecond line"));
        assertTrue(Html.fromHtml(page(page(pager, foreign))).toString().contains("Schöne Grüße, 日本語"));
    }

    static File file(String name) {
        // unique() expects exactly one attachment row with this file name; the path is rebuilt
        // from its uuid.
        String uuid = dao().getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.FileName.eq(name)).unique().getUuid();
        return new File(AttachmentHelper.getAttachmentDirectory(RuntimeEnvironment.getApplication(), uuid), name);
    }

    @Test
    public void attachmentsShowInlineAndAsRowsOpenThroughTheProviderAndSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an activity that handles ACTION_VIEW for application/pdf, so opening the PDF
        // has somewhere to resolve to.
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EmailPagerActivity_ pager = openFromList(html);
        ViewEmailFragment first = page(pager, html);
        File pdf = file("invoice.pdf");
        String page = page(first);
        // Dispositional attachments are rendered as rows that call openAttachment with the file
        // path and show the file name.
        assertTrue(page, page.contains("openAttachment('" + pdf.getPath() + "')") && page.contains(">invoice.pdf<"));
        // The page exposes a JavaScript bridge named ScriptToAndroid. The test calls it directly,
        // as the page script would.
        WebAppInterface js = (WebAppInterface) shadowOf(first.webView).getJavascriptInterface("ScriptToAndroid");
        js.openAttachment(pdf.getPath());
        // The view intent may appear only later, so the test waits for it before taking it.
        JobFixture.until(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent open = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The data is a content URI with read permission granted. Reading it through the resolver
        // must return the PDF's bytes, which shows the URI maps back to the stored file.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("%PDF-1.4 invoice", IOUtils.toString(app.getContentResolver().openInputStream(open.getData()), StandardCharsets.UTF_8));
        // Saving copies the file under its own name into the external storage root and confirms
        // with a toast.
        js.saveAttachment(pdf.getPath());
        File saved = new File(Environment.getExternalStorageDirectory(), "invoice.pdf");
        JobFixture.until(saved::exists);
        assertEquals("%PDF-1.4 invoice", FileUtils.readFileToString(saved, StandardCharsets.UTF_8));
        assertEquals("Saved to storage", ShadowToast.getTextOfLatestToast());

        pager.pager.setCurrentItem(1);
        JobFixture.until(() -> page(pager, foreign) != null);
        File photo = file("photo.jpg");
        assertTrue(photo.exists());
        // A fetched dispositional image is also shown inline as an img pointing at its file path.
        assertTrue(page(page(pager, plain)).contains("<img src=\"" + photo.getPath() + "\""));
        String unfetched = page(page(pager, foreign));
        // The unfetched document makes the page show a notice, and opening it yields a toast
        // instead of a view intent.
        assertTrue(unfetched, unfetched.contains("Some attachments have not been downloaded yet."));
        js.openAttachment(file("bericht.doc").getPath());
        JobFixture.until(() -> "The attachment has not been downloaded yet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuRepliesForwardsAndDeletesToTrashForRestore() {
        EmailPagerActivity_ pager = openFromList(html);
        // Each row pairs a menu id with the index of the one compose flag that must be true; for
        // example, reply all maps to 1, so only isReplayToAllExtra is set.
        for (int[] item : new int[][]{{R.id.item_reply, 0}, {R.id.item_reply_all, 1}, {R.id.item_forward, 2}}) {
            menu(pager, item[0]);
            Intent compose = shadowOf(pager).getNextStartedActivity();
            assertEquals(ComposeEmailActivity_.class.getName(), compose.getComponent().getClassName());
            // The -1 default makes a missing extra fail against the real id.
            assertEquals(html.getId().longValue(), compose.getLongExtra("emailIdExtra", -1));
            assertEquals(account.toString(), compose.getStringExtra("mailAccountName"));
            String[] flags = {"isReplyExtra", "isReplayToAllExtra", "isForwardExtra"};
            for (int f = 0; f < 3; f++) {
                assertEquals(f == item[1], compose.getBooleanExtra(flags[f], false));
            }
        }
        // Delete closes the pager and confirms with a toast. The row stays in the database with
        // its deleted flag set, which makes the restore below possible.
        menu(pager, R.id.item_delete);
        assertTrue(pager.isFinishing());
        assertEquals("Message moved to Trash", ShadowToast.getTextOfLatestToast());
        Email deleted = dao().getEmailDao().load(html.getId());
        assertTrue(deleted.getDeleted());

        // The Trash list holds only the deleted mail. Reply is hidden there, and restore clears
        // the flag and closes the pager.
        EmailPagerActivity_ trash = open("Trash", html, 1);
        assertFalse(trash.mToolbar.getMenu().findItem(R.id.item_reply).isVisible());
        menu(trash, R.id.item_restore);
        // refresh reloads the held entity from the database, so the restored flag is read rather
        // than the value the object already held.
        dao().getEmailDao().refresh(deleted);
        assertFalse(deleted.getDeleted());
        assertTrue(trash.isFinishing());
    }

    @Test
    public void menuSpamBlacklistsTheSenderAndNotSpamRemovesHim() throws Exception {
        EmailPagerActivity_ pager = openFromList(html);
        // Marking as spam closes the pager, flags the mail and adds the sender's bare address as
        // the only blacklist entry.
        menu(pager, R.id.item_spam);
        assertTrue(pager.isFinishing());
        assertTrue(dao().getEmailDao().load(html.getId()).getSpam());
        assertEquals("alice@mail.example", dao().getBlackListDao().queryBuilder().unique().getAddress());
        // Later mail from the sender arrives as spam.
        SyranoMobileApplication app = JobFixture.start();
        app.startService(new Intent(app, HomeBridgeService.class));
        JobFixture.runServices(HomeBridgeService.class);
        // A raw message is written under DATA_PATH in readuser's mail folder; its From is the
        // blacklisted address.
        FileUtils.writeStringToFile(new File(ContextConstants.DATA_PATH, "hbserver/mail/readuser/1.eml"), "From: Alice Smith "
                + "<alice@mail.example>\r\nTo: readuser@mail.example\r\nSubject: Again\r\nMessage-ID: <again@mail.example>\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\nOnce more\r\n", "UTF-8");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Refresh on the main screen starts the receiving that picks the new message up.
        main.mToolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        Email[] again = new Email[1];
        // Each poll runs the queued services and then looks the mail up by subject. It stops only
        // once the mail exists and receiving for the account has finished, so the spam flag read
        // next is final.
        JobFixture.until(() -> {
            JobFixture.runServices(ReceivingService.class, NotificationService.class, HomeBridgeService.class);
            again[0] = dao().getEmailDao().queryBuilder().where(EmailDao.Properties.Subject.eq("Again")).unique();
            return again[0] != null && !ReceivingService.isInProcess(account);
        });
        assertTrue(again[0].getSpam());

        // The Spam list now holds two mails, the original and the newly received one.
        EmailPagerActivity_ spam = open("Spam", html, 2);
        assertFalse(spam.mToolbar.getMenu().findItem(R.id.item_spam).isVisible());
        menu(spam, R.id.item_not_spam);
        assertFalse(dao().getEmailDao().load(html.getId()).getSpam());
        // Not spam clears the mail's flag and removes the address again, leaving the blacklist
        // empty.
        assertEquals(0, dao().getBlackListDao().count());
    }

    @Test
    public void menuLabelsTheMailAndSavesItAsReadablePdf() throws Exception {
        // The id is left null so the database assigns one; Work is expected at item 0 of the label
        // dialog.
        dao().getFolderDao().insert(new Folder(null, "Work", account.getId(), 0xff00ff00));
        EmailPagerActivity_ pager = openFromList(html);
        menu(pager, R.id.item_label);
        AlertDialog labels = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = (ListView) labels.findViewById(R.id.folders);
        // Checks the first folder and confirms with the positive button.
        shadowOf(folders).performItemClick(0);
        labels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The page is looked up anew on every poll, and the wait ends only when the label row
        // holds exactly one child that reads Work.
        JobFixture.until(() -> {
            ViewEmailFragment page = page(pager, html);
            ViewGroup shown = page == null ? null : (ViewGroup) page.getView().findViewById(R.id.label_layout);
            return shown != null && shown.getChildCount() == 1 && "Work".equals(text(shown.getChildAt(0)));
        });

        // Save as PDF first asks for a target through the file picker, with the subject as the
        // suggested name.
        menu(pager, R.id.item_save_as_pdf);
        Intent picker = shadowOf(pager).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Invoice", picker.getStringExtra("nononsense.intent.FILE_NAME"));
        File chosen = new File(Environment.getExternalStorageDirectory(), "Invoice");
        // The chosen file goes back as a file URI without extension; the PDF is then expected at
        // that path with .pdf appended.
        shadowOf(pager).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        File pdf = new File(chosen.getPath() + ".pdf");
        // Waits for the file to have content and for the progress fragment to be gone, so the PDF
        // is complete before it is read.
        JobFixture.until(() -> pdf.length() > 0 && pager.getSupportFragmentManager().findFragmentByTag("progress") == null);
        PdfReader reader = new PdfReader(pdf.getPath());
        // The bold markup is absent from the extracted text, which shows the PDF holds the
        // rendered body rather than the HTML source.
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("See the invoice."));
    }
}
