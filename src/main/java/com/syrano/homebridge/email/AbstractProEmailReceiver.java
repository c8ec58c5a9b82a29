/*
 * Downloads new messages from a mail account's INBOX into the local database, and removes local
 * copies of messages the server no longer lists. runFetchingMessages connects through the
 * subclass's Store and reads each message's UID through getMessageUID. For each UID not yet
 * stored, fetchFromServer builds the headers in handleGeneralData (which inserts a UID row),
 * inserts the Email, then lets the subclass fill the body through handleContent; the email is then
 * decrypted if flagged, given plain text, checked against the blacklist, updated and broadcast.
 * requestInterrupt sets a flag that the loop checks before and after each download, and that also
 * suppresses the deletion sync.
 */
package com.syrano.homebridge.email;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.BlackListDao;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.UID;
import com.syrano.homebridge.database.UIDDao;
import com.syrano.homebridge.util.EncryptDecryptUtil;
import com.syrano.homebridge.util.StringUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base helper for different protocol implementations. Contains complete code to run fetching emails.
 */
abstract class AbstractProEmailReceiver implements EmailReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractProEmailReceiver.class);
    /**
     * Used for string resources, the DAO session and broadcasts.
     */
    Context context;

    /**
     * Volatile because the fetch loop reads it without taking the lock, so a request from another
     * thread is still seen. Nothing in this class resets it, so once set, later runs on the same
     * instance stop at the first message.
     */
    private volatile boolean interruptRequested = false;
    private final Object lock = new Object();
    private Map<String, String> contentIdToPathMap;

    AbstractProEmailReceiver(Context context) {
        this.context = context;
    }

    /**
     * Subclasses build the protocol-specific store; runFetchingMessages connects it and closes it
     * in its finally block.
     */
    abstract Store getStore(MailAccount mailAccount);

    /**
     * Constructs Email object with full content.
     * Saves it to DB.
     */
    private Email fetchFromServer(String uid, Folder folder, Message message, MailAccount mailAccount)
            throws EmailException {
        Log.i("CHECKING", "fetchFrom 1");
        Email email = handleGeneralData(uid, message, mailAccount);

        Log.i("CHECKING", "fetchFrom 2");
        // Inserted before handleContent, so the row and its id exist even if content handling
        // fails; runFetchingMessages writes the later changes with update.
        SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().insert(email);

        try {
            handleContent(folder, message, email);
            Log.i("CHECKING", "fetchFrom 3");
            return email;
        } catch (EmailException emailException) {
            LOGGER.warn("Failed to handle content for the email with uid " + uid + ". "
                    + "Anyway, swallowing exception, because we at least have general info "
                    + "EmailException: " + emailException.getMessage());
            return email;
        }
    }

    @Override
    public boolean getInterruptStatus() {
        synchronized (lock) {
            Log.i("CHECKING","InterruptREquested: "+interruptRequested);
            return interruptRequested;
        }
    }

    /**
     * Handle email's content.
     *
     * @param folder      Folder for the message.
     * @param message     Message object to be mapped.
     * @param destination Destination mapped object for the message.
     * @throws EmailException issue happened when getting message content.
     */
    abstract void handleContent(Folder folder, Message message, Email destination) throws EmailException;


    /**
     * The returned string is the key stored in the UID table together with the account id, and it
     * is what the download check and the deletion sync compare against.
     */
    abstract String getMessageUID(Folder folder, Message msg) throws EmailException;


    /**
     * Constructs email minimal set of metadata.
     *
     * @param uid         The message uid.
     * @param message     Message object to be mapped.
     * @param mailAccount MailAccount.
     * @return email object with metadata assign.
     */
    private Email handleGeneralData(String uid, Message message, MailAccount mailAccount) throws EmailException {

        // Any failure while reading headers or inserting the UID row is logged and rethrown as
        // EmailException, so fetchFromServer inserts no email.
        try {
            /* Relevant headers for general message info */
            String from, to, cc, subject;
            Date dateSent, dateReceived;

            boolean isEncrypted = false;
            String[] encrypted = message.getHeader("X-Syrano-Encrypted");
            // Only the first header value counts, and it must be exactly "True" (case-sensitive);
            // any other value means not encrypted.
            if (encrypted != null && encrypted.length > 0) {
                isEncrypted = encrypted[0].equals("True");
            }

            // For encrypted messages the headers are not read: the sender becomes the localized
            // unknown text, the recipient becomes the account's own address and CC is empty.
            if (isEncrypted) {
                from = context.getResources().getString(R.string.unknown);
                to = mailAccount.getEmailAddress();
                cc = "";
            } else {
                try {
                    // A null or empty From array throws here and falls back to the unknown text.
                    from = message.getFrom()[0].toString();
                } catch (Exception e) {
                    from = context.getResources().getString(R.string.unknown);
                }

                if (from != null) {
                    // MimeUtility.decodeText turns RFC 2047 encoded words into readable text;
                    // plain text passes through unchanged.
                    from = MimeUtility.decodeText(from);
                }

                // InternetAddress.toString returns null when there are no TO recipients, which the
                // null check below allows for.
                to = InternetAddress.toString(message
                        .getRecipients(Message.RecipientType.TO));
                if (to != null) {
                    to = MimeUtility.decodeText(to);
                }

                cc = InternetAddress.toString(message.getRecipients(Message.RecipientType.CC));
                if (cc != null) {
                    cc = MimeUtility.decodeText(cc);
                }
            }

            subject = message.getSubject();
            if (subject != null) {
                subject = MimeUtility.decodeText(subject);
            }

            dateSent = message.getSentDate();
            dateReceived = message.getReceivedDate();

            // A missing sent date becomes the current time, and a missing received date copies the
            // sent date, so both columns are always set.
            if (dateSent == null) {
                dateSent = new Date();
            }
            if (dateReceived == null) {
                dateReceived = dateSent;
            }

            Email email = new Email();
            email.setMailAccountId(mailAccount.getId());
            email.setFrom(from);
            email.setRecipients(to);
            email.setCcRecipients(cc);
            email.setSubject(subject);
            email.setSentAt(dateSent);
            email.setReceivedAt(dateReceived);
            email.setIsEncrypted(isEncrypted);

            // This row marks the UID as seen, so the count query in runFetchingMessages skips the
            // message on later runs; it starts with the delete-sync flag false.
            UID uidObj = new UID();
            uidObj.setMailAccountId(mailAccount.getId());
            uidObj.setValue(uid);
            uidObj.setIsEmailDeleted2Sync(false);

            SyranoMobileApplication.getApplication(context).getDaoSession().getUIDDao().insert(uidObj);
            email.setUID(uidObj);

            boolean isSpam = false;
            String[] spamHeaders = message.getHeader("X-Spam-Flag");
            // Spam only when the first X-Spam-Flag value is exactly "YES"; the blacklist check
            // later can also set it.
            if (spamHeaders != null && spamHeaders.length > 0) {
                isSpam = spamHeaders[0].equals("YES");
            }

            email.setSpam(isSpam);

            return email;

        } catch (Exception exception) {
            LOGGER.error("Exception: " + exception.getMessage());
            throw new EmailException(exception);
        }
    }

    /**
     * Fills in plain text only when the email has none but has HTML. Html.fromHtml renders the
     * markup to text. If comment markers survive, each shortest "<...>" span is removed, so "a<!--
     * b -->c" becomes "ac".
     */
    private void processBeforeSave(Email email) {
        if (StringUtil.emptyString(email.getText())) {
            String html = email.getHtml();
            if (html != null && !html.isEmpty()) {
                html = Html.fromHtml(html).toString();
                if (html.contains("<!--") && html.contains("-->")) {
                    html = html.replaceAll("<.*?>", "");
                }
                email.setText(html);
            }
        }
    }

    /**
     * Fetch messages from store and map it to Email objects.
     * Case if the UID of the email is not present in the database.
     *
     * @param mailAccount The account to retrieve emails.
     */
    @Override
    public void runFetchingMessages(MailAccount mailAccount) throws EmailException {

        Folder folder = null;
        Store store = null;
        Set<String> uids = null;

        // Server UIDs are collected only for non-local accounts with device sync enabled; only
        // then is the deletion sync run.
        boolean updateDeleted = !mailAccount.getLocal() && mailAccount.getToDeviceSync();

        if (updateDeleted) {
            uids = new HashSet<>();
        }

        try {
            store = getStore(mailAccount);

            store.connect();

            folder = store.getFolder("INBOX");

            // Opened read-only, so fetching never changes flags on the server.
            folder.open(Folder.READ_ONLY);

            // Retrieve messages
            FetchProfile fetchUidProfile = new FetchProfile();
            fetchUidProfile.add(UIDFolder.FetchProfileItem.UID);

            Message[] messages = folder.getMessages();

            // Prefetches the UIDs of all messages in one request before the per-message loop reads
            // them.
            folder.fetch(messages, fetchUidProfile);

            for (int i = 0; i < messages.length; i++) {
                if (interruptRequested) {
                    break;
                }

                // The UID is added to the set even if the message later fails, so the sync does
                // not delete a message that is still on the server.
                String uid = getMessageUID(folder, messages[i]);

                if (updateDeleted) {
                    uids.add(uid);
                }

                try {

                    // Counts UID rows with this value for this account. Zero means the message was
                    // never stored, or its row was removed; EmailDeleter keeps rows flagged for
                    // this reason.
                    long uIdCount = SyranoMobileApplication.getApplication(context).getDaoSession().getUIDDao().queryBuilder()
                            .where(UIDDao.Properties.Value.eq((Object) uid), UIDDao.Properties.MailAccountId.eq(mailAccount.getId()))
                            .buildCount().count();

                    if (uIdCount == 0) {
                        /* New UID, MIME download required */
                        Message fullMessage = folder.getMessage(i + 1);
                        Email email = fetchFromServer(uid, folder, fullMessage, mailAccount);

                        if (email.getIsEncrypted()) {
                            EncryptDecryptUtil util = new EncryptDecryptUtil(SyranoMobileApplication.getAppContext());
                            // Decryption works by database id, which exists because
                            // fetchFromServer has already inserted the row.
                            util.decryptEmail(email.getId());
                        }

                        // An interrupt here skips the update and the broadcasts, leaving the row
                        // as fetchFromServer stored it.
                        if (interruptRequested) {
                            break;
                        }

                        email.setFolderCode(1);
                        processBeforeSave(email);

                        // Set sender blacklist status
                        long blocksCount = SyranoMobileApplication.getApplication(context).getDaoSession().getBlackListDao().queryBuilder()
                                .where(BlackListDao.Properties.Address.eq((Object) email.getSimpleFromEmailAddress())).buildCount().count();

                        // A message already flagged by the spam header stays spam, so spam ends up
                        // as header flag OR blacklisted sender.
                        if (!email.getSpam()) {
                            email.setSpam(blocksCount > 0);
                        }
                        SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().update(email);

                        //Notify on received email
                        Intent ntfIntent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
                        // Two broadcasts go out: a list-changed signal with no extras, then a
                        // received signal carrying the new email's id.
                        context.sendBroadcast(ntfIntent);

                        ntfIntent = new Intent(ActionNames.ACTION_EMAIL_RECEIVED);
                        ntfIntent.putExtra(ExtrasNames.EMAIL_ID, email.getId());
                        context.sendBroadcast(ntfIntent);

                        IncomingEmailNotifier.notifyIncomingEmail(email);
                    }

                } catch (Exception e) {
                    // One message failing is logged and the loop goes on with the next.
                    LOGGER.error("Failed to retrieve message for account " + mailAccount + " with UID " + uid + " Exception: " + e.getMessage());
                }
            }

            // Runs only after a complete pass, because a partial UID set would make
            // syncRemovedWithServer delete every local email whose message was not yet visited.
            if (updateDeleted && !interruptRequested) {
                syncRemovedWithServer(uids, mailAccount);
            }

        } catch (Exception e) {
            LOGGER.error("Unable to connect store or couldn't retrieving inbox emails." + e.getMessage());
            e.printStackTrace();
            // Connection, folder or listing failures are rethrown to the caller as EmailException
            // after the finally block closes what was opened.
            throw new EmailException(e);
        } finally {
            try {
                if (folder != null && folder.isOpen()) {
                    // getExpunge is false by default, so closing never expunges unless a subclass
                    // overrides it.
                    folder.close(getExpunge());
                }
                if (store != null) {
                    store.close();
                }
            } catch (MessagingException me) {
                me.printStackTrace();
            }
        }
    }

    /**
     * Sync removed from server to deleted.
     * 1. Load all uids from db for mail account.
     * 2. Check if this uid in online list of uids.
     * 3. If no. - delete from email table.
     *
     * @param uids        all accounts emails uids.
     * @param mailAccount the account.
     */
    private void syncRemovedWithServer(Set<String> uids, MailAccount mailAccount) {

        // Precondition: uids is non-null, which holds because this is only called when
        // updateDeleted is true. Example: local UIDs {a, b, c} and server UIDs {a, c} remove b's
        // emails and then b's UID row; emails go first through a bulk delete on their UID id.
        List<UID> localUids = SyranoMobileApplication.getApplication(context).getDaoSession().getUIDDao().queryBuilder().where(
                UIDDao.Properties.MailAccountId.eq(mailAccount.getId())).build().list();

        for (UID uid : localUids) {
            if (!uids.contains(uid.getValue())) {
                SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().queryBuilder().where(
                        EmailDao.Properties.UidId.eq(uid.getId())
                ).buildDelete().executeDeleteWithoutDetachingEntities();

                SyranoMobileApplication.getApplication(context).getDaoSession().getUIDDao().delete(uid);
            }
        }
    }

    // default is false, can override
    boolean getExpunge() {
        // Passed to Folder.close; true would remove messages flagged deleted when the inbox
        // closes.
        return false;
    }

    @Override
    public void requestInterrupt() {
        synchronized (lock) {
            // Taken under the same lock as getInterruptStatus; the running loop sees it at its
            // next check.
            interruptRequested = true;
        }
    }

    /**
     * Getting file extension from mime type.
     *
     * @param mimeType the mime type string.
     * @return file extension.
     */
    String getExtensionByContentType(String mimeType) {
        String res = null;
        if (mimeType == null) {
            return res;
        }

        // Only image types give a result, with the part after the slash as the extension:
        // "image/png" gives "png", while "text/plain" or null gives null.
        if (mimeType.startsWith("image/")) {
            int pos = mimeType.indexOf("/");
            res = mimeType.substring(pos + 1);
        }
        return res;
    }
}
