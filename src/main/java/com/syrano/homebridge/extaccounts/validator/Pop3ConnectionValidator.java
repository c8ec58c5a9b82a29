/*
 * Tests an account's incoming POP3 settings by logging in and opening INBOX read-only. It uses a
 * session from POP3Properties and an SSL or plain store chosen by the account's secure flag.
 * Success returns true; authentication failures and other messaging errors set a message and
 * return false. The store and folder are fields so the finally block can close whatever was
 * opened, on every path.
 */
package com.syrano.homebridge.extaccounts.validator;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.email.POP3Properties;
import com.syrano.homebridge.validator.Validator;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Pop3ConnectionValidator extends Validator
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Pop3ConnectionValidator.class);

    private MailAccount account;
    /**
     * Fields rather than locals so the finally block can reach whatever got opened, including when
     * connect or getFolder throws part way.
     */
    private Store store = null;
    private POP3Folder pop3Inbox = null;

    public Pop3ConnectionValidator(MailAccount account)
    {
        this.account = account;
    }

    @Override
    public boolean validate()
    {
        try
        {
            POP3Properties incomingSettings = new POP3Properties(account);
            Properties props = incomingSettings.getProperties();
            Session pop3Session = Session.getInstance(props);
            if (account.getInServerSecure())
                store = new POP3SSLStore(pop3Session, incomingSettings.getUrl());
            else
                store = new POP3Store(pop3Session, incomingSettings.getUrl());
            store.connect();
            pop3Inbox = (POP3Folder) store.getFolder("INBOX");
            // Opening INBOX confirms the mailbox is reachable, not just the login.
            pop3Inbox.open(Folder.READ_ONLY);
            return true;
        } catch (AuthenticationFailedException e)
        {
            // Must precede the MessagingException handler since it is a subclass. The lowercased
            // server text is searched for "pop3 disabled"; otherwise the app's invalid-credentials
            // string is used.
            LOGGER.error("Failed to authenticate " + e.getMessage());
            setResult(e.getMessage().toLowerCase().contains("pop3 disabled") ? "Login failure or POP3 disabled." : SyranoMobileApplication.getAppContext().getResources().getString(R.string.validation_invalid_auth));
            return false;
        } catch (MessagingException e)
        {
            LOGGER.error("Failed to connect to incoming server " + e.getMessage());
            setResult("Connection to incoming server failed");
            return false;
        } finally
        {
            try
            {
                // Runs after the return value is settled. The folder is closed only if it got open
                // and the store only if it was created. close(true) asks for expunge, but nothing
                // here marks messages deleted.
                if (pop3Inbox != null && pop3Inbox.isOpen())
                    pop3Inbox.close(true);
                if (store != null)
                    store.close();
            } catch (MessagingException e)
            {
                // A close failure is printed and ignored, so the result stays as decided above.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
