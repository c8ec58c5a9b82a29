package com.syrano.homebridge.database.model;

import com.j256.ormlite.c.d_2;
import com.j256.ormlite.c.e;
import com.j256.ormlite.h.a_2;

import java.io.Serializable;

/**
 * Each attachment keeps a reference to its Email. The uuid and fileName together locate the stored
 * file.
 */
@a_2(a = "attachment")
public class Attachment implements Serializable {
	
	@e(g = true)
	private Long id;
	
	@e(i = true) 
	private Email email;
	
	@e(a = "attachment_id",  b = d_2.LONG_STRING)
	private String uuid;
	
	@e(a = "file_name", b = d_2.STRING)
	private String fileName;
	
	@e(a = "cid", b = d_2.STRING)
	private String cid;
	
	@e(a = "fetched",  b = d_2.BOOLEAN)
	private boolean fetched;
	
	@e(a = "disp_attach", b = d_2.BOOLEAN)
	private boolean dispositionAttachment;
	
	/**
	 * Outside this package and its subclasses, instances come only from the two factory methods
	 * below.
	 */
	protected Attachment() {}
	
	/**
	 * Regular attachments always get the disposition flag set to true and carry no cid.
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
	 * Builds on createAttachment and then overrides its defaults. The order matters, because
	 * createAttachment always sets the flag to true.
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

	/**
	 * Returns null when no fileName has been set.
	 */
	@Override
	public String toString() {
		return fileName;
	}
}
