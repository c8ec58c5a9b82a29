/*
 * Reads a javax.mail Message's body and attachments into an Email for the POP3 and IMAP receivers.
 * handleContent picks the multipart or the single-part path. handleMultipart walks the parts and
 * recurses into nested multiparts; it saves attachment and inline parts to unique folders as
 * database rows, and takes the text or HTML from body parts. If the IMAP BODYSTRUCTURE can't be
 * loaded, handling is retried on a local MimeMessage copy. Other errors are logged and swallowed,
 * so the email keeps whatever was set before the error.
 */
package com.syrano.homebridge.email;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.StringUtil;

import java.io.File;
import java.io.IOException;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractPOP3IMAPEmailReceiver extends AbstractProEmailReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPOP3IMAPEmailReceiver.class);

    AbstractPOP3IMAPEmailReceiver(Context context) {
        super(context);
    }

    @Override
    void handleContent(Folder folder, Message message, Email receivedEmail) throws EmailException {

        // check if the content is plain text or multipart
        try {
            String contentType = message.getContentType();
            Log.i("CHECKING", "Content Type: " + contentType);
            // The check is case-insensitive and matches any multipart subtype.
            if (contentType.toLowerCase().indexOf("multipart") > -1) {
                DataSource ds = message.getDataHandler().getDataSource();
                MimeMultipart mp = new MimeMultipart(ds);
                Log.i("CHECKING", "multipart 1");
                handleMultipart(mp, receivedEmail);
                Log.i("CHECKING", "multipart 2");
            } else {
                Log.i("CHECKING", "singlepart 1");

                handleSinglepart(message, receivedEmail);
                Log.i("CHECKING", "singlepart 2");
            }
        } catch (Exception e) {
            LOGGER.error("Exception: " + e.getMessage());
            try {
                // The MimeMessage copy constructor reads the whole message into memory, so the
                // retry does not depend on the server's BODYSTRUCTURE.
                if ("Unable to load BODYSTRUCTURE".equalsIgnoreCase(e.getMessage())) {
                    MimeMessage newMimeMessage = new MimeMessage((MimeMessage) message);
                    handleContent(folder, newMimeMessage, receivedEmail);
                } else {
                    e.printStackTrace();
                }
            } catch (MessagingException ignored) {

            }
        }

    }

    /**
     * Processes the parts in order, writes each attachment file and row as it goes, and adds the
     * row to the email's list. A later text/plain or text/html part replaces the value an earlier
     * one set.
     */
    private void handleMultipart(MimeMultipart mimeMultipart, Email receivedEmail) throws MessagingException, IOException {
        // parse the html and known attachment
        // look what the other attachments are and process them

        Log.i("CHECKING", "handleMultipart starting...");
        Log.i("CHECKING", "IMAPEMail Receiver -1: " + receivedEmail.getAttachmentList().size());
        int mimeMultipartCount = mimeMultipart.getCount();
        Log.i("CHECKING", "handleMultipart size: " + mimeMultipartCount);

        for (int i = 0; i < mimeMultipartCount; i++) {

            // On interrupt the remaining parts are left unprocessed, but the ones already handled
            // stay saved.
            if (getInterruptStatus()) {
                break;
            }

            BodyPart part = mimeMultipart.getBodyPart(i);
            String contentId = null;
            String[] attachID = part.getHeader("Content-ID");

            if (attachID != null && attachID.length > 0) {
                String cid = attachID[0].trim();
                // Drops enclosing angle brackets, e.g. "<abc@host>" gives "abc@host".
                if (cid.length() >= 2 && cid.startsWith("<") && cid.endsWith(">")) {
                    cid = cid.substring(1, cid.length() - 1);
                }
                contentId = cid.isEmpty() ? null : cid;
            }

            String partType = part.getContentType() == null ? "" : part.getContentType().toLowerCase();
            // A part counts as body when it is multipart, or text/plain or text/html with no file
            // name; "text/html; charset=utf-8" without a name is body, while a named text file is
            // not.
            boolean isBody = partType.indexOf("multipart") > -1
                    || ((partType.startsWith("text/plain") || partType.startsWith("text/html")) && part.getFileName() == null);

            // A nonempty Content-ID on a non-body part signifies that the part is an attachment
            boolean isInline = contentId != null && !isBody;
            boolean isAttachment = Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());

            // A non-body part with disposition "inline" but without Content-ID is treated as an attachment.

            boolean simpleInline = !isInline & !isBody & Part.INLINE.equalsIgnoreCase(part.getDisposition());

            Log.i("CHECKING", "contentId: " + contentId + " BodyPart.Disposition: " + part.getDisposition() + " IsInlineWithoutId: " + simpleInline);
            // Disposition "attachment" decides the row type below: a part with both a Content-ID
            // and that disposition becomes a regular attachment, not an inline one.
            if (isAttachment || isInline || simpleInline) {
                // handle attachment
                String fileName = part.getFileName();
                if (fileName == null) {
                    // A nameless image/png part is saved as "unknown.png"; other nameless types
                    // become "unknown".
                    fileName = "unknown";
                    String ext = part.getContentType();
                    ext = getExtensionByContentType(ext);
                    if (ext != null) {
                        fileName += "." + ext;
                    }
                } else {
                    fileName = MimeUtility.decodeText(fileName);
                }
                fileName = StringUtil.cleanFilename(fileName);

                String wrapperFolder = AttachmentHelper.generateUniqueFolderName();
                File wrapperDir = AttachmentHelper.getAttachmentDirectory(context, wrapperFolder);
                wrapperDir.mkdirs();
                File file = AttachmentHelper.getAttachmentFile(wrapperDir, fileName);
                LOGGER.info("Saving file " + fileName + " to wrapper directory " + wrapperDir);
                // The data handler stream is the transfer-decoded content, so the file holds the
                // raw bytes.
                FileUtils.copyInputStreamToFile(part.getDataHandler().getInputStream(), file);
                Attachment attachment;

                if (isAttachment || simpleInline) {
                    attachment = Attachment.createAttachment(wrapperFolder, fileName, true, FileUtils.sizeOf(file));

                } else {
                    // Inline rows keep the Content-ID so the HTML's cid: references can be matched
                    // to them; no size is recorded here.
                    attachment = Attachment.createInlineAttachment(wrapperFolder, fileName, contentId, true);
                }

                Log.i("CHECKING", "IMAPEMail Receiver 0: " + receivedEmail.getAttachmentList().size());

                attachment.setEmail(receivedEmail);
                SyranoMobileApplication.getApplication(context).getDaoSession().getAttachmentDao().insert(attachment);

                Log.i("CHECKING", "IMAPEMail Receiver 1: " + receivedEmail.getAttachmentList().size());
                receivedEmail.getAttachmentList().add(attachment);
                Log.i("CHECKING", "IMAPEMail Receiver 2: " + receivedEmail.getAttachmentList().size());

            } else {
                // content-type
                String ct = part.getContentType();

                // Parts of any other type that are not attachments are ignored.
                if (ct != null) {
                    if (ct.toLowerCase().startsWith("text/plain")) {
                        // create text
                        receivedEmail.setText(part.getContent().toString());
                    } else if (ct.toLowerCase().startsWith("text/html")) {

                        // create Html
                        Log.i("CHECKING", "Html: " + part.getContent().toString());
                        receivedEmail.setHtml(part.getContent().toString());
                    } else if (ct.toLowerCase().indexOf("multipart") > -1) {
                        // handleMultipart
                        DataSource ds = part.getDataHandler().getDataSource();
                        MimeMultipart mp = new MimeMultipart(ds);
                        Log.i("CHECKING", "Recursion Multipart ");
                        handleMultipart(mp, receivedEmail);
                    }
                }

            }
        }

    }

    /**
     * Puts all content into HTML when the type starts with text/html, and into plain text
     * otherwise; null content becomes an empty string.
     */
    private void handleSinglepart(Part message, Email receivedEmail) throws MessagingException, IOException {
        String contentType = message.getContentType();
        LOGGER.debug("Handling text. ContentType: " + contentType);
        String text = message.getContent() != null ? message.getContent().toString() : "";
        LOGGER.debug("Message text: " + text);
        if (contentType != null && contentType.toLowerCase().startsWith("text/html")) {

            receivedEmail.setHtml(text);
        } else {

            receivedEmail.setText(text);
        }
    }

}
