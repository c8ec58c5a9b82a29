/*
 * Gives ORMLite's generic create, query, update and delete for OriginalHtml rows keyed by Long,
 * adding no queries.
 */
package com.syrano.homebridge.database.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.syrano.homebridge.database.model.OriginalHtml;

import java.sql.SQLException;

public class OriginalHtmlDAO extends com.j256.ormlite.dao.BaseDaoImpl<OriginalHtml, Long > {
	
	public OriginalHtmlDAO(ConnectionSource connectionSource,
			Class<OriginalHtml> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		
	}

}
