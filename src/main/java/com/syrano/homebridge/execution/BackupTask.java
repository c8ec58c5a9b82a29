/*
 * Exports a mail account's emails to a zipped backup and restores emails from an unpacked one, on
 * background threads. On export, each email becomes a MIME file under directory/Messages/<folder
 * name>, with X-Syrano headers added. The directory is then zipped into a sibling ".sma" file and
 * deleted. On restore, each file is parsed back into an EmailMessage and inserted with a UID,
 * dates, spam and deleted flags and label joins. UIDs already stored are skipped. Both paths
 * finish by hiding the activity's dialog on the UI thread and showing a success message only when
 * nothing failed.
 */
package com.syrano.homebridge.execution;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;
import android.widget.Toast;

import com.mail.message.EmailMessage;
import com.mail.message.MessageParser;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.activity.SettingsActivity;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.FolderDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.database.UID;
import com.syrano.homebridge.database.UIDDao;
import com.syrano.homebridge.database.model.BackupFolder;
import com.syrano.homebridge.util.AndroidUtils;
import com.syrano.homebridge.util.FileUtil;
import com.syrano.homebridge.util.Zipper;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.commons.io.FileUtils;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean whose public methods each do a full export or import. The database, resources and UI calls
 * all go through the injected activity, so that activity must be set before any method runs.
 */
@EBean
public class BackupTask {

    /**
     * Name of the subdirectory under the backup directory that holds one folder of message files
     * per backed-up folder; export and restore both build paths with it.
     */
    public static final String MSG_FOLDER_NAME = "Messages";

    private static final Logger LOGGER = LoggerFactory.getLogger(BackupTask.class);

    /**
     * Used both as the Android context for the database session and as the dialog owner; restore
     * also casts it to SettingsActivity to show its result.
     */
    @RootContext
    BaseCEActivity activity;

    /**
     * Returns the folder with this exact name for the account, creating it first if none exists,
     * so importing the same label twice reuses one row.
     */
    private Folder createLabelIfNotExist(MailAccount mailAccount, String folderName) {
        QueryBuilder<Folder> folderQuery = SyranoMobileApplication.getApplication(activity).getDaoSession().getFolderDao()
                .queryBuilder().where(FolderDao.Properties.Name.eq(folderName),
                        FolderDao.Properties.MailAccountId.eq(mailAccount.getId()));
        if (folderQuery.count() == 0) {
            Folder folder = new Folder();
            folder.setName(folderName);
            // New folders get a fixed color; existing folders keep theirs.
            folder.setColor(Color.parseColor("#FFCCCCCC"));
            folder.setMailAccountId(mailAccount.getId());
            SyranoMobileApplication.getApplication(activity).getDaoSession().getFolderDao().insert(folder);
            return folder;
        }
        // Reached only when the count was not zero; unique() expects exactly one matching row per
        // name and account.
        return folderQuery.build().unique();
    }

    /**
     * Inserts one row linking an email to a folder; no check is made for an existing link.
     */
    private void createLabelJoins(Email userEmail, Folder folder) {
        EmailLabelJoin emailLabelJoin = new EmailLabelJoin();
        emailLabelJoin.setEmail(userEmail);
        emailLabelJoin.setFolder(folder);
        SyranoMobileApplication.getApplication(activity).getDaoSession().getEmailLabelJoinDao().insert(emailLabelJoin);
    }

