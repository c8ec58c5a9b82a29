/*
 * Shows a multiple-choice dialog of one mail account's folders, used as labels, and rewrites the
 * label links of a set of emails in the database. showDialog must run first: it stores the context
 * and emails, loads their existing email-label joins and the account's folders, and builds the
 * list and its buttons. Clicking a row toggles an in-memory copy of the joins held by
 * FolderAdapter, and that copy drives each row's checked state. Nothing is written until OK, when
 * getSelectedLabels reads the ListView's checked positions and saveOrUpdateFolders replaces every
 * email's joins and broadcasts the change.
 */
package com.syrano.homebridge.fragment;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.EmailPagerActivity_;
import com.syrano.homebridge.activity.SettingsActivity_;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.EmailLabelJoinDao;
import com.syrano.homebridge.database.Folder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeLabelsDialog extends DialogFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChangeLabelsDialog.class);

    private ListView foldersListView;
    private FolderAdapter folderAdapter;

    /**
     * Holds the existing joins of every email passed to showDialog, so a folder counts as checked
     * if any one of those emails carries it.
     */
    private List<EmailLabelJoin> emailLabelJoins = new ArrayList<EmailLabelJoin>();
    private List<Folder> allFoldersList;
    private Context context;
    private List<Email> emailList;

    /**
     * Returns every join row whose email id matches the given one.
     */
    private List<EmailLabelJoin> getEmailJoinsBy(long emailId){
        return SyranoMobileApplication.getApplication(context).getDaoSession().
                getEmailLabelJoinDao().queryBuilder().
                where(EmailLabelJoinDao.Properties.EmailId.eq(emailId)).build().list();
    }

    private void getSelectedLabels() {

        SparseBooleanArray checkedItemPositions = foldersListView.getCheckedItemPositions();
        ArrayList<Folder> selectedFolderList = new ArrayList<Folder>();

        for (int i = 0; i < checkedItemPositions.size(); i++) {
            int key = checkedItemPositions.keyAt(i);
            // Positions that were checked and then unchecked can remain in the array with a false
            // value, so only true entries become selected folders.
            if (checkedItemPositions.valueAt(i))
                selectedFolderList.add((Folder)folderAdapter.getItem(key));
        }
        saveOrUpdateFolders(selectedFolderList);
    }

    /**
     * Replaces labels rather than merging them: each email loses all its joins, then gets one new
     * join per selected folder, in allFoldersList order. Example: emails A and B, with only the
     * folder Work checked, both end with exactly one join, to Work, even if B was labeled Home
     * before. An empty selection leaves the emails with no labels.
     */
    private void saveOrUpdateFolders(ArrayList<Folder> selectedFolderList) {

        for (Email email:emailList){
            //DELETING ALL LABELS FROM EMAILS
            for (EmailLabelJoin join:getEmailJoinsBy(email.getId())){
                join.delete();
            }

            for (Folder folder:allFoldersList){
                if(selectedFolderList.contains(folder)){
                    EmailLabelJoin join = new EmailLabelJoin();
                    join.setEmail(email);
                    join.setFolder(folder);

                    SyranoMobileApplication.getApplication(context).getDaoSession().getEmailLabelJoinDao().insert(join);
                }
            }
        }
        Intent intent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
        context.sendBroadcast(intent);

        // Only the email pager activity gets the extra broadcast for its open email view.
        if(context instanceof EmailPagerActivity_){
            intent = new Intent(ActionNames.ACTION_VIEW_EMAIL_FRAGMENT_CHANGED);
            context.sendBroadcast(intent);
        }

        // No toast appears when every label was cleared.
        if (selectedFolderList.size() > 0){
            Toast.makeText(context,
                    context.getResources().getString(R.string.messages_moved_to)+selectedFolderList.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the context and emailList that every other method here relies on, so it must be called
     * first. A non-null mode is finished after a successful save.
     */
    public void showDialog(final Context context, final List<Email> emailList, Long mailAccountId, final ActionMode mode){

        this.context = context;
        this.emailList = emailList;

        for(Email email:emailList){
            emailLabelJoins.addAll(getEmailJoinsBy(email.getId()));
        }

        allFoldersList =
                SyranoMobileApplication.getApplication(context).getDaoSession().getFolderDao()
                        ._queryMailAccount_FolderList(mailAccountId);


        LOGGER.info("CHECKING Email size: "+emailList.size());
        LOGGER.info("CHECKING Folder size: "+allFoldersList.size());

        // The adapter gets its own copy of the joins, so toggling rows never changes
        // emailLabelJoins.
        folderAdapter = new FolderAdapter(context, R.layout.simple_multiple_choice_label, new ArrayList<>(emailLabelJoins));

        // adding custom layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.choose_label_dialog, null);

        foldersListView = (ListView) layout.findViewById(R.id.folders);
        TextView emptyView = (TextView) layout.findViewById(R.id.empty_label);
        foldersListView.setItemsCanFocus(false);
        foldersListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        foldersListView.setAdapter(folderAdapter);
        // Pre-checks each folder that any of the emails already carries.
        for (int i = 0; i < allFoldersList.size(); i++) {
            foldersListView.setItemChecked(i, folderAdapter.hasLabelJoinsInList(allFoldersList.get(i).getId()));
        }
        foldersListView.setEmptyView(emptyView);
        // The ListView flips its own check state on click; the adapter's copy is flipped too,
        // because getView resets the check from that copy on every bind.
        foldersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                folderAdapter.swapLabelsElemAt(pos);
            }
        });

        // With no folders, the positive button becomes a new-label action instead of OK.
        String btnText = context.getString(allFoldersList.size()==0 ? R.string.menu_new_label:R.string.ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_collections_labels)
                .setCancelable(false)
                .setView(layout);
        final AlertDialog alertDialog = builder.setTitle(folderAdapter.getCount() > 0 ?
                context.getResources().getString(R.string.choose_label) : context.getResources().getString(R.string.no_labels))
                .setPositiveButton(btnText, null)
                .setNegativeButton(context.getString(R.string.action_cancel), null)
                .create();

        // The buttons exist only after show, so their listeners are attached afterwards; set this
        // way, a click no longer dismisses the dialog by itself, and each branch below decides.
        alertDialog.show();

        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No folders exist, so settings is opened and asked to create a label.
                if (allFoldersList.size() == 0) {
                    SettingsActivity_.intent(context).hasCreateLabelExtra(true).start();
                    alertDialog.dismiss();
                    return;
                }
                if (emailList.size()==0){
                    alertDialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.select_one_item), Toast.LENGTH_SHORT).show();
                    return;
                }
                getSelectedLabels();
                alertDialog.dismiss();
                if(mode!=null)
                    mode.finish();
            }
        });

        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    static class ViewHolder {
        CheckedTextView checkedTextView;
        public TextView colorView;
    }

    /**
     * Lists allFoldersList and decides each row's checked state from its own list of joins, which
     * starts as a copy of the emails' joins and is edited by swapLabelsElemAt.
     */
    private class FolderAdapter extends BaseAdapter {
        private Context mContext;
        private int resId;
        private List<EmailLabelJoin> emailLabelsJoins;

        public FolderAdapter(Context context, int resource,
                List<EmailLabelJoin> emailLabelsJoins) {
            mContext = context;
            this.emailLabelsJoins = emailLabelsJoins;
            LOGGER.info("emailLabelsJoins size = "+this.emailLabelsJoins.size());
            resId = resource;
        }

        /**
         * True if any join in the working list points at the folder; joins from different emails
         * count the same.
         */
        private boolean hasLabelJoinsInList(Long folderId){
            for(EmailLabelJoin join:emailLabelsJoins){
                if(join.getFolderId() == folderId)
                    return true;
            }
            return false;
        }

        /**
         * Removes every join for the folder, not just one, so a single toggle fully unchecks a
         * folder shared by several emails.
         */
        private void removeFolderFromList(Folder folder){
            Iterator<EmailLabelJoin> iterator = emailLabelsJoins.iterator();
            while (iterator.hasNext()) {
                EmailLabelJoin join = iterator.next();
                if(join.getFolderId() == folder.getId()){
                    iterator.remove();
                }
            }
        }

        @Override
        public int getCount() {
            return allFoldersList.size();
        }

        @Override
        public Object getItem(int position) {
            return allFoldersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return allFoldersList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Folder folder = allFoldersList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(resId, parent, false);
                holder = new ViewHolder();
                holder.checkedTextView = (CheckedTextView)convertView.findViewById(android.R.id.text1);
                holder.colorView = (TextView)convertView.findViewById(R.id.colorPreView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.checkedTextView.setText(folder.getName());

            // A colour of -1 is skipped, leaving the preview background as it is.
            if(folder.getColor() != -1){
                holder.colorView.setBackgroundColor(folder.getColor());
            }

            // The check state is recomputed on every bind and pushed into the ListView as well, so
            // recycled rows and the ListView's checked positions both follow the working join
            // list.
            boolean isChecked = hasLabelJoinsInList(folder.getId());

            holder.checkedTextView.setChecked(isChecked);
            ((ListView)parent).setItemChecked(position, isChecked);

            return convertView;
        }

        /**
         * Flips the folder at position: it drops all of the folder's joins if any exist, otherwise
         * it adds one join with only the folder set, which is all hasLabelJoinsInList looks at.
         * Example: Work carried by two emails has two joins; one toggle removes both, and a second
         * adds one back.
         */
        public void swapLabelsElemAt(int position){

            Folder folder = allFoldersList.get(position);

            if(hasLabelJoinsInList(folder.getId())){
                removeFolderFromList(folder);
            }
            else {
                EmailLabelJoin join = new EmailLabelJoin();
                join.setFolder(folder);
                emailLabelsJoins.add(join);
            }

            notifyDataSetChanged();
        }
    }

}
