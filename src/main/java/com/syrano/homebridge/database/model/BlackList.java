/*
 * ORMLite mapping of the black_list table.
 */
package com.syrano.homebridge.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A blocked sender address.
 */
@DatabaseTable(tableName = "black_list")
public class BlackList implements Serializable {
	/**
	 * generatedId: the database assigns the key on insert, so a new BlackList leaves it null.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private Integer	id;
	/**
	 * canBeNull = false: the column is created NOT NULL, so a row without an address is refused.
	 */
	@DatabaseField(columnName = "email", dataType = DataType.STRING, canBeNull = false)
	private String	email;

	public BlackList() {
	}

}
