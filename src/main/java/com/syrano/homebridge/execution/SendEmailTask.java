/*
 * Persists composed emails and their attachments through the greenDAO session and hands them to
 * the sending service. The public methods run on a background thread via AndroidAnnotations,
 * except sendAndFinishActivity, which is posted to the UI thread and starts SendEmailService_ with
 * an email id. The compose paths insert or update the Email row and record parsed To and CC
 * addresses through saveOrUpdateRecipient. They may merge quoted text or inline images from an
 * original message, and they copy chosen files into fresh attachment folders. Each then updates
 * the row and either broadcasts a change or starts sending, while sendUpdateEmail2Himself bypasses
 * the database and sends directly over SMTP.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.Recipient;
import com.syrano.homebridge.database.RecipientDao;
import com.syrano.homebridge.email.SMTPProperties;
import com.syrano.homebridge.service.OutboxManager;
import com.syrano.homebridge.service.SendEmailService_;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.EmailTextBuildHelper;
import com.syrano.homebridge.util.mail.SMTPAuthenticator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import de.greenrobot.dao.query.WhereCondition;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task for sending emails.
 * 
 */
@EBean
public class SendEmailTask {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(SendEmailTask.class);

	/**
	 * Checks whether the given file is the stored file of one of the attachments.
	 */
	private boolean containsAttachment(File file, List<Attachment> attachments) {
		// File.equals compares abstract path names, so a match means the caller passed the exact
		// path under which this attachment is stored, not merely a file with equal contents.
		for(Attachment attachment: attachments) {
			File fileAttach = AttachmentHelper.getAttachmentFile(SyranoMobileApplication.getAppContext(), attachment.getUuid(), attachment.getFileName());
			if (fileAttach.equals(file))
				return true;
		}
		return false;
	}

	/**
	 * Replaces old attachment id to new one.
	 */
	private String replaceHtmlWithNewAttachId(Email email, Attachment attachment, String attachId) {
		// Rewrites every literal occurrence of base/uuid/fileName in the email's HTML to
		// base/attachId/fileName; for base "/att", uuid "a1", file "p.png" and attachId "b2",
		// "/att/a1/p.png" becomes "/att/b2/p.png". The email itself is not modified; callers store
		// the returned string.
		String base = AttachmentHelper.getAttachmentsBaseDirectory(SyranoMobileApplication.getAppContext()).getAbsolutePath();
		String uuid = attachment.getUuid();
		String htmlCid = email.getHtml().replace(base+ File.separator + uuid+File.separator +attachment.getFileName(),
				                                 base + File.separator+attachId+File.separator+attachment.getFileName());
        return htmlCid;
	}

	private void saveOrUpdateRecipient(InternetAddress address, Email email) {
		Recipient recipient = new Recipient(
				null, address.getPersonal(),
				address.getAddress(),
				new Date(),
				email.getMailAccountId());

        // unique() expects at most one matching row and yields null when none exists.
        Recipient dbRecipient = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getRecipientDao()
                .queryBuilder()
                .where(RecipientDao.Properties.AccountId.eq(email.getMailAccountId())
                        , new WhereCondition.StringCondition(RecipientDao.Properties.Address.columnName + " = ? COLLATE NOCASE", recipient.getAddress()))
                .unique();
		if(dbRecipient!=null) {
			// An existing row is only touched when the new address carries a display name; a bare
			// address leaves both the stored name and its sent date unchanged.
			if(recipient.getPersonal()!=null && !recipient.getPersonal().isEmpty()) {
				dbRecipient.setPersonal(recipient.getPersonal());
				dbRecipient.setSentAt(new Date());
				SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getRecipientDao().update(dbRecipient);
			}
		} else {
			// The null id lets the DAO assign the key on insert.
			SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getRecipientDao().insert(recipient);
		}
	}

