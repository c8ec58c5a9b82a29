package com.syrano.homebridge.database.dao;

import com.j256.ormlite.a.a_2;
import com.j256.ormlite.f.j;
import com.j256.ormlite.g.c_2;
import com.syrano.homebridge.database.model.BlackList;

import java.sql.SQLException;

public class BlackListDAO extends a_2<BlackList, Integer> {

	public BlackListDAO(c_2 connectionSource, Class<BlackList> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * True when at least one row holds this email. This code does no trimming or case folding
	 * first.
	 */
	public boolean containsEmail(String email) throws SQLException {
		j<BlackList, Integer> qb = queryBuilder();
		qb.a(true);
		qb.f().a("email", email);
		if (countOf(qb.a()) != 0L)
			return true;
		else
			return false;
	}
}
