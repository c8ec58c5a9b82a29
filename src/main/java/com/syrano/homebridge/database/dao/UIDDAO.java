/*
 * Tracks UID rows through ORMLite; isNew tells whether a UID value is already stored for a mail
 * account.
 */
package com.syrano.homebridge.database.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.syrano.homebridge.database.model.UID;

import java.sql.SQLException;

public class UIDDAO extends com.j256.ormlite.dao.BaseDaoImpl<UID, Integer> {
	
	public UIDDAO(ConnectionSource connectionSource,
			Class<UID> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Runs a count query on uid_value and mailaccount_id together; true only when the count is
	 * zero.
	 */
	public boolean isNew(String value, int mailAccountId ) throws SQLException {
		QueryBuilder<UID, Integer> uidQueryBuilder = queryBuilder();
		uidQueryBuilder.setCountOf(true);
		uidQueryBuilder.where().eq("uid_value", value).and().eq("mailaccount_id", mailAccountId);		
		return countOf(uidQueryBuilder.prepare()) == 0;
	}
}
