/*
 * A plain mutable holder of a numeric folder code, a userFolder flag and a folder name. It has no
 * ORMLite annotations, so nothing in this class persists it.
 */
package com.syrano.homebridge.database.model;

public class BackupFolder {

	private long folderCode;
	private boolean userFolder;
	private String folderName;
	
	public BackupFolder(long folderCode, boolean userFolder, String folderName) {
		this.folderCode = folderCode;
		this.userFolder = userFolder;
		this.folderName = folderName;
	}

	public long getFolderCode() {
		return folderCode;
	}

	public String getFolderName() {
		return folderName;
	}

	public boolean isUserFolder() {
		return userFolder;
	}

	public void setFolderCode(long folderCode) {
		this.folderCode = folderCode;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setUserFolder(boolean userFolder) {
		this.userFolder = userFolder;
	}
}
