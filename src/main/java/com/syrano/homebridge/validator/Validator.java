/*
 * A subclass's validate returns false and stores its message for getResult.
 */
package com.syrano.homebridge.validator;

public abstract class Validator
{
	private String result;

	public String getResult()
	{
		return result;
	}

	protected void setResult(String result)
	{
		this.result = result;
	}

	public abstract boolean validate();
}
