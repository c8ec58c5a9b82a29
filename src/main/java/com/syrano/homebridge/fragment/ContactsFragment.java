/*
 * Lists device contacts that have an email address, lets the user filter them through a search
 * view, and returns the tapped contact's name and address to the hosting activity. afterViews sets
 * up the adapter and starts the loader. onCreateLoader builds the contacts query from the current
 * search text, and onLoadFinished hands the resulting cursor to the adapter. onQueryTextChange
 * stores new text and restarts the loader only when the text really changed.
 */
package com.syrano.homebridge.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.constants.ExtrasNames;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    private final int LOADER_ID = 1;

    private SimpleCursorAdapter cursorAdapter;
    private String query;
    private SearchView searchView;

    private final Uri URI =
            ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    @SuppressLint("InlinedApi")
    private final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.PHOTO_ID,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID
    };
    /**
     * Rows whose display name has no '@' sort first and names that look like addresses come after
     * them, then rows sort by name, then by address ignoring case.
     */
    private final String ORDER =
            "CASE WHEN "
                    + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                    + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                    + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    + ", "
                    + ContactsContract.CommonDataKinds.Email.DATA
                    +" COLLATE NOCASE";
    /**
     * Excludes rows whose address is empty.
     */
    private final String FILTER =
            ContactsContract.CommonDataKinds.Email.DATA
            +" NOT LIKE ''";
    /**
     * Paired by index with TO_IDS: the name goes to nameView and the address to emailView.
     */
    @SuppressLint("InlinedApi")
    private static final String[] FROM_COLUMNS = {
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA
    };
    private static final int[] TO_IDS = {
            R.id.nameView,
            R.id.emailView
    };

    @AfterViews
    public void afterViews() {
        Log.i("CHECKING", "FROM_COLUMNS VErsion :"+FROM_COLUMNS.length);

        setEmptyText(getString(R.string.not_contacts_found));

        cursorAdapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.fragment_contacts_list_item,
                null,
                FROM_COLUMNS, TO_IDS,
                0);

        setListAdapter(cursorAdapter);
        // Shows the progress indicator until the first load finishes.
        setListShown(false);
        getLoaderManager().initLoader(LOADER_ID, null, this);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView nameView = (TextView)view.findViewById(R.id.nameView);
                TextView emailView = (TextView)view.findViewById(R.id.emailView);

                // Reads the text shown in the row rather than the cursor, and returns it in the
                // activity's own launch intent with result code RESULT_FIRST_USER+1, which is 2.
                Intent intent = getActivity().getIntent();
                intent.putExtra(ExtrasNames.SELECTED_CONTACT_NAME, nameView.getText().toString());
                intent.putExtra(ExtrasNames.SELECTED_CONTACT_MAIL, emailView.getText().toString());

                getActivity().setResult(Activity.RESULT_FIRST_USER+1, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean onClose() {
        // Clearing the text goes through onQueryTextChange, which resets the query to null and
        // reloads the full list; returning true means the search view's own close handling does
        // not run.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Example: the query "ann" gives the pattern "%ann%", which matches any row whose name or
        // address contains it, on top of the non-empty address filter.
        if (query != null && !query.isEmpty()) {
            // The search text is passed as selection arguments, not concatenated into the SQL
            String pattern = "%" + query + "%";
            return new CursorLoader(
                    getActivity(),
                    URI,
                    PROJECTION,
                    FILTER + String.format(" AND (%s LIKE ? OR %s LIKE ?)",
                            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Email.DATA),
                    new String[]{pattern, pattern},
                    ORDER
            );
        } else {
            return new CursorLoader(
                    getActivity(),
                    URI,
                    PROJECTION,
                    FILTER,
                    null,
                    ORDER
            );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_contacts, menu);

        // Locate the search item
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The select-all entry of the shared menu is hidden on this screen.
        MenuItem selecItem = menu.findItem(R.id.select_all);
        selecItem.setVisible(false);

        // Grab the SearchView from the search MenuItem
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Attach the query listener
        searchView.setOnQueryTextListener(this);

        // Attach the close listener
        searchView.setOnCloseListener(this);

        // Set the default icon to match the standard state
        searchView.setIconifiedByDefault(true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() != LOADER_ID) {
            // Only handle this fragment's loader
            return;
        }
        // swapCursor does not close the old cursor, which is left to the loader that owns it.
        cursorAdapter.swapCursor(cursor);
        setListShown(true);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor before the loader closes it.
        cursorAdapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Empty text is treated as no query, so a cleared box and a query never set compare as
        // equal.
        if (TextUtils.isEmpty(s)) {
            s = null;
        }
        // Don't care if the user hasn't changed the query
        if (query == null && s == null) {
            return true;
        }
        // Example: clearing the box while query is already null, or setting the same text again,
        // restarts nothing; going from "an" to "ann" stores the new query and reloads.
        if (query != null && query.equals(s)) {
            return true;
        }
        query = s;
        // Restart the loader
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting does nothing more, since the list already follows each text change.
        return true;
    }
}
