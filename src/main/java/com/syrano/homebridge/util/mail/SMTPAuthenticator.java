/*
 * Supplies a mail account's outgoing-server username and password to JavaMail whenever the session
 * asks for authentication. The getters are read at each request rather than at construction.
 */
package com.syrano.homebridge.util.mail;

import com.syrano.homebridge.database.MailAccount;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator
{
    private MailAccount mailAccount;

    public SMTPAuthenticator(MailAccount account)
    {
        mailAccount = account;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(
                mailAccount.getOutServerUsername(),
                mailAccount.getOutServerPassword());
    }
}
