/*
 * Stores one mail message as a greenDAO entity and renders it as local HTML. Fields mirror table
 * columns. Relationship getters load the account, folder, UID and attachments on demand through
 * the DaoSession passed to __setDaoSession, and delete, update and refresh also need that session.
 * The static helpers build QueryBuilder queries that count or list an account's messages by folder
 * code, label folder, spam, deleted or starred state, treating a null flag as false.
 * convert2DatabaseEmail copies a parsed EmailMessage into an entity, saves each attachment to disk
 * and inserts an Attachment row for it. buildLocalHtml later rewrites cid: references to local
 * files and appends attachment blocks built from asset templates.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.DaoException;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Base64InputStream;

import com.mail.message.EmailMessage;
import com.mail.message.Attachment2;
import com.mail.message.StreamProvider;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.StringUtil;
import com.syrano.homebridge.validator.ImageValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cloneable through a shallow super.clone(), so a copy shares every referenced object with the
 * original.
 */
public class Email implements Cloneable{

	private static final Logger LOGGER = LoggerFactory.getLogger(Email.class);

	public Email() {
	}

	public Email(Long id) {
		this.id = id;
	}

	/**
	 * Sets every column field. attachmentList and the cached to-one objects stay unset and load on
	 * first access; folderCode is a primitive, so it can never be null here.
	 */
	public Email(Long id, String from, String recipients, String ccRecipients,
			String subject, Date sentAt, Date receivedAt, int folderCode,
			String text, String html, Long mailAccountId, Boolean starred,
			Boolean read, Boolean deleted, Boolean spam,
			String lastErrorDescription, Boolean isEncrypted,
			String encryptFilePath, String sessionKey, Long folderId,
			Long uidId, String messageId, String inReplyTo, String references) {
		this.id = id;
		this.from = from;
		this.recipients = recipients;
		this.ccRecipients = ccRecipients;
		this.subject = subject;
		this.sentAt = sentAt;
		this.receivedAt = receivedAt;
		this.folderCode = folderCode;
		this.text = text;
		this.html = html;
		this.mailAccountId = mailAccountId;
		this.starred = starred;
		this.read = read;
		this.deleted = deleted;
		this.spam = spam;
		this.lastErrorDescription = lastErrorDescription;
		this.isEncrypted = isEncrypted;
		this.encryptFilePath = encryptFilePath;
		this.sessionKey = sessionKey;
		this.folderId = folderId;
		this.uidId = uidId;
		this.messageId = messageId;
		this.inReplyTo = inReplyTo;
		this.references = references;
	}

	/**
	 * Primary key. getAttachmentList passes it to _queryEmail_AttachmentList to find this
	 * message's attachment rows.
	 */
	private Long id;
	private String from;
	private String recipients;
	private String ccRecipients;
	private String subject;
	private Date sentAt;
	private Date receivedAt;
	/**
	 * Holds one of the *_CODE constants below. The list and count helpers compare against it, and
	 * there -1 or null means any folder.
	 */
	private int folderCode;
	private String text;
	private String html;
	/**
	 * Cached to-many result. Null means not loaded yet; resetAttachmentList sets it back to null
	 * so the next getAttachmentList queries again.
	 */
	private List<Attachment> attachmentList;
	private List<Attachment> tempAttachmentList;
	private Long mailAccountId;
	/**
	 * The four Boolean flags may be null, and every query here treats a null read, spam or deleted
	 * value the same as false.
	 */
	private Boolean starred;
	private Boolean read;
	private Boolean deleted;
	private Boolean spam;
	private String lastErrorDescription;
	/* Not-a-column property */
	private boolean isLoaderMail;
	
	public void setLoaderMail(boolean isLoaderMail) {
		this.isLoaderMail = isLoaderMail;
	}
	public boolean isLoaderMail() {
		return isLoaderMail;
	}

	private Boolean isEncrypted;
	private String encryptFilePath;
	private String sessionKey;

	private Long folderId;
	private Long uidId;
	private String messageId;
	private String inReplyTo;
	private String references;

	/**
	 * Transient, so it is not part of the stored row. It is set only through __setDaoSession, and
	 * the lazy getters throw DaoException while it is null and nothing is cached.
	 */
	private transient DaoSession daoSession;
	/**
	 * Each *__resolvedKey records the foreign key its cached object was loaded for. The getter
	 * reloads whenever the current key no longer equals it.
	 */
	private Long mailAccountId__resolvedKey;
	private transient EmailDao myDao;
	private MailAccount mailAccount;
	private Long uID__resolvedKey;
	private UID uID;
	private Long folder__resolvedKey;
	private Folder folder;

	/*
	 * Folder codes
	 */
	public static final int INBOX_CODE = 1;
	public static final int OUTBOX_CODE = 2;
	public static final int OUTBOX_IN_PROCESS_CODE = 3;
	public static final int SENTBOX_CODE = 4;
	public static final int DRAFTBOX_CODE = 5;
	public static final int TRASHBOX_CODE = 6;
	public static final int SPAMBOX_CODE = 7;
	public static final int STARRED_CODE = 8;

