/*
 * Runs the full check for an account built by MailAccountCreator. A null account means no provider
 * preset matched. Otherwise it tests incoming fields, outgoing fields, the incoming connection and
 * then the SMTP connection, stopping at the first failure and reporting that validator's message.
 */
package com.syrano.homebridge.extaccounts.validator;

import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.validator.Validator;

public class ExternalAccountSettingsValidator extends Validator
{
    private MailAccount account;

    public ExternalAccountSettingsValidator(MailAccount account)
    {
        this.account = account;
    }

    @Override
    public boolean validate()
    {
        if (account == null)
        {
            setResult("We do not support automatic setup for your account type. But you can try to setup it manually.");
            return false;
        }

        // v always ends up holding the validator that failed, so the final setResult copies that
        // validator's own message. A null v never reaches it, because a null v is replaced by the
        // SMTP connection check.
        Validator v = new IncomingServerFieldsValidator(account);
        if (v.validate())
        {
            v = new SMTPFieldsValidator(account);
            if (v.validate())
            {
                v = null;
                // type 1 is POP3, type 2 is IMAP
                if (account.getType() == 1)
                    v = new Pop3ConnectionValidator(account);
                else if (account.getType() == 2)
                    v = new IMAPConnectionValidator(account);
                // A type other than 1 or 2 leaves v null, which skips the incoming connection test
                // and goes straight to SMTP.
                if (v == null || v.validate())
                {
                    v = new SMTPConnectionValidator(account);
                    if (v.validate())
                    {
                        return true;
                    }
                }
            }
        }
        setResult(v.getResult());
        return false;
    }
}
