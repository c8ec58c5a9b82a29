/*
 * Drives the crash-report dialog from a screen's toolbar and checks what reaches the feedback
 * server. openReport writes a crash dump and triggers the send-report menu item, and send fills
 * the dialog's e-mail and comment fields and clicks send. Each test then checks the requests on
 * Host.feedback, the messages shown, and whether the dump file is still there. Both tests share
 * the one dump path: a successful send is expected to delete the file and a failed one to keep it.
 */
package com.syrano.homebridge.jobs;

import android.app.AlertDialog;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.AuthActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.host.Host;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.syrano.homebridge.jobs.JobFixture.shows;
import static com.syrano.homebridge.jobs.JobFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    /**
     * The body of a sent report is expected to contain this relative path, and the file's removal
     * marks a report that was sent.
     */
    private final File dump = new File(ContextConstants.DATA_PATH, "crashdumps/crash1.dmp");

    /** Taps the screen's "send report" menu item; returns the report dialog. */
    private AlertDialog openReport(Toolbar toolbar) throws Exception {
        // The dump must exist before the dialog opens so there is something to report; the tests
        // never check its contents, only its path.
        FileUtils.writeStringToFile(dump, "dump", "UTF-8");
        // The menu item may not be present right after setup, so the test waits for it before
        // performing the action, which returns true only if some handler took it.
        until(() -> toolbar.getMenu().findItem(R.id.item_send_report) != null);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.item_send_report, 0));
        // The latest dialog is taken to be the one the menu action opened; the cast fails if some
        // other kind of dialog came up last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Both fields are overwritten on every call, so the text from a refused attempt never carries
     * into the next one.
     */
    private static void send(AlertDialog dialog, String email, String comment) {
        ((EditText) dialog.findViewById(R.id.email_view)).setText(email);
        ((EditText) dialog.findViewById(R.id.commentMessage)).setText(comment);
        dialog.findViewById(R.id.send_report).performClick();
    }

    /**
     * On the login screen no account is known, so the e-mail is asked for: an empty or invalid one is refused,
     * a valid one posts the three parts and the success is shown.
     */
    @Test
    public void reportReachesTheFeedbackServer() throws Exception {
        JobFixture.start();
        // No account is created in this test, so the login screen opens and its dialog asks for
        // the e-mail.
        AlertDialog dialog = openReport(Robolectric.buildActivity(AuthActivity_.class).setup().get().mToolbar);
        // The count is taken now so the test can prove that the two refused sends reach the server
        // with no request.
        int before = Host.feedback.getRequestCount();
        send(dialog, "", "It crashed");
        assertTrue(shows(dialog.getContext().getString(R.string.fill_email)));
        send(dialog, "not-an-address", "It crashed");
        assertTrue(shows(dialog.getContext().getString(R.string.invalid_email)));
        assertEquals(before, Host.feedback.getRequestCount());

        send(dialog, "user@example.com", "It crashed");
        // takeRequest blocks for up to 10 seconds and returns null on timeout, so a missing
        // request fails on the next line.
        RecordedRequest request = Host.feedback.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/collectFeedback", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"deviceInfo\""));
        // The device line joins the OS release, the app name and version, and the screen name with
        // semicolons; here the screen is Auth.
        assertTrue(body.contains("Android " + Build.VERSION.RELEASE + ";Syrano Mobile 1.0;Auth"));
        assertTrue(body.contains("name=\"garbageInfo\""));
        assertTrue(body.contains("Email: user@example.com\nFeedback: It crashed"));
        assertTrue(body.contains("name=\"archive\"; filename=\"report_"));
        assertTrue(body.contains("Content-Type: application/zip"));
        // Zip entry names are stored as plain text in the archive's headers, so the dump's
        // relative path can be found in the raw multipart body.
        assertTrue(body.contains("crashdumps/crash1.dmp"));
        until(() -> shows(dialog.getContext().getString(R.string.notif_report_sent)));
        assertFalse(dialog.isShowing());
        assertFalse(dump.exists());
    }

    /**
     * On the main screen the account stands for the e-mail, which is not asked for. A server that cannot be
     * reached: the failure is shown over the open dialog, the crash dumps are kept.
     */
    @Test
    public void unreachableServerShowsTheFailure() throws Exception {
        // With an account present, the main screen opens, and the report uses the account in place
        // of a typed e-mail.
        JobFixture.localAccount("alice", "secret1");
        AlertDialog dialog = openReport(Robolectric.buildActivity(MainActivity_.class).setup().get().mToolbar);
        assertEquals(View.GONE, dialog.findViewById(R.id.email_content).getVisibility());
        Host.feedbackDown = true;
        // An empty e-mail is accepted here because its field is hidden, unlike the first test,
        // where it is refused.
        send(dialog, "", "It crashed");
        until(() -> shows(dialog.getContext().getString(R.string.notif_report_not_sent)));
        assertTrue(dialog.isShowing());
        // After a failed send, the dialog stays open and the dump is kept, so the user can try
        // again.
        assertTrue(dump.exists());
    }
}
