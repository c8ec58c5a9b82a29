/*
 * Checks the To and Cc lists of a message being composed and stores the first problem as a
 * message. To must hold at least one entry, while Cc may be null or empty. Each entry must parse
 * strictly as an internet address, and its bare address must also match Android's EMAIL_ADDRESS
 * pattern.
 */
package com.syrano.homebridge.validator;

import android.util.Patterns;

import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipientsValidator extends Validator
{
    private static final Logger LOGGER = LoggerFactory.getLogger( RecipientsValidator.class );

	private List<String> toRecipients;
	private List<String> ccRecipients;

	/**
	 * The lists are kept as given, so later changes to them affect validate.
	 */
	public static Validator createValidator(List<String> to, List<String> cc)
	{
		RecipientsValidator v = new RecipientsValidator();

		v.toRecipients = to;
		v.ccRecipients = cc;
		return v;
	}

    private RecipientsValidator()
    {
        super();
    }

	@Override
	public boolean validate()
	{
		final String result = doValidation();

		if(result != null)
		{
			setResult(result);
			return false;
		}

		return true;
	}

	private String doValidation()
	{
		if(toRecipients == null || toRecipients.isEmpty())
		{
			return "Set at least one To recipient";
		}

		InternetAddress address;

		for( String addr : toRecipients )
		{
            try
            {
                address = new InternetAddress( addr, true );
            }
            catch( AddressException e )
            {
                LOGGER.error("Invalid To recipient: {}", addr);
                return "Invalid To recipient: " + addr;
            }

            // Both checks run because an address can pass the JavaMail parse and still fail
            // Android's pattern.
            if( !Patterns.EMAIL_ADDRESS.matcher( address.getAddress() ).matches() )
                return "Invalid To recipient address: "  + address.getAddress();
		}

		if(ccRecipients != null)
		{
			for( String addr : ccRecipients )
            {
                try
                {
                    address = new InternetAddress( addr, true );
                }
                catch( AddressException e )
                {
                    LOGGER.error("RecipientsValidator: {}", "Invalid Cc recipent: " + addr);
                    return "Invalid Cc recipient: " + addr;
                }

                if( !Patterns.EMAIL_ADDRESS.matcher( address.getAddress() ).matches() )
                    return "Invalid Cc recipient address: "  + address.getAddress();
			}
		}

		return null;
	}
}
