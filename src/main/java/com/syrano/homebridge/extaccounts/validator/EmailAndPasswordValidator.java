/*
 * Checks a user-entered email and password in order (empty email, then email format, then empty
 * password), stopping at the first problem and storing its message as the result.
 */
package com.syrano.homebridge.extaccounts.validator;

import android.util.Patterns;

import com.syrano.homebridge.util.StringUtil;
import com.syrano.homebridge.validator.Validator;

public class EmailAndPasswordValidator extends Validator
{
    private String emailAddress;
    private String password;

    public EmailAndPasswordValidator(String emailAddress, String password)
    {
        this.emailAddress = emailAddress;
        this.password = password;
    }

    @Override
    public boolean validate()
    {
        if (StringUtil.emptyString(emailAddress))
        {
            setResult("Email cannot be empty");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches())
        {
            setResult("Invalid Email");
            return false;
        } else if (StringUtil.emptyString(password))
        {
            setResult("Password cannot be empty");
            return false;
        }
        return true;
    }
}
