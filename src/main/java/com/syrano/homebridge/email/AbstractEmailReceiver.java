/*
 * Fetches new mail for an account from the HomeBridge service and stores each message, with its
 * attachments, in the local database. runFetchingMessages reads the server's UID list as JSON and
 * skips UIDs already stored for the account. For each new UID it parses the header into a
 * MimeMessage and inserts an Email and its UID row (handleGeneralData). It then downloads the body
 * and attachment files, parses them with mime4j and writes the attachments to disk (handleContent,
 * convert2DatabaseEmail). Last, it fills in plain text, updates the row, broadcasts and notifies;
 * for synced remote accounts, stored UIDs missing from the server list are then deleted.
 */
package com.syrano.homebridge.email;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import com.mail.message.Attachment2;
import com.mail.message.EmailMessage;
import com.mail.message.MessageParser;
import com.mail.message.StreamProvider;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.BlackListDao;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.UID;
import com.syrano.homebridge.database.UIDDao;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.Settings;
import com.syrano.homebridge.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FileUtils;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply getStore, the folder-based handleContent and getMessageUID; the fetch flow in
 * this class does not call them and uses its own UID-based handleContent instead.
 */
public abstract class AbstractEmailReceiver implements EmailReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractEmailReceiver.class);
    /**
     * Checked between messages in runFetchingMessages; nothing in this class clears it, so once
     * set, every later run stops at its first UID.
     */
    private volatile boolean interruptRequested = false;
    private final Object lock = new Object();
    private Map<String, String> contentIdToPathMap;


    /**
     * Used for the DAO session, string resources, broadcasts and attachment file locations.
     */
    Context context;
    abstract Store getStore(MailAccount mailAccount);

    AbstractEmailReceiver(Context context) {
        this.context = context;
    }

    abstract void handleContent(Folder folder, Message message, Email receivedEmail) throws EmailException;

    abstract String getMessageUID(Folder folder, Message message) throws EmailException;

    /**
     * Returns false unless a subclass overrides it.
     */
    boolean getExpunge() {
        return false;
    }

    /**
     * Only image types yield an extension: "image/png" gives "png", "image/svg+xml" gives
     * "svg+xml", and "text/plain" or null gives null.
     */
    String getExtensionByContentType(String contentType){
        if ( contentType == null ) {
            return null;
        }
        if (contentType.startsWith("image/")){
            return contentType.substring(contentType.indexOf("/")+1);
        }else{
            return null;
        }
    }

    @Override
    public void runFetchingMessages(MailAccount mailAccount) throws EmailException {
        // Deletion sync applies only to non-local accounts with to-device sync enabled; otherwise
        // remoteEmailIds stays null and is never touched.
        boolean deleteOnSync = !mailAccount.getLocal() && mailAccount.getToDeviceSync();
        Set<String> remoteEmailIds = null;
        if (deleteOnSync) {
            // Collect the server's email ids to compare them with the stored ones
            remoteEmailIds = new HashSet<>();
        }
        try {
            Properties props = new POP3Properties(mailAccount).getProperties();
            Session session;
            session = Session.getInstance(props);
            session.setDebug(false);
            // Thrown here, this lands in the outer catch and reaches the caller as an
            // EmailException.
            if (Settings.INSTANCE.getBoolean("Main", "service_hb_is_running") == false)
                throw new Exception("HB service is not running.");

            String emailUIDs = HomeBridgeManager.getEmailUIDs(mailAccount.getInServerUsername(), mailAccount.getInServerPassword());

            // A null UID list ends the run quietly, and the deletion sync below is skipped too.
            if(emailUIDs == null)
                return;
            // If an entry is malformed, getUuidList keeps only the UIDs parsed before it.
            List<UID> uidList = getUuidList(new JSONArray(emailUIDs));
            for (final UID uid : uidList) {
                // Breaking early also skips the deletion sync below, because remoteEmailIds would
                // be incomplete and would delete messages that are still on the server.
                if (interruptRequested) {
                    break;
                }
                // Added before the already-fetched check, so UIDs stored earlier still count as
                // present on the server and survive syncRemovedWithServer.
                if (deleteOnSync) {
                    remoteEmailIds.add(uid.getValue());
                }
                // A UID counts as fetched when a UID row with the same value and account id
                // exists; each such UID costs one count query.
                try {
                    //skip if already fetched
                    if (SyranoMobileApplication.getApplication(context).getDaoSession().getUIDDao().queryBuilder().where(
                            UIDDao.Properties.Value.eq((Object) uid.getValue()),
                            UIDDao.Properties.MailAccountId.eq(mailAccount.getId())).buildCount().count() != 0) {
                        continue;
                    }

                    String header = HomeBridgeManager.getEmailHeader(uid.getMailid());
                    // The header text from the service is turned into UTF-8 bytes and parsed as a
                    // MimeMessage, so javax.mail can read From, Subject and the custom headers.
                    InputStream is = new ByteArrayInputStream(header.getBytes("UTF-8"));
                    Message message = new MimeMessage(session, is);
                    // The Email and its UID row are already inserted once this returns, so an
                    // interrupt here leaves them stored but skips the update, broadcasts and
                    // notification.
                    Email email = fetchFromServer(uid, message, mailAccount);
                    if (!interruptRequested) {
                        // Received mail is given folder code 1.
                        email.setFolderCode(1);

                        processBeforeSave(email);

                        // Update rather than insert, because fetchFromServer already inserted the
                        // row; this stores the folder code and the derived text.
                        SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().update(email);
                        context.sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
                        Intent intent = new Intent(ActionNames.ACTION_EMAIL_RECEIVED);
                        intent.putExtra(ExtrasNames.EMAIL_ID, email.getId());
                        context.sendBroadcast(intent);
                        IncomingEmailNotifier.notifyIncomingEmail(email);
                    }
                } catch (Exception e) {
                    // A failure on one message is logged and the loop goes on; if the UID row was
                    // already inserted, later runs treat that message as fetched.
                    LOGGER.error("Exception = " + e.getMessage());
                    e.printStackTrace();
                }
            }
            if (deleteOnSync && !interruptRequested) {
                syncRemovedWithServer(remoteEmailIds, mailAccount);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to connect store or couldn't retrieving inbox emails." + e.getMessage());
            e.printStackTrace();
            throw new EmailException(e);
        }
    }

    @Override
    public boolean getInterruptStatus() {
        // Holds the same lock as requestInterrupt; the field is also volatile, so the loop at the
        // top reads it without locking.
        synchronized (lock) {
            Log.i("CHECKING", "InterruptREquested: " + interruptRequested);
            return interruptRequested;
        }
    }

    /**
     * Works in two passes over the parsed attachments. First, each Content-ID entry is decoded
     * from Base64 into its own unique folder, its cid: references in the HTML are pointed at the
     * file, and an inline row is inserted. Second, each listed attachment is saved the same way
     * and stored as a regular row with its size. The Email is changed in place and returned.
     */
    private Email convert2DatabaseEmail(Email databaseEmail, EmailMessage emailMessage) {


        // Null HTML becomes empty so the replaceAll calls below can run.
        String html = databaseEmail.getHtml() == null ? "" : databaseEmail.getHtml();

        for (Map.Entry<String, Attachment2> entry : emailMessage.getAttachmentsByContentId().entrySet()) {
            String cid = entry.getKey();
            Attachment2 emailAttachment = entry.getValue();

            try {
                String wrapperFolder = AttachmentHelper.generateUniqueFolderName();
                String inlineFilename = StringUtil.cleanFilename(emailAttachment.getContentId());
                // The returned File is the target file; save writes into its parent folder.
                File wrapperDir = AttachmentHelper.prepareAttachmentFile(context, inlineFilename, wrapperFolder);
                emailAttachment.save(wrapperDir.getParentFile(), true, new StreamProvider() {
                    @Override
                    public InputStream stream(File tempFile) {
                        try {
                            // The saved temp file holds Base64 text and is decoded while read; if
                            // it can't be opened, null is returned to save.
                            return new Base64InputStream(new FileInputStream(tempFile), Base64.DEFAULT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                // The check covers the whole HTML, not just this cid. If any src="cid: exists, the
                // quotes are already there and only the reference is swapped, e.g. src="cid:img1"
                // becomes src="<path>". Otherwise the path is wrapped in quotes. The cid and the
                // path are taken literally.
                if (html.contains("src=\"cid:")) {
                    html = html.replaceAll("cid:" + StringUtil.escapeForRegex(cid), Matcher.quoteReplacement(wrapperDir.getAbsolutePath()));
                } else {
                    html = html.replaceAll("cid:" + StringUtil.escapeForRegex(cid), Matcher.quoteReplacement("\"" + wrapperDir.getAbsolutePath() + "\""));
                }
                Attachment attachment = Attachment.createInlineAttachment(wrapperFolder, inlineFilename, cid, true);
                attachment.setEmail(databaseEmail);
                List<Attachment> attachments = databaseEmail.getAttachmentList();
                SyranoMobileApplication.getApplication(context).getDaoSession().getAttachmentDao().insert(attachment);
                attachments.add(attachment);

            } catch (Exception e){
                // A failure skips only this inline attachment's row; the HTML may already have
                // been rewritten and the other content ids are still processed.
                LOGGER.error("ERROR: Couldn't create inline attachment file", e.getMessage());
                e.printStackTrace();
            }

        }
        // html cannot be null at this point, so the stored HTML is the rewritten text.
        databaseEmail.setHtml(html == null ? "" : html);

        // Save attachments
        for (int i = 0; i < emailMessage.getAttachments().size(); i++) {
            Attachment2 emailAttachment = (Attachment2) emailMessage.getAttachments().get(i);
            String filename = emailAttachment.getContentId();
            // The content id is used as the file name after RFC 2047 decoding and cleaning; if
            // decoding fails the raw id is kept uncleaned.
            if (!StringUtil.emptyString(filename)) {
                try {
                    filename = MimeUtility.decodeText(emailAttachment.getContentId());
                    filename = StringUtil.cleanFilename(filename);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Without an id the name is numbered from 1, so the third attachment becomes
                // "attachment 3".
                filename = "attachment " + (i + 1);
            }
            String wrapperFolder = AttachmentHelper.generateUniqueFolderName();
            final File wrapperDir = AttachmentHelper.prepareAttachmentFile(context, filename, wrapperFolder);

            try {
                emailAttachment.save(wrapperDir.getParentFile(), true, new StreamProvider() {
                    @Override
                    public InputStream stream(File tempFile) {
                        try {
                            return new Base64InputStream(new FileInputStream(tempFile), Base64.DEFAULT);
                        } catch (FileNotFoundException e) {
                            LOGGER.error("ERROR: attachment file is not found", e.getMessage());
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                LOGGER.error("ERROR: Couldn't create attachment file", e.getMessage());
                e.printStackTrace();
            }
            // The length is 0 when the file doesn't exist, for example after a failed save.
            long attachmentFileSize = wrapperDir.length();
            // The flag is true only for sizes from 1 byte up to 31457280 (30 × 1024 × 1024): a 10
            // MiB file gives true, while 40 MiB or 0 bytes gives false.
            Attachment attachment = Attachment.createAttachment(wrapperFolder, filename, attachmentFileSize != 0 && attachmentFileSize <= 31457280L ? true : false, attachmentFileSize);
            List<Attachment> attachments = databaseEmail.getAttachmentList();
            attachment.setEmail(databaseEmail);
            SyranoMobileApplication.getApplication(context).getDaoSession().getAttachmentDao().insert(attachment);
            attachments.add(attachment);
        }
        return databaseEmail;
    }

    /**
     * Header data is inserted first so the email exists even when body or attachment handling
     * fails; that failure is logged and the partial email is returned.
     */
    private Email fetchFromServer(final UID uid, final Message message, final MailAccount mailAccount) throws EmailException {
        Log.i("CHECKING", "fetchFrom 1");
        final Email receivedEmail = handleGeneralData(uid, message, mailAccount);
        Log.i("CHECKING", "fetchFrom 2");
        SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao().insert(receivedEmail);
        try {
            handleContent(uid, receivedEmail);
            Log.i("CHECKING", "fetchFrom 3");
        } catch (Exception eex) {
            LOGGER.warn("Failed to handle content for the email with uid " + uid.getValue() + ". Anyway, swallowing exception, because we at least have general info EmailException: " + eex.getMessage());
            eex.printStackTrace();
        }
        return receivedEmail;
    }

    /**
     * Appends one Attachment per JSON entry; the first malformed entry ends the loop, and the
     * entries already added are kept.
     */
    private List<Attachment> getAttachmentList(List<Attachment> list, JSONArray mailAttachments)
    {
        try {
            for(int i = 0; i < mailAttachments.length(); i++) {
                JSONObject mail = mailAttachments.getJSONObject(i);
                list.add(new Attachment.Builder()
                        .filename(mail.getString("filename"))
                        .number(mail.getLong("number"))
                        .size(mail.getLong("size"))
                        .build());
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each entry needs mailid, size and uuid; the first malformed entry ends parsing, and the list
     * parsed so far is returned.
     */
    private List<UID> getUuidList(JSONArray mailUIDs)
    {
        List<UID> list = new ArrayList<>();
        try {
            for(int i = 0; i < mailUIDs.length(); i++) {
                JSONObject mail = mailUIDs.getJSONObject(i);
                list.add(new UID.Builder()
                        .mailid(mail.getInt("mailid"))
                        .size(mail.getInt("size"))
                        .uuid(mail.getString("uuid"))
                        .build());
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Downloads the body file and parses it with mime4j to get the HTML and plain text. It then
     * feeds each listed attachment file, by its id, into a second parser and hands that parser's
     * message to convert2DatabaseEmail, which saves the files and rewrites cid: links in the HTML
     * just set.
     */
    private void handleContent(UID uid, Email receivedEmail)  throws Exception {

        String mailPath = HomeBridgeManager.getEmailBody(uid.getMailid());
        String attachmentInfo = HomeBridgeManager.getHBAttachments(uid.getMailid());

        List<Attachment> list = new ArrayList<>();
        // Without attachment info the list stays empty, but the attachment parser's message is
        // still converted below.
        if(attachmentInfo != null)
            list = getAttachmentList(list ,new JSONArray(attachmentInfo));

        final MessageParser parser = new MessageParser();

        parser.setDecoder(new MessageParser.Decoder() {
            @Override
            public String decode(String value, String charset) {
                try {
                    // Falls back to the default charset when the charset name is not supported.
                    return new String(Base64.decode(value, Base64.DEFAULT), charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return new String(Base64.decode(value, Base64.DEFAULT));
            }
        });
        final MimeStreamParser hbParser = new MimeStreamParser();
        hbParser.setContentHandler(parser);
        File mailBody = new File(mailPath);
        byte[] hbMail = FileUtils.readFileToByteArray(mailBody);
        // The downloaded file is deleted right after it is read into memory, so it is parsed from
        // the byte array and never read twice.
        FileUtils.deleteQuietly(mailBody);
        hbParser.parse(new ByteArrayInputStream(hbMail));


        EmailMessage emailMessage = parser.getMessage();
        receivedEmail.setHtml(emailMessage.getHtmlBody());
        receivedEmail.setText(emailMessage.getPlainBody());

        // parser the attachments

        final MessageParser attachmentParser = new MessageParser();
        // Same Base64 decoder as the body parser, with the same fallback to the default charset.
        attachmentParser.setDecoder(new MessageParser.Decoder() {
            @Override
            public String decode(String value, String charset) {
                try {
                    return new String(Base64.decode(value, Base64.DEFAULT), charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return new String(Base64.decode(value, Base64.DEFAULT));
            }
        });
        final MimeStreamParser hbAttachmentParser = new MimeStreamParser();
        hbAttachmentParser.setContentHandler(attachmentParser);
        // All attachment files go through one parser, and its message is read once after the loop.
        for(Attachment attachmentItem : list){
            int attachid = attachmentItem.getId().intValue();
            File attachFile = new File(HomeBridgeManager.getHBAttachmentById(uid.getMailid().intValue(), attachid));
            byte[] hbAttachment = FileUtils.readFileToByteArray(attachFile);
            FileUtils.deleteQuietly(attachFile);
            hbAttachmentParser.parse(new ByteArrayInputStream(hbAttachment));
        }


        emailMessage = attachmentParser.getMessage();
        receivedEmail = convert2DatabaseEmail(receivedEmail, emailMessage);
    }

    /**
     * Builds the Email from header fields and inserts its UID row. When X-Syrano-Encrypted is
     * "True", the sender is shown as unknown, the recipient is the account address and CC stays
     * empty. Otherwise From, To and CC are decoded from RFC 2047 encoded words. Spam comes from
     * X-Spam-Flag being "YES", or else from the sender address being in the blacklist. Any failure
     * is wrapped in EmailException.
     */
    private Email handleGeneralData(UID uid, Message message, MailAccount mailAccount) throws EmailException {
        try {
            boolean isFromMe = false;
            String[] encryptedHeaders = message.getHeader("X-Syrano-Encrypted");
            if (encryptedHeaders != null && encryptedHeaders.length > 0) {
                isFromMe = encryptedHeaders[0].equals("True");
            }

            String sender;
            String recipients;
            String rcpts = "";

            if (isFromMe) {
                sender = context.getResources().getString(R.string.unknown);
                recipients = mailAccount.getEmailAddress();
            } else {
                try {
                    // A missing or empty From header throws here and falls back to the unknown
                    // label.
                    sender = message.getFrom()[0].toString();
                } catch (Exception e) {
                    sender = context.getResources().getString(R.string.unknown);
                }
                if (sender != null) {
                    sender = MimeUtility.decodeText(sender);
                }

                // InternetAddress.toString returns null for a null array, so a missing To header
                // leaves recipients null.
                rcpts = InternetAddress.toString(message.getRecipients(Message.RecipientType.TO));
                if (rcpts != null) {
                    recipients = MimeUtility.decodeText(rcpts);
                } else {
                    recipients = rcpts;
                }

                rcpts = InternetAddress.toString(message.getRecipients(Message.RecipientType.CC));
                if (rcpts != null) {
                    rcpts = MimeUtility.decodeText(rcpts);
                }
            }

            String subject = message.getSubject();
            if (subject != null) {
                subject = MimeUtility.decodeText(subject);
            }

            Date sentMessageDate = message.getSentDate();
            Date receivedMessageDate = message.getReceivedDate();

            // With no Date header, the sent time is now; a missing received date then equals the
            // sent date.
            if (sentMessageDate == null) {
                sentMessageDate = new Date();
            }
            if (receivedMessageDate == null) {
                receivedMessageDate = sentMessageDate;
            }

            Email newEmail = new Email();
            newEmail.setMailAccountId(mailAccount.getId());
            newEmail.setFrom(sender);
            newEmail.setRecipients(recipients);
            newEmail.setCcRecipients(rcpts);
            newEmail.setSubject(subject);
            newEmail.setSentAt(sentMessageDate);
            newEmail.setReceivedAt(receivedMessageDate);
            newEmail.setIsEncrypted(isFromMe);

            UID savedUid = new UID();
            savedUid.setMailAccountId(mailAccount.getId());
            savedUid.setValue(uid.getValue());
            savedUid.setIsEmailDeleted2Sync(false);
            uid.setMailid(uid.getMailid());

            // The UID row is inserted before the Email, so a failure after this point still marks
            // the UID as fetched.
            SyranoMobileApplication.getApplication(context).getDaoSession().getUIDDao().insert(savedUid);
            newEmail.setUID(savedUid);



            boolean isSpam = false;
            if (message.getHeader("X-Spam-Flag") != null && message.getHeader("X-Spam-Flag").length > 0) {
                isSpam = message.getHeader("X-Spam-Flag")[0].equals("YES");
                newEmail.setSpam(isSpam);
            }
            // The count runs for every message but is used only when the spam header did not
            // already mark it.
            long inBlackListCount = SyranoMobileApplication.getApplication(context).getDaoSession()
                    .getBlackListDao().queryBuilder().where(BlackListDao.Properties.Address.eq((Object) newEmail.getSimpleFromEmailAddress())).buildCount().count();
            if (!isSpam) {
                isSpam = inBlackListCount > 0;
                newEmail.setSpam(isSpam);
            }

            String[] messageId = message.getHeader("Message-ID");
            if (messageId != null && messageId.length > 0) {
                newEmail.setMessageId(messageId[0]);
            }

            String[] headers = message.getHeader("In-Reply-To");
            if (headers != null && headers.length > 0) {
                newEmail.setInReplyTo(headers[0]);
            }

            headers = message.getHeader("References");
            if (headers != null && headers.length > 0) {
                newEmail.setReferences(headers[0]);
            }

            return newEmail;

        } catch (Exception e) {
            LOGGER.error("Exception: " + e.getMessage());
            throw new EmailException(e);
        }
    }

    /**
     * Deletes, for every UID row of the account whose value is not in remoteEmailIds, the emails
     * linked to that UID and then the UID row; with an empty set, every stored email of the
     * account is removed.
     */
    private void syncRemovedWithServer(Set<String> remoteEmailIds, MailAccount mailAccount) {
        List<UID> uuidList = SyranoMobileApplication.getApplication(context).getDaoSession().getUIDDao()
                .queryBuilder().where(UIDDao.Properties.MailAccountId.eq(mailAccount.getId())).build().list();
        for (UID uid : uuidList) {
            if (!remoteEmailIds.contains(uid.getValue())) {

                SyranoMobileApplication.getApplication(context).getDaoSession().getEmailDao()
                        .queryBuilder().where(EmailDao.Properties.UidId.eq(uid.getId())).buildDelete().executeDeleteWithoutDetachingEntities();


                SyranoMobileApplication.getApplication(context).getDaoSession().getUIDDao().delete(uid);

            }
        }
    }

    /**
     * Fills empty plain text from the HTML: Html.fromHtml drops the tags, and if comment markers
     * are still left, the regex removes every non-greedy <...> span, so "<!-- x -->Hi" becomes
     * "Hi". Null or empty HTML leaves the text unchanged.
     */
    private void processBeforeSave(Email email) {
        if (StringUtil.emptyString(email.getText())) {
            String source = email.getHtml();
            if (source == null || source.isEmpty()) {
                return;
            }
            Spanned spanned;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //noinspection deprecation
                spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
            } else {
                //noinspection deprecation
                spanned = Html.fromHtml(source);
            }

            source = spanned.toString().trim();
            if (source.contains("<!--") && source.contains("-->")) {
                source = source.replaceAll("<.*?>", "");
            }

            email.setText(source);
        }
    }

    @Override
    public void requestInterrupt() {
        synchronized (lock) {
            // Only sets the flag; messages already being processed finish their current step, and
            // the loop stops at its next check.
            interruptRequested = true;
        }
    }

}
