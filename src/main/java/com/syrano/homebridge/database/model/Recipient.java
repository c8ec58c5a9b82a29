/*
 * Represents a mail address with an optional display name, saved to the recipient table with an
 * account id and a sent timestamp. Identity ignores the id and every other field: equals and
 * hashCode work only from the address, regardless of letter case, so case variants of one address
 * collapse in hash-based collections. Two transient fields hold in-memory state only.
 */
package com.syrano.homebridge.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "recipient")
public class Recipient implements Serializable {

	@DatabaseField(columnName = "recipient_id", generatedId = true)
	private Long	id;
	@DatabaseField(columnName = "personal", dataType = DataType.LONG_STRING)
	private String	personal;
	@DatabaseField(columnName = "address", dataType = DataType.LONG_STRING)
	private String	address;
	@DatabaseField(columnName = "account_id", dataType = DataType.INTEGER)
	private int		accountId;
	@DatabaseField(columnName = "sent_timestamp", dataType = DataType.DATE)
	private Date	sentTimestamp;
	/**
	 * Without a column and marked transient, neither this nor contactId is saved by ORMLite or
	 * Java serialization; after loading they read false and 0.
	 */
	private transient boolean fantom;
	private transient int contactId;
	
	public Recipient() {
	}

	/**
	 * Leaves accountId at 0, while the constructor below leaves contactId at 0.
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
		// Two null addresses count as equal; otherwise case is ignored, so "Ab" equals "aB".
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
		int addressHash = 0;
		if (this.address != null) {
			// Each code point is folded through upper and then lower case so case variants hash
			// alike, and i advances by charCount so a surrogate pair is read once; "Ab" and "aB"
			// both give 31 * 97 + 98 = 3105, then 31 + 3105 = 3136.
			for (int i = 0; i < this.address.length(); ) {
				final int cp = this.address.codePointAt(i);
				addressHash = prime * addressHash + Character.toLowerCase(Character.toUpperCase(cp));
				i += Character.charCount(cp);
			}
		}
		result = prime * result + addressHash;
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

	@Override
	public String toString() {
		// Without a display name only the address is returned; otherwise the form is "Name
		// <address>".
		if (this.personal == null) {
			return this.address;
		}
		return this.personal + " <" + this.address + ">";
	}

}
