package com.syrano.homebridge.database.model;

import com.j256.ormlite.c.d_2;
import com.j256.ormlite.c.e;
import com.j256.ormlite.h.a_2;

import java.io.Serializable;

/**
 * Links a string value to an account through the plain int mailAccountId. Nothing here prevents
 * the same value being stored twice for one account.
 */
@a_2(a = "uid")
public class UID implements Serializable {

	@e(a = "uid_id", g = true)
	private Long	id;
	@e(a = "mailaccount_id", b = d_2.INTEGER)
	private int		mailAccountId;
	@e(a = "uid_value", b = d_2.STRING)
	private String	value;

	public UID() {
	}

	public Long getId() {
		return this.id;
	}

	public int getMailAccountId() {
		return this.mailAccountId;
	}

	public String getValue() {
		return this.value;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setMailAccountId(final int mailAccountId) {
		this.mailAccountId = mailAccountId;
	}

	public void setValue(final String value) {
		this.value = value;
	}

}
