/*
 * Plain holder for one user row, filled through the constructor and read through getters.
 */
package com.syrano.homebridge.database.model;

/**
 * A row of the bridge's "user" table, read and written by AccountsDAO.
 */
public class Account {
	/**
	 * The constructor takes no id, so this stays 0 until setId gives it one.
	 */
	private int		id;
	private String	username;
	private String	password;
	private String	firstname;
	private String	lastname;
	private String	email;

	/**
	 * Values are stored as given, with no check for null or empty strings.
	 */
	public Account(String username, String password, String firstname, String lastname, String email) {
		this.username = username;
		this.password = password;
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
	}

	public String getEmail() {
		return this.email;
	}

	public String getFirstname() {
		return this.firstname;
	}

	public String getLastname() {
		return this.lastname;
	}

	public String getPassword() {
		return this.password;
	}

	public String getUsername() {
		return this.username;
	}

	public void setId(int id) {
		this.id = id;
	}

}
