package com.syrano.homebridge.database.dao;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.syrano.homebridge.database.helper.HelperFactory;
import com.syrano.homebridge.database.model.Email;
import com.syrano.homebridge.database.model.Folder;
import com.syrano.homebridge.database.model.UID;
import com.syrano.homebridge.util.Settings;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class EmailDAO extends com.j256.ormlite.dao.BaseDaoImpl<Email, Long> {

	/**
	 * System folder codes stored in folder_code. Every query that also filters on folder_id is
	 * null skips emails filed in a custom folder, whatever their code.
	 */
	public final static int INBOX_CODE = 1; 
	public final static int OUTBOX_CODE = 2; 
	public final static int OUTBOX_IN_PROCESS_CODE = 3; 
	public final static int SENT_BOX_CODE = 4; 
	public final static int DRAFT_CODE = 5; 
	
	//Raw specific fields
	private RawRowMapper<Email> fullEmailRawRowMapper = new RawRowMapper<Email>() {
		
		@Override
		public Email mapRow(String[] columnNames, String[] rowValues)
				throws SQLException {
			
			// Columns are found by name, so select order does not matter. Every name read below
			// must still be in the result set: a missing one gives index -1 and an
			// ArrayIndexOutOfBoundsException. getEmails selects exactly these columns.
			List<String> columns = Arrays.asList(columnNames);
			
			
			String emailId = rowValues[ columns.indexOf("email_id") ];
			String fromAddress = rowValues[ columns.indexOf("from_addr") ];
			String recipients = rowValues[ columns.indexOf("to_addr") ];
			String ccRecipients = rowValues[ columns.indexOf("cc_addr") ];
			String subject = rowValues[ columns.indexOf("subject") ];
			String sentAsString = rowValues[ columns.indexOf("sent") ];
			String recvdAsString = rowValues[ columns.indexOf("received") ];
			String folderCode = rowValues[ columns.indexOf("folder_code") ];
			String emailContent = rowValues[ columns.indexOf("email_text") ];
			String htmlEmailContent = rowValues[ columns.indexOf("email_html") ];
			String accountId = rowValues[ columns.indexOf("account_id") ];
			String star = rowValues[ columns.indexOf("star") ];
			String read = rowValues[ columns.indexOf("read") ];
			String deleted = rowValues[ columns.indexOf("deleted") ];
			// uid_id comes from the left-joined uid table. It is null when the email has no UID
			// row, and the uid is then left unset.
			String uidId = rowValues[ columns.indexOf("uid_id") ];
			String uidValue = rowValues[ columns.indexOf("uid_value") ];
			String folderId = rowValues[ columns.indexOf("folder_id") ];
			String lastError = rowValues[ columns.indexOf("last_error") ];
			String spam = rowValues[ columns.indexOf("spam") ];

			// Every mapped email gets a Folder object. When folder_id is null, that Folder carries
			// no id.
			Folder f = new Folder();
			if( folderId != null ) {
				f.setId( Long.valueOf(folderId) );
			}
			
			Email email = new Email();
			// email_id, folder_code, account_id, star, read and deleted must hold numeric text.
			// Long.valueOf and Integer.valueOf throw NumberFormatException on null or other text.
			email.setId( Long.valueOf(emailId) );
			email.setFromAddress( fromAddress );
			email.setRecipients( recipients );
			email.setCcRecipients( ccRecipients );
			email.setSubject( subject );
			email.setLastErrorDescription( lastError );
			
			// Stored strings are read as UTC. The first pattern expects a millisecond suffix such
			// as ".123"; the second has none.
			SimpleDateFormat sdf_withTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			SimpleDateFormat sdf_withoutTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf_withTime.setTimeZone( TimeZone.getTimeZone("UTC") );
			sdf_withoutTime.setTimeZone( TimeZone.getTimeZone("UTC") );
			
			// Sent and received share one try block. If the sent value fails to parse, received is
			// left unset as well.
			try {
				//Dates are stored as UTC strings and parsed here
				if(sentAsString != null ) {
					email.setSent( sdf_withTime.parse( sentAsString, new ParsePosition(0) ) );
					
					if( email.getSent() == null ) {
						email.setSent( sdf_withoutTime.parse( sentAsString ) );
					}
				}
				if(recvdAsString != null ) {
					email.setReceived( sdf_withTime.parse( recvdAsString, new ParsePosition(0) ) );
					
					if( email.getReceived() == null ) {
						email.setReceived( sdf_withoutTime.parse( recvdAsString ) );
					}
				}
				
			} catch (ParseException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			email.setSystemFolderCode( Integer.valueOf( folderCode ) );
			email.setText( emailContent );
			email.setRawHtml( htmlEmailContent );
			email.setAccountId( Integer.valueOf( accountId ) );
			// Flags are stored as integers, and only 1 maps to true. A null star, read or deleted
			// throws, while a null spam maps to false.
			email.setStarred( Integer.valueOf( star ) == 1 );
			email.setRead( Integer.valueOf( read ) == 1 );
			email.setDeleted( Integer.valueOf( deleted ) == 1 );
			if( spam != null ) {
				email.setSpam( Integer.valueOf( spam ) == 1 );
			} else {
				email.setSpam( false );
			}
			email.setFolder( f );
			if( uidId != null ) {
				UID uid = new UID();
				uid.setId( Long.valueOf(uidId) );
				uid.setValue( uidValue );
				email.setUid( uid );
			}
			// Runs one attachment count query per mapped row, so a page of 20 emails costs 20
			// extra queries.
			boolean hasAttachments = HelperFactory.getHelper().getAttachmentDAO().getAttachmentsCount( email.getId() ) != 0;
			email.setHasAttachments( hasAttachments );
			return email;
		}

	};
	
	public EmailDAO(ConnectionSource connectionSource,
			Class<Email> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		
	}
	
	/**
	 * Move single email to inbox
	 * @param email Email to move
	 * @throws SQLException
	 */
	public void changeSystemFolderToInbox( Email email ) throws SQLException {
		// Only the code changes. An email that is still in a custom folder, in trash or in spam
		// stays out of this system folder's queries.
		email.setSystemFolderCode( INBOX_CODE );
		update( email );
	}
	
	/**
	 * Move single email to sentbox
	 * @param email Email to move
	 * @throws SQLException
	 */
	public void changeSystemFolderToSentbox( Email email ) throws SQLException {
		email.setSystemFolderCode( SENT_BOX_CODE );
		update( email );
	}
	
	/**
	 * Move single email to outbox
	 * @param email Email to move
	 * @throws SQLException 
	 */
	public void changeSystemFolderToOutbox( Email email ) throws SQLException {
		email.setSystemFolderCode( OUTBOX_CODE );
		update( email );
	}
	
	/**
	 * Move single email to outbox-in-process
	 * @param email Email to move
	 * @throws SQLException 
	 */
	public void changeSystemFolderToOutboxInProcess( Email email ) throws SQLException {
		email.setSystemFolderCode( OUTBOX_IN_PROCESS_CODE );
		update( email );
	}
	
	/**
	 * Move single email to draftbox
	 * @param email Email to move
	 * @throws SQLException 
	 */
	public void changeSystemFolderToDraftbox( Email email ) throws SQLException {
		email.setSystemFolderCode( DRAFT_CODE );
		update( email );
	}
	
	/**
	 * Get all emails
	 * @throws SQLException
	 * @@param limit Number of entries to query for
	 * @@param offset Where to start in the result set
	 */
	public List<Email> getAllEmails(int limit, int offset) throws SQLException {
		// No filter at all: rows of every account are returned, including deleted and spam ones.
		return getEmails( true, "", orderBySettingsChoice(), String.valueOf( limit ), String.valueOf( offset ) );
	}
	
	/**
	 * Get all emails
	 * @param accountId Account email to get emails for
	 * @throws SQLException
	 */
	public List<Email> getAllEmails(int accountId) throws SQLException {
		return getEmails( false, "where account_id = ?", orderBySettingsChoice(), String.valueOf( accountId ) );
	}
	
	/**
	 * Get all emails excluding the folder code
	 * @param accountId Account email to get emails for
	 * @param systemFolderCode
	 */
	public List<Email> getAllExcept(int accountId, int systemFolderCode) {
		// Besides the given code, this also excludes custom-folder, deleted and spam emails.
		return getEmails( false, "where account_id = ? and folder_code != ? and folder_id is null and deleted = ? and spam = ?", orderBySettingsChoice(), String.valueOf( accountId ), String.valueOf( systemFolderCode ), String.valueOf( 0 ), String.valueOf( 0 ) );
	}
	
	/**
	 * Get all emails per folder code
	 * @param accountId Account email to get emails for
	 * @param systemFolderCode
	 */
	public List<Email> getAllEmailsByFolderCode(int accountId, int systemFolderCode) {
		return getEmails( false, "where account_id = ? and folder_code = ? and folder_id is null and deleted = ? and spam = ?", orderBySettingsChoice(), String.valueOf( accountId ), String.valueOf( systemFolderCode ), String.valueOf( 0 ), String.valueOf( 0 ) );
	}
	
	/**
	 * Get all emails from the custom folder
	 * @param folderId Folder id to get emails for
	 */
	public List<Email> getEmailsByFolder(long folderId) {
		// No deleted or spam filter here, unlike the paged overload.
		return getEmails( false, "where folder_id = ?", orderBySettingsChoice(), String.valueOf( folderId ) );
	}
	
	/**
	 * Get all emails per folder code
	 * @param accountId Account email to get emails for
	 * @param systemFolderCode
	 * @@param limit Number of entries to query for
	 * @@param offset Where to start in the result set
	 */
	public List<Email> getEmailsByFolderCode( int accountId, int systemFolderCode, int limit, int offset ) {
		return getEmails( true, "where account_id = ? and folder_code = ? and folder_id is null and deleted = ? and spam = ?", orderBySettingsChoice(), String.valueOf( accountId ), String.valueOf( systemFolderCode ), String.valueOf( 0 ), String.valueOf( 0 ), String.valueOf( limit ), String.valueOf( offset ) );
	}
	
	/**
	 * Get all emails for account in inbox
	 * @param accountId Account email to get emails for
	 * @@param limit Number of entries to query for
	 * @@param offset Where to start in the result set
	 */
	public List<Email> getInboxEmails(int accountId, int limit, int offset) {
		return getEmailsByFolderCode( accountId, INBOX_CODE, limit, offset );
	}
	
	
	/**
	 * Get all emails for account from outbox
	 * @param accountId Account email to get emails for
	 */
	public List<Email> getAllOutboxEmails(int accountId) {
		return getAllEmailsByFolderCode( accountId, OUTBOX_CODE );
	}	
	
	/**
	 * Get all emails for account from outbox-in-process
	 * @param accountId Account email to get emails for
	 */
	public List<Email> getAllOutboxInProcessEmails(int accountId) {
		return getAllEmailsByFolderCode( accountId, OUTBOX_IN_PROCESS_CODE );
	}	
	
	/**
	 * Get all emails for account in sentbox
	 * @param accountId Account email to get emails for
	 * @@param limit Number of entries to query for
	 * @@param offset Where to start in the result set
	 */
	public List<Email> getSentboxEmails(int accountId, int limit, int offset) {
		return getEmailsByFolderCode( accountId, SENT_BOX_CODE, limit, offset );
	}
	
	/**
	 * Get all emails for account in draft box
	 * @param accountId Account email to get emails for
	 * @@param limit Number of entries to query for
	 * @@param offset Where to start in the result set
	 */
	public List<Email> getDraftboxEmails(int accountId, int limit, int offset) {
		return getEmailsByFolderCode( accountId, DRAFT_CODE, limit, offset );
	}
	
	/**
	 * Get all emails for account in TRASH
	 * @param accountId Account email to get emails for
	 * @@param limit Number of entries to query for
	 * @@param offset Where to start in the result set
	 */
	public List<Email> getTrashboxEmails(int accountId, int limit, int offset) {
		// Trash is any deleted email of the account, whatever its folder code, custom folder or
		// spam flag.
		return getEmails( true, "where account_id = ? and deleted = ?", orderBySettingsChoice(), String.valueOf( accountId ), String.valueOf( 1 ), String.valueOf( limit ), String.valueOf( offset ) );
	}
	
	/**
	 * Get all emails for account in SPAM
	 * @param accountId Account email to get emails for
	 * @@param limit Number of entries to query for
	 * @@param offset Where to start in the result set
	 */
	public List<Email> getSpamboxEmails(int accountId, int limit, int offset) {
		return getEmails( true, "where account_id = ? and deleted = ? and spam = ?", orderBySettingsChoice(), String.valueOf( accountId ), String.valueOf( 0 ), String.valueOf( 1 ), String.valueOf( limit ), String.valueOf( offset ) );
	}
	
	
	/**
	 * Get all emails for account from outbox-and-in-process
	 * @param accountId Account email to get emails for
	 * @param limit Number of entries to query for
	 * @param offset Where to start in the result set
	 */
	public List<Email> getOutboxAndInProcessEmails(int accountId, int limit, int offset) {
		// Both outbox codes, 2 and 3, are returned together; custom-folder and deleted emails are
		// left out.
		return getEmails( true, "where account_id = ? and (folder_code = ? or folder_code = ?) and folder_id is null and deleted = ?", orderBySettingsChoice(), String.valueOf( accountId ), String.valueOf( OUTBOX_CODE ), String.valueOf( OUTBOX_IN_PROCESS_CODE ), String.valueOf( 0 ), String.valueOf( limit ), String.valueOf( offset ) );
	}
	
	/**
	 * Get all emails for account from outbox
	 * @param accountId Account email to get emails for
	 * @param limit Number of entries to query for
	 * @param offset Where to start in the result set
	 */
	public List<Email> getOutboxEmails(int accountId, int limit, int offset) {
		return getEmailsByFolderCode( accountId, OUTBOX_CODE, limit, offset );
	}
	
	/**
	 * Get all emails for account from outbox-in-process
	 * @param accountId Account email to get emails for
	 * @param limit Number of entries to query for
	 * @param offset Where to start in the result set
	 */
	public List<Email> getOutboxInProcessEmails(int accountId, int limit, int offset) {
		return getEmailsByFolderCode( accountId, OUTBOX_IN_PROCESS_CODE, limit, offset );
	}
	
	/**
	 * Get all emails from the custom folder with limit
	 * @param folderId Folder id to get emails for
	 * @param limit Number of entries to query for
	 * @param offset Where to start in the result set
	 */
	public List<Email> getEmailsByFolder( long folderId, int limit, int offset ) {
		return getEmails( true, "where folder_id = ? and deleted = ? and spam = ?", orderBySettingsChoice(), String.valueOf( folderId ), String.valueOf( 0 ), String.valueOf( 0 ), String.valueOf( limit ), String.valueOf( offset ) );
	}
	
	/**
	 * Searches for emails and attachments
	 * @param emailAttachName Query we are looking for
	 * @param accountId Account email to get emails for
	 * @param limit Limit results to this number
	 * @param offset Where to start in the result set
	 * @return List of emails matching the search criteria
	 */
	public List<Email> getEmailsBySearchQuery( String emailAttachName, int accountId, int limit, int offset ) {
		// "abc" becomes "%abc%". Any % or _ in the input also acts as a LIKE wildcard.
		String emailAttachQuery = "%" + emailAttachName + "%";
		// The same pattern fills all six LIKE placeholders; the last one matches attachment file
		// names.
		return getEmails( true,
						  "COLLATE NOCASE where account_id = ? and (subject like ? or email_text like ? or to_addr like ? or from_addr like ? or cc_addr like ? or email_id in (select email_id from attachment where file_name like ?))",
						  orderBySettingsChoice(),
						  String.valueOf(accountId),
						  emailAttachQuery,
						  emailAttachQuery,
						  emailAttachQuery,
						  emailAttachQuery,
						  emailAttachQuery,
						  emailAttachQuery,
						  String.valueOf(limit),
						  String.valueOf(offset)					  
		);
	}
	
	/**
	 * Retrieves the number of unread emails in inbox folder
	 * @param accountId Account email to get emails for
	 * @return Returns the number of unread emails in inbox
	 */
	public int getInboxUnreadEmailsCount(int accountId) {
		return getUnreadEmailsByFolderCodeCount( accountId, INBOX_CODE );
	}
	
	/**
	 * Retrieves the number of all emails in inbox folder
	 * @param accountId Account email to get emails for
	 * @return Returns the number of emails in inbox
	 */
	public int getInboxEmailsCount(int accountId) {
		return countByFolderCode( accountId, INBOX_CODE );
	}
	
	/**
	 * Retrieves the number of all emails in sentbox folder
	 * @param accountId Account email to get emails for
	 * @return Returns the number of emails in sentbox
	 */
	public int getSentboxEmailsCount(int accountId) {
		return countByFolderCode( accountId, SENT_BOX_CODE );
	}
	
	/**
	 * Retrieves the number of all emails in outbox folder
	 * @param accountId Account email to get emails for
	 * @return Returns the number of emails in outbox
	 */
	public int getOutboxEmailsCount(int accountId) {
		return countByFolderCode( accountId, OUTBOX_CODE );
	}
	
	/**
	 * Retrieves the number of all emails in draftbox folder
	 * @param accountId Account email to get emails for
	 * @return Returns the number of emails in draftbox
	 */
	public int getDraftboxEmailsCount(int accountId) {
		return countByFolderCode( accountId, DRAFT_CODE );
	}
	
	/**
	 * Retrieves the number of all emails in trash folder
	 * @param accountId Account email to get emails for
	 * @return Returns the number of emails in trash
	 */
	public int getTrashboxEmailsCount(int accountId) {
		return count( "where account_id = ? and deleted = ?", String.valueOf( accountId ), String.valueOf( 1 ) );
	}
	
	/**
	 * Retrieves the number of all emails in spam
	 * @param accountId Account email to get emails for
	 * @return Returns the number of emails in spam
	 */
	public int getSpamboxEmailsCount(int accountId) {
		return count( "where account_id = ? and deleted =? and spam = ?", String.valueOf( accountId ), String.valueOf( 0 ), String.valueOf( 1 ) );
	}
	
	/**
	 * Retrieves the number of all unread emails in spam
	 * @param accountId Account email to get emails for
	 * @return Returns the number of unread emails in spam
	 */
	public int getUnreadSpamboxEmailsCount(int accountId) {
		return count( "where account_id = ? and deleted = ? and spam = ? and read = ?", String.valueOf( accountId ), String.valueOf( 0 ), String.valueOf( 1 ), String.valueOf( 0 ) );
	}
	
	/**
	 * Retrieves the number of all emails inside outbox-and-in-process
	 * @param accountId Account email to get emails for
	 * @return Returns the number of emails in outbox and outbox-in-process
	 */
	public int getOutboxAndInProcessEmailsCount(int accountId) {
		return count( "where account_id = ? and deleted = ? and (folder_code = ? or folder_code = ?)", String.valueOf( accountId ), String.valueOf( 0 ), String.valueOf( OUTBOX_CODE ), String.valueOf( OUTBOX_IN_PROCESS_CODE ) );
	}
	
	/**
	 * Retrieves the number of all emails inside outbox-in-process
	 * @param accountId Account email to get emails for
	 * @return Returns the number of emails in outbox-in-process
	 */
	public int getOutboxInProcessEmailsCount(int accountId) {
		return countByFolderCode( accountId, OUTBOX_IN_PROCESS_CODE );
	}
	
	/**
	 * Retrieves the number of all unread emails in custom folder
	 * @param accountId Account email to get emails for
	 * @param folderId Folder id in which to search
	 * @return Returns the number of unread emails in the folder
	 */
	public int getUnreadEmailsByFolderCount( int accountId, long folderId ) {
		return count( "where account_id = ? and read = ? and deleted = ? and spam = ? and folder_id = ?", 
				String.valueOf( accountId ), String.valueOf( 0 ), String.valueOf( 0 ), String.valueOf( 0 ), String.valueOf( folderId ) );
	}
	
	/**
	 * Retrieves the number of all unread in specific system folder
	 * @param accountId Account email to get emails for
	 * @param folderCode Folder code in which to search
	 * @return Returns the number of unread emails in folder
	 */
	public int getUnreadEmailsByFolderCodeCount( int accountId, int folderCode ) {
		return count( "where account_id = ? and read = ? and deleted = ? and spam = ? and folder_code = ? and folder_id is null", 
				String.valueOf( accountId ), String.valueOf( 0 ), String.valueOf( 0 ), String.valueOf( 0 ), String.valueOf( folderCode ) );
	}
	
	public int getUnreadEmailsCount(int accountId) {
		// folder_code 1 is INBOX_CODE. Unlike getUnreadEmailsByFolderCodeCount, there is no
		// folder_id filter, so emails in custom folders are counted too.
		return count( "where account_id = ? and read = ? and deleted = ? and spam = ? and folder_code = ?", 
				String.valueOf( accountId ), String.valueOf( 0 ), String.valueOf( 0 ), String.valueOf( 0 ), String.valueOf( 1 ) );
	}
	
	/**
	 * Retrieves the number of emails in custom folder that are neither deleted nor spam
	 * @param folderId Folder id in which to search
	 * @return Returns the number of emails in the folder
	 */
	public int countByFolder( long folderId ) {
		return count( "where folder_id = ? and deleted = ? and spam = ?", String.valueOf( folderId ), String.valueOf( 0 ), String.valueOf( 0 ) );
	}
	
	/**
	 * Generates and sends a count query to the DB
	 * @param whereClause Order and conditional clause
	 * @param args Strings representing arguments for the where clause 
	 * @return Returns the number of found records
	 */
	public int count( String whereClause, String ... args ) {
		// whereClause is concatenated as is, so caller data belongs only in the ? arguments. An
		// empty clause counts every row of the table.
		String query = "select count(*) from email " + whereClause;
		
		try {
			String[] firstResult = (String[]) queryRaw( query, args ).getFirstResult();
			// count(*) yields one row, and its first column holds the number as text.
			return Integer.valueOf( firstResult[0] );
			
		} catch (SQLException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		// A failed query also returns 0, so an error cannot be told apart from an empty result.
		return 0;
	}
	
	/**
	 * Retrieves the number of all emails
	 * @return Returns the number of all emails
	 */
	public int countAll() throws SQLException {
		// The empty clause counts across all accounts.
		return count( "" );
	}
	
	/**
	 * Retrieves the number of all emails with folder code
	 * @param accountId Account email to get emails for
	 * @param folderCode Folder code in which to search
	 * @return Returns the number of emails in the system folder
	 */
	public int countByFolderCode( int accountId, int folderCode ) {
		// Deleted, spam and custom-folder emails are excluded, so this can be lower than a plain
		// folder_code count.
		return count( "where account_id = ? and folder_code = ? and deleted = ? and spam = ? and folder_id is null", String.valueOf( accountId ), String.valueOf( folderCode ), String.valueOf( 0 ), String.valueOf( 0 ) );
	}
	
	
	/**
	 * Retrieves the number of emails matching the search query
	 * @param emailAttachName Query we are looking for
	 * @param accountId Account email to get emails for
	 * @return Returns the number of matching emails
	 */
	public int countBySearchQuery( String emailAttachName, int accountId ) {
		String emailAttachQuery = "%" + emailAttachName + "%";
		return count( "where account_id = ? and (subject like ? or email_text like ? or to_addr like ? or from_addr like ? or cc_addr like ? or email_id in (select email_id from attachment where file_name like ?))", String.valueOf( accountId ), emailAttachQuery, emailAttachQuery, emailAttachQuery, emailAttachQuery, emailAttachQuery, emailAttachQuery );
	}
	
	/**
	 * Sets the read state of all email(s)
	 * @param emails List of emails To mark
	 * @param read boolean as the read state of email
	 * @throws SQLException
	 */
	public void changeReadState(List<Email> emails, boolean read) throws SQLException {
		// One update per email with no transaction. A failure partway through leaves the earlier
		// emails changed.
		for( Email email : emails ) {
			email.setRead( read );
			update( email );
		}
	}
	
	/**
	 * Mark all email(s) as starred
	 * @param emails List of email To mark
	 * @throws SQLException
	 */
	public void markAllAsStarred(List<Email> emails) throws SQLException {
		for( Email email : emails ) {
			email.setStarred( true );
			update( email );
		}
	}

	/**
	 * Mark all emails as read in a specific system folder
	 * @param folderCode
	 * @throws SQLException
	 */
	public int markAllReadInSystemFolder( int folderCode ) throws SQLException {
		UpdateBuilder< Email, Long > updateQuery = updateBuilder();
		updateQuery.updateColumnValue( "read", true );
		updateQuery.where().eq( "folder_code", folderCode ).and().eq("deleted", false ).and().eq("spam", false ).and().isNull("folder_id");
		return updateQuery.update();
	}
	
	/**
	 * Mark all emails as read in custom folder
	 * @param folder
	 * @throws SQLException
	 */
	public int markAllReadInCustomFolder(Folder folder) throws SQLException {
		UpdateBuilder< Email, Long > updateQuery = updateBuilder();
		updateQuery.updateColumnValue( "read", true );
		updateQuery.where().eq( "deleted", false ).and().eq( "folder_id", folder.getId() );
		return updateQuery.update();
	}
	
	/**
	 * Mark all emails as read in TRASH folder
	 * @throws SQLException
	 */
	public int markAllReadInTrash() throws SQLException {
		UpdateBuilder< Email, Long > updateQuery = updateBuilder();
		updateQuery.updateColumnValue( "read", true );
		updateQuery.where().eq( "deleted", true );
		return updateQuery.update();
	}
	
	/**
	 * Mark all emails as read in SPAM folder
	 * @throws SQLException
	 */
	public int markAllReadInSpam() throws SQLException {
		UpdateBuilder< Email, Long > updateQuery = updateBuilder();
		updateQuery.updateColumnValue( "read", true );
		updateQuery.where().eq( "spam", true ).and().eq( "deleted", false );
		return updateQuery.update();
	}

	
	/**
	 * Move emails to custom folder
	 * @param emails List of emails
	 * @throws SQLException
	 */
	public void moveAllToFolder(List<Email> emails, Folder folder) throws SQLException {
		for( Email email : emails ) {
			// A non-null folder sets folder_id, which hides the email from every system-folder
			// query.
			email.setFolder( folder );
			update( email );
		}
	}

	/**
	 * Move emails to spam
	 * @param emails List of emails
	 * @throws SQLException
	 */
	public void moveAllToSpam(List<Email> emails) throws SQLException {
		for( Email email : emails ) {
			email.setSpam( true );
			update( email );
		}
	}

	
	/**
	 * Move emails to trash
	 * @param emails
	 * @throws SQLException
	 */
	public void moveAllToTrash(List<Email> emails) throws SQLException {
		for( Email email : emails ) {
			email.setDeleted( true );
			update( email );
		}
	}
	
	/**
	 * Remove emails from trash
	 * @param accountId Account to empty the trash for
	 * @throws SQLException
	 */
	public void emptyTrashFolder(int accountId) throws SQLException {
		// Loads every trashed email of the account without a limit, then deletes them one at a
		// time.
		List<Email> entries = getEmails( false, "where account_id = ? and deleted = ?", orderBySettingsChoice(), String.valueOf( accountId ), String.valueOf( 1 ) );
		for( Email email : entries ) {
			delete( email );
		}
	}
	
	/**
	 * Restores a single email back to initial state (without the system folder code)
	 * @param email Email to restore
	 * @param wasDeleted Was the email in the trash box by any chance
	 * @throws SQLException
	 */
	public void restore( Email email, boolean wasDeleted, boolean wasSpam) throws SQLException {
		// Only one state is undone per call: deleted takes precedence over spam. The custom folder
		// is dropped only when neither flag was set. The system folder code is kept, so the email
		// shows up there again.
		if( wasDeleted ) {
			email.setDeleted( false );
		} else if( wasSpam ) {
			email.setSpam( false );
		} else {
			email.setFolder( null );
		}
		update( email );
	}
	
	
	private String orderBySettingsChoice() {
		// Read on every query, so a changed setting applies from the next call on.
		int selectedChoice = Settings.INSTANCE.getInt("Android", "sort_by");
		//0 sorts by sent date, 1 by received date
		switch(selectedChoice){
			case 0:
				return "order by sent desc";
			case 1:
				return "order by received desc";
			// Any value other than 0 or 1 falls back to sent date.
			default:
				return "order by sent desc";
		}	
	}
	
	
	/**
	 * Selects from email left-joined with uid. args bind in order to the ? marks of
	 * whereStatement, followed by limit and offset when useLimit is true.
	 */
	public List<Email> getEmails( boolean useLimit, String whereStatement, String orderByStatement, String ... args ) {
		List<Email> results = new ArrayList<Email>();
		
		StringBuilder fields = new StringBuilder();
		fields.append("e.email_id");
		fields.append(", e.from_addr, e.to_addr, e.cc_addr, e.subject");
		fields.append(", e.sent");
		fields.append(", e.received");
		fields.append(", e.folder_code");
		fields.append(", e.email_text, e.email_html");
		fields.append(", e.account_id");
		fields.append(", e.star");
		fields.append(", e.read");
		fields.append(", e.deleted");
		fields.append(", e.folder_id");
		fields.append(", e.last_error");
		fields.append(", e.spam");
		fields.append(", u.uid_id, u.uid_value");
		
		
		String emailTable = "email e";
		String uidJoinClause = "uid u on u.uid_id = e.uid_id";
		
		// whereStatement is placed after the join and before the order clause, and may be empty.
		String baseQuery = "select " + fields + " from " + emailTable + " left join " + uidJoinClause + " " + whereStatement + " " + orderByStatement;
		
		// The caller must pass limit and offset as the last two args, or every placeholder shifts.
		if( useLimit ) {
			//Last two entries for limit-offset
			baseQuery += " limit ? offset ?";
		}
		
		try {
			return queryRaw( baseQuery, fullEmailRawRowMapper, args).getResults();
		} catch (SQLException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		// On a query error, this empty list is returned.
		return results;
	}


}
