/*
 * Stores one email's HTML in the original_html table, keyed by the email id itself rather than a
 * generated key, so there is at most one row per email, with a boolean include flag whose column
 * default is false.
 */
package com.syrano.homebridge.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "original_html")
public class OriginalHtml {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Not generated: the caller must set a non-null id before the row is created.
	 */
	@DatabaseField(columnName = "email_id", canBeNull = false, id = true)
	private Long				emailId;

	@DatabaseField(columnName = "html", dataType = DataType.STRING)
	private String				html;

	@DatabaseField(columnName = "include", dataType = DataType.BOOLEAN, defaultValue = "0")
	private boolean				include;

	public Long getEmailId() {
		return this.emailId;
	}

	public String getHtml() {
		return this.html;
	}

	public boolean isInclude() {
		return this.include;
	}

	public void setEmailId(final Long emailId) {
		this.emailId = emailId;
	}

	public void setHtml(final String html) {
		this.html = html;
	}

	public void setInclude(final boolean include) {
		this.include = include;
	}

}
