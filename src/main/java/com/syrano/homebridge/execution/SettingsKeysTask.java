/*
 * Runs the account key workflows behind the settings and main screens: generating, checking,
 * importing, exporting, downloading and uploading keys through HomeBridgeManager. Methods
 * annotated @Background do the blocking work on worker threads and report back through @UiThread
 * methods (toasts, status text, dialogs), which AndroidAnnotations posts to the main thread.
 * Several flows chain into one another: importing also exports, downloading also uploads, and both
 * then decrypt stored emails with the parsed private key and start the account scheduler. Results
 * are also kept in application-wide state through SyranoMobileApplication, which the settings
 * views read.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.activity.MainActivity;
import com.syrano.homebridge.activity.SettingsActivity;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.email.IncomingEmailNotifier;
import com.syrano.homebridge.extaccounts.schedule.ProAccountScheduler;
import com.syrano.homebridge.filechooser.utils.SyranoXMLKeyParser;
import com.syrano.homebridge.net.SyranoDataGateway;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.util.EncryptDecryptUtil;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.LoggerFactory;

@EBean
public class SettingsKeysTask
{

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(SettingsKeysTask.class);

    /**
     * Three root-context fields are injected from the same binding context; only the ones whose
     * type matches that context are set, so settingsActivity and mainActivity may be null and are
     * checked before use.
     */
    @RootContext
    BaseCEActivity activity;

    @RootContext
    SettingsActivity settingsActivity;

    @RootContext
    MainActivity mainActivity;

    @Bean
    public PlaySoundTask playSoundTask;

    /**
     * Parses the account's private key, stores it app-wide, then decrypts every stored email
     * flagged encrypted in folder code 1 and writes each entity back. The list-changed broadcast
     * is sent even when no email matched; the incoming-email notification is raised only for the
     * last email in query order, so three decrypted emails give one notification.
     */
    private void checkNonDecryptedEmails(MailAccount mailAccount) {

        String privateKey = new SyranoXMLKeyParser().parse(mailAccount.getEmailAddress());
        SyranoMobileApplication.setUserPrivateKey(privateKey);

        Context context = activity.getApplicationContext();

        // encrypted emails in folder 1
        List<com.syrano.homebridge.database.Email> emails = SyranoMobileApplication
                .getApplication(SyranoMobileApplication.getAppContext())
                .getDaoSession()
                .getEmailDao()
                .queryBuilder()
                .where(EmailDao.Properties.IsEncrypted.eq(true),
                        EmailDao.Properties.FolderCode.eq(Integer.valueOf(1)))
                .list();

        LOGGER.info("checkNonDecryptedEmails size = " + emails.size());

        EncryptDecryptUtil encryptDecryptUtil = new EncryptDecryptUtil(context);

        com.syrano.homebridge.database.Email last = null;
        for (com.syrano.homebridge.database.Email email : emails) {
            last = email;
            encryptDecryptUtil.decryptEmail(email.getId());

            SyranoMobileApplication.getApplication(context)
                    .getDaoSession().getEmailDao()
                    .update(email);
        }

        context.sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));

        if (last != null) {
            IncomingEmailNotifier.notifyIncomingEmail(last);
        }

    }

    private void playOtherSound() {
        playSoundTask.playOtherSound();
    }

    @UiThread
    public void changeKeyCreatedDateUI(boolean value) {
        String msg = value ? activity.getResources().getString(R.string.ok) :
                activity.getResources().getString(R.string.keys_dont_match);
        SyranoMobileApplication.setKeysMatchValue(msg);

        if (settingsActivity != null) {
            settingsActivity.changeKeyCreatedDate();
        }
    }

    @UiThread
    public void changeKeyStatusUI(String status) {
        if (settingsActivity != null) {
            settingsActivity.changeKeyStatusView(status);
        }
    }

    @Background
    public void checkKeysMatch(MailAccount mailAccount) {
        LOGGER.info("Check keys match started");
        Integer accountId = mailAccount.getId() != null ? mailAccount.getId().intValue() : null;

        String ret = HomeBridgeManager.checkKeyMatch(accountId, mailAccount.getEmailAddress(), mailAccount.getInServerPassword());

        LOGGER.info("Check keys match result = " + ret);

        // Stored before branching so that either screen can read the latest match result later.
        SyranoMobileApplication.setKeysMatchValue(ret);

        // On the main screen the result only drives the key dialog; on any other screen it is
        // shown to the user as a sound, a toast and status text.
        if (mainActivity != null) {
            isNeedShowKeyDialog(ret, mailAccount);
        } else {
            playOtherSound();
            showToast(ret);
            changeKeyStatusUI(ret);
        }
    }


    @Background
    public void downloadKeysFromServer(MailAccount mailAccount, String rsaKeystorePassword, boolean isNewKey) {

        LOGGER.info("Download keys started");
        Integer accountId = mailAccount.getId() != null ? mailAccount.getId().intValue() : null;

        // Filled by HomeBridgeManager with a status message that is read after the call whether or
        // not the download succeeded.
        StringBuffer errString = new StringBuffer("");
        boolean ret = HomeBridgeManager.hb_getKeystoreFromServer(accountId, mailAccount.getEmailAddress(),
                mailAccount.getInServerPassword(), rsaKeystorePassword, errString);

        LOGGER.info("Download key result = " + ret);
        LOGGER.info("errString result = " + errString);

        if (ret) {
            if (isNewKey) {
                uploadKeyToServer(mailAccount);
            } else {
                uploadKeys(mailAccount, rsaKeystorePassword);
            }

            // Runs only after a successful download, so stored encrypted emails are decrypted with
            // the newly fetched key.
            checkNonDecryptedEmails(mailAccount);

            ProAccountScheduler.startForAccount(mailAccount, activity);
        } else {
            playOtherSound();
            showToast(activity.getResources().getString(R.string.sync_key_failed));
        }

        String okString = activity.getResources().getString(R.string.ok);
        String nonOkString = activity.getResources().getString(R.string.keys_dont_match);
        String no_export_key_prompt = activity.getResources().getString(R.string.no_export_key);

        // Any message other than the OK or mismatch strings is shown as key status, which includes
        // an empty buffer: an empty message sets the status text to empty.
        if (!errString.toString().equalsIgnoreCase(okString) && !errString.toString().equalsIgnoreCase(nonOkString)) {
            changeKeyStatusUI(errString.toString());
        }

        boolean isExist = HomeBridgeManager.hb_hasPrivateKeys(accountId, mailAccount.getEmailAddress(), mailAccount.getInServerPassword());
        // The no-export dialog is shown only when the server reported no exported key and no
        // private keys exist locally.
        if (errString.toString().equalsIgnoreCase(no_export_key_prompt) && !isExist) {
            showNoExportedKeyKeyDialog(activity);
        }
    }

    @Background
    public void exportKeys(MailAccount mailAccount, String rsaKeystorePassword) {

        LOGGER.info("Export key started");

        Integer accountId = mailAccount.getId() != null ? mailAccount.getId().intValue() : null;

        boolean ret = HomeBridgeManager.hb_exportKeys(accountId, mailAccount.getEmailAddress(),
                mailAccount.getInServerPassword(), rsaKeystorePassword);

        LOGGER.info("Export key result = " + ret);

        // Export gives feedback only through a sound and a toast; it does not update key status or
        // key date.
        String message = ret ? activity.getResources().getString(R.string.sync_key_success) :
                activity.getResources().getString(R.string.sync_key_failed);
        playOtherSound();
        showToast(message);
    }

    @Background
    public void generateKeys(MailAccount mailAccount) {

        Integer accountId = mailAccount.getId() != null ? mailAccount.getId().intValue() : null;
        LOGGER.info("Generated keys started");

        boolean ret = HomeBridgeManager.hb_generateKey(accountId, mailAccount.getEmailAddress(), mailAccount.getInServerPassword());

        LOGGER.info("Generated keys result = " + ret);

        playOtherSound();

        showToast(ret ? activity.getResources().getString(R.string.generate_key_success) :
                activity.getResources().getString(R.string.generate_key_failed));

        // On success the new private key is parsed and stored, the scheduler is started and the
        // user is offered a key sync; changeKeyCreatedDateUI then runs for success and failure
        // alike.
        if (ret) {

            String privateKey = new SyranoXMLKeyParser().parse(mailAccount.getEmailAddress());

            SyranoMobileApplication.setUserPrivateKey(privateKey);
            ProAccountScheduler.startForAccount(mailAccount, activity);
            showSyncKeyDialog(mailAccount, activity);

        }
        changeKeyCreatedDateUI(ret);
    }

    @Background
    public void importKeys(MailAccount mailAccount, String rsaKeystorePassword) {

        LOGGER.info("Import key started");

        Integer accountId = mailAccount.getId() != null ? mailAccount.getId().intValue() : null;

        StringBuffer errString = new StringBuffer("");
        boolean ret = HomeBridgeManager.hb_importKeys(accountId, mailAccount.getEmailAddress(),
                mailAccount.getInServerPassword(), rsaKeystorePassword, errString);

        LOGGER.info("Import key result = " + ret);
        LOGGER.info("errString result = " + errString);

        String message = ret ? activity.getResources().getString(R.string.sync_key_success) :
                activity.getResources().getString(R.string.sync_key_failed);
        if (ret) {

            // After a successful import the keys are exported back with the same password.
            exportKeys(mailAccount, rsaKeystorePassword);

            String okString = activity.getResources().getString(R.string.ok);

            // A status message other than OK opens the keys info dialog instead of updating the
            // key date.
            if (activity != null && !errString.toString().equalsIgnoreCase(okString)) {
                activity.showKeysInfoDialog(mailAccount, true, settingsActivity);
            } else {
                changeKeyCreatedDateUI(ret);
            }

            ProAccountScheduler.startForAccount(mailAccount, activity);

        } else {
            playOtherSound();
            showToast(message);
        }

        // Runs whether or not the import succeeded, so the currently stored key is used for
        // decryption even after a failed import.
        checkNonDecryptedEmails(mailAccount);
    }

    @Background
    public void isKeyExist(MailAccount mailAccount) {
        // mainActivity receives the raw response; only the exact text FAILED_NOT_EXISTS counts as
        // missing, and that flag is merely logged.
        String response = SyranoDataGateway.getProRecipientPublicKeys(mailAccount.getEmailAddress());
        mainActivity.checkKeyResponse(response, mailAccount);
        boolean ret = !response.equals("FAILED_NOT_EXISTS");
        LOGGER.info("Checking Key  exist result = " + ret);
    }


    @UiThread
    public void isNeedShowKeyDialog(String ret, MailAccount mailAccount) {
        // The match check is case-insensitive, so ok or Ok also count as a match.
        mainActivity.setKeysMatchValue(ret.equalsIgnoreCase("OK"), mailAccount);
    }

    @UiThread
    public void showNoExportedKeyKeyDialog(BaseCEActivity activity) {
        activity.showNoExportedKeyKeyDialog(activity);
    }

    @UiThread
    public void showSyncKeyDialog(MailAccount mailAccount, BaseCEActivity activity) {
        // Guards against showing a dialog on an activity that is already finishing, which would
        // fail.
        if (!activity.isFinishing()) {
            activity.showSuggestSyncDialog(mailAccount, activity);
        } else {
            LOGGER.error("Critical issue: showSyncKeyDialog cannot display. Activity is destroyed");
        }

    }

    @UiThread
    public void showToast(String message) {
        // The progress dialog is dismissed even when the message is empty, so callers can pass an
        // empty string just to close it.
        activity.dismissDialog();
        if (!message.isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Background
    public void syncKeyWithLocal(MailAccount mailAccount, String rsaKeystorePassword, boolean isImport) {
        if (isImport) {
            importKeys(mailAccount, rsaKeystorePassword);
        } else {
            exportKeys(mailAccount, rsaKeystorePassword);
        }
    }

    @Background
    public void uploadCurrentKey(MailAccount mailAccount) {

        LOGGER.info("Upload current key started");

        Integer accountId = mailAccount.getId() != null ? mailAccount.getId().intValue() : null;
        // Only the public key is uploaded here, and no keystore password is needed.
        boolean ret = HomeBridgeManager.hb_uploadPublicKey(accountId, mailAccount.getEmailAddress(), mailAccount.getInServerPassword());

        LOGGER.info("Upload current key result = " + ret);

        changeKeyCreatedDateUI(ret);

        showToast(ret ? activity.getResources().getString(R.string.upload_key_success) :
                activity.getResources().getString(R.string.upload_key_failed));
    }

    @UiThread
    public void uploadKeyToServer(MailAccount mailAccount) {
        activity.uploadKey2Server(mailAccount);
    }

    @Background
    public void uploadKeys(MailAccount mailAccount, String rsaKeystorePassword) {

        LOGGER.info("Upload key started");

        Integer accountId = mailAccount.getId() != null ? mailAccount.getId().intValue() : null;

        StringBuffer errString = new StringBuffer("");
        boolean ret = HomeBridgeManager.hb_uploadKeystoreToServer(accountId, mailAccount.getEmailAddress(),
                mailAccount.getInServerPassword(), rsaKeystorePassword, errString);

        LOGGER.info("Upload key result = " + ret);
        LOGGER.info("errString result = " + errString);

        String nonOkString = activity.getResources().getString(R.string.keys_dont_match);

        // The mismatch message opens the keys info dialog; any other result updates the key date,
        // and the toast follows in both cases.
        if (activity != null && errString.toString().equalsIgnoreCase(nonOkString)) {
            activity.showKeysInfoDialog(mailAccount, true, settingsActivity);
        } else {
            changeKeyCreatedDateUI(ret);
        }

        playOtherSound();
        showToast(ret ? activity.getResources().getString(R.string.sync_key_success) :
                activity.getResources().getString(R.string.sync_key_failed));

    }
}
