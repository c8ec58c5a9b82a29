package com.syrano.homebridge.database.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.syrano.homebridge.database.model.Recipient;

import java.sql.SQLException;
import java.util.List;

public class RecipientDAO extends com.j256.ormlite.dao.BaseDaoImpl<Recipient, Integer> {

	public RecipientDAO( ConnectionSource connectionSource, Class<Recipient> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		
	}
	
	/**
	 * Retrieve all recipients for account
	 * @param accountId Id of account to get recipients for
	 * @return Returns list of all recipients for the given account
	 * @throws SQLException Thrown if query or proper forming of the result is not successful
	 */
	public List<Recipient> getAllRecipientsForAccount( int accountId ) throws SQLException {
		// Returns an empty list when the account has none.
		return queryForEq("account_id", accountId );
	}
	
	/**
	 * When several rows match, which one comes back first is not fixed by any ordering set here.
	 */
	public Recipient getRecipientByAddress( String address, int accountId ) throws SQLException {
		QueryBuilder<Recipient, Integer> reipientBuilder = queryBuilder();
		reipientBuilder.where().eq( "address", address ).and().eq( "account_id", accountId );
		
		//query will return null if not found
		Recipient finalRecipient = queryForFirst( reipientBuilder.prepare() );
		return finalRecipient;
	}

}