	/* Constants used for back-up purposes */
	public static final int BACKUP_INBOX_CODE = 0;
	/**
	 * Backup codes are not the folder codes minus one across the board: inbox 1 maps to 0 and
	 * outbox 2 to 1, but sent 4 maps to 2 and drafts 5 to 3.
	 */
	public static final int BACKUP_OUTBOX_CODE = 1;
	public static final int BACKUP_SENTBOX_CODE = 2;
	public static final int BACKUP_DRAFTBOX_CODE = 3;

	/**
	 * Fills the given Email from an EmailMessage and stores its attachments.
	 * 
	 */
	public static Email convert2DatabaseEmail(Context context, Email email, 
			EmailMessage emailMessage) {
		// Parsed messages are always stored as not encrypted. The entity must be attached to a
		// session, or have its attachment list loaded, because each attachment is added through
		// getAttachmentList.
		email.setIsEncrypted(false);

		email.setSubject(emailMessage.getSubject());
		email.setText(emailMessage.getPlainBody());

		email.setMessageId(emailMessage.getMessageId());
		email.setInReplyTo(emailMessage.getInReplyTo());
		email.setReferences(emailMessage.getReferences());
		
		// The HTML body is rewritten once per inline part below and may still be null at this
		// point.
		String content = emailMessage.getHtmlBody();
		int i = 0;
		// Inline parts are keyed by Content-ID. Each one is saved under a fresh unique folder
		// name, so two parts with the same cleaned name do not overwrite each other.
		for (Map.Entry<String, Attachment2> attach : 
			emailMessage.getAttachmentsByContentId().entrySet()){
			String cid = attach.getKey();
			Attachment2 attachment = attach.getValue();
			try {
				String fileName = AttachmentHelper.generateUniqueFolderName();
				String inlineFileName = StringUtil.cleanFilename(attachment.getContentId());
				File dest = AttachmentHelper.prepareAttachmentFile(context,
						inlineFileName, fileName);
				// save receives the folder only. The provider wraps each part file in a
				// Base64-decoding stream and returns null if the file cannot be opened.
				attachment.save(dest.getParentFile(), true, new StreamProvider() {
	
					@Override
					public InputStream stream(final File partFile) {
						try {
							return new Base64InputStream(new FileInputStream(partFile), Base64.DEFAULT);
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
						return null;
					}
				});
				// The test covers the whole body. If any src="cid: exists, only the cid: token is
				// swapped and the existing quotes stay; otherwise the path gets its own quotes.
				// Example: src="cid:logo" becomes src="/dir/u1/logo", and src=cid:logo becomes
				// src="/dir/u1/logo". escapeForRegex keeps cid characters literal, and
				// quoteReplacement keeps $ and \ in the path literal.
				if(content != null && content.contains("src=\"" + "cid:")) {
					content = content.replaceAll("cid:" + StringUtil.escapeForRegex(cid),
							Matcher.quoteReplacement(dest.getAbsolutePath()));
				}else if(content != null){
					content = content.replaceAll("cid:" + StringUtil.escapeForRegex(cid),
							Matcher.quoteReplacement("\"" + dest.getAbsolutePath() + "\""));
				}
				// The row records the unique folder, the cleaned name and the cid. buildLocalHtml
				// later rebuilds the uuid/fileName path from exactly these values.
				Attachment a = Attachment.createInlineAttachment(fileName,
						inlineFileName, cid,
						true);
				a.setEmail(email);
				// Adding the inserted row to the cached list keeps the in-memory list equal to the
				// database without a reset.
				List<Attachment> tmpAttachmentList = email
						.getAttachmentList();
				DaoSession daoSession = ((SyranoMobileApplication) SyranoMobileApplication
						.getApplication(context))
						.getDaoSession();
				AttachmentDao attachmentDao = daoSession
						.getAttachmentDao();
				attachmentDao.insert(a);
				tmpAttachmentList.add(a);
			} catch (Exception e) {
				LOGGER.error("ERROR: Couldn't create inline attachment file", e.getMessage());
				e.printStackTrace();
			}
		}
		// A message with no HTML part is stored with an empty string, not null.
		if(content == null) {
			content = "";
		}
		email.setHtml(content);
		// To addresses are joined with commas in InternetAddress.toString form, then the last
		// comma is cut: "a@x,b@y," becomes "a@x,b@y". An empty list leaves "".
		// hasSeveralRecipients relies on these commas.
		StringBuilder toStringBuilder = new StringBuilder();
		for (InternetAddress addr : emailMessage.getToAddresses()) {
			toStringBuilder.append(addr).append(',');
		}
		if(!toStringBuilder.toString().isEmpty()){
			toStringBuilder.replace(toStringBuilder.lastIndexOf(","),
					toStringBuilder.lastIndexOf(",") + 1, "");
		}
		email.setRecipients(toStringBuilder.toString());
		// From is joined the same way. With more than one sender, getSimpleFromEmailAddress and
		// getSmartFromAddress cannot parse the result as a single address.
		StringBuilder fromStringBuilder = new StringBuilder();
		for (InternetAddress addr : emailMessage.getFromAddresses()) {
			fromStringBuilder.append(addr).append(',');
		}
		if(!fromStringBuilder.toString().isEmpty()){
			fromStringBuilder.replace(fromStringBuilder.lastIndexOf(","),
					fromStringBuilder.lastIndexOf(",") + 1, "");
		}
		email.setFrom(fromStringBuilder.toString());
		
		// The name comes from the Content-ID, decoded from RFC 2047 encoded words and then
		// cleaned. If decoding fails, the raw undecoded value is kept. A part with no id gets a
		// 1-based name, so the third such part is "attachment 3".
		for (i = 0; i < emailMessage.getAttachments().size(); i++) {
			Attachment2 at = (Attachment2) emailMessage.getAttachments().get(i);
			String fileName = at.getContentId();
			if (!StringUtil.emptyString(fileName)) {
				try {
					fileName = MimeUtility.decodeText(at.getContentId());
					fileName = StringUtil.cleanFilename(fileName);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} else {
				fileName = "attachment " + (i + 1);
			}
			// Each regular attachment gets its own unique folder, just like the inline parts.
			String fileUUID = AttachmentHelper.generateUniqueFolderName();
			File dest = AttachmentHelper.prepareAttachmentFile(context,
					fileName, fileUUID);
			// A failed save is only logged. The row below is still created, and its size comes
			// from whatever is on disk.
			try {
				at.save(dest.getParentFile(), true, new StreamProvider() {
					@Override
					public InputStream stream(final File partFile) {
						try {
							return new Base64InputStream(new FileInputStream(
									partFile), Base64.DEFAULT);
						} catch (final FileNotFoundException ex) {
							LOGGER.error("ERROR: attachment file is not found", ex.getMessage());
							ex.printStackTrace();
						}
						return null;
					}
				});
			} catch (Exception e) {
				LOGGER.error("ERROR: Couldn't create attachment file", e.getMessage());
				e.printStackTrace();
			}
			// File.length() is 0 for a missing file, so a failed save yields an unavailable row.
			// 31457280 is 30 × 1024 × 1024: that many bytes is available, and one more byte is
			// not.
			long size = dest.length();
			// only non-empty attachments up to 30 MB are marked as available
			boolean available = (size != 0 && size <= 31457280L);
			Attachment a = Attachment.createAttachment(fileUUID, fileName, available, size);
			List<Attachment> tmpAttachmentList = email.getAttachmentList();
			a.setEmail(email);
			// Unlike the inline loop, nothing here is caught. A DaoException from a detached
			// entity, or a failing insert, leaves this method, and attachments saved before it
			// keep their rows.
			DaoSession daoSession = SyranoMobileApplication.getApplication(context).getDaoSession();
			AttachmentDao attachmentDao = daoSession.getAttachmentDao();
			attachmentDao.insert(a);
			tmpAttachmentList.add(a);
		}
		return email;
	}

	/**
	 * Counts one account's messages with folder code box, leaving out messages flagged deleted or
	 * spam. Everything is combined into a single and() condition.
	 */
	public static long countAll(Long mailAccountId, int box) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb  = emailDao.queryBuilder();
		qb.where(qb.and(
						EmailDao.Properties.MailAccountId.eq(mailAccountId),
						EmailDao.Properties.FolderCode.eq(box),
						qb.or(EmailDao.Properties.Deleted.isNull(),
								EmailDao.Properties.Deleted.eq(false)),
						qb.or(EmailDao.Properties.Spam.isNull(),
								EmailDao.Properties.Spam.eq(false))));
		return qb.count();
	}
	
	/**
	 * Modes take precedence in this order: deleted, then spam, then starred, then folder code. The
	 * deleted mode also counts spam; the spam mode leaves out deleted messages; the starred mode
	 * ignores folderCode. Separate where and whereOr calls are ANDed. Example: isDelete false,
	 * isSpam null, isStarred false and folderCode 1 give account AND folder=1 AND (spam null or
	 * false) AND (deleted null or false).
	 */
	public static long countAllByFolder(Long mailAccountId, Integer folderCode, Boolean isDelete, Boolean isSpam, boolean isStarred) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb  = emailDao.queryBuilder();
		
		qb.where(EmailDao.Properties.MailAccountId.eq(mailAccountId));
		if (isDelete != null && isDelete)
			qb.where(EmailDao.Properties.Deleted.eq(true));
		else {
			if (isSpam != null && isSpam)
				qb.where(EmailDao.Properties.Spam.eq(true));
			else {
				if (isStarred)
					qb.where(EmailDao.Properties.Starred.eq(true));
				else if(folderCode != null && folderCode != -1)
					qb.where(EmailDao.Properties.FolderCode.eq(folderCode));
				qb.whereOr(EmailDao.Properties.Spam.isNull(),
						EmailDao.Properties.Spam.eq(false));
			}
			qb.whereOr(EmailDao.Properties.Deleted.isNull(),
					EmailDao.Properties.Deleted.eq(false));
		}
		
		return qb.count();
	}
	

