/*
 * Sends one message through HomeBridgeManager as the local account, opens the statistics screen
 * from the drawer, and reads the rows of its StatisticsFragment list. A second send while the
 * screen is shown must add a second row to the same adapter.
 */
package com.syrano.homebridge.jobs;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.StatisticsActivity_;
import com.syrano.homebridge.fragment.StatisticsFragment;
import com.syrano.homebridge.service.HomeBridgeManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The statistics screen lists the sessions the native server reports. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    @Test
    public void statisticsFromTheDrawerListsTheServersSessions() throws Exception {
        JobFixture.localAccount("alice", "secret");
        SyranoMobileApplication app = JobFixture.start();
        // The message is written to a temporary file, and the file's length in bytes is what the
        // progress row must report.
        File mime = File.createTempFile("mail", ".eml");
        Files.write(mime.toPath(), "From: alice@inbox.example\r\nTo: bob@other.example\r\nSubject: Hi\r\n\r\nHello\r\n"
                .getBytes(StandardCharsets.UTF_8));
        // The arguments are sender, password, recipient and the message's path; the session is
        // reported before the screen opens.
        HomeBridgeManager.sendMessage("alice@inbox.example", "secret", "bob@other.example", mime.getPath());

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        JobFixture.clickDrawer(main, app.getString(R.string.drawer_statistics));
        StatisticsActivity_ statistics = JobFixture.startedActivity(StatisticsActivity_.class);
        StatisticsFragment fragment = (StatisticsFragment) statistics.getSupportFragmentManager().findFragmentById(R.id.frameView);
        ListAdapter list = fragment.getListAdapter();
        assertEquals(1, list.getCount());
        // The client shown is the recipient, and the session is outgoing.
        assertEquals("Client: bob@other.example", row(fragment, 0, R.id.client));
        assertEquals("Session type: outgoing", row(fragment, 0, R.id.sessionType));
        // Both sides of the progress text are the file's full length, so the finished session
        // reads 100 percent.
        assertEquals("Progress: 100% (" + mime.length() + " bytes/" + mime.length() + " bytes)", row(fragment, 0, R.id.progressText));

        // A session reported while the screen shows is listed too.
        HomeBridgeManager.sendMessage("alice@inbox.example", "secret", "carol@other.example", mime.getPath());
        // The test waits on the adapter it fetched before, so the new session must be added to
        // that same adapter, not to a replacement.
        JobFixture.until(() -> list.getCount() == 2);
    }

    /**
     * Passing null as convertView makes the adapter build a fresh view, so each call reads the row
     * as the adapter currently renders it.
     */
    private static String row(StatisticsFragment fragment, int position, int id) {
        return ((TextView) fragment.getListAdapter().getView(position, null, fragment.getListView()).findViewById(id))
                .getText().toString();
    }
}
