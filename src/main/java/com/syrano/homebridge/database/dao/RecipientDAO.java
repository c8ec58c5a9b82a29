package com.syrano.homebridge.database.dao;

import com.j256.ormlite.f.j;
import com.j256.ormlite.g.c_2;
import com.syrano.homebridge.database.model.Recipient;

import java.sql.SQLException;
import java.util.List;

public class RecipientDAO extends com.j256.ormlite.a.a_2<Recipient, Integer> {

	public RecipientDAO( c_2 connectionSource, Class<Recipient> dataClass) throws SQLException {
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
		j<Recipient, Integer> reipientBuilder = queryBuilder();
		reipientBuilder.f().a( "address", address ).a().a( "account_id", accountId );
		
		//query will return null if not found
		Recipient finalRecipient = queryForFirst( reipientBuilder.a() );
		return finalRecipient;
	}

}
