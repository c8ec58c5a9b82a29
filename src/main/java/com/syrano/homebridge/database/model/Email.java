/*
 * Maps a row of the email table through ORMLite and adds behaviour that queries the database
 * through HelperFactory's DAOs: attachments, inline attachments and the owning MailAccount. Three
 * fields, hasAttachments, attachments and selected, have no DatabaseField, so they are not
 * persisted and get values only from setters or lazy loading. getAttachments fills the cached
 * attachment list from the database. getAttachmentFiles and hasUnfetchedAttachments read that
 * cache directly, so they see attachments only after getAttachments or setAttachments has run.
 * equals and hashCode depend on the id alone.
 */
package com.syrano.homebridge.database.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.syrano.homebridge.database.helper.HelperFactory;
import com.syrano.homebridge.util.AttachmentHelper;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

@DatabaseTable(tableName = "email")
public class Email implements Serializable {
	
	private static final long serialVersionUID = 1L;;

	/**
	 * Generated on insert in the email_id column. allowGeneratedIdInsert also accepts an id set
	 * beforehand, and equals and hashCode depend on this value.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "email_id")
	private Long id;
	
	/**
	 * Stored as a plain integer rather than a foreign reference. getMailAccount matches it against
	 * mailaccount_id.
	 */
	@DatabaseField(columnName = "account_id", dataType = DataType.INTEGER)
	private int accountId;
	
	@DatabaseField(columnName = "from_addr", dataType = DataType.LONG_STRING)
	private String fromAddress;
	
	/**
	 * All recipients are kept in one string. hasSeveralRecipients tells one from many by looking
	 * for a comma.
	 */
	@DatabaseField(columnName = "to_addr", dataType = DataType.LONG_STRING)
	private String recipients;
	
	@DatabaseField(columnName = "cc_addr", dataType = DataType.LONG_STRING)
	private String ccRecipients;
		
	@DatabaseField(columnName = "subject", dataType = DataType.LONG_STRING)
	private String subject;
	
	/**
	 * DATE_STRING stores the Date as formatted text rather than a number. toString formats this
	 * field and expects it to be set.
	 */
	@DatabaseField(columnName = "sent", dataType = DataType.DATE_STRING)
	private Date sent;
	
	@DatabaseField(columnName = "received", dataType = DataType.DATE_STRING)
	private Date received;
	
	@DatabaseField(columnName = "email_html", dataType = DataType.LONG_STRING)
	private String html;
	
	@DatabaseField(columnName = "email_text", dataType = DataType.LONG_STRING)
	private String text;
	
	@DatabaseField(columnName = "read", dataType = DataType.BOOLEAN)
	private boolean read;
	
	@DatabaseField(columnName = "deleted", dataType = DataType.BOOLEAN)
	private boolean deleted;
	
	@DatabaseField(columnName = "star", dataType = DataType.BOOLEAN)
	private boolean starred;
	
	/**
	 * defaultValue "0" is used when ORMLite creates or defines the column. The 8-to-9 migration
	 * sets existing rows to 0 itself.
	 */
	@DatabaseField(columnName = "spam", dataType = DataType.BOOLEAN, defaultValue = "0")
	private boolean spam;
	
	/**
	 * A numeric folder code stored in its own column, separate from the foreign folder reference
	 * below.
	 */
	@DatabaseField(columnName = "folder_code", dataType = DataType.INTEGER)
	private int systemFolderCode;;
	
	/**
	 * As a foreign field, only the UID's id is stored in this row.
	 */
	@DatabaseField(foreign = true)
	private UID uid;
	
	@DatabaseField(foreign = true)
	private Folder folder;
	
	@DatabaseField(columnName = "last_error", dataType = DataType.LONG_STRING)
	private String lastErrorDescription;
	
	/**
	 * Not persisted, so it must be set through setHasAttachments. getAttachments and
	 * getAttachmentFiles return nothing from the database or cache while it is false.
	 */
	private boolean hasAttachments;
	
	private List<Attachment> attachments;
	
	/**
	 * A selection flag that is not persisted and plays no part in equals or hashCode.
	 */
	private boolean selected;
	
	/**
	 * ORMLite needs this no-arg constructor to build instances when reading rows.
	 */
	public Email() {
		
	}

