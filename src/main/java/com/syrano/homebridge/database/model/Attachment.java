/*
 * Maps one row of the attachment table through ORMLite and ties a locally stored file to its
 * parent Email. Two factories build the two kinds. A regular attachment has the disposition flag
 * true. An inline one has the flag false and a content id, which Email.buildLocalHtml replaces
 * with a local path built from uuid and fileName. The fetched flag is what
 * Email.hasUnfetchedAttachments scans.
 */
package com.syrano.homebridge.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "attachment")
public class Attachment implements Serializable {
	
	/**
	 * The database generates the id on insert, but allowGeneratedIdInsert also lets a caller
	 * insert with an id already set.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;
	
	/**
	 * As a foreign field, only the parent Email's id is stored in this row. Without a refresh, a
	 * loaded Attachment holds an Email with just its id filled.
	 */
	@DatabaseField(foreign = true) 
	private Email email;
	
	/**
	 * Used as the directory part of the path: Email.getAttachmentFiles passes it to
	 * AttachmentHelper.getAttachmentDirectory, and buildLocalHtml puts it before the file name.
	 */
	@DatabaseField(columnName = "attachment_id",  dataType = DataType.LONG_STRING)
	private String uuid;
	
	@DatabaseField(columnName = "file_name", dataType = DataType.STRING)
	private String fileName;
	
	@DatabaseField(columnName = "cid", dataType = DataType.STRING)
	private String cid;
	
	@DatabaseField(columnName = "fetched",  dataType = DataType.BOOLEAN)
	private boolean fetched;
	
	@DatabaseField(columnName = "disp_attach", dataType = DataType.BOOLEAN)
	private boolean dispositionAttachment;
	
	/**
	 * A no-arg constructor for ORMLite's reflection. Other code is meant to build instances
	 * through the two factories.
	 */
	protected Attachment() {}
	
	/**
	 * Marks the attachment as a disposition attachment and leaves cid null.
	 */
	public static Attachment createAttachment(String uuid, String fileName, boolean fetched) {
		Attachment attachment = new Attachment();
		attachment.setUuid(uuid);
		attachment.setFileName(fileName);
		attachment.setFetched(fetched);
		attachment.setDispositionAttachment(true);
		
		return attachment;
	}
	
	/**
	 * Reuses createAttachment and then overwrites its disposition flag with false. Swapping these
	 * two steps would leave the flag true.
	 */
	public static Attachment createInlineAttachment(String uuid, String fileName, String cid, boolean fetched) {
		Attachment attachment = createAttachment(uuid, fileName, fetched);
		attachment.setDispositionAttachment(false);
		attachment.setCid(cid);
		
		return attachment;
	}

	public String getCid() {
		return cid;
	}

	public Email getEmail() {
		return email;
	}

	public String getFileName() {
		return fileName;
	}

	public Long getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isDispositionAttachment() {
		return dispositionAttachment;
	}

	public boolean isFetched() {
		return fetched;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setDispositionAttachment(boolean dispositionAttachment) {
		this.dispositionAttachment = dispositionAttachment;
	}

	public void setEmail(Email email) {
		this.email = email;
	}

	public void setFetched(boolean fetched) {
		this.fetched = fetched;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return fileName;
	}
}
