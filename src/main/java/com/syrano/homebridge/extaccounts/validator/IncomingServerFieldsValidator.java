/*
 * Checks an account's incoming-server fields before any connection is tried, in a fixed order:
 * email present, email format, username, password, server name, then port. The first failing check
 * sets its message and stops, so only one problem is reported at a time.
 */
package com.syrano.homebridge.extaccounts.validator;

import android.util.Patterns;

import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.util.StringUtil;
import com.syrano.homebridge.validator.Validator;

class IncomingServerFieldsValidator extends Validator
{
    private MailAccount account;

    public IncomingServerFieldsValidator(MailAccount account)
    {
        this.account = account;
    }

    @Override
    public boolean validate()
    {
        if (StringUtil.emptyString(account.getEmailAddress()))
        {
            setResult("Email cannot be empty");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(account.getEmailAddress()).matches())
        {
            setResult("Invalid Email");
            return false;
        } else if (StringUtil.emptyString(account.getInServerUsername()))
        {
            setResult("Username cannot be empty");
            return false;
        } else if (StringUtil.emptyString(account.getInServerPassword()))
        {
            setResult("Password cannot be empty");
            return false;
        } else if (StringUtil.emptyString(account.getInServerName()))
        {
            setResult("Server cannot be empty");
            return false;
        } else if (account.getInServerPort() <= 0)
        {
            setResult("Port should be positive integer");
            return false;
        }
        return true;
    }
}