	/**
	 * Spam messages that are not deleted. A null deleted flag counts as not deleted.
	 */
	public static long countSpam(Long mailAccountId) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(
				SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb  = emailDao.queryBuilder();
		qb.where(qb.and(
						EmailDao.Properties.MailAccountId.eq(mailAccountId),
						EmailDao.Properties.Spam.eq(true),
						qb.or(EmailDao.Properties.Deleted.isNull(),
								EmailDao.Properties.Deleted.eq(false))));
		return qb.count();
	}

	/**
	 * Same as countSpam, but only unread messages, where a null read flag counts as unread.
	 */
	public static long countSpamUnread(Long mailAccountId) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(
				SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();		
		QueryBuilder<Email> qb  = emailDao.queryBuilder();
		qb.where(qb.and(
						EmailDao.Properties.MailAccountId.eq(mailAccountId),
						EmailDao.Properties.Spam.eq(true),
						qb.or(EmailDao.Properties.Read.isNull(),
								EmailDao.Properties.Read.eq(false)),
						qb.or(EmailDao.Properties.Deleted.isNull(),
								EmailDao.Properties.Deleted.eq(false))));
		return qb.count();
	}

	/**
	 * Every deleted message of the account, whether or not it is also marked spam.
	 */
	public static long countDeleted(Long mailAccountId) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(
				SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb  = emailDao.queryBuilder();
		qb.where(qb.and(
						EmailDao.Properties.MailAccountId.eq(mailAccountId),
						EmailDao.Properties.Deleted.eq(true)));
		return qb.count();
	}

