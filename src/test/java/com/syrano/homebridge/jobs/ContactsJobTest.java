/*
 * Drives the round trip between the compose screen and the contacts screen under Robolectric. A
 * local account and the granted READ_CONTACTS permission let the compose screen's contact menu
 * item start ContactsActivity_ for a result. The contacts screen is built from that captured
 * intent, and its list is filtered through the toolbar search until one row is left. That row is
 * clicked, and the result intent is handed back to the compose screen. The To token field must
 * then hold exactly that contact's address.
 */
package com.syrano.homebridge.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.activity.ContactsActivity_;
import com.syrano.homebridge.components.autocompletetoken.ContactsCompletionView;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Recipient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.syrano.homebridge.jobs.JobFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    /** Compose's contact button opens the contacts with e-mail; a search filters them; the pick fills To. */
    @Test
    public void pickedContactFillsTheRecipientField() {
        JobFixture.localAccount("alice", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ComposeEmailActivity_ compose = Robolectric.buildActivity(ComposeEmailActivity_.class).setup().get();
        ContactsCompletionView to = (ContactsCompletionView) compose.recipientsView.getChildAt(0).findViewById(R.id.searchView);
        // The To field gets focus before the contact action fires, and the final assertions read
        // this same field.
        to.requestFocus();
        // performIdentifierAction returns true only if the menu item was handled, so a false here
        // means the contact action never ran.
        assertTrue(compose.mToolbar.getMenu().performIdentifierAction(R.id.contact_view, 0));

        // The request captured from the compose screen is used twice: its intent builds the
        // contacts screen, and it is passed back in receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(ContactsActivity_.class.getName(), request.intent.getComponent().getClassName());
        ContactsActivity_ contacts = Robolectric.buildActivity(ContactsActivity_.class, request.intent).setup().get();
        ListView list = contacts.findViewById(android.R.id.list);
        // until polls because the adapter may still be empty when setup returns; with no query
        // applied, the list holds four contacts.
        until(() -> list.getAdapter().getCount() == 4);

        SearchView search = (SearchView) contacts.mToolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Searching the domain narrows the four rows to one; submit is false, so only the query
        // text changes.
        search.setQuery("example.org", false);
        until(() -> list.getAdapter().getCount() == 1);
        // The list is measured and laid out at 480 by 800 so it has a child view at position 0 for
        // performItemClick.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(0);

        // The contacts screen sets RESULT_FIRST_USER + 1 as its result code when a contact is
        // picked, and the name goes in SELECTED_CONTACT_NAME.
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(contacts).getResultCode());
        Intent result = shadowOf(contacts).getResultIntent();
        assertEquals("Bob Jones", result.getStringExtra(ExtrasNames.SELECTED_CONTACT_NAME));
        // Replays the result into the compose screen with the original request intent. Idling the
        // main looper lets the resulting UI work run before the token field is read.
        shadowOf(compose).receiveResult(request.intent, shadowOf(contacts).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, to.getObjects().size());
        assertEquals("bob.jones@example.org", ((Recipient) to.getObjects().get(0)).getAddress());
    }
}