	/**
	 * Saves a new draft. The email is inserted first so it has an id before attachment rows
	 * reference it through setEmailId. With an HTML original, the draft's HTML is replaced by the
	 * original's and its inline images are copied; with a plain-text original its text is
	 * appended; with no original the HTML is set empty. Ends with one update and an
	 * ACTION_EMAIL_SENT broadcast carrying the id.
	 */
	@Background
	public void saveEmailToDrafts(Context context, Email email, Email origianlEmail, List<File> attachmentFiles) {
		SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao()
				.insert(email);
		// One unparseable address aborts the whole try block, so a bad To list also skips CC
		// recording; the draft itself is still saved.
		try {
			InternetAddress[] addresses = InternetAddress.parse(email.getRecipients());
			for (InternetAddress address: addresses) {
				saveOrUpdateRecipient(address, email);
			}
            // A null CC list is parsed as an empty string, which yields no addresses.
            addresses = InternetAddress.parse(email.getCcRecipients()==null?"":email.getCcRecipients());
			for (InternetAddress address: addresses) {
				saveOrUpdateRecipient(address, email);
			}
		} catch (AddressException e) {
			LOGGER.error("AddressException: " + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		}

		if (origianlEmail != null) {
			if (origianlEmail.getHtml() != null && !origianlEmail.getHtml().isEmpty()) {
				email.setHtml(origianlEmail.getHtml());
				// copy inline attachments as well
				for (Attachment attachment : origianlEmail.getAttachmentList()) {
					// create a directory
					if (attachment.getCid() != null && !attachment.getCid().isEmpty()) {
						// Only attachments with a content id are treated as inline images here;
						// each gets its own freshly named folder, so copies sharing a file name
						// land in separate folders.
						String wrapperFolderName = AttachmentHelper.generateUniqueFolderName();
						File wrapperDir = AttachmentHelper.getAttachmentDirectory(SyranoMobileApplication.getAppContext(),
								wrapperFolderName);
						wrapperDir.mkdirs();
						// Points the HTML at the new folder so the draft references its own copy
						// instead of the original message's file.
						email.setHtml(replaceHtmlWithNewAttachId(email,attachment,wrapperFolderName ) );

						File afile = AttachmentHelper.getAttachmentFile(wrapperDir, attachment.getFileName());
						LOGGER.info("Saving attachment file " + attachment.getFileName() + " to wrapper directory "
								+ wrapperDir);
						// The original attachment's stored file, used below as the copy source.
						final File destination = AttachmentHelper.getAttachmentFile(SyranoMobileApplication.getAppContext(),
								attachment.getUuid(), attachment.getFileName());
						try {
							FileUtils.copyFile(destination, afile);
						} catch (IOException e) {
							LOGGER.error("IOException: " + e.getMessage());
							ThrowableExtension.printStackTrace(e);
							// A failed copy skips creating the attachment row for this image only.
							continue;
						}
						LOGGER.debug("ADDING ATTACH FOR " +email.getId());
						List<Attachment> attachments = email.getAttachmentList();
						// The new inline row keeps the original's content id.
						Attachment attach = Attachment.createInlineAttachment(wrapperFolderName,
								attachment.getFileName(), attachment.getCid(), true);
						attach.setEmailId(email.getId());
						SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getAttachmentDao().insert(attach);
						// Keeps the email's in-memory attachment list in step with the inserted
						// row.
						attachments.add(attach);
					}
				}
			} else {
				// A plain-text original is quoted by appending its text after a fixed separator
				// line.
				email.setText(email.getText() + "\nOriginal message:\n" + origianlEmail.getText());
			}
		} else {
			email.setHtml("");
		}


		// Every chosen file is copied into its own new folder and recorded with its copied size; a
		// file whose copy fails is skipped without aborting the others.
		for (File file : attachmentFiles) {
			String wrapperFolderName = AttachmentHelper.generateUniqueFolderName();
			final File wrapperDir = AttachmentHelper.getAttachmentDirectory(SyranoMobileApplication.getAppContext(),
					wrapperFolderName);
			wrapperDir.mkdirs();
			final File afile = AttachmentHelper.getAttachmentFile(wrapperDir, file.getName());
			try {
				FileUtils.copyFile(file, afile);
			} catch (IOException e) {
				LOGGER.error("IOException: " + e.getMessage());
				ThrowableExtension.printStackTrace(e);
				continue;
			}

			List<Attachment> attachments = email.getAttachmentList();
			Attachment attach = Attachment.createAttachment(wrapperFolderName, file.getName(), true, FileUtils.sizeOf(afile));
			attach.setEmailId(email.getId());
			SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getAttachmentDao().insert(attach);
			attachments.add(attach);
		}


		// Persists the body changes made above, since the row was inserted before them.
		SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao()
				.update(email);

		final Intent intent = new Intent(ActionNames.ACTION_EMAIL_SENT);
		intent.putExtra(ExtrasNames.EMAIL_ID, email.getId());
		context.sendBroadcast(intent);

	}

	/**
	 * Starts the Sending Service.
	 */
	@UiThread
	public void sendAndFinishActivity(Context context, Long emailId) {
		LOGGER.info("Sending intent to Sending Service");
		// The email id extra is all the service receives, so the row has to be saved before this
		// runs.
		final Intent intent = SendEmailService_.intent(context).get();
		intent.putExtra(ExtrasNames.EMAIL_ID, emailId);
		context.startService(intent);
	}

	/**
	 * Sends an existing draft: its id joins the outbox set and its folder code is set to 2 before
	 * any database write. The quoted original is merged into the body, original attachments the
	 * user dropped are deleted from disk and database, new files are stored, the row is updated,
	 * the list-change broadcast fires and sending starts on the UI thread.
	 */
	@Background
	public void sendDraftEmail(Context context, Email email, Email origianlEmail, ArrayList<File> attachmentFiles)  {
			OutboxManager.getOutBoxSet().add(email.getId());
			email.setFolderCode(2);

		try {
			InternetAddress[] addresses = InternetAddress.parse(email.getRecipients());
			for (InternetAddress address: addresses) {
				saveOrUpdateRecipient(address, email);
			}
			addresses = InternetAddress.parse(email.getCcRecipients()==null?"":email.getCcRecipients());
			for (InternetAddress address: addresses) {
				saveOrUpdateRecipient(address, email);
			}
		} catch (AddressException e) {
			LOGGER.error("AddressException: " + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		}

			if (origianlEmail != null) {
				String body = null;
				if (origianlEmail.getHtml() != null && !origianlEmail.getHtml().isEmpty()) {
					String signature = email.getMailAccount().getSignature();
					body = email.getHtml();
					// figuring out where is signature
					int startIndex = body.indexOf(signature);
					// A found, non-empty signature gets the quote placed before it. For body
					// "Hi<br>--Bob" and signature "--Bob", startIndex is 6 and the result is
					// "Hi<br>" + "\n\n" + quote + "--Bob". An empty signature is excluded because
					// indexOf("") is 0 and would put the quote first.
					if (startIndex!=-1 && !signature.isEmpty()) {
						String toSearch = body.substring(0, startIndex);
						String subSignature = body.substring(startIndex, body.length());

						StringBuilder builder = new StringBuilder();
						builder.append(toSearch);
						builder.append("\n\n");
						builder.append(EmailTextBuildHelper.buildOriginalHtmlWithHeaders(origianlEmail, false));
						builder.append(subSignature);
						body = builder.toString();
					} else {
						// Signature not found or empty: the quote and then the signature are
						// appended after the whole body.
						StringBuilder builder = new StringBuilder();
						builder.append(body);
						builder.append("\n\n");
						builder.append(EmailTextBuildHelper.buildOriginalHtmlWithHeaders(origianlEmail, false));
						builder.append(signature);
						body = builder.toString();
					}
				} else {
					// Without original HTML the plain text becomes the body and no quote is added;
					// either way the result is stored as HTML.
					body = email.getText();
				}
				email.setHtml(body);

				// An original attachment whose stored file is not among attachmentFiles was
				// dropped: its file is deleted, its row removed and its entry taken out through
				// the iterator, which avoids a ConcurrentModificationException while looping.
				Iterator<Attachment> iterator = origianlEmail.getAttachmentList().iterator();
				while(iterator.hasNext()) {
					Attachment attachment = iterator.next();
					final File destination = AttachmentHelper.getAttachmentFile(SyranoMobileApplication.getAppContext(),
							attachment.getUuid(), attachment.getFileName());
					if (!attachmentFiles.contains(destination)) {
						FileUtils.deleteQuietly(destination);
						SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getAttachmentDao().delete(attachment);
						iterator.remove();
					}
				}
			}

			for (File file : attachmentFiles) {
				// A file that is the stored path of a kept original attachment already has a row,
				// so only new files are copied; the check runs against the list already pruned
				// above.
				if(origianlEmail != null && containsAttachment(file, origianlEmail.getAttachmentList())) continue;
				String wrapperFolderName = AttachmentHelper.generateUniqueFolderName();
				final File wrapperDir = AttachmentHelper.getAttachmentDirectory(SyranoMobileApplication.getAppContext(),
						wrapperFolderName);
				wrapperDir.mkdirs();
				final File afile = AttachmentHelper.getAttachmentFile(wrapperDir, file.getName());
				try {
					FileUtils.copyFile(file, afile);
				} catch (IOException e) {
					LOGGER.error("IOException: " + e.getMessage());
					ThrowableExtension.printStackTrace(e);
					continue;
				}

				List<Attachment> attachments = email.getAttachmentList();
				Attachment attach = Attachment.createAttachment(wrapperFolderName, file.getName(), true, FileUtils.sizeOf(afile));
				attach.setEmailId(email.getId());
				SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getAttachmentDao().insert(attach);
				attachments.add(attach);
			}


		// A single update persists the folder code, body and attachment changes.
		SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao()
					.update(email);
		context.sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
		// Posted to the UI thread by the @UiThread proxy, after the row is saved.
		sendAndFinishActivity(context, email.getId());
	}

	/**
	 * Sends a newly composed message. insert returns the new row id, which joins the outbox set
	 * before recipients and the original are processed. Unlike sendDraftEmail, every chosen file
	 * is copied with no check against the original's attachments, and inline images are copied
	 * only when the original has HTML.
	 */
	@Background
	public void sendEmail(Context context, Email email, Email origianlEmail, List<File> attachmentFiles) {
		long emailId = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao().insert(email);
		// add it to outbox
		LOGGER.info("Updating email in outbox");
		OutboxManager.getOutBoxSet().add(emailId);
		LOGGER.info("Saved email in outbox");
		try {
			LOGGER.info("updating recipients");
			InternetAddress[] addresses = InternetAddress.parse(email.getRecipients());
			for (InternetAddress address: addresses) {
				saveOrUpdateRecipient(address, email);
			}
            addresses = InternetAddress.parse(email.getCcRecipients()==null?"":email.getCcRecipients());
			for (InternetAddress address: addresses) {
				saveOrUpdateRecipient(address, email);
			}
		} catch (AddressException e) {
			LOGGER.info("AddressException: " + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		}

		// extracting original email text and updating this email
		if (origianlEmail != null) {
			// Read before the branch because both the HTML and the plain-text path place the
			// signature after the quote.
			String signature = email.getMailAccount().getSignature();
            LOGGER.info("We have origianl email");
			if (origianlEmail.getHtml()!= null && !origianlEmail.getHtml().isEmpty()) {
                LOGGER.info("Processing original email data");
				String body = email.getHtml();
				// figuring out where is signature
				int startIndex = body.indexOf(signature);
				// Same placement rule as sendDraftEmail: a found, non-empty signature is moved
				// after the quote; otherwise the quote and the signature are appended.
				if (startIndex!=-1 && !signature.isEmpty()) {
					String toSearch = body.substring(0, startIndex);
					String subSignature = body.substring(startIndex, body.length());

					StringBuilder builder = new StringBuilder();
					builder.append(toSearch);
					builder.append("\n\n");
					builder.append(EmailTextBuildHelper.buildOriginalHtmlWithHeaders(origianlEmail, false));
					builder.append(subSignature);
					body = builder.toString();
				} else {
					StringBuilder builder = new StringBuilder();
					builder.append(body);
					builder.append("\n\n");
					builder.append(EmailTextBuildHelper.buildOriginalHtmlWithHeaders(origianlEmail, false));
					builder.append(signature);
					body = builder.toString();
				}
				email.setHtml(body);
				// copy inline attachments as well
				for (Attachment attachment : origianlEmail.getAttachmentList()) {
					// create a directory
					if (attachment.getCid() != null && !attachment.getCid().isEmpty()) {
						// The path rewrite runs on the body just built, so any of the original's
						// stored image paths inside the quote now point at this folder's copy.
						String wrapperFolderName = AttachmentHelper.generateUniqueFolderName();
						File wrapperDir = AttachmentHelper.getAttachmentDirectory(SyranoMobileApplication.getAppContext(),
								wrapperFolderName);
						wrapperDir.mkdirs();
						email.setHtml(replaceHtmlWithNewAttachId(email,attachment,wrapperFolderName ) );

						File afile = AttachmentHelper.getAttachmentFile(wrapperDir, attachment.getFileName());
						LOGGER.info("Saving attachment file " + attachment.getFileName() + " to wrapper directory "
								+ wrapperDir);
						final File destination = AttachmentHelper.getAttachmentFile(SyranoMobileApplication.getAppContext(),
								attachment.getUuid(), attachment.getFileName());
						try {
							FileUtils.copyFile(destination, afile);
						} catch (IOException e) {
							LOGGER.error("IOException: " + e.getMessage());
							ThrowableExtension.printStackTrace(e);
							continue;
						}

						LOGGER.info("ADDING ATTACH FOR " +email.getId());
						List<Attachment> attachments = email.getAttachmentList();
						Attachment attach = Attachment.createInlineAttachment(wrapperFolderName,
								attachment.getFileName(), attachment.getCid(), true);
						attach.setEmailId(email.getId());
						SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getAttachmentDao().insert(attach);
						attachments.add(attach);
					}
				}
			} else {
				LOGGER.info("Processing original email data");
				// When the plain text ends with the signature, drops its last
				// signature.length() characters. For example, "Hi\n--\nBob" (9 chars) with
				// signature "--\nBob" (6) leaves "Hi\n". The signature is added back after the
				// quoted text.
				String subString = email.getText().endsWith(signature)
						? email.getText().substring(0, email.getText().length() - signature.length())
						: email.getText();
				// The signature is appended directly after the quoted text with no separator.
				email.setText(subString + "\n" + "Original message:\n" + origianlEmail.getText() + signature);
			}
		}

		// Each file gets its own new folder; failed copies are logged and skipped.
		for (File file : attachmentFiles) {
			LOGGER.info("Processing attachments");
			String wrapperFolderName = AttachmentHelper.generateUniqueFolderName();
			final File wrapperDir = AttachmentHelper.getAttachmentDirectory(SyranoMobileApplication.getAppContext(),
					wrapperFolderName);
			wrapperDir.mkdirs();
			final File afile = AttachmentHelper.getAttachmentFile(wrapperDir, file.getName());
			try {
				FileUtils.copyFile(file, afile);
			} catch (IOException e) {
				LOGGER.error("IOException: " + e.getMessage());
				ThrowableExtension.printStackTrace(e);
				continue;
			}

			List<Attachment> attachments = email.getAttachmentList();
			Attachment attach = Attachment.createAttachment(wrapperFolderName, file.getName(), true, FileUtils.sizeOf(afile));
			attach.setEmailId(email.getId());
			SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getAttachmentDao().insert(attach);
			attachments.add(attach);
		}

		LOGGER.info("SendEmailTask attach count: "+ email.getAttachmentList().size());
		// One update persists the merged body before the service is started with the id.
		SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao().update(email);

		sendAndFinishActivity(context, email.getId());
	}

	/**
	 * Sends a plain-text notice from the account to itself over SMTP, bypassing the database and
	 * outbox. Subject and body come from string resources, with newVerssionCode formatted into the
	 * body. Any exception, whether from parsing, authentication or transport, is caught and only
	 * its message logged, so callers are not told of a failure.
	 */
	@Background
	public void sendUpdateEmail2Himself(Context context, MailAccount account, int newVerssionCode) {

		try {
			// form outgoing message
			final SMTPProperties props = new SMTPProperties(account);

			final SMTPAuthenticator authenticator = new SMTPAuthenticator(account);
			final Session session = Session.getInstance(props.getProperties(), authenticator);
			session.setDebug(false);

			// Instantiate a message
			final Message msg = new MimeMessage(session);

			// Set Message attributes
			msg.setFrom(new InternetAddress(account.toString()));

			// The same account string serves as sender and sole recipient; false selects
			// non-strict parsing.
			final InternetAddress[] toAddresses = InternetAddress.parse(account.toString(), false);

			String subject = context.getString(R.string.auto_update_subject);

			msg.setSubject(subject);

			String body = context.getString(R.string.auto_update_body, newVerssionCode);

			msg.setContent(body,"text/plain; charset=utf-8");

			// Set all to recipient addresses.
			msg.setRecipients(Message.RecipientType.TO, toAddresses);
			msg.setSentDate(new Date());

			// Transport.send connects with the session's properties and authenticator and blocks
			// until the message is handed off, which is why this method runs in the background.
			Transport.send(msg);

		} catch (Exception e) {
			LOGGER.error("Failed to send test message through outgoing server "+e.getMessage());
		}
	}


	/**
	 * Builds a welcome Email addressed from and to the account, with the same resource text as
	 * both text and HTML, folder code 2 and current dates, then saves it and starts the sending
	 * service with the returned row id.
	 */
	@Background
	public void sendWelcomeEmail(Context context, MailAccount account) {
		LOGGER.info("Send Welcome email");
		Email email = new Email();
		email.setSubject(context.getResources().getString(R.string.welcome_subject));
		email.setFrom(account.toInetAddress().toString());
		email.setRecipients(account.toInetAddress().toString());
		String body = context.getResources().getString(R.string.welcome_body);
		email.setText(body);
		email.setHtml(body);
		email.setMailAccount(account);
		email.setFolderCode(2);
		email.setReceivedAt(new Date());
		email.setSentAt(new Date());
		email.setIsEncrypted(false);

		// saving email
		long emailId = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao().insert(email);
		LOGGER.info("Updating email in outbox");

		LOGGER.info("Sending intent email to Sending Service");
		// Started directly rather than through sendAndFinishActivity, so the service is started
		// from this background thread.
		final Intent intent = SendEmailService_.intent(context).get();
		intent.putExtra(ExtrasNames.EMAIL_ID, emailId);
		context.startService(intent);
	}


	/**
	 * Re-saves an existing draft: the row is updated first, recipients recorded, original
	 * attachments missing from attachments deleted, new files stored, the row updated again and
	 * ACTION_UPDATE_EMAIL_ITEM broadcast. originalMessage has to be non-null because its
	 * attachment list is read unconditionally.
	 */
	@Background
	public void updateEmailInDrafts(Context context, Email email, Email originalMessage, ArrayList<File> attachments) {
		SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao()
				.update(email);
		try {
			InternetAddress[] addresses = InternetAddress.parse(email.getRecipients());
			// adding parsed addresses to recipient table
			for (InternetAddress address: addresses) {
				saveOrUpdateRecipient(address, email);
			}
            addresses = InternetAddress.parse(email.getCcRecipients()==null?"":email.getCcRecipients());
			// adding parsed addresses to recipient table
			for (InternetAddress address: addresses) {
				saveOrUpdateRecipient(address, email);
			}
		} catch (AddressException e) {
			LOGGER.error("AddressException: " + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		}

		// Same pruning as sendDraftEmail: an attachment whose stored path is not in the list is
		// removed from disk, database and the in-memory list.
		Iterator<Attachment> iterator = originalMessage.getAttachmentList().iterator();
		while(iterator.hasNext()) {
			Attachment attachment = iterator.next();
			final File destination = AttachmentHelper.getAttachmentFile(SyranoMobileApplication.getAppContext(),
					attachment.getUuid(), attachment.getFileName());
			if(!attachments.contains(destination)) {
				FileUtils.deleteQuietly(destination);
				SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getAttachmentDao().delete(attachment);
				iterator.remove();
			}
		}

		for (File file : attachments) {
			// Files already stored for a kept attachment are skipped so they are not duplicated.
			if (containsAttachment(file, originalMessage.getAttachmentList())) continue;
			String wrapperFolderName = AttachmentHelper.generateUniqueFolderName();
			final File wrapperDir = AttachmentHelper.getAttachmentDirectory(SyranoMobileApplication.getAppContext(),
					wrapperFolderName);
			wrapperDir.mkdirs();
			final File afile = AttachmentHelper.getAttachmentFile(wrapperDir, file.getName());
			try {
				FileUtils.copyFile(file, afile);
			} catch (IOException e) {
				LOGGER.error("IOException: " + e.getMessage());
				ThrowableExtension.printStackTrace(e);
				continue;
			}

			List<Attachment> attachs = email.getAttachmentList();
			Attachment attach = Attachment.createAttachment(wrapperFolderName, file.getName(), true, FileUtils.sizeOf(afile));
			attach.setEmailId(email.getId());
			SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getAttachmentDao().insert(attach);
			attachs.add(attach);
		}

		// A second update follows the attachment changes before listeners are told to refresh the
		// item.
		SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getEmailDao()
				.update(email);
		context.sendBroadcast(new Intent(ActionNames.ACTION_UPDATE_EMAIL_ITEM));
	}
}
