/*
 * Shows the active mail account's folders as label rows and writes the user's edits back to the
 * database. onViewCreated keeps the loaded list as startingContent and gives a deep copy,
 * currentContent, to a FolderAdapter. A data set observer rebuilds the rows in labelsView after
 * every change. The menu appends labels to the copy, and saveSettings deletes, updates or inserts
 * folders to match it. Menu actions and saveSettings use fields set in onViewCreated, so the view
 * must exist first.
 */
package com.syrano.homebridge.fragment.settings;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.SettingsActivity;
import com.syrano.homebridge.adapter.FolderAdapter;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.EmailLabelJoinDao;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment lets the user add, edit and remove the labels of the
 * active mail account.
 */
public class LabelPreferenceFragment extends PreferenceFragment {

    private LinearLayout labelsView;
    private FolderAdapter folderAdapter;

    private ClientSettingsContent startingContent;
    /**
     * Deep copy that the adapter shows and the user edits; it is the target state that
     * saveSettings writes.
     */
    private ClientSettingsContent currentContent;

    // The active mail account, loaded from the database
    private MailAccount mailAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // unique() yields the one active account or null; the rest of the fragment assumes one was
        // found.
        mailAccount = (MailAccount) SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao().queryBuilder()
                .where(MailAccountDao.Properties.Active.eq(true)).build().unique();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_settings_client, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_content, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else if (id == R.id.item_new_label) {
            Folder save = new Folder();
            // The name only counts the current folders: with three labels the new one is "New
            // Label 4", even if that name is already taken.
            save.setName("New Label " + (currentContent.getFolderList().size() + 1));
            save.setColor(Color.parseColor("#FFCCCCCC"));
            // No id is set, so this folder matches nothing in saveSettings and is written there
            // with insertOrReplace.
            save.setMailAccountId(mailAccount.getId());
            currentContent.getFolderList().add(save);

            // Fires the observer registered in onViewCreated, which rebuilds every row including
            // the new one.
            folderAdapter.notifyDataSetChanged();
        } else if (id == R.id.item_send_report) {
            ((SettingsActivity) getActivity()).sendReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        labelsView = (LinearLayout) view.findViewById(R.id.labelsView);

        // Drops the account's cached folder list so getFolderList reads the folders again from the
        // database.
        mailAccount.resetFolderList();
        if (mailAccount.getFolderList().isEmpty()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            TextView nolabels = new TextView(getActivity());
            nolabels.setText(getString(R.string.no_labels));
            nolabels.setLayoutParams(params);

            // The message stays until the first data set change, whose observer clears all child
            // views.
            labelsView.addView(nolabels);
        }

        // Only the first view creation takes a snapshot; when the view is created again for the
        // same fragment, the edits already in currentContent are kept.
        if (startingContent == null) {
            startingContent = new ClientSettingsContent();
            startingContent.setFolderList(mailAccount.getFolderList());
            currentContent = new ClientSettingsContent(startingContent);
        }

        // The adapter works on currentContent's list itself, so its edits land in that list.
        folderAdapter = new FolderAdapter(getActivity(), currentContent.getFolderList());

        for (int i = 0; i < folderAdapter.getCount(); i++) {
            labelsView.addView(folderAdapter.getView(i, null, null));
        }

        folderAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                labelsView.removeAllViews();
                for (int i = 0; i < folderAdapter.getCount(); i++) {
                    labelsView.addView(folderAdapter.getView(i, null, null));
                }
            }
        });
    }

    /**
     * Returns false before onViewCreated has run; otherwise it reports a change when the hashes of
     * the two lists differ, and those hashes cover each folder's id, color and name in order.
     */
    public boolean hasBeenChanged() {
        if (startingContent == null || currentContent == null) {
            return false;
        } else {
            // What is in the view is different from what is in the database
            return startingContent.hashCode() != currentContent.hashCode();
        }
    }

    /**
     * Linear search by folder id; returns the position of the first match, or -1 when no folder in
     * the list has that id.
     */
    private int getIndex(List<Folder> set, Folder item) {
        for (int i = 0; i < set.size(); i++) {
            if (set.get(i).getId() == item.getId()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Makes the database match currentContent. Example: starting folders A(id 1) and B(id 2),
     * current folders A(id 1, renamed) and a new C without id. A is matched and updated. B is
     * unmatched, so its email links are cleared and it is deleted. C is left over and inserted.
     */
    public void saveSettings() {
        if (currentContent == null) {
            // Nothing to save, the user never visited this fragment
            return;
        }

        // Update the folders in the database
        List<Folder> old = startingContent.getFolderList();
        List<Folder> current = currentContent.getFolderList();
        // Working copy, so the shared edit list keeps every folder
        List<Folder> remaining = new ArrayList<Folder>(current);

        if (!old.isEmpty()) {
            for (Folder colors : old) {
                int index = getIndex(remaining, colors);

                if (index == -1) {
                    // Delete the object

                    // In case that it is assigned to any emails, remove the
                    // folderId
                    for (EmailLabelJoin join : SyranoMobileApplication.getApplication(getActivity()).getDaoSession()
                            .getEmailLabelJoinDao()
                            .queryBuilder()
                            .where(EmailLabelJoinDao.Properties.FolderId
                                    .eq(colors.getId())).list()) {
                        // Each email linked to the deleted folder loses its folderId before the
                        // link row itself is deleted.
                        Email email = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getEmailDao()
                                .load(join.getEmailId());

                        if (email != null) {
                            email.setFolderId(null);
                            SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getEmailDao()
                                    .update(email);
                        }

                        join.delete();
                    }

                    SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getFolderDao().delete(colors);
                } else {
                    // Update the object
                    SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getFolderDao().update(remaining.remove(index));
                }
            }
        }

        if (!remaining.isEmpty()) {
            // Add all the left ones from the current content
            for (Folder colors : remaining) {
                SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getFolderDao().insertOrReplace(colors);
            }
        }

        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Holds one folder list. The copy constructor builds new Folder objects, so edits to the copy
     * leave the originals untouched, and hashCode summarises the list for change checks.
     */
    private class ClientSettingsContent {

        private List<Folder> listFolder;

        /**
         * Non initialized settings
         */
        public ClientSettingsContent() {

        }

        /**
         * Copy of another content
         */
        public ClientSettingsContent(ClientSettingsContent clone) {
            // The source must already have a list set by setFolderList; each folder's id, color,
            // name and account id are copied.
            listFolder = new ArrayList<Folder>(clone.listFolder.size());

            for (Folder col : clone.listFolder) {
                Folder added = new Folder();
                added.setId(col.getId());
                added.setColor(col.getColor());
                added.setName(col.getName());
                added.setMailAccountId(col.getMailAccountId());

                listFolder.add(added);
            }
        }

        public List<Folder> getFolderList() {
            return this.listFolder;
        }

        /**
         * Walks the folders in order, folding in each one's id (3541 when null), color and name
         * hash. Example: one folder with id 5, color 10, name "a" (hash 97) gives 31*1+5=36, then
         * 31*(36*31+10)=34906, then 34906+97=35003. Every folder must have a name.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;

            for (Folder entry : listFolder) {
                // Logs each folder's color and name on every call, including each hasBeenChanged
                // check.
                Log.i("CHECKING", "Color: " + entry.getColor());
                Log.i("CHECKING", "Name: " + entry.getName());

                result = prime * result
                        + ((entry.getId() == null) ? 3541 : entry.getId().intValue());
                result = prime * (result * prime + entry.getColor());
                result = result + entry.getName().hashCode();
            }

            return result;
        }

        public void setFolderList(List<Folder> entries) {
            this.listFolder = entries;
        }

    }
}
