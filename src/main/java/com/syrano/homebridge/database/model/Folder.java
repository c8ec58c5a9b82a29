/*
 * Maps a row of the folders table, keyed by a generated id and tied to an account by its account
 * id. Its text form calls the email DAO through the shared helper on every call to get the
 * folder's unread count.
 */
package com.syrano.homebridge.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.syrano.homebridge.database.helper.HelperFactory;

import java.io.Serializable;
import java.sql.SQLException;

@DatabaseTable(tableName = "folders")
public class Folder implements Serializable {
	/**
	 * allowGeneratedIdInsert lets a folder be saved with an id already set; a null id is assigned
	 * by the database.
	 */
	@DatabaseField(columnName = "folder_id", generatedId = true, allowGeneratedIdInsert = true)
	private Long	id;
	@DatabaseField(columnName = "account_id", dataType = DataType.INTEGER)
	private int		accountId;
	@DatabaseField(columnName = "folder_name", dataType = DataType.STRING)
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

	@Override
	public String toString() {
		String name = this.name;
		try {
			// The id must be set before this runs, since a null id fails on unboxing and only
			// SQLException is caught; "Inbox" with 3 unread gives "Inbox (3)".
			int unreadEmailsByFolderCount = HelperFactory.getHelper().getEmailDAO().getUnreadEmailsByFolderCount(this.accountId, this.id.longValue());
			name = String.format("%s (%s)", this.name, unreadEmailsByFolderCount);
		} catch (SQLException exc) {
			// On a query failure the stack trace is printed and the bare name, without a count, is
			// returned.
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exc);
		}
		return name;
	}

}
