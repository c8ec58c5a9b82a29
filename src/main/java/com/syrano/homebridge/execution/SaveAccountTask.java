/*
 * Edits and removes a mail account off the UI thread, then reports back through UI-thread helpers.
 * save validates the new values and calls SyranoDataGateway only for the parts that changed. It
 * then applies locally just the parts the server accepted, mirrors them into the NativeAccountDAO
 * store, and persists the MailAccount. delete can wipe the account's local folders, emails and
 * label joins. It then deactivates the account, deletes or disables the server-side user, cancels
 * notifications and ends with stopService. showError and showToast use activity, while
 * startAuthActivity and stopService use mainActivity. save therefore needs a task bound to an
 * EditAccountActivity, and delete needs one bound to a MainActivity.
 */
package com.syrano.homebridge.execution;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.EditAccountActivity;
import com.syrano.homebridge.activity.MainActivity;
import com.syrano.homebridge.activity.StartingActivity_;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.EmailLabelJoinDao;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountDAO;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.database.model.Account;
import com.syrano.homebridge.email.EmailDeleter;
import com.syrano.homebridge.net.SyranoDataGateway;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;
import com.syrano.homebridge.validator.AccountValidator;
import com.syrano.homebridge.validator.Validator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean
public class SaveAccountTask {
    /**
     * Set only when the root context is an EditAccountActivity.
     */
    @RootContext
    EditAccountActivity activity;

    /**
     * Set only when the root context is a MainActivity.
     */
    @RootContext
    MainActivity mainActivity;

    @SystemService
    public
    NotificationManager notificationManager;

    /**
     * Used for feedback sounds: playOtherSound on a failed validation and playNewMsgSound in
     * showToast.
     */
    @Bean
    public PlaySoundTask playSoundTask;

    private static final Logger LOGGER = LoggerFactory
            .getLogger(SaveAccountTask.class);

    /**
     * isClear needs at least two entries. [0] wipes this account's local folders and emails and
     * their label joins. [1] deletes the server-side user instead of only disabling it.
     */
    @Background
    public void delete(MailAccount mailAccount, boolean[] isClear) {
        boolean isDeleteEmailFromClient = isClear[0];
        boolean isDeleteEmailFromServer = isClear[1];
        LOGGER.info("Log Out: isDeleteEmailFromClient = "
                + isDeleteEmailFromClient + " isDeleteEmailFromServer = "
                + isDeleteEmailFromServer);
        // DAO access goes through the application context, whichever activity this task is bound
        // to.
        Context ctx = SyranoMobileApplication.getAppContext();

        // Clears the cached folder list, so getFolderList below reloads it from the database.
        mailAccount.resetFolderList();


        NativeAccountDAO nativeAccountDAO = new NativeAccountJsonDAOImpl();

        if (isDeleteEmailFromClient) {
            // IDs are collected during deletion because the label-join query below still needs
            // them after the Folder rows are gone.
            List<Long> folderIds = new ArrayList<>();
            for (Folder folder : mailAccount.getFolderList()) {
                folderIds.add(folder.getId());
                SyranoMobileApplication.getApplication(ctx).getDaoSession().getFolderDao().delete(folder);
            }

            // delete the emails of this account on the client
            EmailDeleter.deleteEmailsWithUIDsOnClient(ctx, SyranoMobileApplication.getApplication(ctx).getDaoSession()
                    .getEmailDao().queryBuilder()
                    .where(EmailDao.Properties.MailAccountId.eq(mailAccount.getId()))
                    .list());

            // deleting this account's label joins
            for (EmailLabelJoin join : SyranoMobileApplication.getApplication(ctx).getDaoSession()
                    .getEmailLabelJoinDao().queryBuilder()
                    .where(EmailLabelJoinDao.Properties.FolderId.in(folderIds)).list()
                    ) {
                // Joins are found by folder ID, so only joins that point at this account's folders
                // are removed.
                join.delete();
            }
        }

        // Deactivation and this update happen whatever the flags are; only the local wipe depends
        // on isClear[0].
        mailAccount.setActive(false);
        SyranoMobileApplication.getApplication(ctx).getDaoSession().getMailAccountDao()
                .update(mailAccount);

        // isClear[1] chooses between a hard delete and a disable of the server-side user; both
        // identify the user by the in-server username.
        boolean isDisabledUser = isDeleteEmailFromServer
                ? nativeAccountDAO.deleteUser(mailAccount.getInServerUsername())
                : nativeAccountDAO.disableUser(mailAccount.getInServerUsername());
        // A false result is only logged; notifications are still cancelled and the service is
        // still stopped.
        if (!isDisabledUser) {
            LOGGER.error("DELETE: Account has not been deleted from native db");
        }
        notificationManager.cancel(NotificationConstants.INCOMING_EMAIL);
        notificationManager.cancel(NotificationConstants.START_SERVICE);
        notificationManager.cancel(NotificationConstants.PUSH_MSG_RECEIVED);
        // Calls the overridable stopService, so on the SaveAccountTask_ subclass it is queued as a
        // separate background task.
        stopService();
    }


