/*
 * ORMLite DAO for BlackList rows, used to test whether an email address is listed.
 */
package com.syrano.homebridge.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.syrano.homebridge.database.model.BlackList;

import java.sql.SQLException;

public class BlackListDAO extends BaseDaoImpl<BlackList, Integer> {

	public BlackListDAO(ConnectionSource connectionSource, Class<BlackList> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public boolean containsEmail(String email) throws SQLException {
		QueryBuilder<BlackList, Integer> qb = queryBuilder();
		qb.setCountOf(true);
		qb.where().eq("email", email);
		// Any row whose email column exactly equals the argument gives true; zero matching rows
		// gives false.
		if (countOf(qb.prepare()) != 0L)
			return true;
		else
			return false;
	}
}
