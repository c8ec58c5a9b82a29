/*
 * Checks an account form and reports the first problem as a message. In signup mode the username,
 * the password and the confirmation are checked first. Both modes then check the first and last
 * names and the email, and check the password again when it is not null. A factory chooses the
 * mode, and validate stores the message through setResult.
 */
package com.syrano.homebridge.validator;

import android.content.Context;

import com.syrano.homebridge.database.model.Account;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountValidator extends Validator
{
	// Logger
	private static final Logger LOGGER = LoggerFactory.getLogger( AccountValidator.class );

	private static final String TAG = "AccountValidator";

	private Account account;
	private String confirmPassword;

	private Context context;
	private boolean edit = false;

    /**
     * varNamesPattern allows only letters, digits, space, comma, dot, apostrophe and hyphen.
     * hasMoreDotsPattern finds any two separators in a row, so "O' Neil" fails.
     * doesNotStartWithPattern rejects a leading digit, +, dot, comma, #, $, @, %, !, & or ^.
     */
    private Pattern varNamesPattern = Pattern.compile( "^[a-z0-9 ,.'-]+$", Pattern.CASE_INSENSITIVE );
	private Pattern hasMoreDotsPattern = Pattern.compile( "[ ,.'-]{2,}" );
    private Pattern doesNotStartWithPattern= Pattern.compile( "^[\\d+.,#\\$@%!&\\^]" );

	private AccountValidator( Account account, String confirm, Context ctx )
	{
		this.account = account;
		this.confirmPassword = confirm;
		context = ctx;
	}

	/**
	 * Edit mode skips the username checks and the first password block; the later password checks
	 * still run whenever the password is not null.
	 */
	public static Validator createEditAccountValidator(Account newAccount, String confirmPassword, Context context)
	{
		AccountValidator v = new AccountValidator( newAccount, confirmPassword, context );
		v.edit = true;
		return v;
	}

	public static Validator createNewAccountValidator( Account newAccount, String confirmPassword, Context context )
	{
		return new AccountValidator( newAccount, confirmPassword, context );
	}

	@Override
	public boolean validate()
	{
		// A missing account throws instead of producing a result message.
		if(account == null)
		{
			String msg = "user is not set";
			LOGGER.error( "{}: {}", TAG, msg );
			throw new RuntimeException(msg);
		}

		final String result = doValidation();

		if(result != null)
		{
			setResult(result);
			return false;
		}

		return true;
	}

	/**
	 * Returns null when every check passes; otherwise it returns the message of the first failing
	 * check, with checks run in a fixed order.
	 */
	private String doValidation()
	{
		if( !edit ) // for signup
		{
			// In signup mode, getUsername and getPassword must not be null, or the length calls
			// throw.
			if(account.getUsername().length() < 3 || account.getUsername().length() > 50)
			{
				return "Username should be between 3 and 50 symbols";
			}
			else if (!account.getUsername().matches("[a-z0-9\\.]+")
					|| account.getUsername().endsWith(".")
					|| account.getUsername().startsWith(".")
					|| account.getUsername().contains(".."))
			{
				return "Invalid username. Only latin letters and numbers are allowed to use.";
			}
			else if(account.getPassword().length() < 5)
			{
				return "Password should be at least 5 symbols long";
			}
			else if (!account.getPassword().replaceAll("[a-zA-Z\\d!@#\\$%\\^&\\*()_\\-\\+:,\\.]", "").equals(""))
			{
				return "The password must be between 5 and 20 characters. You can use letters, numbers and symbols from the list:\n! @ # $% ^ & * () _ - + : , .";
			}
			else if (!account.getPassword().equals(confirmPassword))
			{
				return "Password doesn't match the Confirm Password";
			}
		}

		// getFirstname, getLastname and getEmail are dereferenced without null checks.
		if( account.getFirstname().length() < 3 )
			return "First Name should be 3 or more symbols";


        else if( doesNotStartWithPattern.matcher(account.getFirstname()).find()  )
            return "First Name shouldn't start with dot or any of the following characters: #$@%!&^";
		else if( !varNamesPattern.matcher( account.getFirstname() ).matches() )
			return "First Name contains invalid characters";
		else if( hasMoreDotsPattern.matcher( account.getFirstname() ).find() )
			return "First Name contains more than one dot or colon";

		else if( account.getLastname().length() < 3 )
			return "Last Name should be 3 or more symbols";
        else if( doesNotStartWithPattern.matcher(account.getLastname()).find() )
            return "Last Name shouldn't start with dot or any of the following characters: #$@%!&^";
		else if( !varNamesPattern.matcher( account.getLastname() ).matches() )
			return "Last Name contains invalid characters";
		else if( hasMoreDotsPattern.matcher( account.getLastname() ).find() )
			return "Last Name contains more than one dot or colon";


		if( account.getEmail().length() == 0 )
		{
			return "Email cannot be empty";
		}
		else if( !Pattern.compile( "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+" ).matcher(account.getEmail()).
                matches() )
		{
			return "Invalid Email";
		}

		// A null password ends validation with success, skipping the password and confirmation
		// checks.
		if(account.getPassword() == null)
			return null;

		if(account.getPassword().length() < 5)
		{
			return "Password should be at least 5 symbols long";
		}
		else if (!account.getPassword().replaceAll("[a-zA-Z\\d!@#\\$%\\^&\\*()_\\-\\+:,\\.]", "").equals(""))
		{
			return "The password must be between 5 and 20 characters. You can use letters, numbers and symbols from the list:\n! @ # $% ^ & * () _ - + : , .";
		}
		else if (!account.getPassword().equals(confirmPassword))
		{
			return "Password doesn't match the Confirm Password";
		}

		return null;
	}

}
