/*
 * Maps one row of the uid table: a generated id, the integer id of a mail account and a string
 * value, with plain accessors; nothing here makes an account and value pair unique.
 */
package com.syrano.homebridge.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "uid")
public class UID implements Serializable {

	/**
	 * allowGeneratedIdInsert keeps a preset id on insert; a null id is assigned by the database.
	 */
	@DatabaseField(columnName = "uid_id", generatedId = true, allowGeneratedIdInsert = true)
	private Long	id;
	@DatabaseField(columnName = "mailaccount_id", dataType = DataType.INTEGER)
	private int		mailAccountId;
	@DatabaseField(columnName = "uid_value", dataType = DataType.STRING)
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
