/*
 * Shows a list of Email rows as swipeable RecyclerView items and handles each row's actions:
 * opening, selecting, starring, marking as spam and deleting. The adapter keeps its own list,
 * filled by swapData and addItem. Each bind also reads labels, folders and attachments from the
 * DAO session, and checks the folder code given at construction to decide which controls and
 * labels appear. Row clicks go to the inner ViewHolder's single listener. Spam and delete write to
 * the database on the shared executor, then return to the UI thread to remove the row, notify the
 * removal and broadcast that the list changed before dismissing the activity's progress dialog.
 */
package com.syrano.homebridge.adapter;

import de.greenrobot.dao.query.LazyList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.MainActivity;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.BlackList;
import com.syrano.homebridge.database.BlackListDao;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.EmailLabelJoinDao;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.email.EmailDeleter;
import com.syrano.homebridge.fragment.MailboxFragment;
import com.syrano.homebridge.util.AndroidUtils;
import com.syrano.homebridge.util.AutoResizeTextView;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Row positions index straight into emails, so every change to that list must be paired with the
 * matching notify call or positions and rows drift apart.
 */
public class EmailListAdapter extends SelectableAdapter<EmailListAdapter.ViewHolder> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailListAdapter.class);

    // Member that allows us to interact with the fragment
    private MailboxFragment mFragment;
    /**
     * Used for emails received today; older ones use dateFormat, so today's message shows a short
     * time and an earlier one shows day and abbreviated month.
     */
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Day and short month with no year, fixed to the default locale at the time the adapter is
     * built.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
    /**
     * Account whose folder list is searched to turn label joins into label names and colours.
     */
    private final Long mailAccountIdExtra;
    /**
     * When non-null the list is treated as a subfolder view, and each row shows only its own
     * folder name as a label.
     */
    private final Long folderIdExtra;
    /**
     * Compared against fixed codes during binding and deletion: 6 forces a delete confirmation and
     * a gray original-folder label, 6 and 7 hide the star, and only 1 keeps the spam button.
     */
    private final Long folderCodeExtra;
    /**
     * Anchor view for the trash and spam Snackbars.
     */
    private final RecyclerView recyclerView;
    /**
     * Backing list; every position passed to getItem or a notify call indexes into it.
     */
    private List<Email> emails = new ArrayList<>();

    /**
     * When true every bound row shows its selection checkbox; set through
     * showHideEmailSelectionViews.
     */
    private boolean isSelectToggle;

    /**
     * folderCodeExtra arrives as a primitive and is boxed into the field, so the later longValue()
     * calls cannot meet null.
     */
    public EmailListAdapter(MailboxFragment mFragment, Long mailAccountIdExtra, Long folderIdExtra, long folderCodeExtra, RecyclerView recyclerView) {
        this.mFragment = mFragment;
        this.mailAccountIdExtra = mailAccountIdExtra;
        this.folderIdExtra = folderIdExtra;
        this.folderCodeExtra = folderCodeExtra;
        this.recyclerView = recyclerView;
    }

    //region EXTENTS
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout emailItemView;
        private TextView fromView;
        private TextView subjectView;
        private TextView contentView;
        private TextView dateView;
        private CheckBox starView;
        private ImageView scrapIconView;
        private LinearLayout labelLayout;
        private CheckBox selectView;
        private SwipeLayout swipeLayout;
        private TextView spamBtn;
        private ImageView deleteBtn;
        /**
         * Captured at inflation so setNormalStyleView can restore the subject colours after a bold
         * binding has turned the subject black.
         */
        private ColorStateList subjectDefaultColors;

        private ViewHolder(View itemView) {
            super(itemView);

            this.emailItemView = (LinearLayout) itemView.findViewById(R.id.email_item_view);
            this.fromView = (TextView) itemView.findViewById(R.id.from_view);
            this.subjectView = (TextView) itemView.findViewById(R.id.subject_view);
            this.subjectDefaultColors = subjectView.getTextColors();
            this.contentView = (TextView) itemView.findViewById(R.id.content_view);
            this.dateView = (TextView) itemView.findViewById(R.id.date_view);
            this.starView = (CheckBox) itemView.findViewById(R.id.star_view);
            this.scrapIconView = (ImageView) itemView.findViewById(R.id.attachment_icon_view);
            this.labelLayout = (LinearLayout) itemView.findViewById(R.id.label_layout);
            this.selectView = (CheckBox) itemView.findViewById(R.id.select_view);
            this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            this.spamBtn = (TextView) itemView.findViewById(R.id.spam);
            this.deleteBtn = (ImageView) itemView.findViewById(R.id.delete);

            // All five clickable views share this holder as their listener; onClick tells them
            // apart by view id.
            emailItemView.setOnClickListener(this);
            selectView.setOnClickListener(this);
            starView.setOnClickListener(this);
            spamBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
        }

        /**
         * Deletes permanently after a yes/no dialog when viewing folder code 6, or when the email
         * is already deleted or its account bypasses trash. Otherwise it moves the email to trash
         * without asking. The swipe closes at once in both cases, even while the dialog is still
         * open.
         */
        private void deleteEmailItem(final int itemPosition) {

            final Email email = getItem(itemPosition);

            final Context context = mFragment.getContext();

            if (6L == folderCodeExtra.longValue() || isNeedToDeleteForever(email)) {
                ((MainActivity) context).playSoundTask.playOtherSound();
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.delete_header))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity) context).showDialog();
                                deleteItem(itemPosition, true, email);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            // Choosing no leaves the email and the list untouched.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            } else {
                ((MainActivity) context).showDialog();
                deleteItem(itemPosition, false, email);
            }

            swipeLayout.close();
        }

        /**
         * Runs the database work on the shared executor, then removes the row on the UI thread.
         * The row is removed from emails by identity but notified at the position captured at
         * click time, which assumes the list has not shifted since the click.
         */
        private void deleteItem(final int itemPosition, final boolean isForever, final Email email) {
            SyranoMobileApplication.getExecutorInstance().execute(new Runnable() {
                @Override
                public void run() {

                    final Context context = mFragment.getContext();

                    if (isForever) {
                        // Permanent path: EmailDeleter removes the email fully; the adapter only
                        // drops it from the list afterwards.
                        EmailDeleter.deleteEmailFully(context, email);
                        ((MainActivity) context).playSoundTask.playDeleteEmailSound();
                        AndroidUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                hideDialog();
                                // Removal and notify run together on the UI thread, where the
                                // RecyclerView reads the list.
                                emails.remove(email);
                                notifyItemRemoved(itemPosition);
                            }
                        });
                    } else {
                        // Trash path: the email is flagged deleted and its folder id is cleared,
                        // so it belongs to no folder, then it is saved in place.
                        email.setDeleted(true);
                        email.setFolderId(null);
                        SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().update(email);
                        ((MainActivity) context).playSoundTask.playDeleteEmailSound();
                        AndroidUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                hideDialog();
                                emails.remove(email);
                                notifyItemRemoved(itemPosition);
                            }
                        });
                        Snackbar.make(recyclerView, context.getResources().getQuantityString(R.plurals.notif_sent_to_trash, 1), Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * True when the email is already flagged deleted (null counts as not deleted) or its
         * account bypasses trash. Example: deleted=null and bypassTrash=false gives false, so the
         * email goes to trash.
         */
        private boolean isNeedToDeleteForever(Email email) {
            return (email.getDeleted() != null && email.getDeleted()) || email.getMailAccount().getBypassTrash();
        }

        /**
         * On the executor, flags the email as spam, clears its folder and saves it, then adds the
         * sender's bare address to the black list if it is missing. If the sender cannot be
         * parsed, the spam flag is still saved but the row stays in the list. The dialog is
         * dismissed and the sound plays in every case through finally.
         */
        private void markItemAsSpam(final int itemPosition) {
            swipeLayout.close();

            SyranoMobileApplication.executors.execute(new Runnable() {
                @Override
                public void run() {
                    final Context context = mFragment.getContext();

                    final MainActivity activity = (MainActivity) context;
                    activity.showDialog();

                    final Email email = getItem(itemPosition);
                    email.setSpam(true);
                    email.setFolderId(null);

                    SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().update(email);

                    // Cleared only when the sender address fails to parse, which keeps the row on
                    // screen.
                    boolean removeItemFlag = true;
                    try {
                        // Only the bare address is stored, so a sender written with a display name
                        // and the same sender written as a plain address map to one black-list
                        // entry.
                        String address = new InternetAddress(email.getFrom()).getAddress();
                        // The count check keeps duplicate addresses out of the black list.
                        if (SyranoMobileApplication.getApplication(context).getDaoSession().getBlackListDao()
                                .queryBuilder()
                                .where(BlackListDao.Properties.Address.eq(address))
                                .count() == 0L) {
                            SyranoMobileApplication.getApplication(context).getDaoSession().getBlackListDao().insert(new BlackList(null, address));
                        }
                    } catch (AddressException e) {
                        removeItemFlag = false;
                        LOGGER.error("MailboxFragment AddressException: " + e.getMessage());
                    } finally {
                        AndroidUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                hideDialog();
                            }
                        });

                        activity.playSoundTask.playMarkSpamSound();

                        // Row removal and the spam Snackbar happen only when the sender parsed.
                        if (removeItemFlag) {
                            AndroidUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    emails.remove(email);
                                    notifyItemRemoved(itemPosition);
                                    Snackbar.make(recyclerView, context.getResources().getQuantityString(R.plurals.notif_marked_spam, 1), Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Copies the checkbox's already-toggled state into the email and saves it right away on
         * the calling thread; no rebind is needed because the checkbox already shows the new
         * state.
         */
        private void markItemAsStar(View view, int itemPosition) {
            CheckBox checkBoxView = (CheckBox) view;
            final Email email = getItem(itemPosition);
            email.setStarred(checkBoxView.isChecked());
            SyranoMobileApplication.getApplication(mFragment.getContext()).getDaoSession().getEmailDao().update(email);
        }

        @Override
        public void onClick(View view) {
            // Position at click time, used by every handler below as the index into emails.
            int itemPosition = getAdapterPosition();

            switch (view.getId()) {
                case R.id.email_item_view:
                    mFragment.onEmailItemClick(itemPosition);
                    break;
                case R.id.spam:
                    markItemAsSpam(itemPosition);
                    break;
                case R.id.delete:
                    deleteEmailItem(itemPosition);
                    break;
                case R.id.select_view:
                    // The selection flips in SelectableAdapter, then the fragment's action mode is
                    // invalidated so it can refresh for the new selection.
                    toggleSelection(itemPosition);
                    mFragment.actionMode.invalidate();
                    break;
                case R.id.star_view:
                    markItemAsStar(view, itemPosition);
                    break;
            }
        }
    }
    //endregion

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View emailItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mailbox_list_item, parent, false);
        return new ViewHolder(emailItemView);
    }

    /**
     * Recycled rows keep whatever the last binding set, so each view is reassigned here. Labels
     * and folders are read from the DAO session on every bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final Email email = getItem(position);

        // A null body shows as empty text instead of a previous row's content.
        viewHolder.contentView.setText(email.getText() == null ? "" : email.getText().trim());

        // hide star view on the trash folder (code 6) and folder code 7
        if (folderCodeExtra.longValue() == 6L || folderCodeExtra.longValue() == 7L) {
            viewHolder.starView.setVisibility(View.GONE);
        } else {
            // set star state only for another folders
            viewHolder.starView.setChecked(email.getStarred() == null ? false : email.getStarred());
            viewHolder.starView.setVisibility(View.VISIBLE);
        }

        // function: multiple emails select
        if (isSelectToggle) {
            // Checked state comes from SelectableAdapter for this position.
            viewHolder.selectView.setChecked(isSelected(position));
            viewHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the checkbox's space, so the row layout does not shift when
            // selection mode is switched.
            viewHolder.selectView.setVisibility(View.INVISIBLE);
        }

        // The attachment icon shows only if at least one attachment is dispositional; no
        // attachments gives GONE.
        viewHolder.scrapIconView.setVisibility(isAttachExistInList(email) ? View.VISIBLE : View.GONE);

        Date date = email.getReceivedAt();
        // A message received earlier today shows a short time; one from any other day shows the
        // day and month.
        if (DateUtils.isToday(date.getTime())) {
            viewHolder.dateView.setText(timeFormat.format(date));
        } else {
            viewHolder.dateView.setText(dateFormat.format(date));
        }


        // Sender for most folders, a recipient summary for folder codes 2 to 5.
        final String from = getRecipient(email);

        viewHolder.fromView.setText(from);

        final Context context = mFragment.getContext();
        // A null subject, or one made only of spaces, falls back to the no_subject string.
        viewHolder.subjectView.setText(email.getSubject() != null && !email.getSubject().trim().isEmpty() ? email.getSubject() : context.getString(R.string.no_subject));

        // && binds tighter than ||: folder code 4 rows always render normal, and others stay bold
        // until read, with a null read flag counting as unread.
        if (email.getFolderCode() == 4 || email.getRead() != null && email.getRead()) {
            setNormalStyleView(viewHolder, context);
        } else {
            setBoldStyleView(viewHolder, context);
        }

        // Get the email label list from the email id
        LazyList<EmailLabelJoin> labels = SyranoMobileApplication.getApplication(context).getDaoSession().getEmailLabelJoinDao().queryBuilder()
                .where(EmailLabelJoinDao.Properties.EmailId.eq(email.getId())).build()
                .listLazyUncached();

        // check if this recycler view is for subfolder
        if (folderIdExtra != null) {
            // show only the email's folder name as the label
            HashMap<String, Integer> labelMap = new HashMap<>();
            // Subfolder view: one dark gray label with the email's folder name, ignoring its label
            // joins; the lazy list is still closed.
            String label = MimeUtil.getFolderName(email.getFolderCode());
            labelMap.put(label, ContextCompat.getColor(context, R.color.dark_gray));
            setLabelName(viewHolder.labelLayout, labelMap);
            // listLazyUncached keeps a cursor open, so each branch closes it once it has finished.
            labels.close();
        } else {
            if (labels.size() > 0) {
                Map<String, Integer> labelNames = new HashMap<>();

                // For each label join, the account's folders are fetched and the first folder with
                // a matching id adds its name and colour. A join with no matching folder adds
                // nothing, and two folders with the same name yield one label because the map is
                // keyed by name.
                for (EmailLabelJoin join : labels) {
                    List<Folder> folders = SyranoMobileApplication.getApplication(context).getDaoSession()
                            .getFolderDao()._queryMailAccount_FolderList(mailAccountIdExtra);

                    for (Folder folder : folders) {
                        if (join.getFolderId() == folder.getId()) {
                            labelNames.put(folder.getName(), folder.getColor());
                            break;
                        }
                    }
                }

                setLabelName(viewHolder.labelLayout, labelNames);
                labels.close();
            } else {
                // null hides the label layout entirely instead of leaving an empty strip.
                setLabelName(viewHolder.labelLayout, null);
                labels.close();
            }
        }

        // the spam button is only kept for folder code 1
        if (folderCodeExtra.longValue() != 1L) {
            // folderCodeExtra is fixed for the adapter, so every row outside folder code 1 has the
            // button hidden.
            viewHolder.spamBtn.setVisibility(View.GONE);
        }

        // in the trash folder, show the email's original folder as a gray label
        if (folderCodeExtra.longValue() == 6L) {
            // Replaces any labels set above: in folder code 6 the row shows only its original
            // folder name in gray.
            HashMap<String, Integer> labelMap = new HashMap<>();
            String label = MimeUtil.getFolderName(email.getFolderCode());
            labelMap.put(label, ContextCompat.getColor(context, R.color.gray));
            setLabelName(viewHolder.labelLayout, labelMap);
        }
    }

    /**
     * Undoes setBoldStyleView on a recycled row, restoring the subject colours captured in the
     * holder.
     */
    private void setNormalStyleView(ViewHolder viewHolder, Context context) {
        viewHolder.fromView.setTypeface(null, Typeface.NORMAL);
        viewHolder.subjectView.setTypeface(null, Typeface.NORMAL);
        viewHolder.subjectView.setTextColor(viewHolder.subjectDefaultColors);
        viewHolder.dateView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
    }

    /**
     * Unread look: bold sender and subject, black subject and a blue date.
     */
    private void setBoldStyleView(ViewHolder viewHolder, Context context) {
        viewHolder.fromView.setTypeface(null, Typeface.BOLD);
        viewHolder.subjectView.setTypeface(null, Typeface.BOLD);
        viewHolder.subjectView.setTextColor(ContextCompat.getColor(context, R.color.black));
        viewHolder.dateView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the database id of the email.
        return getItem(position).getId();
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    /**
     * Every row uses the same SwipeLayout id whatever the position.
     */
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    /**
     * Returns the live list itself; callers that change it must notify the adapter.
     */
    public List<Email> getItems() {
        return emails;
    }

    public Email getItem(int position) {
        return emails.get(position);
    }

    /**
     * Rebinds every row so the selection checkboxes appear or disappear together.
     */
    public void showHideEmailSelectionViews(boolean isToggle) {
        this.isSelectToggle = isToggle;
        notifyDataSetChanged();
    }

    /**
     * Returns true on the first dispositional attachment and false for an empty list.
     */
    private boolean isAttachExistInList(Email email) {
        List<Attachment> attachments = email.getAttachmentList();

        for (Attachment attachment : attachments) {
            if (attachment.getDispositional()) {
                return true;
            }
        }

        return false;
    }

    /**
     * For folder codes 2 to 5, shows the first To address, or the first Cc address when To is
     * empty, by display name or else bare address, plus a count of the rest. Other folders show
     * the sender's display name or address. A parse failure falls back to the unknown string.
     */
    private String getRecipient(Email email) {
        final Context context = mFragment.getContext();

        try {
            String recipient = "";
            if (email.getFolderCode() == 2 || email.getFolderCode() == 3
                    || email.getFolderCode() == 4 || email.getFolderCode() == 5) {
                // get all the toAddresses and ccAddresses
                InternetAddress[] toAddresses = InternetAddress.parse(email.getRecipients() == null ? "" : email.getRecipients());
                InternetAddress[] ccAddresses = InternetAddress.parse(email.getCcRecipients() == null ? "" : email.getCcRecipients());

                // get the number of recipients
                int n = ccAddresses.length;

                // prepare the name to show on the list
                if (toAddresses.length > 0) {
                    recipient += "";
                    recipient += toAddresses[0].getPersonal() != null && !toAddresses[0].getPersonal().isEmpty() ? toAddresses[0].getPersonal() : toAddresses[0].getAddress();
                    // Example: 2 To and 3 Cc gives n = 3 + 1 = 4, shown as "name, +4".
                    n += toAddresses.length - 1;
                } else if (ccAddresses.length > 0) {
                    recipient += "";
                    recipient += ccAddresses[0].getPersonal() != null && !ccAddresses[0].getPersonal().isEmpty() ? ccAddresses[0].getPersonal() : ccAddresses[0].getAddress();
                    // Reached only with no To addresses: for 3 Cc, n = 3 + 2 = 5 - ... counted as
                    // 3 + (3 - 1) = 5, so the first Cc is shown with +5.
                    n += ccAddresses.length - 1;
                } else {
                    // With no addresses at all, n stays 0, so no count is appended.
                    recipient += "" + "No Recipients";
                }
                // With exactly one address in total, n is 0 and only the name is shown.
                recipient = n > 0 ? recipient + ", " + "+" + n : recipient;
            } else {
                // An empty From shows the unknown string without parsing; otherwise only the first
                // parsed address is used.
                if (!email.getFrom().isEmpty()) {
                    String personal = InternetAddress.parse(email.getFrom())[0].getPersonal();
                    String address = InternetAddress.parse(email.getFrom())[0].getAddress();
                    recipient = personal == null || personal.isEmpty() ? address : personal;
                } else {
                    recipient = context.getResources().getString(R.string.unknown);
                }
            }

            return recipient;
        } catch (AddressException e) {
            LoggerFactory.getLogger(EmailListAdapter.class).error("com.syrano.homebridge.adapter.EmailListAdapter AddressException: " + e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }

        // Reached only when parsing threw an AddressException.
        return context.getResources().getString(R.string.unknown);
    }

    /**
     * null hides the layout. Otherwise the previous row's chips are cleared and one chip is added
     * per entry. An empty map clears the chips but leaves the visibility as it was.
     */
    private void setLabelName(LinearLayout linearLayout, Map<String, Integer> labelNames) {
        if (labelNames == null) {
            linearLayout.setVisibility(View.GONE);
        } else {

            linearLayout.removeAllViews();

            Iterator it = labelNames.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();

                renderLabelView(linearLayout, (String) pair.getKey(), (Integer) pair.getValue());
            }
        }
    }

    /**
     * Builds one rounded chip. The round_corner background replaces the plain colour set just
     * before, then is mutated and tinted with the label colour so the tint does not spread to
     * other views sharing that drawable.
     */
    private void renderLabelView(LinearLayout labelLayout, String label, int color) {
        final AutoResizeTextView autoResizeTextView = new AutoResizeTextView(mFragment.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so this is a 5 px gap to the right of each chip.
        layoutParams.setMargins(0, 0, 5, 0);
        autoResizeTextView.setLayoutParams(layoutParams);
        autoResizeTextView.setText(label);
        autoResizeTextView.setLines(1);
        autoResizeTextView.setBackgroundColor(color);
        autoResizeTextView.setBackgroundResource(R.drawable.round_corner);
        autoResizeTextView.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        autoResizeTextView.setTextSize(16f);
        labelLayout.addView(autoResizeTextView);
        // Adding any chip makes the layout visible again after an earlier null hid it.
        labelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Appends to the current rows instead of replacing them, and notifies nothing; the caller must
     * trigger a refresh.
     */
    public void swapData(LazyList<Email> emails) {
        this.emails.addAll(emails);
    }

    /**
     * Inserts at the top without notifying, so every existing position shifts by one.
     */
    public void addItem(Email email) {
        this.emails.add(0, email);
    }

    /**
     * Broadcasts ACTION_EMAIL_LIST_CHANGED, then dismisses the activity's dialog; called on the UI
     * thread after each spam or delete.
     */
    private void hideDialog() {
        // notify that the email list changed
        SyranoMobileApplication.getAppContext().sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));

        MainActivity activity = (MainActivity) mFragment.getActivity();
        activity.dismissDialog();
    }
}
