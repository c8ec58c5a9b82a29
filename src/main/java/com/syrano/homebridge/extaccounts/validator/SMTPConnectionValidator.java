/*
 * Tests an account's outgoing settings by opening and closing an SMTP connection, with properties
 * from SMTPProperties and credentials from SMTPAuthenticator; no message is sent. Any exception,
 * runtime ones included, becomes false with one generic message.
 */
package com.syrano.homebridge.extaccounts.validator;

import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.email.SMTPProperties;
import com.syrano.homebridge.util.mail.SMTPAuthenticator;
import com.syrano.homebridge.validator.Validator;

import javax.mail.Session;
import javax.mail.Transport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SMTPConnectionValidator extends Validator
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SMTPConnectionValidator.class);

    private MailAccount account;

    public SMTPConnectionValidator(MailAccount account)
    {
        this.account = account;
    }

    @Override
    public boolean validate()
    {
        try
        {
            SMTPProperties outgoingSettings = new SMTPProperties(account);
            SMTPAuthenticator smtpAuthenticator = new SMTPAuthenticator(account);
            Session smtpSession = Session.getInstance(outgoingSettings.getProperties(), smtpAuthenticator);
            smtpSession.setDebug(false);
            Transport t = smtpSession.getTransport("smtp");
            // connect() without arguments takes host and port from the session properties and,
            // when authentication is needed, gets the username and password from the session's
            // authenticator.
            t.connect();
            t.close();
            return true;
        } catch (Exception e)
        {
            // Because Exception is caught, a failure in close also gives false even though connect
            // succeeded.
            LOGGER.error("Failed to send test message through outgoing server " + e.getMessage());
            setResult("Failed to send test message through outgoing server");
            return false;
        }
    }
}
