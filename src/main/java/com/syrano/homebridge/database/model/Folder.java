package com.syrano.homebridge.database.model;

import com.j256.ormlite.c.d_2;
import com.j256.ormlite.c.e;
import com.j256.ormlite.h.a_2;
import com.syrano.homebridge.database.helper.HelperFactory;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A folder is tied to its account only through the plain int accountId.
 */
@a_2(a = "folders")
public class Folder implements Serializable {
	@e(a = "folder_id", g = true)
	private Long	id;
	@e(a = "account_id", b = d_2.INTEGER)
	private int		accountId;
	@e(a = "folder_name", b = d_2.STRING)
	private String	name;

	public Folder() {
	}

	public int getAccountId() {
		return this.accountId;
	}

	public Long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setAccountId(final int accountId) {
		this.accountId = accountId;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Runs a database count on every call. The id must be non-null, or longValue throws a
	 * NullPointerException.
	 */
	@Override
	public String toString() {
		String name = this.name;
		try {
			int unreadEmailsByFolderCount = HelperFactory.getHelper().getEmailDAO().getUnreadEmailsByFolderCount(this.accountId, this.id.longValue());
			// For the name "Inbox" with 3 unread this gives "Inbox (3)". On SQLException the bare
			// name is returned.
			name = String.format("%s (%s)", this.name, unreadEmailsByFolderCount);
		} catch (SQLException exc) {
			com.google.a.a.a.a.a.a_2.a(exc);
		}
		return name;
	}

}
