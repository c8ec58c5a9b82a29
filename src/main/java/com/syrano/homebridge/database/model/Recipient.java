package com.syrano.homebridge.database.model;

import com.j256.ormlite.c.d_2;
import com.j256.ormlite.c.e;
import com.j256.ormlite.h.a_2;

import java.io.Serializable;
import java.util.Date;

@a_2(a = "recipient")
public class Recipient implements Serializable {

	@e(a = "recipient_id", g = true)
	private Long	id;
	@e(a = "personal", b = d_2.LONG_STRING)
	private String	personal;
	@e(a = "address", b = d_2.LONG_STRING)
	private String	address;
	@e(a = "account_id", b = d_2.INTEGER)
	private int		accountId;
	@e(a = "sent_timestamp", b = d_2.DATE)
	private Date	sentTimestamp;
	/**
	 * fantom and contactId are transient, so Java serialization drops them and they come back as
	 * false and 0.
	 */
	private transient boolean fantom;
	private transient int contactId;
	
	public Recipient() {
	}

	/**
	 * Leaves accountId at 0. The other constructor leaves contactId at 0.
	 */
	public Recipient(final int contactId, final String personal, final String address) {
		this.contactId = contactId;
		this.personal = personal;
		this.address = address;
	}

	public Recipient(final String personal, final String address, final int accountId) {
		this.personal = personal;
		this.address = address;
		this.accountId = accountId;
	}
	
	/**
	 * Recipients are equal when their addresses match ignoring case. Id, personal name, account
	 * and contact are not compared, and two null addresses count as equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Recipient other = (Recipient) obj;
		if (this.address == null) {
			if (other.address != null) {
				return false;
			}
		} else if (!this.address.equalsIgnoreCase(other.address)) {
			return false;
		}
		return true;
	}

	public int getAccountId() {
		return this.accountId;
	}

	public String getAddress() {
		return this.address;
	}

	public int getContactId() {
		return this.contactId;
	}

	public Long getId() {
		return this.id;
	}

	public String getPersonal() {
		return this.personal;
	}

	public Date getSentTimestamp() {
		return this.sentTimestamp;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.address == null) ? 0 : this.address.hashCode());
		return result;
	}
	
	public boolean isFantom() {
		return this.fantom;
	}

	public void setAccountId(final int account) {
		this.accountId = account;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public void setContactId(final int contactId) {
		this.contactId = contactId;
	}

	public void setFantom(final boolean fantom) {
		this.fantom = fantom;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPersonal(final String personal) {
		this.personal = personal;
	}

	public void setSentTimestamp(final Date sentTimestamp) {
		this.sentTimestamp = sentTimestamp;
	}

	/**
	 * With a personal name this gives "personal <address>". Without one it returns the address
	 * alone, which may be null.
	 */
	@Override
	public String toString() {
		if (this.personal == null) {
			return this.address;
		}
		return this.personal + " <" + this.address + ">";
	}

}
