/*
 * Lists the device's email contacts for multiple selection and hands the chosen addresses to the
 * hosting activity so it can send invites. A CursorLoader queries the contacts email table and
 * feeds each result cursor to the list adapter. The action bar search view narrows that query by
 * restarting the loader with the typed text. Checking rows updates the count on the send button,
 * and a menu item toggles every row. The done button joins the checked addresses into one
 * semicolon-separated string. afterViews must run before the loader callbacks, because they use
 * the adapter it creates.
 */
package com.syrano.homebridge.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.InviteMailContactsActivity;
import com.syrano.homebridge.adapter.CustomSimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.invite_contacts_list)
public class InviteContactsFragment extends BaseCEFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnCloseListener,
        SearchView.OnQueryTextListener, View.OnClickListener {

    @ViewById(R.id.contact_list)
    public ListView contactListView;
    @ViewById(R.id.empty_contact)
    public TextView noContactView;
    @ViewById(R.id.cancel)
    public Button cancelBtn;
    @ViewById(R.id.done)
    public Button sendBtn;

    private SimpleCursorAdapter cursorAdapter;
    private SearchView searchView;

    // If non-null, this is the current filter the user has provided.
    private String query;
    // Toggle variable when user press select or deselect all contacts
    private boolean isSelectAllToggle;
    // This is for loading contact list
    private final int LOADER_ID = 1;

    /**
     * Each row is one email address, so a contact with several addresses appears once per address.
     */
    private final Uri URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

    /**
     * Includes _ID because CursorAdapter requires it; DATA1 is the address that is read back when
     * sending.
     */
    private final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.PHOTO_ID,
            ContactsContract.CommonDataKinds.Email.DATA1,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID };
    // Names without an '@' come first
    private final String ORDER = "CASE WHEN "
            + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
            + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
            + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY
            + ", " + ContactsContract.CommonDataKinds.Email.DATA1
            + " COLLATE NOCASE";
    /**
     * Every query, filtered or not, starts from this condition, which drops any address containing
     * the given host text.
     */
    private final String FILTER = ContactsContract.CommonDataKinds.Email.DATA1
            + " NOT LIKE '%mailhost.example%'";

	// The columns we want to match in the data
	@SuppressLint("InlinedApi")
    private static final String[] FROM_COLUMNS = new String[] {
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA1 };

    // The views in the list item layout
    private static final int[] TO_IDS = {
            android.R.id.text1 };

    @Override
    public void showMessage(String message, MessageType messageType) {
    }

    @AfterViews
    public void afterViews() {
        Log.i("CHECKING", "FROM_COLUMNS VErsion :" + FROM_COLUMNS.length);
        cancelBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        // Set up the List View and assign an empty message to it if no data
        contactListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The empty view also shows while the cursor is still null before the first load finishes,
        // not only when no contacts match.
        contactListView.setEmptyView(noContactView);

        // Create a cursor adapter for the ListView
        cursorAdapter = new CustomSimpleCursorAdapter(
                getActivity(), R.layout.simple_list_item_multiple_choice, null, FROM_COLUMNS,
                TO_IDS, 0);

        // Sets the adapter for the ListView
        contactListView.setAdapter(cursorAdapter);

        // Creates or reconnects to loader 1; onCreateLoader runs only if no loader with that id
        // exists yet, and each result reaches onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap may check or uncheck a row, so the label is recomputed from the list's
                // current checked count.
                changeSendBtnText();
            }
        });
    }

    private void selectAllContacts(boolean selectAll) {
        // Works by position over the current adapter, so while a search is active only the rows
        // shown are checked or unchecked.
        for (int i = 0; i < contactListView.getAdapter().getCount(); i++) {
            contactListView.setItemChecked(i, selectAll);
        }
    }

    private void changeSendBtnText() {
        int selectedItemCount = getCheckedItemCount();
        String text = getString(R.string.send);

        // Example: 3 checked rows give the send text, then " 3 ", then the plural form of the
        // invite string for 3; with none checked the label is the send text alone.
        if (selectedItemCount > 0) {
            text = getString(R.string.send) + " " + selectedItemCount + " ";
            text += getResources().getQuantityString(R.plurals.invite,
                    selectedItemCount);
        }

        sendBtn.setText(text);
    }

    /**
     * @return the count of the selected email invites.
     */
    private int getCheckedItemCount() {
        return (int) contactListView.getCheckedItemCount();
    }

    private void selectOrDeselectEmails(MenuItem item) {
        // Toggle boolean variable
        isSelectAllToggle = isSelectAllToggle ? false : true;
        // The flag follows only this menu action; checking rows by tapping does not change it.
        selectAllContacts(isSelectAllToggle);
        // The icon and title show what the next tap will do: after everything is selected they
        // offer deselect all.
        item.setIcon(isSelectAllToggle ? R.drawable.ic_menu_deselectall
                : R.drawable.ic_menu_selectall);
        item.setTitle(isSelectAllToggle ? R.string.deselect_all
                : R.string.select_all);
        changeSendBtnText();
    }

    /**
     * Handle 'Send invite' button
     */
    private void getSelectedContacts() {
        // Get array positions for the selected item
        SparseBooleanArray selected = contactListView.getCheckedItemPositions();
        List<String> selectedItems = new ArrayList<String>();

        // The array can hold entries for rows that were checked and later unchecked, so only true
        // values are used.
        for (int i = 0; i < selected.size(); i++) {
            int keyItem = selected.keyAt(i);
            boolean value = selected.valueAt(i);
            if (value) {
                // For a cursor adapter the item is the shared cursor moved to that row, so the
                // address is read straight from it.
                Cursor cursor = (Cursor) contactListView
                        .getItemAtPosition(keyItem);
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                selectedItems.add(name);
            }
        }

        // With no checked rows, a short toast asks for a selection and nothing is sent.
        if (selectedItems.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.select_one_item),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Join the addresses with ';'
            StringBuilder itemList = new StringBuilder();
            for (String s : selectedItems) {
                itemList.append(s);
                itemList.append('\u003b');
            }

            // Removes the trailing separator: for example, "a@x" and "b@y" become "a@x;b@y;" and
            // then "a@x;b@y".
            if (!itemList.toString().isEmpty()) {
                itemList.replace(itemList.lastIndexOf(";"),
                        itemList.lastIndexOf(";") + 1, "");
            }
            showSendInviteIntent(itemList.toString());
        }
    }

    /**
     * The host must be an InviteMailContactsActivity, or the cast fails.
     */
    private void showSendInviteIntent(String contacts) {
        ((InviteMailContactsActivity) getActivity()).startSendActivity(contacts);
    }

    /**
     * Creates the loader for the email contacts, filtered by the current
     * search query if there is one.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle arg1) {
        // An empty query is treated like no query, which gives the full filtered list.
        if (query == null || query.isEmpty()) {
            return new CursorLoader(getActivity(), URI, PROJECTION,
                    FILTER, null, ORDER);
        } else {
            // The typed text goes in as bound arguments wrapped in %, so "ann" matches any name or
            // address that contains it; any LIKE wildcards in the text itself still apply.
            return new CursorLoader(
                    getActivity(),
                    URI,
                    PROJECTION,
                    FILTER
                            + String.format(
                            " AND (%s LIKE ? OR %s LIKE ?)",
                            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Email.DATA1),
                    new String[] { "%" + query + "%", "%" + query + "%" },
                    ORDER);
        }
    }

    /**
     * Moves the loaded contacts into the adapter.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID:
                // swapCursor does not close the old cursor; the loader owns the cursors it
                // delivers and closes them.
                cursorAdapter.swapCursor(cursor);
                break;
            default:
        }
    }

    /**
     * Releases the adapter's reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Called when the loader's data is about to be released, so the adapter must stop using
        // that cursor first.
        cursorAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated here; the action_search item must already be in the menu, otherwise
        // findItem gives null and this line throws.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setIconifiedByDefault(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_all) {
            selectOrDeselectEmails(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onClose() {
        // Clearing the query with submit set fires onQueryTextChange with empty text, which resets
        // the query and reloads the full list.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        // Returning true overrides the search view's default behaviour of clearing and collapsing
        // on close.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed. Update the
        // search filter, and restart the loader to do a new query with this
        // filter.
        String newFilter = !TextUtils.isEmpty(newText) ? newText
                : null;
        // Don't do anything if the filter has not changed.
        if (query == null && newFilter == null) {
            return true;
        }
        if (query != null && query.equals(newFilter)) {
            return true;
        }
        // restartLoader drops the current loader and calls onCreateLoader again, which reads this
        // field. For example, typing "a" then "an" runs two queries, and clearing the box then
        // runs one more that returns the unfiltered list.
        query = newFilter;
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        return true;
    }

    @Override
    public void onClick(View view) {
        // cancel backs out through the activity, and done collects and sends the checked
        // addresses.
        switch (view.getId()) {
            case R.id.cancel:
                getActivity().onBackPressed();
                break;
            case R.id.done:
                getSelectedContacts();
                break;
        }
    }

}
