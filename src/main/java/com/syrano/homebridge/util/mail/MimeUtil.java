/*
 * Builds an outgoing JavaMail MimeMessage from a stored Email, and also maps folder codes to
 * backup codes and localized labels. createMime sets up an SMTP session with the account's
 * properties and authenticator, fills in the headers, From, To, Cc and subject, and then attaches
 * a body tree. If the email lists any attachments, the body is multipart/mixed: an alternative
 * part first, then one part per dispositional file. Otherwise the body is the alternative part
 * alone. The alternative part holds plain text and then HTML; when inline attachments are stored
 * for the email, the HTML sits in a nested related part that also holds those images. Building
 * that part rewrites the Email's own HTML in place.
 */
package com.syrano.homebridge.util.mail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.AttachmentDao;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.email.SMTPProperties;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MimeUtil
{
	// Logger
	private static final Logger LOGGER = LoggerFactory.getLogger( MimeUtil.class );

	/**
	 * Every text and HTML part is labelled UTF-8, so getText and getHtml are sent as UTF-8 with no
	 * further conversion here.
	 */
	private static final String CONTENT_TYPE_TEXT_UTF8 = "text/plain; charset=utf-8";
	private static final String CONTENT_TYPE_HTML_UTF8 = "text/html; charset=utf-8";

	/**
	 * standardAttach true makes a downloadable attachment sent as base64; false makes an inline
	 * part whose Content-ID is the cid in angle brackets. For example, cid "c1" becomes "<c1>",
	 * which the HTML reaches through "cid:c1". The file name is sent as a UTF-8 encoded word in B
	 * (base64) encoding.
	 */
	private static MimeBodyPart createAttachmentBodyPart( File f, boolean standardAttach, String cid )
			throws MessagingException
	{
		MimeBodyPart bp = new MimeBodyPart();

		FileDataSource fds = new FileDataSource( f.getAbsolutePath() );

		bp.setDataHandler( new DataHandler( fds ) );
		try
		{
			/*
			 * Try to safe the file name in the received encoding. If
			 * UnsupportedEncodingExcpetion is thrown, use original file name.
			 */
			bp.setFileName( MimeUtility.encodeText( fds.getName(), "UTF-8", "B" ) );


			if( standardAttach )
			{
				bp.setDisposition( Part.ATTACHMENT );
				bp.setHeader( "Content-Transfer-Encoding", "base64" );
			}
			else
			{
				bp.setDisposition( Part.INLINE );
				bp.setContentID( '<' + cid + '>' );
			}
		}
		catch( UnsupportedEncodingException e )
		{
			final String message = "UnsupportedEncodingException: " + e.getMessage();

			LOGGER.error( message );

			ThrowableExtension.printStackTrace( e );

			// encodeText throws before the disposition and Content-ID lines run, so on this path
			// the part keeps only its data and its raw file name.
			bp.setFileName( fds.getName() );
		}

		return bp;
	}

	private static MimeBodyPart createHtmlBodyPart( Email email ) throws MessagingException
	{
		MimeBodyPart bp = new MimeBodyPart();

		bp.setContent( email.getHtml(), CONTENT_TYPE_HTML_UTF8 );

		return bp;
	}

	/**
	 * isForward true keeps the From address exactly as stored; otherwise, when the account has
	 * both a first and a last name, they replace the display name. The body is mixed when
	 * getAttachmentList is non-empty, and alternative otherwise.
	 */
	public static MimeMessage createMime( final Email email, final Context ctx, final boolean isForward )
            throws Exception
	{
	    PackageInfo packageInfo;
        try
        {
            packageInfo = SyranoMobileApplication.getAppContext().getPackageManager().getPackageInfo(
                    SyranoMobileApplication.getAppContext().getPackageName(), 0);
        }
        catch( PackageManager.NameNotFoundException nnfe )
        {
            ThrowableExtension.printStackTrace(nnfe);
            packageInfo = null;
        }
        String version = packageInfo.versionName;

		LOGGER.info("Creating smtp properties");
		SMTPProperties smtp = new SMTPProperties(email.getMailAccount());

		LOGGER.info("Creating authenticator");
		SMTPAuthenticator auth = new SMTPAuthenticator(email.getMailAccount());

		LOGGER.info("Creating session");
		Session session = Session.getInstance( smtp.getProperties(), auth);
		session.setDebug( false );

		LOGGER.info("Creating mime message");
		MimeMessage mime = new MimeMessage( session );

		// The version comes from the installed package's versionName, for example "SyranoMobile
		// v.2.1".
		mime.addHeader("X-Mailer", "SyranoMobile v." + version);
		mime.setHeader("Message-Id", email.getMessageId());

		final String replyMessageId = email.getInReplyTo();
		if (replyMessageId != null)
		    mime.setHeader("In-Reply-To", replyMessageId);

		final String referencesId = email.getReferences();
		if (referencesId != null)
			mime.setHeader("References", referencesId);


		MailAccount account = email.getMailAccount();
		
		LOGGER.info("Setting from: " + account.toString());
		// Only the first address of the stored From string is used; any others are dropped.
		InternetAddress from = InternetAddress.parse(email.getFrom())[0];
        if(account.getFirstName()!=null && account.getLastName()!=null && !isForward) {
            mime.setFrom(new InternetAddress(from.getAddress(),account.getFirstName() + " " + account.getLastName()));
        } else {
            mime.setFrom(from);
        }
        Address [] addresses = mime.getFrom();
        
        for(Address address : addresses) {
            LOGGER.info("Send From : " + address);
        } 

		// The recipient string is a comma-separated list. parse(.., false) does not decode encoded
		// words in it.
		InternetAddress[] toRecipients = InternetAddress.parse(email.getRecipients(), false);
		mime.setRecipients(Message.RecipientType.TO, toRecipients);
		LOGGER.info("Setting recipients: " + Arrays.toString(toRecipients));

		if( email.hasCcRecipients() )
		{
			InternetAddress[] ccRecipients = InternetAddress.parse( email.getCcRecipients(), false );
			mime.setRecipients( Message.RecipientType.CC, ccRecipients );

			LOGGER.info("Setting cc: " + Arrays.toString(ccRecipients));
		}

		mime.setSubject( email.getSubject() );

		final Multipart multipart;

		// Only the in-memory attachment list decides the branch. Inline images are loaded from the
		// database inside createMultipartAlternative, so they are included on both paths.
		if( !email.getAttachmentList().isEmpty() )
		{
			LOGGER.info("processing attachments");

			final List<Attachment> attachments = email.getAttachmentList();
            Log.i("CHECKING", "EmailSender Attachment size: " + attachments.size());

			final List<File> attachmentFiles = new ArrayList<File>( attachments.size() );

			for( final Attachment a : attachments )
			{
				// Only dispositional attachments become file parts of the mixed body;
				// non-dispositional ones are left to the related part.
				if( a.getDispositional() )
                {
                    attachmentFiles.add( AttachmentHelper.getAttachmentFile( SyranoMobileApplication.getAppContext(),
							a.getUuid(), a.getFileName() ));

                }
            }

            Log.i("CHECKING", "EmailSender AttachmentFiles size: " + attachmentFiles.size());
			multipart = createMultipartMixed( email, attachmentFiles, ctx );
		}
		else
		{
			multipart = createMultipartAlternative( email, ctx );
		}

		mime.setContent(multipart);

		return mime;
	}

	/**
	 * The text part is added before the HTML, since a multipart/alternative reader prefers the
	 * last part it can show. This method calls email.setHtml, so the caller's Email keeps the
	 * rewritten HTML afterwards.
	 */
	private static Multipart createMultipartAlternative( Email email, final Context ctx )
			throws MessagingException
	{
		Multipart content = new MimeMultipart( "alternative" );

		MimeBodyPart textBp = createTextBodyPart( email );
		content.addBodyPart( textBp );

		// Inline attachments are those stored for this email id with Dispositional false.
		final List<Attachment> inlineAttachments = SyranoMobileApplication.getApplication(ctx).getDaoSession()
				.getAttachmentDao().queryBuilder().
				where( AttachmentDao.Properties.EmailId.eq( email.getId() ),
						AttachmentDao.Properties.Dispositional.eq( false ) ).
				build().list();

		if( inlineAttachments == null || inlineAttachments.isEmpty() )
		{
			MimeBodyPart htmlBp = createHtmlBodyPart( email );
			content.addBodyPart( htmlBp );
		}
		else
		{
			MimeBodyPart nested = new MimeBodyPart();

			Multipart related = new MimeMultipart( "related" );

			for( final Attachment a : inlineAttachments )
			{
                // The check looks only for the file name, but the replacement needs the full local
                // path. For example, "<base>/u1/a.png" becomes "cid:c1" for uuid "u1", file
                // "a.png" and cid "c1".
                if(email.getHtml().contains(a.getFileName()))
                {
                    final String dirsPath = AttachmentHelper.getAttachmentsBaseDirectory(ctx).getAbsolutePath();

                    // <img border="0" ... src="<absolutePath+fileName>" ...
                    // needs to be changed to src=\"cid:<attachmentEntity.getCid()>\"
                    email.setHtml(email.getHtml().replace(dirsPath + File.separator + a.getUuid() + "/" + a.getFileName(),
                            "cid:" + a.getCid()));
                }
            }

			// The HTML part is created after every rewrite so that it carries the cid references.
			MimeBodyPart htmlBp = createHtmlBodyPart( email );
			related.addBodyPart( htmlBp );

			
			// Every inline attachment is added as a part, including ones whose name never appeared
			// in the HTML.
			for( final Attachment a : inlineAttachments )
			{				                                                                                               
				final File aFile = AttachmentHelper.getAttachmentFile( SyranoMobileApplication.getAppContext(),
						a.getUuid(), a.getFileName() );

				MimeBodyPart bp = createAttachmentBodyPart( aFile, false, a.getCid() );

				related.addBodyPart( bp );
			}

			nested.setContent( related );

			content.addBodyPart( nested );
		}

		return content;
	}

	/**
	 * The first part wraps the whole alternative tree; each file after it is a standard attachment
	 * with no Content-ID.
	 */
	private static Multipart createMultipartMixed( Email email, List<File> attachments,
			final Context ctx ) throws MessagingException
	{
		Multipart multipart = new MimeMultipart( "mixed" );
		
		MimeBodyPart mixedPart = new MimeBodyPart();		
		mixedPart.setContent(MimeUtil.createMultipartAlternative(email, ctx));
		multipart.addBodyPart(mixedPart);
        for( final File f : attachments )
        {
            MimeBodyPart bp = MimeUtil.createAttachmentBodyPart( f, true, null );

            multipart.addBodyPart( bp );
        }

		return multipart;
	}

	private static MimeBodyPart createTextBodyPart(Email email) throws MessagingException
	{
		MimeBodyPart bp = new MimeBodyPart();

		bp.setContent(email.getText(), CONTENT_TYPE_TEXT_UTF8);

        return bp;
	}

    /**
     * Converts a folder code into the backup code as a string, for example 4 gives "2". Codes
     * other than 2, 4 and 5 give "0".
     */
    public static String getBackupFolderCode(int folder) {
        int result = 0;
        switch(folder) {
            case 2: // outbox
                result = 1;
                break;
            case 4: // sent
                result = 2;
                break;
            case 5: // draft
                result = 3;
                break;
        }
        
        return "" + result;
    }

    /**
     * Builds an unsaved reply Email in folder code 2, addressed to the sender of incomingEmail and
     * sent from the same account. The plain text joins the reply body with the signature, while
     * the HTML holds only the reply body. The encrypted flag follows whether the account is a pro
     * account.
     */
    public static Email getDirectReplyEmail(final Context ctx, final String replyBody, final Email incomingEmail)
    {
        final MailAccount userMailAccount = incomingEmail.getMailAccount();

        Email email = new Email();
        // outbox
        email.setFolderCode(2);
        email.setSubject( ctx.getString( R.string.reply_subject, incomingEmail.getSubject() ));
        email.setFrom( userMailAccount.toInetAddress().toString() );

        // The body ends with the signature, as a composed reply's does; SendEmailTask quotes the original before it.
        email.setText(ctx.getString(R.string.compose_body, replyBody, userMailAccount.getSignature()));
        email.setHtml(StringUtil.createHtmlText(replyBody));

        email.setRecipients(incomingEmail.getSimpleFromEmailAddress());
        email.setMailAccount(userMailAccount);
        email.setReceivedAt(new Date());
        email.setSentAt(new Date());
        email.setIsEncrypted(userMailAccount.isProAccount());
        return email;
    }

    /**
     * Returns the localized label for a folder code, or an empty string for codes not listed. A
     * null argument throws NullPointerException when the switch unboxes it.
     */
    public static String getFolderName(Integer folder)
    {
        Resources res = SyranoMobileApplication.getAppContext().getResources();
        switch(folder)
        {
            case 1:
                return res.getString(R.string.labels_inbox);
            case 4:
                return res.getString(R.string.labels_sent);
            case 7:
                return res.getString(R.string.labels_spam);
            case 6:
                return res.getString(R.string.labels_trash);
            case 2:
                return res.getString(R.string.labels_outbox);
            case 5:
                return res.getString(R.string.labels_draft);
            case 8:
                return res.getString(R.string.labels_starred);
        }

        return "";
    }

    /**
     * Compares against six localized labels; the starred label is not among them, so it returns
     * false. folderName must not be null.
     */
    public static boolean isStandardFolder(String folderName)
    {
        Resources res = SyranoMobileApplication.getAppContext().getResources();
        if( folderName.equals(res.getString(R.string.labels_inbox)) ||
            folderName.equals(res.getString(R.string.labels_sent)) ||
            folderName.equals(res.getString(R.string.labels_outbox)) ||
            folderName.equals(res.getString(R.string.labels_draft)) ||
            folderName.equals(res.getString(R.string.labels_spam)) ||
            folderName.equals(res.getString(R.string.labels_trash)))
            return true;

        return false;
    }

    /**
     * Reverses getBackupFolderCode, for example backup 2 gives 4. Backup 0 and any unknown value
     * give 1.
     */
    public static int getFolderCodeFromBackup( final int backup )
    {
        switch(backup)
        {
            case 0: // inbox
                return 1;
            case 1: // outbox
                return 2;
            case 2: // sent
                return 4;
            case 3: // draft
                return 5;
        }

        return 1;
    }
}