	/**
	 * Replaces each "cid:" reference in html with uuid, separator and fileName of the matching
	 * inline attachment. Example: cid img1, uuid u1 and file a.png turn "cid:img1" into "u1/a.png"
	 * where the separator is "/". When retrieveInlineAttachments returns null after a failed
	 * query, the html is returned unchanged.
	 */
	public String buildLocalHtml() {
		String returnedHtml = html;
		List<Attachment> inlineAttachments = retrieveInlineAttachments();
		
		if (inlineAttachments != null && !inlineAttachments.isEmpty()) {
			for (Attachment attachment : inlineAttachments) {
				String localPath = attachment.getUuid() + File.separator + attachment.getFileName();
				String contentId = "cid:" + attachment.getCid();
				
				// replace reads both arguments as literal text. Metacharacters in a cid, and $ or \
				// in the path, are copied rather than interpreted.
				returnedHtml = returnedHtml.replace(contentId, localPath);
			}
		}
		
		return returnedHtml;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Email other = (Email) obj;
		// Two unsaved emails, both with null ids, compare equal, while an unsaved email never
		// equals a saved one.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	public int getAccountId() {
		return accountId;
	}
	
	/**
	 * Reads the attachments field rather than calling getAttachments, so the list is empty until
	 * attachments are loaded or set, and also when hasAttachments is false. Each File comes from
	 * AttachmentHelper, with the attachment's uuid as the directory and its fileName inside it.
	 */
	public List<File> getAttachmentFiles(Context context) {
		List<File> returnedAttachments = new ArrayList<File>();
		
		if (hasAttachments() && attachments != null) {
			for (Attachment attachment : attachments) {
				String fileName = attachment.getFileName();
				File attachmentDirectory = AttachmentHelper.getAttachmentDirectory(context, attachment.getUuid());
				File attachmentFile = AttachmentHelper.getAttachmentFile(attachmentDirectory, fileName);
				
				returnedAttachments.add(attachmentFile);
			}
		}
		
		return returnedAttachments;
	}
	
	/**
	 * Creates the cache on the first call, then loads it from the DAO only when hasAttachments is
	 * true and the cache is empty. Once filled, later calls return the same list without a query.
	 * If the query finds no rows or throws SQLException (which is logged), the cache stays empty
	 * and the next call queries again. The caller receives the live cache, so changes to it
	 * persist.
	 */
	public List<Attachment> getAttachments() {
		if (attachments == null) {
			attachments = new ArrayList<Attachment>(); 
		}
		
		if (hasAttachments && attachments.isEmpty()) {
			try {
				List<Attachment> attachmentsFromDatabase = HelperFactory.getHelper().getAttachmentDAO().getAttachments(getId());
				for (Attachment attachment : attachmentsFromDatabase) {
					attachments.add(attachment);
				}
			} catch (SQLException e) {
				Log.e("SyranoMobile", "Failed to retrieve attachments", e);
			}
			
		}
		
		return attachments;
	}

	public String getCcRecipients() {
		return ccRecipients;
	}

	public Folder getFolder() {
		return folder;
	}
	
	public String getFromAddress() {
		return fromAddress;
	}
	
	public Long getId() {
		return id;
	}
	
	public String getLastErrorDescription() {
		return lastErrorDescription;
	}
	
	/**
	 * Queries for the account whose mailaccount_id equals accountId and takes the first match.
	 * Returns null when nothing matches or when the query throws, after printing the stack trace.
	 */
	public MailAccount getMailAccount() {
		MailAccount mailAccount = null;
		
		try {
			QueryBuilder<MailAccount, Integer> queryBuilder = HelperFactory.getHelper().getMailAccountDAO().queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("mailaccount_id", Integer.valueOf(accountId)));
			mailAccount = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		
		return mailAccount;
	}
	
	/**
	 * A null html becomes an empty string here, whereas buildLocalHtml works on the field as it
	 * is.
	 */
	public String getRawHtml() {
		String emailHtml = (html == null) ? "" : html;
		
		return emailHtml;
	}
	
	public Date getReceived() {
		return received;
	}
	
	public String getRecipients() {
		return recipients;
	}
	
	public Date getSent() {
		return sent;
	}
	
