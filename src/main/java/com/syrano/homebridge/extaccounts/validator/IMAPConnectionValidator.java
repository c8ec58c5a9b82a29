/*
 * Tests an account's incoming IMAP settings by actually logging in. It builds a session from the
 * properties IMAPProperties derives from the account, picks an SSL or plain store by the account's
 * secure flag, connects and opens INBOX read-only. On success the folder and store are closed
 * before true is returned. Authentication and other messaging failures become a result message and
 * false.
 */
package com.syrano.homebridge.extaccounts.validator;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.email.IMAPProperties;
import com.syrano.homebridge.validator.Validator;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPSSLStore;
import com.sun.mail.imap.IMAPStore;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IMAPConnectionValidator extends Validator
{
    private static final Logger LOGGER = LoggerFactory.getLogger(IMAPConnectionValidator.class);

    private MailAccount account;

    public IMAPConnectionValidator(MailAccount account)
    {
        this.account = account;
    }

    @Override
    public boolean validate()
    {
        try
        {
            IMAPProperties imapSettings = new IMAPProperties(account);
            Session imapSession = null;
            Store store;
            Properties properties = imapSettings.getProperties();

            imapSession = Session.getInstance(properties);
            // Host, port and credentials come from the URL IMAPProperties builds, since connect is
            // called without arguments.
            if (account.getInServerSecure())
                store = new IMAPSSLStore(imapSession, imapSettings.getUrl());
            else
                store = new IMAPStore(imapSession, imapSettings.getUrl());
            store.connect();
            IMAPFolder inbox = null;
            try
            {
                inbox = (IMAPFolder) store.getFolder("INBOX");
                // Opening INBOX shows the mailbox is usable, not only that login worked; read-only
                // leaves the server unchanged.
                inbox.open(Folder.READ_ONLY);
                return true;
            } finally
            {
                // finally runs before true is handed back and also when getting or opening INBOX
                // throws. Close failures are only logged and never change the outcome.
                try
                {
                    if (inbox != null && inbox.isOpen())
                        inbox.close(false);
                } catch (MessagingException e)
                {
                    LOGGER.warn("Failed to close inbox " + e.getMessage());
                }
                try
                {
                    store.close();
                } catch (MessagingException e)
                {
                    LOGGER.warn("Failed to close incoming store " + e.getMessage());
                }
            }

        } catch (AuthenticationFailedException e)
        {
            // Must precede the MessagingException handler, because AuthenticationFailedException
            // is its subclass. The server text is lowercased and searched for "imap disabled" to
            // tell a disabled protocol from bad credentials, which get the app's localized
            // message.
            LOGGER.error("Failed to authenticate " + e.getMessage());
            setResult(e.getMessage().toLowerCase().contains("imap disabled") ? "Login failure or IMAP disabled." : SyranoMobileApplication.getAppContext().getResources().getString(R.string.validation_invalid_auth));
            return false;
        } catch (MessagingException e)
        {
            // Any other messaging failure, such as an unreachable host, gets one generic message.
            LOGGER.error("Failed to connect to incoming server " + e.getMessage());
            setResult("Connection to incoming server failed");
            return false;
        }
    }
}