	/**
	 * Deleted messages whose read flag is null or false.
	 */
	public static long countDeletedUnread(Long mailAccountId) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(
				SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb  = emailDao.queryBuilder();
		qb.where(qb.and(
						EmailDao.Properties.MailAccountId.eq(mailAccountId),
						qb.or(EmailDao.Properties.Read.isNull(),
								EmailDao.Properties.Read.eq(false)),
						EmailDao.Properties.Deleted.eq(true)));
		return qb.count();
	}

	/**
	 * Uses the same filter as countAllByFolder without the starred mode. Rows come newest first by
	 * receivedAt and are fully loaded into memory.
	 */
	public static List<Email> list(Long mailAccountId, Integer folder,
			Boolean isDeletedFolder, Boolean isSpamFolder) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(
				SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb = emailDao.queryBuilder();

		qb.where(EmailDao.Properties.MailAccountId.eq(mailAccountId));
		if (isDeletedFolder != null && isDeletedFolder)
			qb.where(EmailDao.Properties.Deleted.eq(true));
		else {
			if (isSpamFolder != null && isSpamFolder)
				qb.where(EmailDao.Properties.Spam.eq(true));
			else {
				if (folder != null && folder != -1)
					qb.where(
							EmailDao.Properties.FolderCode.eq(folder));
				qb.whereOr(EmailDao.Properties.Spam.isNull(),
						EmailDao.Properties.Spam.eq(false));
			}
			qb.whereOr(EmailDao.Properties.Deleted.isNull(),
					EmailDao.Properties.Deleted.eq(false));
		}

		qb.orderDesc(EmailDao.Properties.ReceivedAt);
		return qb.build().list();
	}

