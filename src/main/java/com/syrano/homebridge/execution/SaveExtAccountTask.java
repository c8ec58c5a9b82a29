/*
 * Runs the account edits off the UI thread: save and update first validate, then write the
 * MailAccount and start or change its schedule, while delete removes the account's data and
 * schedule without a check. Each successful path ends in finishActivity, which closes the screen;
 * a failed check ends in showError and leaves the screen open for another try.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.widget.Toast;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.EditExternalAccountActivity;
import com.syrano.homebridge.database.DaoSession;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.UIDDao;
import com.syrano.homebridge.email.EmailDeleter;
import com.syrano.homebridge.extaccounts.schedule.ExternalAccountScheduler;
import com.syrano.homebridge.extaccounts.validator.ExternalAccountSettingsValidator;
import com.syrano.homebridge.validator.Validator;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves, updates and deletes an external IMAP/POP3 account for EditExternalAccountActivity, and
 * keeps its periodic receiving in step.
 */
@EBean
public class SaveExtAccountTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveExtAccountTask.class);

    @RootContext
    EditExternalAccountActivity activity;

    private DaoSession getDaoSession() {
        return SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession();
    }

    /**
     * Field checks, then a connection to the incoming and the outgoing server.
     */
    private boolean validate(MailAccount account) {
        // Called from the background methods, so the server connections made by the check stay off
        // the UI thread.
        Validator validator = new ExternalAccountSettingsValidator(account);
        if (validator.validate()) {
            return true;
        }
        LOGGER.error("External account is not valid: " + validator.getResult());
        showError(validator.getResult());
        if (account == null) {
            // No preset for the domain: the account can be set up by hand in the server fields.
            activity.runOnUiThread(activity::showAdvancedSettings);
        }
        return false;
    }

    @Background
    public void delete(MailAccount account) {
        Context ctx = SyranoMobileApplication.getAppContext();
        // The schedule is cancelled before any row of the account is deleted.
        ExternalAccountScheduler.cancelForAccount(account);

        // Clears the cached folder list so the loop below deletes the folders stored now, not an
        // older snapshot.
        account.resetFolderList();
        for (Folder folder : account.getFolderList()) {
            getDaoSession().getFolderDao().delete(folder);
        }
        // Emails go through EmailDeleter on the client side only; the account's uids are then
        // deleted in bulk, and the account row last.
        EmailDeleter.deleteEmailsWithUIDsOnClient(ctx, getDaoSession().getEmailDao().queryBuilder()
                .where(EmailDao.Properties.MailAccountId.eq(account.getId())).list());
        getDaoSession().getUIDDao().queryBuilder()
                .where(UIDDao.Properties.MailAccountId.eq(account.getId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        getDaoSession().getMailAccountDao().delete(account);

        finishActivity("Account is successfully deleted");
    }

    @Background
    public void save(MailAccount account) {
        if (!validate(account)) {
            return;
        }
        account.setLocal(false);
        // An unset period becomes 5; a period already chosen is kept.
        if (account.getCheckPeriod() == null) {
            account.setCheckPeriod(5);
        }
        // The advanced fields set no sync options: the defaults a local account has (see MailAccount.fromNative).
        if (account.getToDeviceSync() == null) {
            account.setBypassTrash(false);
            account.setToDeviceSync(true);
            account.setToServerSync(false);
        }
        // Stored before the scheduler starts, so the schedule begins for an account that is
        // already saved.
        getDaoSession().getMailAccountDao().insert(account);
        ExternalAccountScheduler.startForAccount(account, SyranoMobileApplication.getAppContext());

        finishActivity("Account is successfully saved");
    }

    @Background
    public void update(MailAccount account) {
        // A failed check returns before the update, leaving the stored account as it was.
        if (!validate(account)) {
            return;
        }
        getDaoSession().getMailAccountDao().update(account);
        // Restarts the schedule, so the next check uses the new server settings.
        ExternalAccountScheduler.changePeriodForAccount(account, SyranoMobileApplication.getAppContext());

        finishActivity("Account is successfully updated");
    }

    @UiThread
    public void finishActivity(String message) {
        // The dialog is dismissed before finish, so it does not outlive its activity.
        activity.dismissDialog();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @UiThread
    public void showError(String message) {
        activity.dismissDialog();
        // Leaves the activity open, unlike finishActivity, so the fields can be corrected and
        // saved again.
        activity.showError(message);
    }
}
