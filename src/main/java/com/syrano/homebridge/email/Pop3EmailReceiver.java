/*
 * Gives AbstractPOP3IMAPEmailReceiver a POP3 store for an account and the server's UIDL string for
 * each message. It is the POP3 counterpart of IMAPEmailReceiver.
 */
package com.syrano.homebridge.email;

import android.content.Context;

import com.syrano.homebridge.database.MailAccount;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.slf4j.LoggerFactory;

public class Pop3EmailReceiver extends AbstractPOP3IMAPEmailReceiver {

    public Pop3EmailReceiver(Context context) {
        super(context);
    }

    /**
     * The folder must come from a POP3 store for the cast to work. A MessagingException from the
     * UID lookup is wrapped in EmailException, the one checked type this override declares.
     */
    @Override
    protected String getMessageUID(Folder folder, Message msg) throws EmailException {
        try {
            return ((POP3Folder)folder).getUID(msg);
        } catch (MessagingException e) {
            LoggerFactory.getLogger(Pop3EmailReceiver.class).error("Pop3EmailReceiver", "MessagingException: " + e.getMessage());
            throw new EmailException(e);
        }
    }

    /**
     * Creates a fresh Session per call from POP3Properties. Returns POP3SSLStore for secure
     * servers and POP3Store otherwise, unconnected, with the credentials carried in the URLName.
     */
    @Override
    protected Store getStore(MailAccount mailAccount) {

        POP3Properties pop3Props = new POP3Properties(mailAccount);
        Session session = Session.getInstance(pop3Props.getProperties());
        session.setDebug(false);

        if(mailAccount.getInServerSecure()) {
            return new POP3SSLStore(session, pop3Props.getUrl());
        }else {
            return new POP3Store(session, pop3Props.getUrl());
        }
    }

}
