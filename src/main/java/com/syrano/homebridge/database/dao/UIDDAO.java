package com.syrano.homebridge.database.dao;

import com.j256.ormlite.f.j;
import com.j256.ormlite.g.c_2;
import com.syrano.homebridge.database.model.UID;

import java.sql.SQLException;

public class UIDDAO extends com.j256.ormlite.a.a_2<UID, Integer> {
	
	public UIDDAO(c_2 connectionSource,
			Class<UID> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * True when no UID row holds this value for the given account; the same value under another
	 * account does not count.
	 */
	public boolean isNew(String value, int mailAccountId ) throws SQLException {
		j<UID, Integer> uidQueryBuilder = queryBuilder();
		uidQueryBuilder.a(true);
		uidQueryBuilder.f().a("uid_value", value).a().a("mailaccount_id", mailAccountId);		
		return countOf(uidQueryBuilder.a()) == 0;
	}
}
