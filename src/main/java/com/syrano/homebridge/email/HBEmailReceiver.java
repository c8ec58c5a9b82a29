/*
 * Supplies the POP3-specific overrides of AbstractEmailReceiver for a HomeBridge account. These
 * are a JavaMail store built from the account's incoming-server settings, the delete-on-receive
 * preference, and the server UID of each message. The UID lookup casts the folder to POP3Folder,
 * so it relies on the folder coming from a POP3 store such as the one getStore returns.
 */
package com.syrano.homebridge.email;

import android.content.Context;

import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.util.Settings;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBEmailReceiver extends AbstractEmailReceiver {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(HBEmailReceiver.class);

    public HBEmailReceiver(Context context){
        super(context);
    }

    /**
     * Creates a fresh Session from POP3Properties on each call. Picks POP3SSLStore when the
     * incoming server is marked secure, otherwise a plain POP3Store. Host, port, user name and
     * password all travel in the URLName, and the store is returned unconnected.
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

    /**
     * Read from the "Android" settings section on every call, so a changed delete_on_receive
     * preference applies without recreating the receiver.
     */
    @Override
    boolean getExpunge() {
        return Settings.INSTANCE.getBoolean("Android", "delete_on_receive");
    }

    /**
     * Returns the UIDL string the POP3 server reports for the message. A MessagingException is
     * logged and rethrown wrapped in EmailException, the only checked type this override declares.
     */
    @Override
    String getMessageUID(Folder folder, Message msg) throws EmailException {
        try {
            return ((POP3Folder) folder).getUID(msg);
        } catch (MessagingException e) {
            LOGGER.error("HBEmailReceiver: {}", "MessagingException: " + e.getMessage());
            throw new EmailException(e);
        }
    }

    @Override
    void handleContent(Folder folder, Message msg, Email email) throws EmailException {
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