    /**
     * Zips the directory into "<directory>.sma", e.g. ".../backup" becomes ".../backup.sma", then
     * removes the unzipped source.
     */
    private void createZipBackup(String directory) {
        boolean isSuccess = true;
        File toFile = new File(directory + ".sma");
        File src = new File(directory);
        try {
            LOGGER.info("start backup file");
            Zipper.zip(src, toFile);
            LOGGER.info("finished create .sma backup file");

        } catch (IOException e) {
            isSuccess = false;
            LOGGER.error("createZipBackup = " + e.getMessage());
            e.printStackTrace();
        } finally {
            FileUtil.deleteRecursive(src);
            LOGGER.info("deleted src backup folder");
            final boolean finalIsSuccess = isSuccess;
            // The dialog is dismissed on either outcome, but the success toast appears only when
            // the zip completed.
            AndroidUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                    if (finalIsSuccess) {
                        Toast.makeText(activity, activity.getString(R.string.export_success), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void hideDialog() {
        activity.dismissDialog();
    }

    /**
     * Imports every file in dir as one email. isSpam and isDeleted are applied to every imported
     * email, and a non-null folder is joined to each one as a label. An IOException or
     * MimeException is logged and rethrown. This stops the remaining files, and the caller stops
     * the remaining folders.
     */
    private void importMessagesFromDir(MailAccount mailAccount, File dir, boolean isSpam, boolean isDeleted, Folder folder) throws Exception {
        for (File file : dir.listFiles()) {
            try {
                // A fresh parser per file keeps one message's parsed state out of the next.
                MessageParser contentHandler = new MessageParser();
                contentHandler.setDecoder(new MessageParser.Decoder() {
                    @Override
                    public String decode(String base64, String encoding) {
                        // Falls back to the default charset when the named one is not supported.
                        try {
                            return new String(Base64.decode(base64, Base64.DEFAULT), encoding);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return new String(Base64.decode(base64, Base64.DEFAULT));
                    }
                });
                MimeStreamParser mimeStreamParser = new MimeStreamParser();
                mimeStreamParser.setContentHandler(contentHandler);
                // The whole file is read into memory before parsing.
                InputStream is = new ByteArrayInputStream(FileUtils.readFileToByteArray(file));
                mimeStreamParser.parse(is);
                EmailMessage emailMessage = contentHandler.getMessage();

                // The backup's Uuid header is the dedup key. Because of that, restoring the same
                // backup twice adds nothing the second time.
                QueryBuilder<UID> uidQuery = SyranoMobileApplication.getApplication(activity).getDaoSession().getUIDDao()
                        .queryBuilder().where(UIDDao.Properties.Value.like(emailMessage.getUuid()),
                                UIDDao.Properties.MailAccountId.eq(mailAccount.getId()));

                // skip messages whose UID is already known for this account
                if (uidQuery.buildCount().count() == 0) {
                    Email email = new Email();

                    email.setMailAccountId(mailAccount.getId());
                    email.setFolderCode(MimeUtil.getFolderCodeFromBackup(emailMessage.getEmailType()));
                    email.setStarred(emailMessage.isFavorite());
                    email.setSpam(isSpam);
                    email.setDeleted(isDeleted);

                    // Missing dates are filled in: no sent date becomes now, and no received date
                    // copies the sent date, so both columns are always set.
                    Date sentDate = emailMessage.getSentDate();
                    Date receivedDate = emailMessage.getReceivedDate();
                    if (sentDate == null) {
                        sentDate = new Date();
                    }
                    if (receivedDate == null) {
                        receivedDate = sentDate;
                    }
                    email.setSentAt(sentDate);
                    email.setReceivedAt(receivedDate);

                    // The UID row is inserted before the email, so the email can reference it.
                    UID uid = new UID();
                    uid.setMailAccountId(mailAccount.getId());
                    uid.setValue(emailMessage.getUuid());
                    uid.setIsEmailDeleted2Sync(false);
                    SyranoMobileApplication.getApplication(activity).getDaoSession().getUIDDao().insert(uid);
                    email.setUID(uid);

                    // The email is inserted first so it has a row id. The converted email, filled
                    // from the parsed message, is then saved over that row with update.
                    SyranoMobileApplication.getApplication(activity).getDaoSession().getEmailDao().insert(email);
                    Email userEmail = Email.convert2DatabaseEmail(activity, email, emailMessage);
                    SyranoMobileApplication.getApplication(activity).getDaoSession().getEmailDao().update(userEmail);

                    // The target folder label comes from the folder being restored, separately
                    // from any labels the message itself carries.
                    if (folder != null) {
                        createLabelJoins(userEmail, folder);
                    }

                    // labels are stored comma-separated in the backup
                    String label = emailMessage.getLabel();
                    // Each comma-separated name becomes its own label, created if missing. For
                    // example, "Work,Home" yields two joins.
                    if (label != null) {
                        for (String splitLabel : label.split(",")) {
                            createLabelJoins(userEmail, createLabelIfNotExist(userEmail.getMailAccount(), splitLabel));
                        }
                    }
                    LOGGER.info("importMessagesFromDir emailId = " + userEmail.getId());
                }
            } catch (IOException | MimeException e) {
                LOGGER.error("importMessagesFromDir = " + e.getMessage());
                e.printStackTrace();
                throw new Exception(e.getMessage(), e);
            }
        }
    }

    /**
     * Writes each email to directory/Messages/folderName/<current millis>.txt, adding a counter
     * suffix when that name is already taken. The labels, UID,
     * type, received date and star are added as X-Syrano headers, which restore reads back.
     */
    private void onBackupEmails(String directory, String folderName, List<Email> emails) {
        // Emails that fail, for example in MIME creation or writing, are logged and skipped; the
        // rest of the list is still written.
        LOGGER.info("onBackupEmails size = " + emails.size());
        FileUtil.createFolderIfNotExist(directory);

        // Creates directory/Messages and then directory/Messages/folderName, so calls for
        // different folders share one Messages tree.
        File folderDir = FileUtil.createFolderIfNotExist(
                FileUtil.createFolderIfNotExist(directory + File.separator + MSG_FOLDER_NAME).getAbsolutePath()
                        + File.separator
                        + folderName);

        for (Email email : emails) {
            try {
                MimeMessage message = MimeUtil.createMime(email, activity, true);

                // An email without a UID gets a random one, saved to the database before it is
                // written as a header. A later restore can therefore dedupe on it.
                UID uid = email.getUID();
                if (uid == null) {
                    uid = new UID();
                    uid.setMailAccountId(email.getMailAccount().getId());
                    uid.setValue(UUID.randomUUID().toString());
                    uid.setIsEmailDeleted2Sync(false);
                    SyranoMobileApplication.getApplication(activity).getDaoSession().getUIDDao().insert(uid);
                    email.setUID(uid);
                    SyranoMobileApplication.getApplication(activity).getDaoSession().getEmailDao().update(email);
                }

                // Finds the labels of this email through the emails_folders join table, limited to
                // the email's own account.
                List<Folder> byOwnId = SyranoMobileApplication.getApplication(activity).getDaoSession().getFolderDao().queryBuilder().where(FolderDao.Properties.MailAccountId.eq(email.getMailAccountId()),
                        new WhereCondition.StringCondition("folder_id in (SELECT folder_id FROM emails_folders where email_id=" + email.getId() + ")")).build().list();
                if (byOwnId.size() > 0) {
                    StringBuilder builder = new StringBuilder(50);
                    for (Folder label : byOwnId) {
                        builder.append(label.getName()).append(",");
                    }
                    if (!builder.toString().isEmpty()) {
                        // Drops the trailing comma, so labels "Work" and "Home" give "Work,Home".
                        // encodeText then makes non-ASCII names header-safe.
                        builder.deleteCharAt(builder.lastIndexOf(","));
                        message.addHeader("X-Syrano-Label", MimeUtility.encodeText(builder.toString()));
                    }
                }

                // The UUID header is written for every email, since the UID was ensured above.
                message.addHeader("X-Syrano-Uuid", uid.getValue() + "");
                message.addHeader("X-Syrano-Email-Type", MimeUtil.getBackupFolderCode(email.getFolderCode()));
                message.addHeader("X-Syrano-Received", new MailDateFormat().format(email.getReceivedAt()));

                Boolean isFavorite = email.getStarred();
                if (isFavorite != null && isFavorite) {
                    message.addHeader("X-Syrano-Favorite", "true");
                }

                // File names are the current millisecond time. If 12345.txt already exists, the
                // loop tries 12345_1.txt, then 12345_2.txt, until a free name is found.
                String name = folderDir.getAbsolutePath() + File.separator + new Date().getTime();
                File file = new File(name + ".txt");
                for (int i = 1; file.exists(); i++) {
                    file = new File(name + "_" + i + ".txt");
                }
                // try-with-resources closes the stream even if writeTo throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    message.writeTo(out);
                }
            } catch (Exception e) {
                LOGGER.info("onBackupEmails error = " + e.getMessage());
                e.printStackTrace();
            }
        }
        LOGGER.info("onBackupEmails finished");
    }

    /**
     * Exports only the given emails into one named folder, then zips and cleans up; runs off the
     * UI thread.
     */
    @Background
    public void onBackupByEmails(String directory, String folderName, List<Email> emails) {
        onBackupEmails(directory, folderName, emails);
        createZipBackup(directory);
    }

    /**
     * Exports each chosen folder of the active account, skipping empty folders, then zips
     * everything in a single .sma file.
     */
    @Background
    public void onBackupEmailsByFolder(String directory, List<BackupFolder> folders) {
        // The active account is looked up with unique(), so exactly one account with Active set is
        // expected.
        MailAccount mailAccount = SyranoMobileApplication.getApplication(activity).getDaoSession()
                .getMailAccountDao().queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).build().unique();

        for (BackupFolder folder : folders) {
            int folderCode = (int) folder.getFolderCode();
            // Folder code 6 sets the third flag of Email.list and code 7 the fourth; other codes
            // pass false for both.
            List<Email> emails = Email.list(mailAccount.getId(), folderCode, folderCode == 6, folderCode == 7);
            if (emails.size() > 0) {
                onBackupEmails(directory, folder.getFolderName(), emails);
            }
        }
        createZipBackup(directory);
    }

    /**
     * Imports the named folders from an unpacked backup directory into the active account.
     */
    @Background
    public void onRestoreEmailsByFolder(String directory, List<BackupFolder> folders) {
        File msgDir = new File(directory + File.separator + MSG_FOLDER_NAME);
        MailAccount mailAccount = SyranoMobileApplication.getApplication(activity).getDaoSession()
                .getMailAccountDao().queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).build().unique();
        boolean isSuccess = true;
        try {
            for (BackupFolder backupFolder : folders) {
                String folderName = backupFolder.getFolderName();
                LOGGER.info("runFoldersInDir = " + folderName);
                File folderDir = new File(msgDir.getAbsolutePath() + File.separator + folderName);
                // User folders become labels attached to every imported email. System folders get
                // no label; instead their localized name decides the spam or deleted flag.
                if (backupFolder.isUserFolder()) {
                    importMessagesFromDir(mailAccount, folderDir, false, false, createLabelIfNotExist(mailAccount, folderName));
                } else {
                    boolean isSpam = folderName.equals(activity.getResources().getString(R.string.labels_spam));
                    boolean isTrash = folderName.equals(activity.getResources().getString(R.string.labels_trash));
                    importMessagesFromDir(mailAccount, folderDir, isSpam, isTrash, null);
                }
            }
        } catch (Exception e) {
            // Any failure aborts the remaining folders, so a partial import keeps what was
            // inserted before the error.
            isSuccess = false;
            LOGGER.error("onRestoreEmailsByFolder = " + e.getMessage());
        } finally {
            // Broadcasts go out on success and failure alike, so listeners refresh even after a
            // partial import.
            activity.sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
            activity.sendBroadcast(new Intent(ActionNames.ACTION_SETTINGS_CHANGED));
            activity.sendBroadcast(new Intent(ActionNames.ACTION_LOAD_BACKUP_EMAILS));
            LOGGER.info("finish import emails");

            // The unpacked backup directory is deleted in every case.
            FileUtil.deleteRecursive(new File(directory));
            LOGGER.info("deleted imported email tmp folder");

            AndroidUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    BackupTask.this.hideDialog();
                }
            });
            // the success message is not shown when an import failed
            if (isSuccess) {
                ((SettingsActivity) activity).showMessage(activity.getString(R.string.import_success));
            }
        }
    }
}
