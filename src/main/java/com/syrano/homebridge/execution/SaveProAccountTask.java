/*
 * Validates a pro MailAccount, writes it to the MailAccountDao as an active account, starts its
 * ProAccountScheduler and moves the user on to StartingActivity. save does the blocking work and
 * is marked for a worker thread, then hands off to showError or startNextActivity, which are
 * marked for the UI thread and both begin by closing the progress dialogs through closeDialogs.
 * Two root contexts are held: activity for finishing and starting screens, and authActivity for
 * showing errors, which stays null when the bound screen is not an AuthActivity.
 */
package com.syrano.homebridge.execution;

import android.content.Intent;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.AuthActivity;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.activity.StartingActivity_;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.extaccounts.schedule.ProAccountScheduler;
import com.syrano.homebridge.extaccounts.validator.ExternalAccountSettingsValidator;
import com.syrano.homebridge.validator.Validator;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the pro account built by LoginFragment from the gateway's FIND reply. The gateway does
 * not check the password, so the account's own POP3 and SMTP servers check it first.
 */
@EBean
public class SaveProAccountTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveProAccountTask.class);

    /**
     * Used to close dialogs when no AuthActivity is bound, and always to launch StartingActivity
     * and finish, so it must be set before startNextActivity runs.
     */
    @RootContext
    BaseCEActivity activity;

    /**
     * Takes precedence over activity for closing dialogs; when null, a failed check closes the
     * dialogs but shows no message.
     */
    @RootContext
    AuthActivity authActivity;

    @Background
    public void save(MailAccount mailAccount) {
        Validator validator = new ExternalAccountSettingsValidator(mailAccount);
        // On failure nothing is written and no scheduler starts; getResult supplies the text that
        // is both logged and shown.
        if (!validator.validate()) {
            LOGGER.error("Pro account check failed: " + validator.getResult());
            showError(validator.getResult());
            return;
        }

        MailAccountDao mailAccountDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext())
                .getDaoSession().getMailAccountDao();
        // Set on both paths, so re-saving an existing account also marks it active again.
        mailAccount.setActive(true);
        // A new account gets the defaults a local account has (see MailAccount.fromNative).
        if (mailAccount.getId() == null) {
            mailAccount.setLocal(false);
            mailAccount.setBypassTrash(false);
            mailAccount.setCheckPeriod(5);
            mailAccount.setToDeviceSync(true);
            mailAccount.setToServerSync(false);
            mailAccountDao.insert(mailAccount);
        } else {
            mailAccountDao.update(mailAccount);
        }
        LOGGER.info("Pro account saved: " + mailAccount);

        // Runs only after the row is written, so the scheduler never starts for an account that
        // failed the check.
        ProAccountScheduler.startForAccount(mailAccount, SyranoMobileApplication.getAppContext());
        startNextActivity();
    }

    private void closeDialogs() {
        // Exactly one of the two dismissals runs; authActivity wins when both fields are bound.
        if (authActivity != null) {
            authActivity.closeDialogs();
        } else {
            activity.dismissDialog();
        }
    }

    @UiThread
    public void showError(String message) {
        closeDialogs();
        if (authActivity != null) {
            authActivity.showError(message);
        }
    }

    /**
     * StartingActivity routes the now active account on to the main screen.
     */
    @UiThread
    public void startNextActivity() {
        closeDialogs();
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing StartingActivity in the task
        // instead of stacking a second copy; the current screen is then finished so Back does not
        // return to it.
        StartingActivity_.intent(activity)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
        activity.finish();
    }
}
