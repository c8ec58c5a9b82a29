/*
 * Tests the invite flows opened from the drawer's invite dialog. Choice 0 asks for the contacts
 * permission, then opens the mail contact picker. Its selection goes to SendInviteActivity, and
 * the send reaches Host.gateway once CommandExecutionService is run. Choice 1 opens the SMS picker
 * and hands the chosen numbers to an SMS app. Choice 2 starts a share chooser. A separate test
 * sends with no active network and expects nothing to reach the gateway. chooseInvite, contactList
 * and select are shared helpers, and JobFixture runs the services and waits for conditions.
 */
package com.syrano.homebridge.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.InviteMailContactsActivity_;
import com.syrano.homebridge.activity.InviteMessageContactsActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.SendInviteActivity_;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.execution.service.CommandExecutionService;
import com.syrano.homebridge.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.syrano.homebridge.jobs.JobFixture.startedActivity;
import static com.syrano.homebridge.jobs.JobFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

    /** Opens the invite dialog from the drawer and picks the choice at this position. */
    private MainActivity_ chooseInvite(int position) {
        // A stored account with agreed terms lets MainActivity open without routing elsewhere.
        JobFixture.localAccount("alice", "secret1");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Activities started during setup are discarded, so getNextStartedActivity returns only
        // those caused by the chosen item.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        JobFixture.clickDrawer(main, main.getString(R.string.invite_to_syrano));
        // The dialog's list is found by walking its decor view, not by an id.
        ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The position is passed as the row id too, and idle() lets click handlers posted to the
        // main looper run before the activity is returned.
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ListView listIn(View view) {
        // The search is depth-first: descendants are searched before the view itself, and null is
        // returned when no ListView exists under the view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    private static ListView contactList(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.contact_list);
        // Contacts load asynchronously, so this waits until the adapter exists and holds the
        // caller's expected count (4 for mail, 3 for SMS).
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void select(ListView list, int position) {
        // Unlike the dialog click, this passes the adapter's real item id for the row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private static void grantContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * By e-mail, once the contacts permission is granted: select all / none, nothing chosen is refused,
     * then the preview sends SEND_BULK_INVITE.
     */
    @Test
    public void invitesByMailReachTheGateway() {
        MainActivity_ main = chooseInvite(0);
        // Without the contacts permission, the mail choice only requests READ_CONTACTS under
        // REQUEST_CONTACTS and does not open the picker yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(ContextConstants.REQUEST_CONTACTS, asked.requestCode);
        grantContacts();
        // The permission result callback is not delivered automatically here, so the test grants
        // the permission and calls onRequestPermissionsResult itself.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        InviteMailContactsActivity_ picker = startedActivity(InviteMailContactsActivity_.class);
        // Clearing the started activities lets the assertNull below see only what the done button
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView list = contactList(picker, 4);
        // The select_all item toggles: the first call checks all four rows, and the second call at
        // 373 unchecks them.
        assertTrue(picker.mToolbar.getMenu().performIdentifierAction(R.id.select_all, 0));
        assertEquals(4, list.getCheckedItemCount());
        assertEquals("Send 4 invites", ((Button) picker.findViewById(R.id.done)).getText().toString());
        assertTrue(picker.mToolbar.getMenu().performIdentifierAction(R.id.select_all, 0));
        assertEquals(0, list.getCheckedItemCount());
        // With nothing checked, done shows the select_one_item toast and starts no activity.
        picker.findViewById(R.id.done).performClick();
        assertEquals(picker.getString(R.string.select_one_item), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        select(list, 1);
        select(list, 3);
        picker.findViewById(R.id.done).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Rows 1 and 3 are passed on as their addresses joined by ';' in the selectedEmails extra.
        assertEquals("bob.jones@example.org;dave@example.com", preview.getStringExtra("selectedEmails"));
        SendInviteActivity_ send = Robolectric.buildActivity(SendInviteActivity_.class, preview).setup().get();
        assertTrue(send.mToolbar.getMenu().performIdentifierAction(R.id.item_send, 0));
        // The send item only queues a start of CommandExecutionService, so it is run here to carry
        // the invites to the gateway.
        JobFixture.runServices(CommandExecutionService.class);
        until(send::isFinishing);

        List<String> invited = new ArrayList<>();
        // Each gateway invite is a pair of sender name and recipient. The name comes from the
        // first and last names that localAccount sets.
        for (String[] invite : Host.gateway.invites) {
            assertEquals("Test User", invite[0]);
            invited.add(invite[1]);
        }
        assertEquals(List.of("bob.jones@example.org", "dave@example.com"), invited);
        assertEquals("Invites sent", ShadowToast.getTextOfLatestToast());
        // The send screen's result is passed back to the picker by hand, and the picker then
        // finishes.
        shadowOf(picker).receiveResult(preview, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        assertTrue(picker.isFinishing());
    }

    /** Without a connection the preview reports the invite as not sent. */
    @Test
    public void inviteWithoutConnectionIsNotSent() {
        JobFixture.localAccount("alice", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SendInviteActivity_ send = Robolectric.buildActivity(SendInviteActivity_.class,
                SendInviteActivity_.intent(app).selectedEmails("anna.smith@example.com").get()).setup().get();
        assertTrue(send.mToolbar.getMenu().performIdentifierAction(R.id.item_send, 0));
        JobFixture.runServices(CommandExecutionService.class);
        until(send::isFinishing);
        assertEquals("Invite not sent", ShadowToast.getTextOfLatestToast());
        // No invite reaches the gateway, even though the command service was run.
        assertTrue(Host.gateway.invites.isEmpty());
    }

    /** By SMS: the chosen numbers and the invite text go to the SMS app. */
    @Test
    public void invitesBySmsGoToTheSmsApp() {
        // The permission is granted before choosing, so the SMS choice opens its picker without a
        // permission request.
        grantContacts();
        chooseInvite(1);
        InviteMessageContactsActivity_ picker = startedActivity(InviteMessageContactsActivity_.class);
        ListView list = contactList(picker, 3);
        select(list, 0);
        select(list, 2);
        picker.findViewById(R.id.done).performClick();
        Intent sms = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        // The numbers of rows 0 and 2 are joined by ';' into the scheme-specific part of the smsto
        // URI.
        assertEquals("+1 555 0101;+1 555 0103", sms.getData().getSchemeSpecificPart());
        assertEquals(picker.getString(R.string.invite_share_text), sms.getStringExtra("sms_body"));
        assertTrue(picker.isFinishing());
    }

    /** The social choices share the invite text, with the chooser. */
    @Test
    public void socialChoiceSharesTheInviteText() {
        MainActivity_ main = chooseInvite(2);
        // The chooser intent wraps the ACTION_SEND intent in EXTRA_INTENT, which carries the
        // invite text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.invite_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
