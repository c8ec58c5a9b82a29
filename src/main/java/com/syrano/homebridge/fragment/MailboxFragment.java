/*
 * Shows one mailbox as a scrolling list, taking emails either from a user folder picked by id or
 * from a built-in folder picked by code, and keeps that list in step with the database and the
 * mail service. Pages of emails come from EmailLoader through the LoaderManager into
 * EmailListAdapter. The endless scroll listener, the search box and the initial setup each start a
 * loader, and onCreateLoader works out the offset from the adapter's current size. A long-press
 * style action mode handles multi-selection, and EmailActionsTask carries out its actions while
 * MainActivity shows a progress dialog. A broadcast receiver, registered in afterViews and
 * unregistered in onDestroy, adds, removes and redraws rows when the service reports received,
 * sent or updated emails, and stops the refresh spinner when a check ends.
 */
package com.syrano.homebridge.fragment;

import de.greenrobot.dao.query.LazyList;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.activity.EmailPagerActivity_;
import com.syrano.homebridge.activity.MainActivity;
import com.syrano.homebridge.adapter.EmailListAdapter;
import com.syrano.homebridge.components.CustomSwipeRefreshLayout;
import com.syrano.homebridge.components.EndlessRecyclerViewScrollListener;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.execution.EmailActionsTask;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.filechooser.filepicker.FilePickerActivity;
import com.syrano.homebridge.loader.EmailLoader;
import com.syrano.homebridge.service.ReceivingService;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AndroidAnnotations generates MailboxFragment_ from this class, and onResume uses its builder.
 * The generated code injects the views, beans, fragment arguments and saved state fields below
 * before afterViews runs.
 */
