package com.syrano.homebridge.database.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.dao.AttachmentDAO;
import com.syrano.homebridge.database.dao.BlackListDAO;
import com.syrano.homebridge.database.dao.EmailDAO;
import com.syrano.homebridge.database.dao.FolderDAO;
import com.syrano.homebridge.database.dao.MailAccountDAO;
import com.syrano.homebridge.database.dao.OriginalHtmlDAO;
import com.syrano.homebridge.database.dao.RecipientDAO;
import com.syrano.homebridge.database.dao.UIDDAO;
import com.syrano.homebridge.database.model.Attachment;
import com.syrano.homebridge.database.model.BlackList;
import com.syrano.homebridge.database.model.Email;
import com.syrano.homebridge.database.model.Folder;
import com.syrano.homebridge.database.model.MailAccount;
import com.syrano.homebridge.database.model.OriginalHtml;
import com.syrano.homebridge.database.model.Recipient;
import com.syrano.homebridge.database.model.UID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also
 * provides the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	// name of the database file
	private static final String DATABASE_NAME = "email_store.s3db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 13;

	// the DAO object we use to access the UID table
	private UIDDAO uidDAO = null;
	// the DAO object we use to access the Email table
	private EmailDAO emailDAO = null;
	// the DAO object we use to access the Folder table
	private FolderDAO folderDAO = null;
	// the DAO object we use to access the Recipient table
	private RecipientDAO recipientDAO = null;
	// the DAO object we use to access the Blacklist table
	private BlackListDAO blackListDAO = null;
	// the DAO object we use to access the Attachment table
	private AttachmentDAO attachmentDAO = null;
	// the DAO object we use to access the MailAccount table
	private MailAccountDAO mailAccountDAO = null;
	// the DAO object we use to access the OriginalHtml table
	private OriginalHtmlDAO originalHtmlDAO = null;

	
	private Context context;
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Runs the script for a single schema version, e.g. version 13 reads asset
	 * "email_store_upgrades/13.sql"; a missing asset throws IOException to onUpgrade.
	 */
	private void executeUpgrade(final SQLiteDatabase database, int version) throws IOException, SQLException {
		Log.e("WTF", "UPGRADING TO VERSION: "+version );
		
		String file = version + ".sql";
		InputStream upgradeSQL = context.getAssets().open("email_store_upgrades" + File.separator + file,
			AssetManager.ACCESS_STREAMING);
		// Each line is passed to execSQL as a whole statement, so every SQL statement in an
		// upgrade script must fit on one line.
		final List<String> sqlStatements;
		try {
			sqlStatements = IOUtils.readLines(upgradeSQL);
		} finally {
			upgradeSQL.close();
		}

		filterStatements(sqlStatements);

		// Statements run in file order; callers run versions in ascending order, so each script
		// may rely on earlier ones.
		TransactionManager.callInTransaction(new com.j256.ormlite.android.AndroidConnectionSource(database), new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				for (String statement : sqlStatements) {
					Log.e("WTF", "UPGRADING SCHEME WITH: "+statement);
					database.execSQL(statement);
				}

				return null;
			}
		});

	}

	/**
	 * Drops blank lines and lines starting with '#' (after trimming) in place; kept lines stay
	 * untrimmed.
	 */
	private void filterStatements(List<String> sqlStatements) {
		Iterator<String> iterator = sqlStatements.iterator();
		while (iterator.hasNext()) {
			String s = iterator.next().trim();
			if (s.startsWith("#") || s.equals("")) {
				iterator.remove();
			}
		}
	}

	/**
	 * Close the database connections and clear cached DAOs.
	 */
	@Override
	public void close() {
		// Cached DAOs are cleared so the next getter call builds them again.
		super.close();
		uidDAO = null;
		emailDAO = null;
		folderDAO = null;
		recipientDAO = null;
		blackListDAO = null;
		attachmentDAO = null;
		mailAccountDAO = null;
		originalHtmlDAO = null;
	}

	/**
	 * returns the Attachment DAO. must be in try catch
	 */
	public AttachmentDAO getAttachmentDAO() throws SQLException {
		// Built on first call and reused until close() clears it; the other getters follow the
		// same pattern.
		if (attachmentDAO == null) {
			attachmentDAO = new AttachmentDAO(getConnectionSource(), Attachment.class);
		}
		return attachmentDAO;
	}

	/**
	 * returns the Blacklist DAO. must be in try catch
	 */
	public BlackListDAO getBlackListDAO() throws SQLException {
		if (blackListDAO == null) {
			blackListDAO = new BlackListDAO(getConnectionSource(), BlackList.class);
		}
		return blackListDAO;
	}

	/**
	 * returns the Email DAO. must be in try catch
	 */
	public EmailDAO getEmailDAO() throws SQLException {
		if (emailDAO == null) {
			emailDAO = new EmailDAO(getConnectionSource(), Email.class);
		}
		return emailDAO;
	}

	/**
	 * returns the Folder DAO. must be in try catch
	 */
	public FolderDAO getFolderDAO() throws SQLException {
		if (folderDAO == null) {
			folderDAO = new FolderDAO(getConnectionSource(), Folder.class);
		}
		return folderDAO;
	}

	/**
	 * returns the MailAccount DAO. must be in try catch
	 */
	public MailAccountDAO getMailAccountDAO() throws SQLException {
		if (mailAccountDAO == null) {
			mailAccountDAO = new MailAccountDAO(getConnectionSource(), MailAccount.class);
		}

		return mailAccountDAO;
	}

	/**
	 * returns the OriginalHtml DAO. must be in try catch
	 */
	public OriginalHtmlDAO getOriginalHtmlDAO() throws SQLException {
		if (originalHtmlDAO == null) {
			originalHtmlDAO = new OriginalHtmlDAO(getConnectionSource(), OriginalHtml.class);
		}

		return originalHtmlDAO;
	}

	/**
	 * returns the Recipient DAO. must be in try catch
	 */
	public RecipientDAO getRecipientDAO() throws SQLException {
		if (recipientDAO == null) {
			recipientDAO = new RecipientDAO(getConnectionSource(), Recipient.class);
		}
		return recipientDAO;
	}

	/**
	 * Returns the UID DAO. must be in try catch
	 */
	public UIDDAO getUIDDAO() throws SQLException {
		if (uidDAO == null) {
			uidDAO = new UIDDAO(getConnectionSource(), UID.class);
		}
		return uidDAO;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			// Creates every table before the old file is converted, since the conversion inserts
			// into all of them.
			TableUtils.createTable(connectionSource, Attachment.class);
			TableUtils.createTable(connectionSource, Folder.class);
			TableUtils.createTable(connectionSource, UID.class);
			TableUtils.createTable(connectionSource, Email.class);
			TableUtils.createTable(connectionSource, Recipient.class);
			TableUtils.createTable(connectionSource, MailAccount.class);
			TableUtils.createTable(connectionSource, BlackList.class);
			TableUtils.createTable(connectionSource, OriginalHtml.class);

			// check the current database to convert
			String oldDatabase = ContextConstants.DATA_PATH + "/" + DATABASE_NAME;
			// Copies data from an older database file at DATA_PATH if one exists; without the file
			// only empty tables are created.
			if (new File(oldDatabase).exists()) {
				SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(oldDatabase, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// Any SQLException stops the conversion at that row; rows already inserted are
				// kept, and the old database is still closed in finally.
				try {
					// selecting all and inserting into new database
					Cursor emailCursor = oldDb
						.rawQuery(
							"select e.email_id, e.from_addr, e.to_addr, e.cc_addr, e.subject, e.sent, e.folder_code,e.email_text, e.account_id, e.star, e.read, e.is_deleted, e.folder_id, u.uid_id, u.uid_value from email e left join uid_email ue on ue.email_id = e.email_id left join uid u on u.uid_id = ue.uid_id",
							null);
					// Because of the left joins, an email with no UID row gets null UID columns,
					// and an email with several rows appears once per row; only its first row
					// creates the email.
					try {
					while (emailCursor.moveToNext()) {
						Email email = new Email();
						email.setId(emailCursor.getLong(emailCursor.getColumnIndex("email_id")));
						email.setFromAddress(emailCursor.getString(emailCursor.getColumnIndex("from_addr")));
						email.setRecipients(emailCursor.getString(emailCursor.getColumnIndex("to_addr")));
						email.setCcRecipients(emailCursor.getString(emailCursor.getColumnIndex("cc_addr")));
						email.setSubject(emailCursor.getString(emailCursor.getColumnIndex("subject")));
						// The old column holds epoch milliseconds, e.g. 0 becomes 1970-01-01.
						email.setSent(new java.sql.Date(emailCursor.getLong(emailCursor.getColumnIndex("sent"))));
						// The old store has no received date; the sent one stands in for it.
						email.setReceived(email.getSent());
						email.setSystemFolderCode(emailCursor.getInt(emailCursor.getColumnIndex("folder_code")));
						email.setText(emailCursor.getString(emailCursor.getColumnIndex("email_text")));
						email.setAccountId(emailCursor.getInt(emailCursor.getColumnIndex("account_id")));

						// Only the value 1 counts as true; 0, null or any other value gives false.
						email.setStarred(emailCursor.getInt(emailCursor.getColumnIndex("star")) == 1);
						email.setRead(emailCursor.getInt(emailCursor.getColumnIndex("read")) == 1);
						email.setDeleted(emailCursor.getInt(emailCursor.getColumnIndex("is_deleted")) == 1);

						// if UID is not null
						if (!emailCursor.isNull(13)) {
							UID uid = new UID();
							uid.setId(emailCursor.getLong(13));
							uid.setValue(emailCursor.getString(14));
							// Inserts go through the HelperFactory singleton, not
							// connectionSource, so HelperFactory.setHelper must have run first or
							// this throws NullPointerException.
							HelperFactory.getHelper().getUIDDAO().create(uid);
							email.setUid(uid);
						}

						// if folder id is not null
						if (!emailCursor.isNull(emailCursor.getColumnIndex("folder_id"))) {
							// A folder holding only its id links the email to a folder row copied
							// later, whose id is the old ROWID.
							Folder folder = new Folder();
							folder.setId(emailCursor.getLong(emailCursor.getColumnIndex("folder_id")));
							email.setFolder(folder);
						}
						HelperFactory.getHelper().getEmailDAO().createIfNotExists(email);
					}
					} finally {
						emailCursor.close();
					}
					// end of converting EMAIL

					// converting FOLDERS
					Cursor folderCursor = oldDb.rawQuery("select ROWID as ri,folder_name,account_id from folders", null);
					while (folderCursor.moveToNext()) {
						Folder folder = new Folder();
						folder.setId(folderCursor.getLong(folderCursor.getColumnIndex("ri")));
						folder.setName(folderCursor.getString(folderCursor.getColumnIndex("folder_name")));
						folder.setAccountId(folderCursor.getInt(folderCursor.getColumnIndex("account_id")));
						HelperFactory.getHelper().getFolderDAO().create(folder);
					}
					folderCursor.close();
					// end converting FOLDERS

					// converting ATTACHMENT
					Cursor attachmentCursor = oldDb
						.rawQuery(
							"select ROWID as ri,fetched,file_name,attachment_id,email_id from attachment",
							null);

					while (attachmentCursor.moveToNext()) {
						Attachment attachment = Attachment.createAttachment(attachmentCursor.getString(attachmentCursor
							.getColumnIndex("attachment_id")), attachmentCursor.getString(attachmentCursor
							.getColumnIndex("file_name")), attachmentCursor.getInt(attachmentCursor
							.getColumnIndex("fetched")) == 1);
						attachment.setId(attachmentCursor.getLong(attachmentCursor.getColumnIndex("ri")));
						// An email holding only its id links the attachment to the email copied
						// above with that id.
						Email email = new Email();
						email.setId(attachmentCursor.getLong(attachmentCursor.getColumnIndex("email_id")));
						attachment.setEmail(email);

						HelperFactory.getHelper().getAttachmentDAO().create(attachment);
					}
					attachmentCursor.close();
					// end converting ATTACHMENT

					// converting recipient
					Cursor recipientCursor = oldDb.rawQuery("select * from recipient", null);

					while (recipientCursor.moveToNext()) {
						// No id is copied from the old recipient row.
						Recipient recipient = new Recipient();
						recipient.setPersonal(recipientCursor.getString(recipientCursor.getColumnIndex("personal")));
						recipient.setAddress(recipientCursor.getString(recipientCursor.getColumnIndex("address")));

						recipient.setAccountId(recipientCursor.getInt(recipientCursor.getColumnIndex("account_id")));
						recipient.setSentTimestamp(new Timestamp(recipientCursor.getLong(recipientCursor
							.getColumnIndex("sent_timestamp"))));

						HelperFactory.getHelper().getRecipientDAO().create(recipient);
					}
					recipientCursor.close();
					// end of converting recipients
				} catch (SQLException e) {
					ThrowableExtension.printStackTrace(e);
				} finally {
					if (oldDb != null) {
						oldDb.close();
					}
				}
			}
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust the
	 * various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		// Applies every script after the stored version up to the new one, e.g. 10 to 13 runs
		// 11.sql, 12.sql and 13.sql.
		for (int i = oldVersion + 1; i <= newVersion;i++) {
			try {
				executeUpgrade(sqLiteDatabase, i);
			} catch (IOException | SQLException e) {
				ThrowableExtension.printStackTrace(e);
			}			
		}
	}

}
