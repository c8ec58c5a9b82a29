/*
 * Holds one mail account row, mapped by ORMLite annotations to the mailaccount table: identity,
 * incoming and outgoing server settings with credentials, a numeric type, and polling and sync
 * flags. Getters and setters only copy values. Beyond them, equals and hashCode together give
 * identity by database id alone, and the text form is just the email address. The nested enum
 * pairs each protocol with a numeric code and a display name.
 */
package com.syrano.homebridge.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "mailaccount")
public class MailAccount implements Serializable {
	/**
	 * Each constant carries a code, 1 for POP3 and 2 for IMAP, and a name; toString returns the
	 * stored name, which here matches the constant's own name.
	 */
	public enum AccountTypes {
		POP3(1, "POP3"),
		IMAP(2, "IMAP");

		private int		code;
		private String	name;

		private AccountTypes(final int code, final String name) {
			this.code = code;
			this.name = name;
		}

		public int getCode() {
			return this.code;
		}

		public String getName() {
			return this.name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}
	/**
	 * Version tag for Java serialization, which the class takes part in through Serializable;
	 * changing it makes previously serialized accounts fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on insert, so it stays null until the account is saved; equals and
	 * hashCode depend on it alone.
	 */
	@DatabaseField(columnName = "mailaccount_id", generatedId = true)
	private Integer			id;
	@DatabaseField(columnName = "is_local", dataType = DataType.BOOLEAN)
	private boolean			local;
	/**
	 * LONG_STRING maps to a text column without the width limit ORMLite gives STRING fields; every
	 * text field in this class uses it.
	 */
	@DatabaseField(columnName = "first_name", dataType = DataType.LONG_STRING)
	private String			firstName;

	@DatabaseField(columnName = "last_name", dataType = DataType.LONG_STRING)
	private String			lastName;

	@DatabaseField(columnName = "email_address", dataType = DataType.LONG_STRING)
	private String			emailAddress;

	@DatabaseField(columnName = "in_server_name", dataType = DataType.LONG_STRING)
	private String			inServerName;

	@DatabaseField(columnName = "in_server_username", dataType = DataType.LONG_STRING)
	private String			inServerUsername;

	@DatabaseField(columnName = "in_server_password", dataType = DataType.LONG_STRING)
	private String			inServerPassword;

	/**
	 * Ports are plain ints: the field holds 0 until set, and nothing in this class limits the
	 * range.
	 */
	@DatabaseField(columnName = "in_server_port", dataType = DataType.INTEGER)
	private int				inServerPort;

	@DatabaseField(columnName = "in_server_secure", dataType = DataType.BOOLEAN)
	private boolean			inServerSecure;

	@DatabaseField(columnName = "out_server_name", dataType = DataType.LONG_STRING)
	private String			outServerName;

	@DatabaseField(columnName = "out_server_username", dataType = DataType.LONG_STRING)
	private String			outServerUsername;

	@DatabaseField(columnName = "out_server_password", dataType = DataType.LONG_STRING)
	private String			outServerPassword;

	@DatabaseField(columnName = "out_server_port", dataType = DataType.INTEGER)
	private int				outServerPort;

	@DatabaseField(columnName = "out_server_secure", dataType = DataType.BOOLEAN)
	private boolean			outServerSecure;

	/**
	 * A bare int column; no code in this class converts it to or from AccountTypes.
	 */
	@DatabaseField(columnName = "type", dataType = DataType.INTEGER)
	private int				type;

	/**
	 * The schema declares 5 as the column default, but a new Java object still starts with 0 here
	 * until it is set or loaded.
	 */
	@DatabaseField(columnName = "check_period", dataType = DataType.INTEGER, defaultValue = "5")
	private int				checkPeriod;

	/**
	 * "0" declares false as the column default, here and for the two sync flags below.
	 */
	@DatabaseField(columnName = "bypass_trash", dataType = DataType.BOOLEAN, defaultValue = "0")
	private boolean			bypassTrash;

	@DatabaseField(columnName = "to_server_sync", dataType = DataType.BOOLEAN, defaultValue = "0")
	private boolean			toServerSync;

	@DatabaseField(columnName = "to_device_sync", dataType = DataType.BOOLEAN, defaultValue = "0")
	private boolean			toDeviceSync;

	/**
	 * Two accounts are equal when both ids are null or the ids match, so all unsaved accounts
	 * equal one another; no other field is compared.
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
		final MailAccount other = (MailAccount) obj;
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public boolean getBypassTrash() {
		return this.bypassTrash;
	}

	public int getCheckPeriod() {
		return this.checkPeriod;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public Integer getId() {
		return this.id;
	}

	public String getInServerName() {
		return this.inServerName;
	}

	public String getInServerPassword() {
		return this.inServerPassword;
	}

	public int getInServerPort() {
		return this.inServerPort;
	}

	public boolean getInServerSecure() {
		return this.inServerSecure;
	}

	public String getInServerUsername() {
		return this.inServerUsername;
	}

	public String getLastName() {
		return this.lastName;
	}

	public boolean getLocal() {
		return this.local;
	}

	public String getOutServerName() {
		return this.outServerName;
	}

	public String getOutServerPassword() {
		return this.outServerPassword;
	}

	public int getOutServerPort() {
		return this.outServerPort;
	}

	public boolean getOutServerSecure() {
		return this.outServerSecure;
	}

	public String getOutServerUsername() {
		return this.outServerUsername;
	}

	public boolean getToDeviceSync() {
		return this.toDeviceSync;
	}

	public boolean getToServerSync() {
		return this.toServerSync;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Derived from id alone to stay consistent with equals: id 5 gives 31 * 1 + 5 = 36, and a null
	 * id gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	public void setBypassTrash(final boolean bypassTrash) {
		this.bypassTrash = bypassTrash;
	}

	public void setCheckPeriod(final int checkPeriod) {
		this.checkPeriod = checkPeriod;
	}

	public void setEmailAddress(final String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public void setInServerName(final String inServerName) {
		this.inServerName = inServerName;
	}

	public void setInServerPassword(final String inServerPassword) {
		this.inServerPassword = inServerPassword;
	}

	public void setInServerPort(final int inServerPort) {
		this.inServerPort = inServerPort;
	}

	public void setInServerSecure(final boolean inServerSecure) {
		this.inServerSecure = inServerSecure;
	}

	public void setInServerUsername(final String inServerUsername) {
		this.inServerUsername = inServerUsername;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public void setLocal(final boolean local) {
		this.local = local;
	}

	public void setOutServerName(final String outServerName) {
		this.outServerName = outServerName;
	}

	public void setOutServerPassword(final String outServerPassword) {
		this.outServerPassword = outServerPassword;
	}

	public void setOutServerPort(final int outServerPort) {
		this.outServerPort = outServerPort;
	}

	public void setOutServerSecure(final boolean outServerSecure) {
		this.outServerSecure = outServerSecure;
	}

	public void setOutServerUsername(final String outServerUsername) {
		this.outServerUsername = outServerUsername;
	}

	public void setToDeviceSync(final boolean toDeviceSync) {
		this.toDeviceSync = toDeviceSync;
	}

	public void setToServerSync(final boolean toServerSync) {
		this.toServerSync = toServerSync;
	}

	public void setType(final int type) {
		this.type = type;
	}

	/**
	 * Returns only the email address, which is null until set.
	 */
	@Override
	public String toString() {
		return this.emailAddress;
	}

}
