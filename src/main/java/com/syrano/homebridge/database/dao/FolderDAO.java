package com.syrano.homebridge.database.dao;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.syrano.homebridge.database.model.Folder;

import java.sql.SQLException;
import java.util.List;

public class FolderDAO extends com.j256.ormlite.dao.BaseDaoImpl<Folder, Integer> {

	public FolderDAO(ConnectionSource connectionSource,
			Class<Folder> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		
	}
	
	/**
	 * Retrieve all folders for a given mail account
	 * @param accountId Account to which we want to get folders for
	 * @return List of folder entries for the given account
	 * @throws SQLException
	 */
	public List<Folder> getFolders( int accountId ) throws SQLException {
		// Returns an empty list when the account has no folders.
		List<Folder> folderList = queryForEq("account_id", accountId );
		return folderList;
	}
	
	/**
	 * Checks if a folder with the same name already exists for the account
	 * @param accountId ID of the mail account
	 * @param folderName Name of the folder we want to insert
	 * @return Returns true if the folder (by the name) exists
	 */
	public boolean containsFolder(int accountId, String folderName ) throws SQLException {
		QueryBuilder< Folder, Integer > folderQueryBuilder = queryBuilder();
		folderQueryBuilder.setCountOf(true);
		
		// folderName is lowercased before the lookup; a null name throws NullPointerException.
		folderQueryBuilder.where().eq("account_id", accountId).and().raw("LOWER(folder_name) = ?", new SelectArg(SqlType.STRING, folderName.toLowerCase()));
		return countOf( folderQueryBuilder.prepare() ) != 0; 
	}
}
