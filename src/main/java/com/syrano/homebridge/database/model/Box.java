/*
 * Holds an id, a user id and a message name, and derives a file path for the message under
 * DATA_PATH. The path uses a subdirectory named after the message's first character.
 */
package com.syrano.homebridge.database.model;

import com.syrano.homebridge.constants.ContextConstants;

import java.io.Serializable;

public class Box implements Serializable {
	private long id;
	private long user_id;
	private String message;
	
	public Box(long id, long user_id, String message) {
		this.id = id;
		this.user_id = user_id;
		this.message = message;
	}
	
	/**
	 * Example: message "abc" gives DATA_PATH + "/mail/a/abc". An empty message throws
	 * StringIndexOutOfBoundsException from charAt(0), and a null one throws NullPointerException.
	 */
	public String filePath(){
		return ContextConstants.DATA_PATH + "/mail/" + this.message.charAt(0) + "/" + this.message;
	}

	public long getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
}
