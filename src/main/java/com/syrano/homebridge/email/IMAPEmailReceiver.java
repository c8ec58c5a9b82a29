/*
 * Gives AbstractPOP3IMAPEmailReceiver an IMAP store for an account and an IMAP UID for each
 * message.
 */
package com.syrano.homebridge.email;

import android.content.Context;

import com.syrano.homebridge.database.MailAccount;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPSSLStore;
import com.sun.mail.imap.IMAPStore;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.slf4j.LoggerFactory;

public class IMAPEmailReceiver extends AbstractPOP3IMAPEmailReceiver {

    public IMAPEmailReceiver(Context context) {
        super(context);
    }

    /**
     * IMAP UIDs are numeric, so the long from IMAPFolder.getUID becomes its decimal string; for
     * example, 4521 becomes "4521". This matches the String UIDs the POP3 receivers return. The
     * folder must come from an IMAP store for the cast to succeed.
     */
    @Override
    protected String getMessageUID(Folder folder, Message msg) throws EmailException {
        try {
            return Long.toString(((IMAPFolder)folder).getUID(msg));
        } catch (MessagingException e) {
            LoggerFactory.getLogger(IMAPEmailReceiver.class).error("IMAPEmailReceiver", "MessagingExceptin: " + e.getMessage());
            throw new EmailException(e);
        }
    }

    /**
     * Creates a new Session per call from IMAPProperties. Returns IMAPSSLStore when the server is
     * marked secure, otherwise a plain IMAPStore, in both cases not yet connected.
     */
    @Override
    protected Store getStore(MailAccount mailAccount) {
        IMAPProperties imapProps = new IMAPProperties(mailAccount);
        Session session = Session.getInstance(imapProps.getProperties());
        session.setDebug(false);

        if(mailAccount.getInServerSecure()) {
            return new IMAPSSLStore(session, imapProps.getUrl());
        }else {
            return new IMAPStore(session, imapProps.getUrl());
        }
    }

}
