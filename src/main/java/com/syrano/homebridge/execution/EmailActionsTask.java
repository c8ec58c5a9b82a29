/*
 * Runs the mailbox list's bulk actions off the UI thread: each list action reads the selected
 * emails from the adapter, changes their flags, writes them back in one updateInTx call and hands
 * the list update to finishAction. The selection is read once at the start, so the emails changed
 * are the same ones finishAction later removes. Database access goes through the application's
 * DaoSession, fetched anew on each call.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.adapter.EmailListAdapter;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.database.BlackList;
import com.syrano.homebridge.database.BlackListDao;
import com.syrano.homebridge.database.DaoSession;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.email.EmailDeleter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mail actions on the emails selected in the mailbox list, and the delete of one email from the
 * viewer or the composer. Each list action ends with finishAction on the UI thread.
 */
@EBean
public class EmailActionsTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailActionsTask.class);

    @RootContext
    BaseCEActivity activity;

    @Bean
    public PlaySoundTask playSoundTask;

    private DaoSession getDaoSession() {
        return SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession();
    }

    /**
     * Maps each selected position to its email, in the order getSelectedItems gives them; with
     * nothing selected the list is empty and the action changes no email.
     */
    private List<Email> getSelectedEmails(EmailListAdapter adapter) {
        List<Email> emails = new ArrayList<>(adapter.getSelectedItemCount());
        for (int i : adapter.getSelectedItems()) {
            emails.add(adapter.getItem(i));
        }
        return emails;
    }

    /**
     * Resolves a plurals resource through the activity, so activity must be set before any action
     * that shows a message.
     */
    private String getQuantityString(int id, int count) {
        return activity.getResources().getQuantityString(id, count);
    }

    @Background
    public void deleteEmail(Long emailId) {
        Context ctx = SyranoMobileApplication.getAppContext();
        // Loads by id; an email that is already gone gives null and is skipped, but the broadcast
        // below is still sent.
        Email email = getDaoSession().getEmailDao().load(emailId);
        if (email != null) {
            EmailDeleter.deleteEmailFully(ctx, email);
        }
        ctx.sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
    }

    /**
     * Removes the given emails from the list (null removes none), ends the selection mode and
     * closes the progress dialog opened by the mailbox.
     */
    @UiThread
    public void finishAction(EmailListAdapter adapter, ActionMode mode, List<Email> removed, String message) {
        // Removal comes before notifyDataSetChanged so the list redraws without those emails;
        // actions that only change flags pass null and keep every row.
        if (removed != null) {
            adapter.getItems().removeAll(removed);
        }
        adapter.notifyDataSetChanged();
        mode.finish();
        activity.sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
        // Closes the progress dialog after the broadcast, whether or not a message follows.
        activity.dismissDialog();
        if (message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Background
    public void itemAddStar(boolean isMarkStarred, EmailListAdapter adapter, ActionMode mode) {
        List<Email> emails = getSelectedEmails(adapter);
        for (Email email : emails) {
            email.setStarred(isMarkStarred);
        }
        // One transaction writes the new starred flag of every selected email.
        getDaoSession().getEmailDao().updateInTx(emails);
        finishAction(adapter, mode, null, null);
    }

    /**
     * Forever deletes on the client and, where EmailDeleter allows it, on the server. Otherwise
     * the emails move to trash: flagged deleted and taken out of their folder.
     */
    @Background
    public void itemDelete(boolean isForever, EmailListAdapter adapter, ActionMode mode) {
        List<Email> emails = getSelectedEmails(adapter);
        // Its boolean result is only logged; the selection is removed from the list either way.
        if (isForever) {
            boolean result = EmailDeleter.deleteEmailsFully(SyranoMobileApplication.getAppContext(), emails);
            LOGGER.info("Delete emails forever result = " + result);
        } else {
            for (Email email : emails) {
                email.setDeleted(true);
                email.setFolderId(null);
            }
            getDaoSession().getEmailDao().updateInTx(emails);
        }
        playSoundTask.playDeleteEmailSound();
        // Both branches remove the emails from the list, but only the trash branch shows a count,
        // e.g. three emails give the notif_sent_to_trash plural for 3.
        finishAction(adapter, mode, emails, isForever ? null : getQuantityString(R.plurals.notif_sent_to_trash, emails.size()));
    }

    /**
     * Each sender is blacklisted once, so later mail from it is received as spam.
     */
    @Background
    public void itemMarkAsSpam(EmailListAdapter adapter, ActionMode mode) {
        List<Email> emails = getSelectedEmails(adapter);
        BlackListDao blackListDao = getDaoSession().getBlackListDao();
        for (Email email : emails) {
            email.setSpam(true);
            email.setFolderId(null);
            String address = email.getSimpleFromEmailAddress();
            // Empty addresses are never blacklisted. The count check runs per email, so with two
            // selected emails from one sender the first inserts the address and the second finds
            // count 1 and skips it.
            if (!address.isEmpty() && blackListDao.queryBuilder()
                    .where(BlackListDao.Properties.Address.eq(address)).count() == 0L) {
                blackListDao.insert(new BlackList(null, address));
            }
        }
        getDaoSession().getEmailDao().updateInTx(emails);
        finishAction(adapter, mode, emails, getQuantityString(R.plurals.notif_marked_spam, emails.size()));
    }

    @Background
    public void itemMarkNotSpam(EmailListAdapter adapter, ActionMode mode) {
        List<Email> emails = getSelectedEmails(adapter);
        for (Email email : emails) {
            email.setSpam(false);
            // Remove the sender from the black list
            getDaoSession().getBlackListDao().queryBuilder()
                    .where(BlackListDao.Properties.Address.eq(email.getSimpleFromEmailAddress()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
        getDaoSession().getEmailDao().updateInTx(emails);
        finishAction(adapter, mode, emails, getQuantityString(R.plurals.notif_not_spam_anymore, emails.size()));
    }

    @Background
    public void itemMarkReadOrUnread(boolean isMarkRead, EmailListAdapter adapter, ActionMode mode) {
        List<Email> emails = getSelectedEmails(adapter);
        for (Email email : emails) {
            email.setRead(isMarkRead);
        }
        getDaoSession().getEmailDao().updateInTx(emails);
        // No emails are removed from the list; the rows stay and redraw with their new read state.
        finishAction(adapter, mode, null, null);
    }

    /**
     * Only the deleted flag is cleared, as in the viewer's restore.
     */
    @Background
    public void itemRestore(EmailListAdapter adapter, ActionMode mode) {
        List<Email> emails = getSelectedEmails(adapter);
        for (Email email : emails) {
            email.setDeleted(false);
        }
        getDaoSession().getEmailDao().updateInTx(emails);
        finishAction(adapter, mode, emails, getQuantityString(R.plurals.notif_restored, emails.size()));
    }
}
