/*
 * Reads and writes MailAccount rows through ORMLite, keyed by Integer. A raw row mapper turns rows
 * of "select * from mailaccount" into MailAccount objects, and the dot-insensitive address lookup
 * uses it. saveOrUpdateFromHomeBridgeAccount calls that lookup to reuse the first matching row or
 * build a new one. It then overwrites the connection fields to point at the loopback host, with
 * ports read from Settings, and stores the result with createOrUpdate.
 */
package com.syrano.homebridge.database.dao;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.support.ConnectionSource;
import com.syrano.homebridge.database.model.Account;
import com.syrano.homebridge.database.model.MailAccount;
import com.syrano.homebridge.util.Settings;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class MailAccountDAO extends com.j256.ormlite.dao.BaseDaoImpl<MailAccount, Integer> {

	/**
	 * Builds a MailAccount from one raw row of string values; every field except the email
	 * address, names, usernames and passwords is parsed from text.
	 */
	private RawRowMapper< MailAccount > mailAccountRawRowMapper = new RawRowMapper< MailAccount >() {

		@Override
		public MailAccount mapRow(String[] columnNames, String[] rowValues)
				throws SQLException {
			
			// Each value is looked up by column name, so the select may list columns in any order,
			// but a missing column gives index -1 and the array access throws.
			List<String> columns = Arrays.asList(columnNames);
			
			String id = rowValues[ columns.indexOf("mailaccount_id") ];
			String emailAddress = rowValues[ columns.indexOf("email_address") ];
			
			String type = rowValues[ columns.indexOf("type") ];
			
			String inServerName = rowValues[ columns.indexOf("in_server_name") ];
			String inServerPort = rowValues[ columns.indexOf("in_server_port") ];
			String inUsername = rowValues[ columns.indexOf("in_server_username") ];
			String inPassword = rowValues[ columns.indexOf("in_server_password") ];
			String inSecure = rowValues[ columns.indexOf("in_server_secure") ];
			
			String outServerName = rowValues[ columns.indexOf("out_server_name") ];
			String outServerPort = rowValues[ columns.indexOf("out_server_port") ];
			String outUsername = rowValues[ columns.indexOf("out_server_username") ];
			String outPassword = rowValues[ columns.indexOf("out_server_password") ];
			String outSecure = rowValues[ columns.indexOf("out_server_secure") ];
			
			String firstName = rowValues[ columns.indexOf("first_name") ];
			String lastName = rowValues[ columns.indexOf("last_name") ];
			
			String isLocal = rowValues[ columns.indexOf("is_local") ];
			
			String sendToDevice = rowValues[ columns.indexOf("to_device_sync") ];
			String sendToMailServer = rowValues[ columns.indexOf("to_server_sync") ];
			
			String checkPeriod = rowValues[ columns.indexOf("check_period") ];
			String bypassTrash = rowValues[ columns.indexOf("bypass_trash") ];
						
			MailAccount account = new MailAccount();
			// Integer.valueOf and parseInt throw NumberFormatException on a null or non-numeric
			// value, so id, type, ports and check_period must always be stored.
			account.setId( Integer.valueOf(id) );
			account.setEmailAddress( emailAddress );
			account.setType( Integer.parseInt(type) );
			account.setInServerName( inServerName );
			account.setInServerPort( Integer.parseInt( inServerPort ) );
			account.setInServerUsername( inUsername );
			account.setInServerPassword( inPassword );
			// Boolean.parseBoolean gives true only for the text "true" in any letter case; null or
			// any other text, such as "1", gives false.
			account.setInServerSecure( Boolean.parseBoolean( inSecure ) );
			
			account.setOutServerName( outServerName );
			account.setOutServerPort( Integer.parseInt( outServerPort ) );
			account.setOutServerUsername( outUsername );
			account.setOutServerPassword( outPassword );
			account.setOutServerSecure( Boolean.parseBoolean( outSecure ) );
			
			account.setFirstName( firstName );
			account.setLastName( lastName );
			account.setToDeviceSync( Boolean.parseBoolean(sendToDevice) );
			account.setToServerSync( Boolean.parseBoolean(sendToMailServer) );
			account.setLocal( Boolean.parseBoolean(isLocal) );
			account.setCheckPeriod( Integer.parseInt( checkPeriod ) );
			account.setBypassTrash( Boolean.parseBoolean( bypassTrash ) );
			return account;
		}
	};
	
	public MailAccountDAO(ConnectionSource connectionSource,
			Class<MailAccount> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		
	}
	
	public List<MailAccount> findByEmailAddressThroughRaw( String code ) throws SQLException {
		//Dots are ignored when comparing addresses
		return queryRaw( "select * from mailaccount where replace(email_address, '.', '') = ?", mailAccountRawRowMapper, code.replaceAll("\\.", "") ).getResults();
	}
	
	/**
	 * Takes the Homebridge account object, saves it to local mail account object and update it (if exists), 
	 * or insert it (if it does not exist) and returns it after all update/insert is done.
	 * The account is inserted as a local account (as retrieved from Homebridge),
	 * with POP3 check type and port settings taken from the settings.
	 * @param hbAccount Account retrieved from Homebridge
	 * @return Locally saved account.
	 * @throws SQLException Thrown if update/insert in local database is not successful.
	 */
	public MailAccount saveOrUpdateFromHomeBridgeAccount( Account hbAccount ) throws SQLException {
		// The account's toString() is used as its email address, both for the lookup and for a new
		// row.
		List<MailAccount> existingAccounts = findByEmailAddressThroughRaw( hbAccount.toString() );
		
		MailAccount targetMailAccount = null;
		// Usernames are set only when building a new row; an existing row keeps its stored
		// usernames while everything below is overwritten.
		if(existingAccounts==null || existingAccounts.isEmpty()){
			targetMailAccount = new MailAccount();
			
			//Required fields (primary keys, email)
			targetMailAccount.setEmailAddress( hbAccount.toString() );
			targetMailAccount.setInServerUsername( hbAccount.getUsername() );
			targetMailAccount.setOutServerUsername( hbAccount.getUsername() );
		} else {
			// When several rows match after dot removal, only the first returned is updated.
			targetMailAccount = existingAccounts.get(0);
		}
		
		//Set HomeBridge specific fields
		targetMailAccount.setLocal(true);
		targetMailAccount.setType(MailAccount.AccountTypes.POP3.getCode());
		targetMailAccount.setInServerPassword( hbAccount.getPassword() );
		targetMailAccount.setOutServerPassword( hbAccount.getPassword() );
		
		//Local server connection settings
		targetMailAccount.setInServerName("127.0.0.1");
		// Both incoming and outgoing servers are the loopback address, so mail goes through a
		// service on the same device.
		targetMailAccount.setOutServerName("127.0.0.1");
		// Ports come from the "Main" section of Settings under pop3_port and smtp_port, matching
		// the POP3 type set above.
		targetMailAccount.setInServerPort( Settings.INSTANCE.getInt("Main", "pop3_port") );
		targetMailAccount.setOutServerPort( Settings.INSTANCE.getInt("Main", "smtp_port") );
		targetMailAccount.setInServerSecure( true );
		targetMailAccount.setOutServerSecure( true );
		
		targetMailAccount.setFirstName( hbAccount.getFirstname() );
		targetMailAccount.setLastName( hbAccount.getLastname() );
		
		//Updates the target account
		createOrUpdate( targetMailAccount );
		
		//Return saved object
		return targetMailAccount;
	}

	

}
