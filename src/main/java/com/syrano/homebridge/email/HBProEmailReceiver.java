/*
 * Receives mail for HomeBridge pro accounts over POP3 and stores each message's content. getStore,
 * getExpunge and getMessageUID work as in HBEmailReceiver. handleContent takes one of two paths.
 * An unencrypted message is parsed with mime4j into an EmailMessage, converted to the database
 * Email, and that row is updated. An encrypted message is written unchanged to a file; the file's
 * path is saved on the Email along with placeholder text.
 */
package com.syrano.homebridge.email;

import android.content.Context;
import android.util.Base64;

import com.mail.message.EmailMessage;
import com.mail.message.MessageParser;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.util.FileUtil;
import com.syrano.homebridge.util.Settings;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Message;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.james.mime4j.parser.MimeStreamParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBProEmailReceiver extends AbstractProEmailReceiver {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(HBProEmailReceiver.class);

    public HBProEmailReceiver(Context context){
        super(context);
    }

    /**
     * Same construction as HBEmailReceiver: a new Session per call, and an SSL store only when the
     * incoming server is marked secure.
     */
    @Override
    Store getStore(MailAccount mailAccount) {
        POP3Properties pop3Props = new POP3Properties(mailAccount);
        Session session = Session.getInstance(pop3Props.getProperties());
        session.setDebug(false);

        if(mailAccount.getInServerSecure()) {
            return new POP3SSLStore(session, pop3Props.getUrl());
        }else {
            return new POP3Store(session, pop3Props.getUrl());
        }
    }

    @Override
    boolean getExpunge() {
        return Settings.INSTANCE.getBoolean("Android", "delete_on_receive");
    }

    /**
     * The cast requires a folder from a POP3 store. Any MessagingException from the UIDL lookup is
     * logged and wrapped in EmailException.
     */
    @Override
    String getMessageUID(Folder folder, Message msg) throws EmailException {
        try {
            return ((POP3Folder)folder).getUID(msg);
        } catch (MessagingException e) {
            LOGGER.error("HBProEmailReceiver: {}", "MessagingException: " + e.getMessage());
            throw new EmailException(e);
        }
    }

    @Override
    void handleContent(Folder folder, Message msg, Email email) throws EmailException {
        if(!email.getIsEncrypted()) {

            MessageParser parser = new MessageParser();
            // The decoder receives Base64 text plus a charset name and decodes with flag 0, the
            // default Base64 mode. If the charset name is unsupported, the same bytes are decoded
            // with the platform default charset instead of failing the message.
            parser.setDecoder(new MessageParser.Decoder() {

                @Override
                public String decode(String s, String charsetString) {
                    try {
                        return new String(Base64.decode(s, 0), charsetString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return new String(Base64.decode(s, 0));
                }
            });
            MimeStreamParser mimeParser = new MimeStreamParser();
            mimeParser.setContentHandler(parser);
            try {
                // headers only (no body lines), followed by the raw body
                InputStream byteArrayInputStream = ((POP3Message) msg).top(0);
                InputStream contentBytes = ((POP3Message) msg).getRawInputStream();
                // Concatenating the two streams gives mime4j the headers followed by the body as
                // one input, parsed in a single pass. getRawInputStream returns the body without
                // decoding its transfer encoding.
                InputStream seqInputStream = new SequenceInputStream(byteArrayInputStream, contentBytes);
                mimeParser.parse(seqInputStream);

                EmailMessage msgObj = parser.getMessage();
                // The parsed message is merged with the Email passed in through
                // convert2DatabaseEmail. The result is saved with update rather than insert.
                Email msgResult = Email.convert2DatabaseEmail(context, email, msgObj);

                SyranoMobileApplication.getApplication(context).getDaoSession().
                        getEmailDao().update(msgResult);

            } catch (Exception e) {
                // Any failure while fetching, parsing, converting or updating surfaces to the
                // caller as EmailException.
                e.printStackTrace();
                throw new EmailException(e);
            }

        } else {

            // Encrypted messages are not parsed. The whole message as produced by writeTo, headers
            // included, is kept in a file, and the visible text becomes a placeholder string
            // resource.
            File encryptFile = FileUtil.createEncryptMsgFile();

            email.setText(context.getResources().getString(R.string.encryptedMsgText));
            email.setEncryptFilePath(encryptFile.getAbsolutePath());

            try {
                FileOutputStream encryptOut = new FileOutputStream(encryptFile);
                try {
                    msg.writeTo(encryptOut);
                } finally {
                    encryptOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Removes the partly written file before rethrowing, so a failed write leaves no
                // truncated copy on disk.
                encryptFile.delete();
                throw new EmailException(e);
            }

        }
    }

    private String getMimeHeaders(Message msg) {
        StringBuilder builder = new StringBuilder();

        try {
            Enumeration enumeration = msg.getAllHeaders();

            while(enumeration.hasMoreElements()) {
                Header header = (Header)enumeration.nextElement();
                builder.append(header.getName()).append(": ").append(header.getValue()).append("\n");
            }

            builder.append("\n");
        } catch (Exception e) {
            LOGGER.error("Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return builder.toString();
    }

    private void write2FileEncryptedMime(List<byte[]> bytes, File file){
        try {
            BufferedOutputStream buffOS = new BufferedOutputStream(new FileOutputStream(file));
            for(byte[] byteArr : bytes){
                buffOS.write(byteArr);
            }
            buffOS.flush();
            buffOS.close();
        } catch (Exception e) {
            LOGGER.error("Exception write to encrypt file: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
