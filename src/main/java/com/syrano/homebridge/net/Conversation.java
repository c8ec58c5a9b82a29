/*
 * Contract for a network exchange that is run once and then queried for success or a failure text.
 */
package com.syrano.homebridge.net;

public interface Conversation {

	public void doConversation();
	
	public boolean isSuccess();
	
	public String getProblem();
}
