/*
 * Reads and deletes rows of the "box" table in the same database file the accounts code opens.
 * Each row becomes a Box built from its id, its user id and its "filename" column. One lazily
 * created instance holds the database handle shared by both methods.
 */
package com.syrano.homebridge.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.model.Box;

import java.util.ArrayList;
import java.util.List;

public class BoxDAO {

	private static BoxDAO instance;
	private static final String TABLE_NAME = "box";
	private static final String ID_COLUMN = "id";
	private static final String USER_ID_COLUMN = "user_id";
	private static final String MESSAGE_COLUMN = "filename";
	private SQLiteDatabase database;

	public static BoxDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new BoxDAO();
			instance.database = SQLiteDatabase.openDatabase(ContextConstants.DATA_PATH + "/database.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return instance;
	}

	/**
	 * Issues one delete per Box, matched by id, with no enclosing transaction, so a failure
	 * partway through leaves the earlier deletions in place.
	 */
	public void deleteAll(List<Box> list) {
		for (Box b : list) {
			database.delete(TABLE_NAME, ID_COLUMN + "=?", new String[] { String.valueOf(b.getId()) });
		}
	}

	/**
	 * Collects every row for the given user id in cursor order; when there are none the list is
	 * empty rather than null.
	 */
	public List<Box> getAllBoxByUserId(int userId) {
		List<Box> list = new ArrayList<Box>();
		Cursor c = database.query(TABLE_NAME, new String[] { ID_COLUMN, USER_ID_COLUMN, MESSAGE_COLUMN }, USER_ID_COLUMN + "=?", new String[] { String
				.valueOf(userId) }, null, null, null);
		while (c.moveToNext()) {
			list.add(new Box(c.getLong(c.getColumnIndex(ID_COLUMN)), c.getLong(c.getColumnIndex(USER_ID_COLUMN)), c.getString(c
					.getColumnIndex(MESSAGE_COLUMN))));
		}
		c.close();

		return list;
	}
}
