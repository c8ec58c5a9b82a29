/*
 * Base that records a failure message, where a null problem means the conversation succeeded.
 */
package com.syrano.homebridge.net;

public abstract class AbstractConversation implements Conversation {

	protected String problem;

	public String getProblem() {
		return problem;
	}

	public boolean isSuccess() {
		return problem == null;
	}
}