    @Background
    public void save(MailAccount account, String newFirstName, String newLastName, String newEmailAddress, String newPass, String confPass) {
        // These values are compared below with the account's current ones. The account's first
        // name, last name, email address and in-server password must therefore be non-null, since
        // equals is called on them.
        String firstName = newFirstName;
        String lastName = newLastName;
        String emailAddress = newEmailAddress;
        String pass = newPass;
        String confPass1 = confPass;

        // The validator receives a draft Account with the existing in-server username and the new
        // values, plus the confirmation password.
        Validator validator = AccountValidator.createEditAccountValidator(
                new Account(account.getInServerUsername(), newPass, firstName, lastName, newEmailAddress)
                , confPass1
                , SyranoMobileApplication.getAppContext()
        );

        // On failure the error sound is queued and the validator's result is shown; no server call
        // is made and the account stays unchanged.
        if (!validator.validate()) {
            playSoundTask.playOtherSound();
            showError(validator.getResult());
            return;
        }

        // Empty means the call was not made. Otherwise it holds the service's reply, and a reply
        // starting with OK counts as success.
        String resultUpdateAcc = "";

        //If user change Firsname, LastName or Email we should call service
        if (!account.getFirstName().equals(firstName)
                || !account.getLastName().equals(lastName)
                || !account.getEmailAddress().equals(emailAddress)) {
            // Authenticates with the stored password; any password change is only requested after
            // this call.
            resultUpdateAcc = SyranoDataGateway.updateAccount(account.getInServerUsername(), account.getInServerPassword(), firstName, lastName, emailAddress);
            LOGGER.info("SaveAccountTask Old info: FirstName: " + account.getFirstName() + " LastName: "
                    + account.getLastName() + " Email" + account.getEmailAddress());
            LOGGER.info("SaveAccountTask New info: FirstName: " + firstName + " LastName: "
                    + lastName + " Email" + emailAddress);
            LOGGER.info("SaveAccountTask updateAccount info result: " + resultUpdateAcc);
        }

        String resultChangePass = "";

        //If user change Password we should call service
        if (!account.getInServerPassword().equals(pass)) {
            // Authenticates with the old password and sends the new one.
            resultChangePass = SyranoDataGateway.changePassword(account.getInServerUsername(), account.getInServerPassword(), pass);

            LOGGER.info("SaveAccountTask Old info: Password: ***");
            LOGGER.info("SaveAccountTask New info: Password: *** Confirm Password: ***");
            LOGGER.info("SaveAccountTask updateAccount info result: " + resultChangePass);
        }

        // A connection failure fails the save unless the other call succeeded, in which case that
        // change is saved locally.
        if ((resultUpdateAcc.equals("FAILED_CONNECTION") && !resultChangePass.startsWith("OK")) || (resultChangePass.equals("FAILED_CONNECTION") && !resultUpdateAcc.startsWith("OK"))) { // Failed connection to server
            // Example: updateAccount returns FAILED_CONNECTION and the password is unchanged, so
            // resultChangePass is empty and the first clause holds. If changePassword had returned
            // an OK reply instead, neither clause would hold, and the password change would be
            // kept below.
            showError("Syrano Data service is unavailable at the moment or you have no active internet connection right now");
        } else {
            //Nothing has been changed
            if (resultUpdateAcc.isEmpty() && resultChangePass.isEmpty()) {
                // Nothing changed, so the account is neither written nor mirrored, yet the success
                // path still finishes the screen and plays the sound.
                showToast("Account is successfully updated");
            } else {
                //At least one of the updates has succeeded
                if (resultUpdateAcc.startsWith("OK") || resultChangePass.startsWith("OK")) {

                    // Only a call that returned OK is applied locally.
                    if (resultChangePass.startsWith("OK")) {
                        // The same new password is stored for both the incoming and the outgoing
                        // server.
                        account.setInServerPassword(pass);
                        account.setOutServerPassword(pass);
                    }

                    if (resultUpdateAcc.startsWith("OK")) {
                        account.setFirstName(firstName);
                        account.setLastName(lastName);
                        account.setEmailAddress(emailAddress);
                    }

                    NativeAccountDAO nativeAccountDAO = new NativeAccountJsonDAOImpl();
                    // The native record is looked up by the out-server username, while the service
                    // calls above use the in-server username.
                    NativeAccount nativeAccount = nativeAccountDAO.getUser(account.getOutServerUsername());

                    // A missing native record is only logged; the MailAccount is still saved
                    // below.
                    if (nativeAccount == null) {
                        LOGGER.error("GET_USER_PASSWORD_UPDATE: Native account has not been pulled");
                    } else {
                        Log.i("CHECKING", "NativeAccount: " + nativeAccount.getUsername() + " pass: ***" + " first: " + firstName + " last: " + lastName + " email: " + emailAddress);
                        // Rebuilt from the account's current values, with displayUsername set to the username.
                        // Only these fields are set on the builder.
                        nativeAccount = new NativeAccount.Builder()
                                .username(nativeAccount.getUsername())
                                .displayUsername(nativeAccount.getUsername())
                                .password(account.getInServerPassword())
                                .firstName(account.getFirstName())
                                .lastName(account.getLastName())
                                .email(account.getEmailAddress())
                                .build();
                        Log.i("CHECKING", "After Native update");
                        // A failed native update is only logged and does not block the local save
                        // or the success toast.
                        if (!nativeAccountDAO.updateUser(nativeAccount)) {
                            LOGGER.error("UPDATE_USER_PASSWORD_UPDATE");
                        }
                    }

                    // Persists whichever changes were applied above.
                    SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getMailAccountDao().update(account);
                    showToast("Account is successfully updated");
                } else {
                    showError("Failed to update account");

                }
            }
        }

    }