@EFragment(R.layout.fragment_mailbox)
public class MailboxFragment extends Fragment implements LoaderManager.LoaderCallbacks<LazyList<Email>>,
        SearchView.OnQueryTextListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(MailboxFragment.class);

    /**
     * Request codes for activities started from this list. The export code is passed to the
     * activity's startActivityForResult, so that result goes to the host activity.
     */
    public static final int PAGER_ACTIVITY_CODE = 1;
    public static final int EXPORT_FILE_CODE = 2;
    public static final int COMPOSE_ACTIVITY_CODE = 3;

    @ViewById(R.id.listSwipeRefresh)
    CustomSwipeRefreshLayout swipeRefreshLayout;

    @Bean
    public PlaySoundTask playSoundTask;

    @Bean
    public EmailActionsTask emailActionsTask;

    @ViewById(android.R.id.empty)
    public TextView emptyView;

    /**
     * When this is non-null the list shows a user folder and every count and query goes by this
     * id. When it is null, folderCodeExtra chooses a built-in folder. Going by the checks below,
     * code 5 is drafts, 6 is trash and 7 is spam.
     */
    @FragmentArg("folderIdExtra")
    public Long folderIdExtra;

    @FragmentArg("mailAccountIdExtra")
    public Long mailAccountIdExtra;

    @ViewById(R.id.email_list)
    public RecyclerView recyclerView;

    /**
     * A null value is treated as false in every place it is read.
     */
    @FragmentArg("isStarredExtra")
    public Boolean isStarredExtra;

    @FragmentArg("folderCodeExtra")
    public int folderCodeExtra;

    /**
     * This is null whenever no selection mode is open. Menu handlers test it to decide whether to
     * start a mode or finish the current one.
     */
    public ActionMode actionMode;

    /**
     * This is saved across recreation, so afterViews can reopen the selection mode after a
     * rotation.
     */
    @InstanceState
    public boolean isInActionMode;

    /**
     * The page size that each loader call asks for.
     */
    private int limit = 10;

    /**
     * This is overwritten by onCreateLoader on each loader creation, from either zero or the
     * adapter's item count.
     */
    private int offset = 0;

    private MailAccount mailAccount;

    private EmailListAdapter emailListAdapter;

    /**
     * These are set by onPrepareActionMode from the current selection and read when the read or
     * star action is tapped. True means mark as read or add a star; false means the opposite.
     */
    private boolean isMarkRead;

    private boolean isMarkStarred;

    private LinearLayoutManager linearLayoutManager;

    private EndlessRecyclerViewScrollListener endlessScrollListener;

    private MailboxEmailBroadcastReceiver broadcastReceiver;

    /**
     * Holds the search text, or null when no search is active. It is passed to every loader and to
     * the pager, so opened emails page through the same filtered set.
     */
    private String currentFilter;

    private boolean isFirst;

    @AfterViews
    public void afterViews() {
        // The receiver registers itself with the activity in its constructor, so broadcasts can
        // arrive from this point on.
        broadcastReceiver = new MailboxEmailBroadcastReceiver(this);

        // The adapter must exist before initLoader, because onCreateLoader reads its item count to
        // set the offset.
        emailListAdapter = new EmailListAdapter(this, mailAccountIdExtra, folderIdExtra, folderCodeExtra, recyclerView);
        emailListAdapter.setMode(Attributes.Mode.Single);

        // On a fresh adapter the count is 0, so the first load asks for 10 emails starting at
        // offset 0.
        getLoaderManager().initLoader(1, null, this);

        actionMode = null;

        linearLayoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(emailListAdapter);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);

        // Called by the scroll listener when the user nears the end of the list. The count it
        // checks against takes no search filter, so while a search is active it can be larger than
        // the number of matches.
        endlessScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The loader's real offset is recomputed in onCreateLoader from the adapter size,
                // so this page-based value only shows up in the log line below.
                offset = limit * page;

                int countAllEmail = 0;

                if (folderIdExtra != null) {
                    // The trash, spam and starred flags passed to the count come from the folder
                    // code and the starred argument, matching the arguments passed to EmailLoader.
                    countAllEmail = (int) Email.countFolder(mailAccountIdExtra, folderIdExtra);
                } else {
                    // folder code 6 is trash, 7 is spam
                    countAllEmail = (int) Email.countAllByFolder(mailAccountIdExtra,
                            folderCodeExtra,
                            folderCodeExtra == 6,
                            folderCodeExtra == 7,
                            isStarredExtra != null && isStarredExtra.booleanValue());
                }

                LOGGER.info("OFFSET = " + offset);
                LOGGER.info("totalItemsCount = " + totalItemsCount);
                LOGGER.info("countAllEmail = " + countAllEmail);

                // More is fetched only while the list is still short of the stored total.
                // For example, 20 shown and 25 stored gives 20 < 25, so another page loads.
                if (totalItemsCount < countAllEmail) {
                    loadEmails();
                }
            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);

        // The restored flag means a selection mode was open before the fragment was recreated.
        // Starting the mode runs onCreateActionMode, which sets the flag again.
        if (isInActionMode) {
            actionMode = ((AppCompatActivity)this.getActivity()).startSupportActionMode(new ModeCallback());
            isInActionMode = true;
        }

        // The account is loaded once here. It is later used for the subtitle, the composer's
        // account name and the fallback fragment in onResume.
        mailAccount = SyranoMobileApplication.getApplication(getActivity())
                .getDaoSession().getMailAccountDao().load(mailAccountIdExtra);

        ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();

        // A user folder takes its stored name; a built-in folder takes the name for its code. A
        // removed folder falls back to the code's name here; onResume then switches to the inbox.
        Folder titleFolder = folderIdExtra != null ?
                SyranoMobileApplication.getApplication(getActivity())
                .getDaoSession().getFolderDao().load(folderIdExtra) : null;
        String title = titleFolder != null ? titleFolder.getName() :
                    MimeUtil.getFolderName(folderCodeExtra);

        actionBar.setTitle(title);

        String subtitle = mailAccount.toString();
        actionBar.setSubtitle(subtitle);

        swipeRefreshLayout.setColorSchemeResources(R.color.color_scheme_1_1, R.color.color_scheme_1_2,
                R.color.color_scheme_1_3, R.color.color_scheme_1_4);
        // A pull only asks the service to check mail. The spinner is switched off by the receiver
        // when ACTION_EMAIL_CHECK_FINISHED arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LOGGER.info("onRefresh called from SwipeRefreshLayout");
                initiateRefresh();
            }
        });

    }

    public EmailListAdapter getAdapter() {
        return emailListAdapter;
    }

    @Override
    public Loader<LazyList<Email>> onCreateLoader(int id, Bundle args) {
        LOGGER.info("CHECKING onCreateLoader ID: " + id);

        if(args != null && args.getBoolean(ExtrasNames.RESET_OFFSET)) {
            emailListAdapter.getItems().clear();
            offset = 0;
        } else {
            offset = emailListAdapter.getItemCount();
        }

        if (MailboxFragment.this.folderIdExtra != null) {
            return new EmailLoader(getActivity(), mailAccountIdExtra, folderIdExtra, currentFilter, limit, offset);
        }

        // For a built-in folder, the loader gets the folder code and the starred flag instead of a
        // folder id.
        return new EmailLoader(getActivity(), mailAccountIdExtra, folderCodeExtra,
                currentFilter, (isStarredExtra != null && isStarredExtra.booleanValue()) ? true : false, limit, offset);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_mailbox_list, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);

        // The empty-trash action is offered only in the trash list, code 6.
        if(6 == folderCodeExtra) {
            MenuItem menuEmptyTrash = menu.findItem(R.id.action_empty_trash);
            menuEmptyTrash.setVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated from the layout named in @EFragment, so nothing is built here.
        return null;
    }

    @Override
    public void onDestroy() {
        // The swipe layout may not be bound, so it is checked for null before it stops taking
        // events.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setAcceptEvents(false);
        }
        // This undoes the registration made in the receiver's constructor during afterViews.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The position is an adapter position. In selection mode a tap toggles that row; outside it, a
     * tap opens the email.
     */
    public void onEmailItemClick(int position) {
        Email email = emailListAdapter.getItem(position);

        if (isInActionMode) {
            emailListAdapter.toggleSelection(position);
            // onPrepareActionMode sets the read and star items from the new selection
            actionMode.invalidate();
        } else {
            // drafts (folder code 5) open in the composer unless viewed from trash
            if (email.getFolderCode() == 5
                    && folderCodeExtra != 6) {
                ComposeEmailActivity_.intent(this.getActivity())
                .emailIdExtra(email.getId())
                .folderCodeExtra(5)
                .isDraftExtra(true)
                .mailAccountName(mailAccount.toString())
                .startForResult(COMPOSE_ACTIVITY_CODE);
            } else {
                // The read flag is saved before the pager opens, and the broadcast tells listeners
                // that the list changed.
                email.setRead(true);
                SyranoMobileApplication.getApplication(getActivity())
                .getDaoSession().getEmailDao().update(email);

                Intent intent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
                getActivity().sendBroadcast(intent);

                // The pager gets the same folder, trash, spam, starred and filter context as this
                // list, plus the id to show first.
                EmailPagerActivity_.intent(this.getActivity())
                .mailAccountIdExtra(email.getMailAccountId())
                .folderCodeExtra(folderCodeExtra)
                .folderIdExtra(folderIdExtra)
                .isTrashExtra(email.getDeleted())
                .isSpamExtra(email.getSpam())
                .isStarredExtra(isStarredExtra)
                .searchQueryExtra(currentFilter)
                .selectedEmailIdExtra(email.getId())
                .startForResult(PAGER_ACTIVITY_CODE);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<LazyList<Email>> loader, LazyList<Email> entities) {
        LOGGER.info("CHECKING onLoadFinished ID: " + loader.getId());

        // The list is handed to the adapter and the whole view is redrawn.
        emailListAdapter.swapData(entities);
        emailListAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing is released here, so the adapter keeps its last data after a reset.
     */
    @Override
    public void onLoaderReset(Loader<LazyList<Email>> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_new_email:
                playSoundTask.playNewMsgSound();
                ComposeEmailActivity_.intent(this.getActivity()).mailAccountName(mailAccount.toString()).start();

                return true;
            case R.id.select:

                // Selection checkboxes are shown first. If a mode is already open it is finished
                // instead, and onDestroyActionMode then hides the checkboxes again and clears the
                // selection.
                emailListAdapter.showHideEmailSelectionViews(true);

                if (actionMode == null) {
                    actionMode = ((AppCompatActivity)this.getActivity()).startSupportActionMode(new ModeCallback());
                } else {
                    actionMode.finish();
                }

                return true;

            // Shows the progress dialog, then starts a selection mode, or finishes an open one,
            // before filling and selecting the whole list.
            case R.id.select_all:
                ((MainActivity)getActivity()).showDialog();;

                if (actionMode == null) {
                    actionMode = ((AppCompatActivity)this.getActivity()).startSupportActionMode(new ModeCallback());
                } else {
                    actionMode.finish();
                }

                // The row count is read on the UI thread before the background work, so the query
                // below knows how many emails are already loaded.
                final int currentCountItem = emailListAdapter.getItemCount();

                SyranoMobileApplication.getExecutorInstance().execute(new Runnable() {
                    public void run() {
                        // A user folder is counted and listed by its id, as the list itself is.
                        // The count ignores the search filter, so it is only an upper bound of
                        // the filtered emails still missing.
                        int countAllEmail = folderIdExtra != null ? (int) Email.countFolder(mailAccountIdExtra, folderIdExtra)
                                : (int) Email.countAllByFolder(mailAccountIdExtra,
                                folderCodeExtra,
                                folderCodeExtra == 6,
                                folderCodeExtra == 7,
                                isStarredExtra == null ? false : isStarredExtra.booleanValue());

                        LazyList<Email> listEmail = null;

                        // load the emails not yet in the adapter so all of them can be selected
                        if (currentCountItem < countAllEmail) {
                            listEmail = folderIdExtra != null ? Email.list(mailAccountIdExtra, folderIdExtra, currentFilter,
                                    countAllEmail - currentCountItem, currentCountItem)
                                    : Email.list(
                                    mailAccountIdExtra,
                                    folderCodeExtra,
                                    currentFilter,
                                    folderCodeExtra == 6,
                                    folderCodeExtra == 7,
                                    (isStarredExtra != null && isStarredExtra) ? true : false,
                                    (countAllEmail - currentCountItem),
                                    currentCountItem);
                        }
                        final LazyList<Email> fetchedEmails = listEmail;

                        // Adapter and dialog changes must happen on the UI thread, so the results
                        // are posted back there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity)getActivity()).dismissDialog();

                                if (fetchedEmails != null) {
                                    emailListAdapter.swapData(fetchedEmails);
                                }

                                emailListAdapter.showHideEmailSelectionViews(true);
                                // Every row from 0 to the adapter's current count is selected,
                                // including any rows just fetched.
                                emailListAdapter.selectAllItems(0, emailListAdapter.getItemCount());
                            }
                        });
                    }
                });



                return true;
            case R.id.action_refresh:
                // The spinner is turned on by hand, because only a pull gesture turns it on by
                // itself.
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }

                initiateRefresh();

                return true;
            case R.id.action_empty_trash:

                playSoundTask.playOtherSound();

                // Asks for confirmation before MainActivity empties the trash. Choosing no does
                // nothing.
                new AlertDialog.Builder(MailboxFragment.this.getActivity()).setTitle(getResources().getString(R.string.delete_header))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((MainActivity)MailboxFragment.this.getActivity()).emptyTrash();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();

                return true;
            case R.id.item_send_report:
                ((MainActivity)getActivity()).sendReport();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String key) {
        // An empty query becomes null, so clearing the search box counts as having no filter.
        String newFilter = !TextUtils.isEmpty(key) ? key : null;

        // Don't do anything if the filter hasn't actually changed.
        if ((currentFilter == null && newFilter == null) ||
                (currentFilter != null && currentFilter.equals(newFilter))) {
            return true;
        }

        if(isFirst) {
            isFirst = false;
            return true;
        }

        currentFilter = newFilter;

        Bundle b = new Bundle();
        // The reset flag makes onCreateLoader empty the adapter and start again at offset 0 for
        // the new filter.
        b.putBoolean(ExtrasNames.RESET_OFFSET, true);

        getLoaderManager().restartLoader(4, b, MailboxFragment.this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A user folder may have been deleted while the fragment was in the background. If it has,
        // this fragment is replaced with an inbox list (code 1) for the same account.
        if (folderIdExtra != null) {
            Folder folder  = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext())
                    .getDaoSession().getFolderDao().load(folderIdExtra);

            // the folder was removed meanwhile, fall back to the inbox
            if (folder == null) {
                Fragment mailboxFragment = MailboxFragment_.builder().mailAccountIdExtra(mailAccount.getId()).folderCodeExtra(1).build();
                mailboxFragment.setHasOptionsMenu(true);

                // The built-in code is set to 1 as well, so code-based checks in this instance
                // treat it as the inbox until it is replaced.
                folderCodeExtra = 1;

                getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, mailboxFragment)
                .commit();
            }
        }

        endlessScrollListener.reset(0, true);
    }

    private void initiateRefresh() {
        LOGGER.info("Sending intent for email check");

        // The service gets the account as an extra, loaded fresh from the database at the time of
        // the refresh.
        Intent mServiceIntent = new Intent(getActivity(), ReceivingService.class);

        MailAccount account = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().
                getMailAccountDao().load(mailAccountIdExtra);

        mServiceIntent.putExtra(ExtrasNames.RECEIVING_ACCOUNT, account);

        getActivity().startService(mServiceIntent);
    }

    /**
     * The scroll callback can run off the main thread. Restarting loader id 2 without a reset
     * makes onCreateLoader continue from the current row count.
     */
    private void loadEmails() {
        // LoaderManager takes restarts on the main thread only.
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                getLoaderManager().restartLoader(2, null, MailboxFragment.this);
            }
        });
    }

    private void selectPath2ExportEmails() {
        // The picker is started by the activity, so the activity's onActivityResult receives the
        // chosen path under EXPORT_FILE_CODE.
        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        intent.putExtra("nononsense.intent.MODE", 3);
        intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        intent.putExtra("nononsense.intent.FILE_EXTENSION", ".sma");

        getActivity().startActivityForResult(intent, EXPORT_FILE_CODE);
    }

    /**
     * Builds and runs the selection-mode menu. Which actions appear depends on the folder code or
     * folder id, and the read and star labels follow the current selection.
     */
    public final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.fragment_mailbox_contextual_actions, menu);

            // For codes 2 to 6, the spam and read or unread actions are hidden.
            if (4 == folderCodeExtra
                    || 2 == folderCodeExtra
                    || 3 == folderCodeExtra
                    || 5 == folderCodeExtra
                    || 6 == folderCodeExtra) {
                MenuItem item = menu.findItem(R.id.item_mark_as_spam);
                item.setVisible(false);

                MenuItem itemMarkReadUnread = menu.findItem(R.id.item_mark_read_unread);
                itemMarkReadUnread.setVisible(false);
            }

            // Trash offers restore instead of star. Spam offers not-spam and hides the star, spam
            // and read actions.
            if (6 == folderCodeExtra) {
                MenuItem itemRestore = menu.findItem(R.id.item_restore);
                itemRestore.setVisible(true);

                MenuItem starItem = menu.findItem(R.id.item_add_star);
                starItem.setVisible(false);
            }

            if (7 == folderCodeExtra) {
                MenuItem item = menu.findItem(R.id.item_mark_as_spam);
                item.setVisible(false);

                MenuItem itemNotSpam = menu.findItem(R.id.item_not_spam);
                itemNotSpam.setVisible(true);

                MenuItem itemMarkReadUnread = menu.findItem(R.id.item_mark_read_unread);
                itemMarkReadUnread.setVisible(false);

                MenuItem starItem = menu.findItem(R.id.item_add_star);
                starItem.setVisible(false);
            }

            if (1 == folderCodeExtra) {
                MenuItem item = menu.findItem(R.id.item_label);
                item.setVisible(true);
            }

            // Inside a user folder the label action is renamed to change label and delete is
            // hidden. This runs after the code checks, so it overrides them.
            if (folderIdExtra != null) {
                MenuItem item = menu.findItem(R.id.item_label);
                item.setTitle(getString(R.string.menu_change_label));

                MenuItem deleteItem = menu.findItem(R.id.item_del);
                deleteItem.setVisible(false);
            }

            if (2 == folderCodeExtra) {
                MenuItem exportItem = menu.findItem(R.id.item_export);
                exportItem.setVisible(false);
            }

            // The flag is set here, not by the callers, so every way of starting the mode,
            // including the restore in afterViews, marks it as active.
            MailboxFragment.this.isInActionMode = true;

            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            List<Email> listOfSelectedEmails = null;

            switch (item.getItemId()) {
                case R.id.item_del:

                    // Deletion is permanent, and needs confirmation, in the trash list or when any
                    // selected email is already deleted or its account skips the trash. Otherwise
                    // the emails are deleted without a dialog.
                    if(6 == folderCodeExtra || isNeedToDeleteForever()) {
                        playSoundTask.playOtherSound();

                        new AlertDialog.Builder(MailboxFragment.this.getActivity()).setTitle(getResources().getString(R.string.delete_header))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((MainActivity)MailboxFragment.this.getActivity()).showDialog();

                                emailActionsTask.itemDelete(true, emailListAdapter, mode);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Declining the deletion also closes the selection mode.
                                mode.finish();
                            }
                        })
                        .show();
                    } else {
                        ((MainActivity)MailboxFragment.this.getActivity()).showDialog();

                        emailActionsTask.itemDelete(false, emailListAdapter, mode);
                    }

                    break;
                case R.id.item_mark_read_unread:
                    ((MainActivity)MailboxFragment.this.getActivity()).showDialog();

                    // The direction of the change comes from isMarkRead, which was last set by
                    // onPrepareActionMode for this selection.
                    emailActionsTask.itemMarkReadOrUnread(isMarkRead, emailListAdapter, mode);

                    break;
                case R.id.item_mark_as_spam:
                    ((MainActivity)MailboxFragment.this.getActivity()).showDialog();
                    playSoundTask.playMarkSpamSound();

                    emailActionsTask.itemMarkAsSpam(emailListAdapter, mode);

                    break;
                case R.id.item_not_spam:
                    playSoundTask.playOtherSound();

                    ((MainActivity)MailboxFragment.this.getActivity()).showDialog();

                    emailActionsTask.itemMarkNotSpam(emailListAdapter, mode);

                    break;
                case R.id.item_add_star:
                    ((MainActivity)MailboxFragment.this.getActivity()).showDialog();

                    emailActionsTask.itemAddStar(isMarkStarred, emailListAdapter, mode);

                    break;
                case R.id.item_restore:
                    playSoundTask.playOtherSound();

                    ((MainActivity)MailboxFragment.this.getActivity()).showDialog();

                    emailActionsTask.itemRestore(emailListAdapter, mode);

                    break;
                case R.id.item_label:
                    // Selected positions are turned into Email objects, so the labels dialog gets
                    // the emails themselves.
                    listOfSelectedEmails = new ArrayList<Email>(emailListAdapter.getSelectedItemCount());

                    for (int i : emailListAdapter.getSelectedItems()) {
                        listOfSelectedEmails.add(emailListAdapter.getItem(i));
                    }

                    new ChangeLabelsDialog().showDialog(MailboxFragment.this.getActivity(), listOfSelectedEmails, mailAccountIdExtra, mode);

                    break;
                case R.id.item_export:
                    selectPath2ExportEmails();

                    break;
                default:
                    break;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The field is cleared only if it still holds this mode, so a newer mode started in
            // the meantime is kept.
            if (mode == actionMode) {
                actionMode = null;
            }
            emailListAdapter.showHideEmailSelectionViews(false);
            emailListAdapter.clearSelection();

            MailboxFragment.this.isInActionMode = false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem itemMarkReadUnread = menu.findItem(R.id.item_mark_read_unread);
            MenuItem starItem = menu.findItem(R.id.item_add_star);

            itemMarkReadUnread.setTitle("Mark read");
            itemMarkReadUnread.setIcon(R.drawable.ic_content_read);

            isMarkRead = true;

            starItem.setTitle("Add star");
            isMarkStarred = true;

            // offer "Mark unread" only when every selected email is read
            for (int i : emailListAdapter.getSelectedItems()) {
                Email email = emailListAdapter.getItem(i);

                if (email.getRead() == null || !email.getRead()) {
                    isMarkRead = true;

                    itemMarkReadUnread.setTitle("Mark read");
                    itemMarkReadUnread.setIcon(R.drawable.ic_content_read);

                    break;
                }

                isMarkRead = false;

                itemMarkReadUnread.setTitle("Mark unread");
                itemMarkReadUnread.setIcon(R.drawable.ic_content_unread);
            }

            // offer "Remove star" only when every selected email is starred
            for (int i : emailListAdapter.getSelectedItems()) {
                Email email = emailListAdapter.getItem(i);

                if (email.getStarred() == null || !email.getStarred()) {
                    starItem.setTitle("Add star");
                    isMarkStarred = true;

                    break;
                }

                starItem.setTitle("Remove star");
                isMarkStarred = false;
            }

            return false;
        }
    }

    /**
     * Reacts to mail service broadcasts for the list. It is an inner class, so it works directly
     * on the fragment's adapter, layout manager and scroll listener.
     */
    public class MailboxEmailBroadcastReceiver extends BroadcastReceiver {

        public MailboxEmailBroadcastReceiver(MailboxFragment fragment) {
            IntentFilter mStatusIntentFilter =
                    new IntentFilter(ActionNames.ACTION_EMAIL_CHECK_FINISHED);
            mStatusIntentFilter.addAction(ActionNames.ACTION_EMAIL_RECEIVED);
            mStatusIntentFilter.addAction(ActionNames.ACTION_EMAIL_SENT);
            mStatusIntentFilter.addAction(ActionNames.ACTION_UPDATE_EMAIL_ITEM);

            fragment.getActivity().registerReceiver(this, mStatusIntentFilter);
        }

        private void removeEmailFromUI(Email email) {
            // The email is removed by object equality against the adapter's items.
            emailListAdapter.getItems().remove(email);
            emailListAdapter.notifyDataSetChanged();
        }

        /**
         * After a new email is added, the list scrolls to the top.
         */
        private void addEmailToUI(Email email) {
            emailListAdapter.addItem(email);
            emailListAdapter.notifyDataSetChanged();

            linearLayoutManager.scrollToPositionWithOffset(0, 0);
        }

        /**
         * Loads the email named in the broadcast and decides whether it belongs in this list. An
         * id with no stored email is ignored.
         */
        private void insertEmail2UI(Context context, long emailId) {
            Email email = SyranoMobileApplication.getApplication(context)
                    .getDaoSession().getEmailDao().load(emailId);
            if (email == null) {
                return;
            }

            final int folderCode = email.getFolderCode();

            // An email with folder code 1 is shown only in list 1 if it is not spam, or in list 7
            // if it is spam. For example, a spam email in list 7 fails the first test, then passes
            // the inner check, so it is added.
            if (folderCode == 1) {
                if (folderCodeExtra != 1
                        || email.getSpam()) {
                    if (!(folderCodeExtra == 7
                            && email.getSpam())) {
                        return;
                    }
                }
            } else if (folderCodeExtra == 2 || folderCodeExtra == 5) {
                // an email that moved to folder 4 leaves this list
                if (folderCode == 4) {
                    removeEmailFromUI(email);

                    return;
                }

                if (folderCode != folderCodeExtra) {
                    return;
                }
            } else if (folderCodeExtra != 4 || folderCode != 4) {
                return;
            }

            addEmailToUI(email);
        }

        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ActionNames.ACTION_EMAIL_RECEIVED)
                    || (intent.getAction().equals(ActionNames.ACTION_EMAIL_SENT))) {
                // A missing id extra gives 0, which insertEmail2UI treats like any other id.
                long emailId = intent.getLongExtra(ExtrasNames.EMAIL_ID, 0);

                insertEmail2UI(context, emailId);

                // Endless paging stays off after a received or sent email is inserted, until the
                // check-finished broadcast turns it back on.
                endlessScrollListener.setEnabled(false);
            } else if (intent.getAction().equals(ActionNames.ACTION_UPDATE_EMAIL_ITEM)) {
                emailListAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(ActionNames.ACTION_EMAIL_CHECK_FINISHED)) {
                swipeRefreshLayout.setRefreshing(false);
                endlessScrollListener.setEnabled(true);
            }
        }

    }

    /**
     * Returns true as soon as one selected email is already marked deleted or belongs to an
     * account that skips the trash. An empty selection returns false.
     */
    private boolean isNeedToDeleteForever() {
        Email email = null;

        for (int i : emailListAdapter.getSelectedItems()) {
            email = emailListAdapter.getItem(i);

            if((email.getDeleted() != null && email.getDeleted())
                    || email.getMailAccount().getBypassTrash()) {
                return true;
            }
        }

        return false;
    }
}
