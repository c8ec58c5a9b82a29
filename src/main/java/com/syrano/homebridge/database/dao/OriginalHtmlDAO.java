package com.syrano.homebridge.database.dao;

import com.j256.ormlite.g.c_2;
import com.syrano.homebridge.database.model.OriginalHtml;

import java.sql.SQLException;

/**
 * Only the inherited queries are used; OriginalHtml rows have Long ids.
 */
public class OriginalHtmlDAO extends com.j256.ormlite.a.a_2<OriginalHtml, Long > {
	
	public OriginalHtmlDAO(c_2 connectionSource,
			Class<OriginalHtml> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		
	}

}