	/**
	 * Parses fromAddress as an internet address and keeps only the address part, dropping any
	 * display name. If parsing throws AddressException, the result stays an empty string.
	 */
	public String getSimpleFromEmailAddress() {
		String emailAddress = "";
		
		try {
			emailAddress = new InternetAddress(fromAddress).getAddress();
		} catch (AddressException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		
		return emailAddress;
	}

	public String getSubject() {
		return subject;
	}
	
	public int getSystemFolderCode() {
		return systemFolderCode;
	}

	public String getText() {
		String emailText = (text == null) ? "" : text;
		
		return emailText;
	}
	
	public UID getUid() {
		return uid;
	}

	public boolean hasAttachments() {
		return hasAttachments;
	}
	
	public boolean hasCcRecipients() {
		// An empty string counts as having no cc recipients, the same as null.
		return ccRecipients != null && !ccRecipients.equals("");
	}

	public boolean hasSeveralCcRecipients() {
		// Any comma counts, including one inside a single address's quoted display name.
		return ccRecipients != null && ccRecipients.contains(",");
	}
	
	public boolean hasSeveralRecipients() {
		return recipients != null && recipients.contains(",");
	}

	/**
	 * Scans only the cached attachments field. Null or empty gives false, and the loop stops at
	 * the first attachment that is not fetched.
	 */
	public boolean hasUnfetchedAttachments() {
		boolean returnValue = false;
		
		if(attachments != null){
			if (attachments.isEmpty()) {
				returnValue = false;
			} else {
				for (Attachment attachment : attachments) {
					if (!attachment.isFetched()) {
						returnValue = true;
						break;
					}
				}
			}
		}
		return returnValue;
	}
	
	@Override
	public int hashCode() {
		// Example: id 5 gives 31 * 1 + 5 = 36. A null id gives 31, so every unsaved email hashes
		// alike, matching equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	
	public boolean isRead() {
		return read;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public boolean isSpam() {
		return spam;
	}

	public boolean isStarred() {
		return starred;
	}
	

	/**
	 * Queries the DAO for this email's inline attachments and wraps them in a read-only list. Each
	 * call runs a new query, with no caching. Returns null after logging when SQLException is
	 * thrown.
	 */
	public List<Attachment> retrieveInlineAttachments() {
		List<Attachment> attachments = null;
		
		try {
			List<Attachment> inlineAttachments = HelperFactory.getHelper().getAttachmentDAO().getInlineAttachments(getId());
			attachments = Collections.unmodifiableList(inlineAttachments);
		} catch (SQLException e) {
			Log.e("SyranoMobile", "Failed to retrieve inline attachments", e);
		}
		
		return attachments;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	/**
	 * Replaces the cache outright. A non-empty list set here stops getAttachments from querying
	 * the database.
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public void setCcRecipients(String ccRecipients) {
		this.ccRecipients = ccRecipients;
	}
	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}
	
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * Must be true before getAttachments loads from the database and before getAttachmentFiles
	 * returns any file.
	 */
	public void setHasAttachments(boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setLastErrorDescription(String lastErrorDescription) {
		this.lastErrorDescription = lastErrorDescription;
	}

	public void setRawHtml(String html) {
		this.html = html;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
	
	public void setReceived(Date received) {
		this.received = received;
	}

	public void setRecipients(String toRecipients) {
		this.recipients = toRecipients;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSent(Date sent) {
		this.sent = sent;
	}

	public void setSpam(boolean spam) {
		this.spam = spam;
	}
	
	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public void setSystemFolderCode(int systemFolderCode) {
		this.systemFolderCode = systemFolderCode;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public void setUid(UID uid) {
		this.uid = uid;
	}

	/**
	 * Produces sender, a short date of sent in the default locale, and an attachment label, for
	 * example "<from> (<date>) No Attachments". The local named subject holds fromAddress, not the
	 * subject field.
	 */
	@Override
	public String toString() {
		String emailString;
		
		String subject = fromAddress;
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		String dateString = dateFormat.format(sent);
		String attachmentIndicator = (hasAttachments) ? "With Attachments" : "No Attachments";
		
		emailString = String.format("%s (%s) %s", subject, dateString, attachmentIndicator);
		
		return emailString;
	}
	
}