	/**
	 * Same filter as countAllByFolder, plus a search and paging. The caller owns the LazyList; it
	 * loads rows on access and keeps a database cursor until it is closed.
	 */
	public static LazyList<Email> list(Long mailAccountId, Integer folder,
			String searchText, Boolean isDeletedFolder, Boolean isSpamFolder,
			boolean isStarred, int limit, int offset) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext())
				.getDaoSession().getEmailDao();
		QueryBuilder<Email> qb = emailDao.queryBuilder();

		qb.where(EmailDao.Properties.MailAccountId.eq(mailAccountId));
		if (isDeletedFolder != null && isDeletedFolder)
			qb.where(EmailDao.Properties.Deleted.eq(true));
		else {
			if (isSpamFolder != null && isSpamFolder)
				qb.where(EmailDao.Properties.Spam.eq(true));
			else {
				if (isStarred)
					qb.where(EmailDao.Properties.Starred.eq(true));
				else if (folder != null && folder != -1)
					qb.where(
							EmailDao.Properties.FolderCode.eq(folder));
				qb.whereOr(EmailDao.Properties.Spam.isNull(),
						EmailDao.Properties.Spam.eq(false));
			}
			qb.whereOr(EmailDao.Properties.Deleted.isNull(),
					EmailDao.Properties.Deleted.eq(false));
		}

		// The search text is wrapped for LIKE, so "bob" becomes "%bob%" and null becomes "%%". Any
		// % or _ typed by the user acts as a wildcard. A row matches when any one of From, Subject
		// or Text matches.
		searchText = "%" + (searchText == null ? "" : searchText) + "%";
		qb.whereOr(
				EmailDao.Properties.From.like(searchText),
				EmailDao.Properties.Subject.like(searchText),
				EmailDao.Properties.Text.like(searchText));
		// Limit and offset count rows, so limit 20 with offset 40 returns the third page of 20.
		qb.limit(limit).offset(offset);
		qb.orderDesc(EmailDao.Properties.ReceivedAt);
		return qb.build().listLazy();
	}

	/* Find mails by label */
	public static List<Email> getEmailsByLabel(Long mailAccountId, long folderId) {
		// Label membership is a subquery on the emails_folders join table. The primitive folderId
		// is written straight into the SQL text. No order is set, so the row order is left to the
		// database.
		EmailDao emailDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb = emailDao.queryBuilder();
		qb.where(EmailDao.Properties.MailAccountId.eq(mailAccountId),
				new WhereCondition.StringCondition("email_id in(SELECT email_id FROM emails_folders where folder_id="
						+ folderId + ")"));
		qb.whereOr(EmailDao.Properties.Spam.isNull(),
				EmailDao.Properties.Spam.eq(false));
		qb.whereOr(EmailDao.Properties.Deleted.isNull(),
				EmailDao.Properties.Deleted.eq(false));
		return qb.build().list();
	}

	/**
	 * Lists the messages of one label folder, with the same search and paging as the folder-code
	 * variant. It also returns a LazyList that the caller must close.
	 */
	public static LazyList<Email> list(long mailAccountId, Long folderId,
			String searchText, int limit, int offset) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext())
				.getDaoSession().getEmailDao();
		QueryBuilder<Email> qb = emailDao.queryBuilder();
		qb.where(EmailDao.Properties.MailAccountId.eq(mailAccountId),
				new WhereCondition.StringCondition("email_id in(SELECT email_id FROM emails_folders where folder_id="
						+ folderId + ")"));
		qb.whereOr(EmailDao.Properties.Deleted.isNull(),
				EmailDao.Properties.Deleted.eq(false));
		qb.whereOr(EmailDao.Properties.Spam.isNull(),
				EmailDao.Properties.Spam.eq(false));
		searchText = "%" + (searchText == null ? "" : searchText) + "%";
		qb.whereOr(
				EmailDao.Properties.From.like(searchText),
				EmailDao.Properties.Subject.like(searchText),
				EmailDao.Properties.Text.like(searchText));
		qb.limit(limit).offset(offset);
		qb.orderDesc(EmailDao.Properties.ReceivedAt);
		return qb.build().listLazy();
	}

	/**
	 * Counts the non-deleted, non-spam messages in one label folder, using the same subquery as
	 * getEmailsByLabel.
	 */
	public static long countFolder(Long mailAccountId, long folderId) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext())
				.getDaoSession().getEmailDao();
		QueryBuilder<Email> qb = emailDao.queryBuilder();
		qb.where(
				qb.and(
						EmailDao.Properties.MailAccountId.eq(mailAccountId),
						new WhereCondition.StringCondition(
								"email_id in(SELECT email_id FROM emails_folders where folder_id="
										+ folderId + ")"),
						qb.or(
								EmailDao.Properties.Deleted.isNull(),
								EmailDao.Properties.Deleted.eq(false)),
						qb.or(EmailDao.Properties.Spam.isNull(),
								EmailDao.Properties.Spam.eq(false))));
		return qb.count();
	}
	
	/**
	 * Unlike the other label queries, folderId is passed as a bound ? parameter instead of being
	 * concatenated into the SQL.
	 */
	public static long countFolderUnread(Long mailAccountId, long folderId) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb  = emailDao.queryBuilder();
		qb.where(qb.and(
						EmailDao.Properties.MailAccountId.eq(mailAccountId),
						new WhereCondition.StringCondition(
								"email_id in(SELECT email_id FROM emails_folders where folder_id=?)", folderId),
						qb.or(EmailDao.Properties.Read.isNull(),
								EmailDao.Properties.Read.eq(false)),
						qb.or(EmailDao.Properties.Deleted.isNull(),
								EmailDao.Properties.Deleted.eq(false)),
						qb.or(EmailDao.Properties.Spam.isNull(),
								EmailDao.Properties.Spam.eq(false))));
		return qb.count();
	}

	/**
	 * Counts unread messages in one folder code; a null read flag counts as unread. Deleted and
	 * spam messages are left out.
	 */
	public static long countUnread(Long mailAccountId, int folder) {
		EmailDao emailDao = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao();
		QueryBuilder<Email> qb  = emailDao.queryBuilder();
		qb.where(qb.and(EmailDao.Properties.MailAccountId.eq(mailAccountId),
						EmailDao.Properties.FolderCode.eq(folder),
						qb.or(EmailDao.Properties.Read.isNull(),
								EmailDao.Properties.Read.eq(false)),
						qb.or(EmailDao.Properties.Deleted.isNull(),
								EmailDao.Properties.Deleted.eq(false)),
						qb.or(EmailDao.Properties.Spam.isNull(),
								EmailDao.Properties.Spam.eq(false))));
		return qb.count();
	}

	/**
	 * Reads a whole asset into a string. On IOException it returns "", so a missing template
	 * simply adds nothing to the page.
	 */
	private String getTextFromAssetFile(final String path) {
		try {
			return IOUtils.toString(SyranoMobileApplication.getAppContext()
					.getAssets().open(path, AssetManager.ACCESS_STREAMING));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * Checks for image types.
	 */
	private boolean isAttachementImg(final String text) {
		return ImageValidator.validate(text);
	}

	/**
	 * Absolute path built by AttachmentHelper from the unique folder and the file name, the same
	 * pair used when convert2DatabaseEmail saved the file.
	 */
	private String getAttachmentPath(Attachment attachment) {
		return AttachmentHelper
				.getAttachmentFile(
						SyranoMobileApplication.getAppContext(),
						attachment.getUuid(),
						attachment.getFileName())
				.getAbsolutePath();
	}

	/**
	 * Reads the field directly, so the list is not loaded here; call getAttachmentList first, or
	 * the HTML comes back unchanged. html must be non-null whenever there are inline attachments.
	 * Example: parentDir "/data/a", uuid "u1", file "logo.png" and cid "logo" turn cid:logo into
	 * /data/a/u1/logo.png, with no quotes added.
	 */
	public String buildLocalHtmlWithFullAttachPath(String parentDir){
		String emailHtmlContent = this.html;
		if(this.attachmentList == null) {
			return emailHtmlContent;
		}
		for(Attachment att : this.attachmentList){
			if(att.getDispositional()) {
				continue;
			}
			String fileName = att.getUuid() + File.separator + att.getFileName();
			emailHtmlContent = emailHtmlContent.replaceAll("cid:" + StringUtil.escapeForRegex(att.getCid()),
					Matcher.quoteReplacement(parentDir + "/" + fileName));
		}
		return emailHtmlContent;
	}
	
	/* build final html content of email */
	public String buildLocalHtml() {
		// An empty or null body becomes the text "No body". The two templates are read before the
		// null check below.
		final StringBuilder emailHtmlContentFinal = new StringBuilder();
		
		/** start to build email html content */
		emailHtmlContentFinal.append(html!= null && !html.isEmpty() ? 
				html : "No body");
		final StringBuilder emailHtmlContentAttachments = new StringBuilder();
		final StringBuilder emailHtmlContentImgAttachment = new StringBuilder();
		final String staticHtmlImgContentTemplate = getTextFromAssetFile("web_template/img_attach_html.html");
		final StringBuilder emailHtmlContentFileAttachment = new StringBuilder();
		final String staticHtmlFileAttachContentTemplate = getTextFromAssetFile("web_template/file_attach_html.html");

		// If the attachment list was never loaded, only the body is returned, without attachment
		// blocks or the closing markup added at the end.
		if (attachmentList == null) {
			return emailHtmlContentFinal.toString();
		}
		int i = 0;
		for(; i < attachmentList.size(); i++){
			Attachment att = attachmentList.get(i);
			String fileName = att.getFileName();
			/* Inline attachments: point their cid references to the local file */
			if (!att.getDispositional()) {
				String filePath = att.getUuid() + File.separator + fileName;
				String original =  emailHtmlContentFinal.toString();
				emailHtmlContentFinal.setLength(0);
				String escapedCID = StringUtil.escapeForRegex(att.getCid());
				if(original.contains("src=\"" + "cid:")) {
					emailHtmlContentFinal.append(original.replaceAll("cid:" + escapedCID, Matcher.quoteReplacement(filePath)));
				} else {
					emailHtmlContentFinal.append(original.replaceAll("cid:" + escapedCID, Matcher.quoteReplacement("\"" + filePath + "\"")));
				}
				continue;
			}

			// Whether a part counts as an image is decided from its file name alone. The image
			// template's path placeholder receives the absolute file path.
			if (isAttachementImg(fileName)) {
				emailHtmlContentImgAttachment.append(staticHtmlImgContentTemplate.replace(
						"syrano_img_attach_path", getAttachmentPath(att)));
			} else {
				// Example: a 2500000-byte "report.pdf" at index 3 gets "2 MB PDF", since
				// byteCountToDisplaySize divides by 1048576 and drops the remainder, and gets
				// popup id "popup3". Indexes run over the whole list, inline parts included, so
				// popup numbers can have gaps.
				emailHtmlContentFileAttachment.append(staticHtmlFileAttachContentTemplate
						.replace("syrano_file_attach_name", fileName)
						.replace(
								"syrano_file_attach_size_type",
								FileUtils.byteCountToDisplaySize(att.getSize())
										+ " "
										+ FilenameUtils
												.getExtension(fileName).toUpperCase())
						.replace("file_attach_icon",
								"file:///android_res/drawable/ic_content_attachment.png")
						.replace(
								"android_moreover_icon",
								"file:///android_res/drawable/abc_ic_menu_moreoverflow_normal_holo_light.png")
						.replace("file_attach_path", getAttachmentPath(att))
						.replace("popup_number", "popup" + i));
			}
		}
		// A single attachment whose fetched flag is false is enough to append the not-fetched
		// notice after the blocks.
		boolean hasUnfetchAttach = false;
		for(Attachment attachment: attachmentList){
			if(!attachment.getFetched()){
				hasUnfetchAttach = true;
				break;
			}
		}
		// The main template and script are added only when at least one image or file block was
		// built. The two container divs are appended either way, even when empty.
		if(!emailHtmlContentImgAttachment.toString().isEmpty() || 
				!emailHtmlContentFileAttachment.toString().isEmpty()){
			emailHtmlContentAttachments.append(getTextFromAssetFile("web_template/main_html.html"));
			emailHtmlContentAttachments.append(getTextFromAssetFile("web_template/main.js"));	
		}
		emailHtmlContentAttachments.append("<div id=\"img_attachement_content\">")
			.append(emailHtmlContentImgAttachment).append("</div>")
			.append("<div id=\"file_attachement_content\">")
			.append(emailHtmlContentFileAttachment).append("</div>");
		
		emailHtmlContentFinal.append(emailHtmlContentAttachments);
		if(hasUnfetchAttach){
			emailHtmlContentFinal.append(ContextConstants.NON_FETCHED_ATTACHMENTS_CONTENT);
		}
		emailHtmlContentFinal.append("</div></body></html>");

		return emailHtmlContentFinal.toString();
	}

	/**
	 * Deletes this entity through its DAO. Entity must be attached to an
	 * entity context.
	 */
	public void delete() {
		// Works only after __setDaoSession has attached a session; otherwise it throws
		// DaoException.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * To-many relationship, resolved on first access (and after reset). Changes
	 * to to-many relations are not persisted, make changes to the target
	 * entity.
	 */
	public List<Attachment> getAttachmentList() {
		// The query runs outside the lock, so two threads may both query, but only the first
		// result is kept. Once loaded, the list is returned even after the entity is detached.
		// resetAttachmentList clears it under the same monitor.
		if (attachmentList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			List<Attachment> attachmentListNew = daoSession.getAttachmentDao()
					._queryEmail_AttachmentList(id);
			synchronized (this) {
				if (attachmentList == null) {
					// greenDAO answers an empty query with the immutable Collections.EMPTY_LIST; callers add to this list.
					attachmentList = new ArrayList<Attachment>(attachmentListNew);
				}
			}
		}
		return attachmentList;
	}

	public String getCcRecipients() {
		return ccRecipients;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public String getEncryptFilePath() {
		return encryptFilePath;
	}

	/**
	 * To-one relationship, resolved on first access.
	 */
	public Folder getFolder() {
		// The cache stays valid only while folderId equals folder__resolvedKey. setFolderId alone
		// makes the next call reload, while setFolder updates both fields together.
		Long __key = this.folderId;
		if (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			FolderDao targetDao = daoSession.getFolderDao();
			Folder folderNew = targetDao.load(__key);
			synchronized (this) {
				folder = folderNew;
				folder__resolvedKey = __key;
			}
		}
		return folder;
	}

	public int getFolderCode() {
		return folderCode;
	}

	public Long getFolderId() {
		return folderId;
	}

	public String getFrom() {
		return from;
	}

	public String getHtml() {
		return html;
	}

	public Long getId() {
		return id;
	}

	public String getInReplyTo() {
		return inReplyTo;
	}

	public Boolean getIsEncrypted() {
		return isEncrypted;
	}

	public String getLastErrorDescription() {
		return lastErrorDescription;
	}

	/**
	 * To-one relationship, resolved on first access.
	 */
	public MailAccount getMailAccount() {
		// Same caching rule as getFolder, keyed on mailAccountId. The load runs outside the lock,
		// and only the assignment is synchronized.
		Long __key = this.mailAccountId;
		if (mailAccountId__resolvedKey == null
				|| !mailAccountId__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			MailAccountDao targetDao = daoSession.getMailAccountDao();
			MailAccount mailAccountNew = targetDao.load(__key);
			synchronized (this) {
				mailAccount = mailAccountNew;
				mailAccountId__resolvedKey = __key;
			}
		}
		return mailAccount;
	}

	public Long getMailAccountId() {
		return mailAccountId;
	}

	public String getMessageId() {
		return messageId;
	}

	public Boolean getRead() {
		return read;
	}

	public Date getReceivedAt() {
		return receivedAt;
	}

	public String getRecipients() {
		return recipients;
	}

	public String getReferences() {
		return references;
	}

	public Date getSentAt() {
		return sentAt;
	}

	/**
	 * get simple email address without name,
	 * or an empty string if the from field can't be parsed
	 */
	public String getSimpleFromEmailAddress() {
		try {
			return new InternetAddress(this.from).getAddress();
		} catch (AddressException e) {
			e.printStackTrace();
		}
		return "";
	}

	/* get smart from(sender) address of email | return either name or reverting to email address */
	public String getSmartFromAddress() {
		String personalFrom = "";
		try {
			InternetAddress fromAddr = new InternetAddress(this.from);
			personalFrom = fromAddr.getPersonal();
			if(personalFrom == null || personalFrom.isEmpty()){
				//No name for the sender
				return fromAddr.getAddress();
			}
		} catch (AddressException e) {
			e.printStackTrace();
		}
		return personalFrom;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public Boolean getSpam() {
		return spam;
	}

	public Boolean getStarred() {
		return starred;
	}

	public String getSubject() {
		return subject;
	}

	public List<Attachment> getTempAttachmentList() {
		if (this.attachmentList == null) {
			this.attachmentList = new ArrayList<Attachment>();
		}
		return this.attachmentList;
	}

	public String getText() {
		return text;
	}

	/**
	 * To-one relationship, resolved on first access.
	 */
	public UID getUID() {
		// Same caching rule as getFolder, keyed on uidId.
		Long __key = this.uidId;
		if (uID__resolvedKey == null || !uID__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UIDDao targetDao = daoSession.getUIDDao();
			UID uIDNew = targetDao.load(__key);
			synchronized (this) {
				uID = uIDNew;
				uID__resolvedKey = __key;
			}
		}
		return uID;
	}

	public Long getUidId() {
		return uidId;
	}

	/**
	 * This function returns whether there are several recipients in the message
	 * 
	 * @return true if the recipients field contains , else false
	 */
	public boolean hasSeveralRecipients() {
		// One recipient never contains a comma after convert2DatabaseEmail joins the list, so a
		// comma means two or more.
		if (recipients != null && recipients.contains(","))
			return true;
		else
			return false;
	}

	/**
	 * This function returns true if there are cc recipients and false if not
	 * 
	 * @return the boolean
	 */
	public boolean hasCcRecipients() {
		// Any non-empty string counts, including whitespace only.
		boolean value = false;
		if (ccRecipients != null && !ccRecipients.equals("")) {
			value = true;
		}
		return value;
	}

	/**
	 * This function returns true if there are several cc recipiens and false if
	 * not
	 * 
	 * @return true if there are several cc recipients and false if not
	 */
	public boolean hasSeveralCcRecipients() {
		boolean value = false;
		// Uses the same comma test as hasSeveralRecipients.
		if (ccRecipients != null && ccRecipients.contains(",")) {
			value = true;
		}
		return value;
	}

	/**
	 * Reloads this entity through its DAO. Entity must be attached to an
	 * entity context.
	 */
	public void refresh() {
		// Re-reads the columns from the database through the attached DAO; it throws DaoException
		// when detached.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a
	 * fresh result.
	 */
	public synchronized void resetAttachmentList() {
		// Synchronized on the same monitor that getAttachmentList uses when it stores a new list.
		attachmentList = null;
	}

	public void setCcRecipients(String ccRecipients) {
		this.ccRecipients = ccRecipients;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public void setEncryptFilePath(String encryptFilePath) {
		this.encryptFilePath = encryptFilePath;
	}

	/**
	 * Sets the to-one relationship and its key.
	 */
	public void setFolder(Folder folder) {
		// Sets the object, its key and the resolved key together, so getFolder returns this object
		// without reloading it.
		synchronized (this) {
			this.folder = folder;
			folderId = folder == null ? null : folder.getId();
			folder__resolvedKey = folderId;
		}
	}

	public void setFolderCode(int folderCode) {
		this.folderCode = folderCode;
	}

	/**
	 * Changing only the key leaves the cached folder stale until the next getFolder call reloads
	 * it.
	 */
	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	public void setIsEncrypted(Boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public void setLastErrorDescription(String lastErrorDescription) {
		this.lastErrorDescription = lastErrorDescription;
	}

	/**
	 * Sets the to-one relationship and its key.
	 */
	public void setMailAccount(MailAccount mailAccount) {
		// Same as setFolder, for the account relationship.
		synchronized (this) {
			this.mailAccount = mailAccount;
			mailAccountId = mailAccount == null ? null : mailAccount.getId();
			mailAccountId__resolvedKey = mailAccountId;
		}
	}

	public void setMailAccountId(Long mailAccountId) {
		this.mailAccountId = mailAccountId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}

	public void setReceivedAt(Date receivedAt) {
		this.receivedAt = receivedAt;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public void setReferences(String references) {
		this.references = references;
	}

	public void setSentAt(Date sentAt) {
		this.sentAt = sentAt;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setSpam(Boolean spam) {
		this.spam = spam;
	}

	public void setStarred(Boolean starred) {
		this.starred = starred;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTempAttachmentList(List<Attachment> tempAttachmentList) {
		this.tempAttachmentList = tempAttachmentList;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Sets the to-one relationship and its key.
	 */
	public void setUID(UID uID) {
		// Same as setFolder, for the UID relationship.
		synchronized (this) {
			this.uID = uID;
			uidId = uID == null ? null : uID.getId();
			uID__resolvedKey = uidId;
		}
	}

	public void setUidId(Long uidId) {
		this.uidId = uidId;
	}

	/**
	 * Updates this entity through its DAO. Entity must be attached to an
	 * entity context.
	 */
	public void update() {
		// Writes the current field values through the attached DAO; it throws DaoException when
		// detached.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		// Passing null detaches the entity. The lazy getters and delete, update and refresh then
		// throw DaoException unless a value is already cached.
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getEmailDao() : null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy shares the attachment list, the Date objects, the cached relations and the DAO
		// session with the original, so adding an attachment through one is seen by both.
		Email cloneMail = (Email) super.clone();

		return cloneMail;
	}
}
