/*
 * Removes emails locally and, where allowed, from the account's INBOX on the mail server.
 * deleteEmailsFully decides from settings and the account whether to try the server first;
 * deleteEmailsOnServer opens INBOX read-write over POP3 or IMAP, matches each server message's UID
 * against the given emails or UID rows, flags matches deleted and closes with expunge. Local
 * removal then drops the UID rows or keeps them flagged for sync, and checkEmails2Sync later
 * retries server deletion for flagged rows on a background thread. Each local deletion also
 * removes attachment files and rows, the MIME file and label links.
 */
package com.syrano.homebridge.email;

import android.content.Context;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.EmailLabelJoinDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.UID;
import com.syrano.homebridge.database.UIDDao;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.Settings;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPSSLStore;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes emails on the client and on the mail server.
 */
public class EmailDeleter {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailDeleter.class);

    /**
     * Only static methods; no instances.
     */
    private EmailDeleter() {
    }

    /**
     * Starts a new unjoined thread on each call, so callers get no result; the outcome is only
     * logged.
     */
    public static void checkEmails2Sync(final Context appContext, final MailAccount mailAccount) {
        //Check for emails on server that needs to delete
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mailAccount == null) {
                    return;
                }

                // The two where clauses are combined with AND: rows for this account that are
                // still flagged for server deletion.
                List<UID> uids = SyranoMobileApplication.getApplication(appContext).getDaoSession().getUIDDao().queryBuilder()
                        .where(UIDDao.Properties.MailAccountId.eq(mailAccount.getId()))
                        .where(UIDDao.Properties.IsEmailDeleted2Sync.eq(true))
                        .list();

                LOGGER.info("Sync Emails Size = " + uids.size());

                if (uids.isEmpty()) {
                    return;
                }

                // Passes the UID rows with a null email list, so deleteEmailWithUID takes its UID
                // branch, which deletes each matched row. Rows with no matching server message
                // stay flagged.
                boolean result = deleteEmailsOnServer(mailAccount, null, uids, appContext);
                LOGGER.info("Syncing Emails result = " + result);
            }
        }).start();
    }

    public static boolean deleteAllMessagesOnServer(MailAccount mailAccount) {

        Folder folder = null;
        Store store = null;

        try {
            // Type 1 selects the POP3 classes, any other value IMAP; the secure flag picks the SSL
            // store.
            if (mailAccount.getType() == 1) {
                POP3Properties pop3Properties = new POP3Properties(mailAccount);
                Session session = Session.getInstance(pop3Properties.getProperties());
                session.setDebug(false);

                // Get a Store object
                if (mailAccount.getInServerSecure()) {
                    store = new POP3SSLStore(session, pop3Properties.getUrl());
                } else {
                    store = new POP3Store(session, pop3Properties.getUrl());
                }
            } else {
                IMAPProperties imapProperties = new IMAPProperties(mailAccount);
                Session session = Session.getInstance(imapProperties.getProperties());

                // Get a Store object
                if (mailAccount.getInServerSecure()) {
                    store = new IMAPSSLStore(session, imapProperties.getUrl());
                } else {
                    store = new IMAPStore(session, imapProperties.getUrl());
                }
            }

            store.connect();
            // Get directory
            folder = store.getFolder("INBOX");

            // Open for modification...
            folder.open(Folder.READ_WRITE);

            // Retrieve messages
            FetchProfile fetchUidProfile = new FetchProfile();
            fetchUidProfile.add(UIDFolder.FetchProfileItem.UID);

            Message[] messages = folder.getMessages();

            folder.fetch(messages, fetchUidProfile);

            LOGGER.info("Started delete all messages for pro account on server, count = " + messages.length);
            for (int i = 0; i < messages.length; i++) {
                // Only flags messages; they are removed when close(true) expunges below. The local
                // database is not touched.
                messages[i].setFlag(Flags.Flag.DELETED, true);
            }

            LOGGER.info("Finished delete all messages on server.");

        } catch (MessagingException me) {
            // Only connection and folder errors return false; a failure while closing is printed
            // but the method still returns true.
            LOGGER.error("Exception while deleting message from homebridge server "
                    + "MessagingException: " + me.getMessage());

            return false;
        } finally {
            try {
                if (folder != null && folder.isOpen()) {
                    folder.close(true);
                }
                if (store != null) {
                    store.close();
                }
            } catch (MessagingException me) {
                me.printStackTrace();
            }
        }

        return true;

    }

    public static void deleteEmailAttachment(Context appContext, Email email) {

        List<Attachment> attachments = email.getAttachmentList();

        // Deletes the file first, because File.delete removes a directory only when it is empty;
        // the attachment row is deleted even if either file removal fails.
        for (Attachment a : attachments) {
            File atdir = AttachmentHelper.getAttachmentDirectory(appContext, a.getUuid());
            File atfile = AttachmentHelper.getAttachmentFile(atdir, a.getFileName());

            if (atfile.exists()) {
                atfile.delete();
            }

            if (atdir.exists()) {
                atdir.delete();
            }

            SyranoMobileApplication.getApplication(appContext).getDaoSession().getAttachmentDao().delete(a);
        }

    }

    public static boolean deleteEmailFully(Context appContext, Email email) {
        // A single email goes through the same list path as a batch.
        List<Email> arrayList2delete = Collections.singletonList(email);
        return deleteEmailsFully(appContext, arrayList2delete);
    }

    private static void deleteEmailMimeFile(Email email) {

        // The MIME file is found through the encrypt file path; null means there is no file, and
        // deleteQuietly ignores a failed removal.
        String path = email.getEncryptFilePath();

        if (path == null) {
            return;
        }

        LOGGER.info("MimePath " + path);

        File file = new File(path);
        FileUtils.deleteQuietly(file);
    }

    private static boolean deleteEmailOnClient(Context appContext, Email email, boolean deleteUID) {

        UID uidObj = email.getUID();

        if (uidObj != null) {

            // true drops the UID row, used after the server copy is gone. false keeps the row
            // flagged, so the fetch check still finds it and skips downloading the message again,
            // and checkEmails2Sync can retry the server deletion.
            if (deleteUID) {
                deleteEmailUid(appContext, uidObj);
            } else {

                uidObj.setIsEmailDeleted2Sync(true);
                SyranoMobileApplication.getApplication(appContext).getDaoSession().getUIDDao().update(uidObj);
            }
        }

        deleteEmailAttachment(appContext, email);
        deleteEmailMimeFile(email);

        // Label links for the email are deleted one by one before the email row itself.
        List<EmailLabelJoin> listEmailLabelsJoins = SyranoMobileApplication.getApplication(appContext).getDaoSession().getEmailLabelJoinDao().queryBuilder()
                .where(EmailLabelJoinDao.Properties.EmailId.eq(email.getId()))
                .build().list();

        for (EmailLabelJoin join : listEmailLabelsJoins) {
            LOGGER.info("deleted email joinId = " + join.getId());
            SyranoMobileApplication.getApplication(appContext).getDaoSession().getEmailLabelJoinDao().delete(join);
        }

        SyranoMobileApplication.getApplication(appContext).getDaoSession().getEmailDao().delete(email);
        // Always returns true in the shown code; failures show up only as exceptions from the DAO
        // calls.
        return true;
    }

    public static void deleteEmailUid(Context appContext, UID uidObj) {
        // Exceptions from the delete are logged and swallowed.
        try {
            SyranoMobileApplication.getApplication(appContext).getDaoSession().getUIDDao().delete(uidObj);
        } catch (Exception e) {
            LOGGER.error("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void deleteEmailWithUID(String uid, Message message, List<Email> listEmail2Delete, List<UID> listUIDs2Delete, Context appContext) throws MessagingException {

        // A non-null email list takes precedence and the UID list is ignored. The email branch
        // only flags the message; the UID branch also deletes the matching UID row right away.
        // Each call scans the whole list, at most one match per message.
        if (listEmail2Delete != null) {

            for (Email email : listEmail2Delete) {
                if (email.getUID() != null && uid.equals(email.getUID().getValue())) {
                    message.setFlag(Flags.Flag.DELETED, true);
                    break;
                }
            }

        } else if (listUIDs2Delete != null) {

            for (UID uidObj : listUIDs2Delete) {
                if (uid.equals(uidObj.getValue())) {
                    message.setFlag(Flags.Flag.DELETED, true);

                    SyranoMobileApplication.getApplication(appContext).getDaoSession().getUIDDao().delete(uidObj);
                    break;
                }
            }
        }
    }

    public static boolean deleteEmailsFully(Context appContext, List<Email> listEmail2Delete) {

        //Check if allow to delete email from server
        boolean isHomeBridgeRunning = Settings.INSTANCE.getBoolean("Main", "service_hb_is_running");
        // Server deletion is tried when HomeBridge runs and server deletion is enabled, or when
        // the account is a pro account.
        boolean deleteFromServer = Settings.INSTANCE.getBoolean("Android", "delete_from_server");

        MailAccount mailAccount = null;

        if (listEmail2Delete.size() > 0) {
            // The account comes from the first email, so every email in the list must belong to
            // the same account.
            mailAccount = listEmail2Delete.get(0).getMailAccount();
        }

        boolean isDeletedOnServer = (isHomeBridgeRunning && deleteFromServer) || (mailAccount != null && mailAccount.isProAccount());

        if (isDeletedOnServer) {
            if (mailAccount != null) {
                // Its result replaces the decision, so a failed server attempt leads to the
                // flag-keeping client path. Example: an empty list with both settings on stays
                // true, skips the server and returns true from an empty loop.
                isDeletedOnServer = deleteEmailsOnServer(mailAccount, listEmail2Delete, null, appContext);
            }
        }

        // If the server deletion did not happen, UIDs stay flagged for a later sync, so the fetch
        // loop does not download the messages again.
        if (!isDeletedOnServer) {
            return deleteEmailsWithoutUIDsOnClient(appContext, listEmail2Delete);
        } else {
            return deleteEmailsWithUIDsOnClient(appContext, listEmail2Delete);
        }
    }

    /**
     * Exactly one of the two lists is expected non-null. Returns false on a connection or folder
     * error, or when closing fails; closing with true expunges the messages flagged deleted.
     */
    private static boolean deleteEmailsOnServer(MailAccount mailAccount, List<Email> listEmail2Delete, List<UID> listUIDs2Delete, Context appContext) {

        Folder folder = null;
        Store store = null;
        boolean isClosed = true;

        try {
            if (mailAccount.getType() == 1) {
                POP3Properties pop3Properties = new POP3Properties(mailAccount);
                Session session = Session.getInstance(pop3Properties.getProperties());
                session.setDebug(false);

                // Get a Store object
                if (mailAccount.getInServerSecure()) {
                    store = new POP3SSLStore(session, pop3Properties.getUrl());
                } else {
                    store = new POP3Store(session, pop3Properties.getUrl());
                }
            } else {
                IMAPProperties imapProperties = new IMAPProperties(mailAccount);
                Session session = Session.getInstance(imapProperties.getProperties());

                // Get a Store object
                if (mailAccount.getInServerSecure()) {
                    store = new IMAPSSLStore(session, imapProperties.getUrl());
                } else {
                    store = new IMAPStore(session, imapProperties.getUrl());
                }
            }

            store.connect();
            // Get directory
            folder = store.getFolder("INBOX");

            // Open for modification...
            folder.open(Folder.READ_WRITE);

            // Retrieve messages
            FetchProfile fetchUidProfile = new FetchProfile();
            fetchUidProfile.add(UIDFolder.FetchProfileItem.UID);

            Message[] messages = folder.getMessages();

            folder.fetch(messages, fetchUidProfile);

            for (int i = 0; i < messages.length; i++) {

                // UIDs are compared as strings with the values stored when messages were fetched.
                String uid = getUID(folder, messages[i]);

                deleteEmailWithUID(uid, messages[i], listEmail2Delete, listUIDs2Delete, appContext);
            }
        } catch (MessagingException me) {
            LOGGER.error("Exception while deleting message from homebridge server "
                    + "MessagingException: " + me.getMessage());

            return false;
        } finally {
            try {
                if (folder != null && folder.isOpen()) {
                    folder.close(true);
                }
                if (store != null) {
                    store.close();
                }
            } catch (MessagingException me) {
                me.printStackTrace();
                isClosed = false;
            }
        }

        return isClosed;
    }

    public static boolean deleteEmailsWithUIDsOnClient(Context appContext, List<Email> listEmail2Delete) {

        boolean isSuccess = true;
        for (Email email : listEmail2Delete) {
            // &= keeps false once any email fails; since deleteEmailOnClient returns true, the
            // result is true unless an exception escapes.
            isSuccess &= deleteEmailOnClient(appContext, email, true);
        }

        return isSuccess;
    }

    public static boolean deleteEmailsWithoutUIDsOnClient(Context appContext, List<Email> listEmail2Delete) {

        boolean isSuccess = true;
        for (Email email : listEmail2Delete) {
            // Same loop as above, but UID rows are kept and flagged instead of deleted.
            isSuccess &= deleteEmailOnClient(appContext, email, false);
        }

        return isSuccess;
    }

    // Gets the UID of the message from its POP3 or IMAP folder.
    private static String getUID(Folder folder, Message msg) throws MessagingException {

        // POP3 gives a string UID directly. Any other folder is cast to IMAPFolder, and its
        // numeric UID becomes a decimal string, e.g. 42 gives "42".
        if (folder instanceof POP3Folder) {
            POP3Folder pop3Folder = (POP3Folder) folder;
            return pop3Folder.getUID(msg);
        }

        IMAPFolder imapFolder = (IMAPFolder) folder;

        return Long.toString(imapFolder.getUID(msg));
    }
}
