/*
 * Checks an account's outgoing SMTP fields before any connection is tried, in order: username,
 * password, server name, port. The first failure sets its message and stops. Email checks are left
 * to the incoming-fields validator, which runs first in the settings chain.
 */
package com.syrano.homebridge.extaccounts.validator;

import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.util.StringUtil;
import com.syrano.homebridge.validator.Validator;

class SMTPFieldsValidator extends Validator
{
    private MailAccount account;

    public SMTPFieldsValidator(MailAccount account)
    {
        this.account = account;
    }

    @Override
    public boolean validate()
    {
        if (StringUtil.emptyString(account.getOutServerUsername()))
        {
            setResult("Username cannot be empty");
            return false;
        } else if (StringUtil.emptyString(account.getOutServerPassword()))
        {
            setResult("Password cannot be empty");
            return false;
        } else if (StringUtil.emptyString(account.getOutServerName()))
        {
            setResult("Server cannot be empty");
            return false;
        } else if (account.getOutServerPort() <= 0)
        {
            setResult("Port should be positive integer");
            return false;
        }
        return true;
    }
}
