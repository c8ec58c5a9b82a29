/*
 * Shows the phone-number rows from the contacts provider in a multiple-choice list, filters them
 * as the user types in a search box, and hands the checked numbers to the host activity.
 * afterViews wires the buttons and list and starts the loader. onCreateLoader builds the query
 * from the current search text, and onLoadFinished and onLoaderReset swap the resulting cursor
 * into the adapter. Search text changes update query and restart the loader, while item clicks and
 * the select-all menu item refresh the count on the send button. Pressing done reads the checked
 * rows back out of the cursor and passes a semicolon-joined number list to
 * InviteMessageContactsActivity.startSendActivity.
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
import com.syrano.homebridge.activity.InviteMessageContactsActivity;
import com.syrano.homebridge.adapter.CustomSimpleCursorAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("unused")
@EFragment(R.layout.invite_contacts_list)
public class InviteMsgContactsFragment extends BaseCEFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnCloseListener, SearchView.OnQueryTextListener,
		View.OnClickListener {

	@SuppressLint("InlinedApi")
	private static final String[] FROM_COLUMNS = {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER
	};

	private static final int[] TO_IDS = { android.R.id.text1,
	  };
	private final int LOADER_ID = 1;
	private final Uri URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	/**
	 * _ID must be present because CursorAdapter needs a column named _id, and NUMBER is read back
	 * from the cursor by getSelectedContacts.
	 */
	private final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID

	};
	private final String ORDER = "CASE WHEN "
			+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
			+ " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
			+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ", "
			+ ContactsContract.CommonDataKinds.Phone.NUMBER + " COLLATE NOCASE";
	/**
	 * Base selection that drops rows with an empty number; in SQL a NULL number also fails NOT
	 * LIKE, so those rows are excluded too.
	 */
	private final String FILTER = ContactsContract.CommonDataKinds.Phone.NUMBER
			+ " NOT LIKE ''";

	/**
	 * Current search text, or null when the box is empty; onQueryTextChange never stores an empty
	 * string here.
	 */
	private String query;

	private SimpleCursorAdapter cursorAdapter;
	private SearchView searchView;

	/**
	 * Whether the last select-all press checked every row; it starts false, so the first press
	 * checks all rows.
	 */
	private boolean isSelectAllToggle;

	@ViewById(R.id.contact_list)
	public ListView contactListView;

	@ViewById(R.id.empty_contact)
	public TextView noContactView;

	@ViewById(R.id.cancel)
	public Button cancelBtn;

	@ViewById(R.id.done)
	public Button sendBtn;

	@Override
	public void showMessage(String msg, MessageType messageType) {
		
	}

	@AfterViews
	public void afterViews() {
		Log.i("CHECKING", "FROM_COLUMNS VErsion :" + FROM_COLUMNS.length);

		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		// In multiple choice mode the ListView tracks checked positions itself, and
		// getCheckedItemCount and getSelectedContacts read that state.
		contactListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		contactListView.setEmptyView(noContactView);

		// The adapter starts without a cursor, and rows appear once onLoadFinished swaps one in.
		cursorAdapter = new CustomSimpleCursorAdapter(getActivity(), R.layout.simple_list_item_multiple_choice, null,
				FROM_COLUMNS, TO_IDS, 0);
		contactListView.setAdapter(cursorAdapter);
		// initLoader reuses an existing loader with this id when the view is re-created and
		// otherwise calls onCreateLoader.
		getLoaderManager().initLoader(LOADER_ID, null, this);
		// This handler only recounts, because the list's choice mode has already toggled the row's
		// checked state before the listener is called.
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
				changeSendBtnText();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			getSelectedContacts();
			break;

		case R.id.cancel:
			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	public boolean onClose() {
		// Clearing with submit set to true fires onQueryTextChange with empty text, which resets
		// query and reloads the full list. Returning true tells the SearchView that the listener
		// has handled the close.
		if (!TextUtils.isEmpty(searchView.getQuery())) {
			searchView.setQuery(null, true);
		}

		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With search text present, the number filter is extended so that either the name or the
		// number must contain the text; for example "ann" becomes "%ann%" in both placeholders.
		// Without search text only FILTER applies, and both branches use the same projection and
		// ORDER.
		if (query != null && !query.isEmpty()) {
			// The search text is passed as selection arguments, not spliced into the SQL.
			String filter = ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT LIKE ''" + String.format(
					" AND (%s LIKE ? OR %s LIKE ?)",
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER);
			String likeQuery = "%" + query + "%";

			return new CursorLoader(getActivity(), URI, PROJECTION, filter,
					new String[] { likeQuery, likeQuery }, ORDER);
		}
		return new CursorLoader(getActivity(), URI, PROJECTION, FILTER, null, ORDER);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu must already contain action_search, because this method inflates nothing; the
		// listeners route text changes and close events back to this fragment.
		MenuItem item = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		searchView.setIconifiedByDefault(true);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int id = loader.getId();

		// Only LOADER_ID is handled, and swapCursor leaves the closing of the old cursor to the
		// loader that owns it.
		switch (id) {
		case LOADER_ID:
			cursorAdapter.swapCursor(data);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here stops the adapter from reading one that the loader is about to
		// close.
		cursorAdapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.select_all:
			selectOrDeselectEmails(item);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Called when the action bar search text has changed. Update
		// the search filter, and restart the loader to do a new query
		// with this filter.
		String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
		// Don't do anything if the filter hasn't actually changed.
		if (this.query == null && newFilter == null) {
			return true;
		}
		if (this.query != null && this.query.equals(newFilter)) {
			return true;
		}
		// For example, typing "a" and then deleting it moves query from null to "a" and back to
		// null, and the loader restarts each time; repeating the same text returns early above.
		this.query = newFilter;

		getLoaderManager().restartLoader(LOADER_ID, null, this);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Results already follow each keystroke, so a submit adds nothing; returning true stops
		// the SearchView's default submit action.
		return true;
	}

	private void changeSendBtnText() {
		int selectedContacts = getCheckedItemCount();
		String sendText = getString(R.string.send);

		// With zero rows checked the button shows just the send string. Otherwise it shows the
		// send string, the count and the R.plurals.invite form for that count; 3 checked rows give
		// send + " 3 " + the plural form for 3.
		String btnText = selectedContacts > 0 ? getString(R.string.send) + " "
				+ selectedContacts + " "
				+ getResources().getQuantityString(R.plurals.invite, selectedContacts) : sendText;
		sendBtn.setText(btnText);
	}

	/**
	 * get Checked Contacts Count
	 */

	private int getCheckedItemCount() {
		return contactListView.getCheckedItemCount();
	}

	private void getSelectedContacts() {
		SparseBooleanArray checkedItemPositions = contactListView
				.getCheckedItemPositions();

		ArrayList<String> selectedContactList = new ArrayList<String>();

		// The checked-positions array can hold false entries for rows that were unchecked, so only
		// entries whose value is true are collected.
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			int position = checkedItemPositions.keyAt(i);

			if (checkedItemPositions.valueAt(i)) {

				// For a cursor-backed adapter the item is the cursor moved to that position, so
				// NUMBER is read from that row.
				Cursor cursor = (Cursor) contactListView
						.getItemAtPosition(position);

				String contact = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				selectedContactList.add(contact);
			}
		}

		// If nothing is checked, a toast is shown and nothing is sent.
		if (selectedContactList.size() == 0) {
			Toast.makeText(getActivity(), getString(R.string.select_one_item),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// launch intent to send
		StringBuilder selectedContacts = new StringBuilder();
		for (String contact : selectedContactList) {
			selectedContacts.append(contact);
			selectedContacts.append(';');
		}

		// Drops the trailing separator, so the numbers 555 and 777 give "555;777;" and then
		// "555;777".
		if (!selectedContacts.toString().isEmpty())
			selectedContacts.replace(selectedContacts.lastIndexOf(";"),
					selectedContacts.lastIndexOf(";") + 1, "");

		showSendInviteIntent(selectedContacts.toString());

	}

	/**
	 * Selects or unselects all contacts.
	 */
	private void selectAllContacts(boolean select) {
		// Only rows the adapter currently holds are changed, so while a search is active only the
		// filtered rows are checked or cleared.
		for (int i = 0; i < contactListView.getAdapter().getCount(); i++) {
			contactListView.setItemChecked(i, select);
		}
	}

	/**
	 * Selects or unselects all contacts.
	 */
	private void selectOrDeselectEmails(MenuItem item) {
		// Toggle.
		isSelectAllToggle = !isSelectAllToggle;

		// Select/deselect contacts.
		selectAllContacts(isSelectAllToggle);

		// Toggle icon/text.
		item.setIcon(isSelectAllToggle ? R.drawable.ic_menu_deselectall
				: R.drawable.ic_menu_selectall);
		item.setTitle(isSelectAllToggle ? R.string.deselect_all
				: R.string.select_all);

		// Checking rows in code does not fire the item click listener, so the button count is
		// refreshed here.
		changeSendBtnText();
	}

	/**
	 * Display send invite intent with the selected contacts
	 */
	private void showSendInviteIntent(String selectedContacts) {
		((InviteMessageContactsActivity) getActivity()).startSendActivity(selectedContacts);

	}

}
