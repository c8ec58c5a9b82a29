/*
 * ORMLite DAO for Attachment rows that filters by email id and the disp_attach flag. Rows with
 * disp_attach true are the regular attachments, which getAttachments returns and
 * getAttachmentsCount counts; rows with false are the inline ones returned by
 * getInlineAttachments.
 */
package com.syrano.homebridge.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.syrano.homebridge.database.model.Attachment;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentDAO extends BaseDaoImpl<Attachment, Integer> {
	public AttachmentDAO(ConnectionSource connectionSource, Class<Attachment> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Builds a COUNT query on both columns so the database counts matching rows without loading
	 * them.
	 */
	private long countAttachments(long emailId, boolean dispAttach) throws SQLException {
		QueryBuilder<Attachment, Integer> qb = queryBuilder();
		qb.setCountOf(true);
		qb.where().eq("email_id", Long.valueOf(emailId))
				.and()
				.eq("disp_attach", Boolean.valueOf(dispAttach));
		return countOf(qb.prepare());
	}

	private List<Attachment> doGetAttachments(long emailId, boolean dispAttach) throws SQLException {
		Map<String, Object> map = new HashMap<String, Object>(2);
		map.put("email_id", Long.valueOf(emailId));
		map.put("disp_attach", Boolean.valueOf(dispAttach));
		// queryForFieldValues requires every entry in the map to match, so the result has both the
		// email id and the flag.
		return queryForFieldValues(map);
	}

	public List<Attachment> getAttachments(long emailId) throws SQLException {
		return doGetAttachments(emailId, true);
	}

	public long getAttachmentsCount(long emailId) throws SQLException {
		return countAttachments(emailId, true);
	}

	public List<Attachment> getInlineAttachments(long emailId) throws SQLException {
		return doGetAttachments(emailId, false);
	}
}