    /**
     * Shows the message, then dismisses the dialog on the bound EditAccountActivity.
     */
    @UiThread
    public void showError(String message) {
        activity.showError(message);
        activity.dismissDialog();
    }

    /**
     * Success path: dismisses the dialog and finishes the edit screen, then queues the sound and
     * shows the toast with the finished activity as its context.
     */
    @UiThread
    public void showToast(String message) {
        activity.dismissDialog();
        activity.finish();
        playSoundTask.playNewMsgSound();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing StartingActivity_ instance
     * in the task; MainActivity is then finished explicitly.
     */
    @UiThread
    public void startAuthActivity() {
        mainActivity.dismissDialog();
        StartingActivity_.intent(mainActivity)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
        mainActivity.finish();
    }

    @Background
    public void stopService() {
        // isGoOut becomes true only when the service_hb_is_running setting is false and
        // ServiceDetector also finds no running HomeBridgeService. If either reports it running,
        // the stop request below is sent.
        boolean isGoOut = false;
        if (!Settings.INSTANCE.getBoolean("Main", "service_hb_is_running")) {
            if (!ServiceDetector.isHBServiceRunning(SyranoMobileApplication.getAppContext())) {
                isGoOut = true;
            }
        }

        // With no service running, the method goes straight to the starting screen and skips the
        // stop request.
        if (isGoOut) {
            startAuthActivity();
            return;
        }

        // The stop request goes through mainActivity, and this path leads to no navigation.
        final Intent incomingSmsServiceIntent = new Intent(mainActivity,
                HomeBridgeService.class);
        mainActivity.stopService(incomingSmsServiceIntent);
    }
}
