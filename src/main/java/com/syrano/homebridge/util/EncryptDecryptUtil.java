/*
 * Encrypts and sends outgoing mail, and decrypts stored encrypted mail, through HomeBridgeManager.
 * sendEncryptMsg builds an SMTP session, runs EncryptMsgTask on an AsyncTask and blocks until it
 * finishes. The task writes the message to a new file and encrypts that path with either the
 * email's session key or the public keys read from a file. It then parses the same path back into
 * a MimeMessage and sends it over SMTP. decryptEmail decrypts an email's encrypted file with the
 * user's private keys, parses it with mime4j and converts the result into a database Email.
 */
package com.syrano.homebridge.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.mail.message.EmailMessage;
import com.mail.message.MessageParser;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.email.SMTPProperties;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.util.mail.SMTPAuthenticator;
import com.sun.mail.smtp.SMTPTransport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptDecryptUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptDecryptUtil.class);
    private final Context context;

    public EncryptDecryptUtil(Context context) {
        this.context = context;
    }


    /**
     * Reads the whole file as UTF-8, trims it and splits it on the literal separator "%&%&%&%&%&",
     * giving one array entry per piece; returns null when the file does not exist.
     */
    private String[] getPublicKeysFromFile() throws Exception {
        final File publicKeysFile = new File(ContextConstants.PUBLIC_KEYS_PATH);
        if (publicKeysFile.exists()) {
            String publicKeysContent = FileUtils.readFileToString(publicKeysFile, Charset.forName("UTF-8")).trim();
            return publicKeysContent.split("%&%&%&%&%&");
        }
        LOGGER.error("Public keys file doesn't exist.");
        return null;
    }

    private void sendEncryptedMsg(String encryptMsgFilePath, Address[] from,
                                  Address[] recipients,
                                  MailAccount mailAccount,
                                  Session session,
                                  String sessionKey) throws Exception {

        InputStream is = new FileInputStream(new File(encryptMsgFilePath));
        MimeMessage message;
        // The stream is closed in finally, so it is released even when MIME parsing throws.
        try {
            message = new MimeMessage(session, is);
        } finally {
            is.close();
        }

        // Connects with the account's outgoing server name, port, username and password; the
        // transport is closed in finally whether sending succeeds or throws.
        SMTPTransport transport = (SMTPTransport) session.getTransport("smtp");
        try {
        transport.connect(mailAccount.getOutServerName(), mailAccount.getOutServerPort(), mailAccount.getOutServerUsername(), mailAccount.getOutServerPassword());

        HashMap<Address, String> session_key_map = new HashMap<>();
        for (Address address : recipients) {
            if (sessionKey != null && !sessionKey.isEmpty()) {
                if (!address.toString().contains("shazzlemail.com")) {
                    session_key_map.put(address, sessionKey);
                }
            }
        }
        // Delivers to the address list passed in, which is the original message's
        // getAllRecipients, not to addresses read from the parsed file's headers.
        transport.sendMessage(message, recipients);
        } finally {
            transport.close();
        }
    }

    public void decryptEmail(Long emailId) {
        Email email = SyranoMobileApplication.getApplication(this.context).getDaoSession().getEmailDao().load(emailId);
        MessageParser messageParser = new MessageParser();
        // Content is Base64-decoded and turned into a string in the part's charset; an unsupported
        // charset name raises UnsupportedEncodingException, and the same bytes are then read as
        // UTF-8 instead.
        messageParser.setDecoder(new MessageParser.Decoder() {
            @Override
            public String decode(String content, String charset) {
                try {
                    byte[] decode = Base64.decode(content, Base64.DEFAULT);
                    String value = new String(decode, charset);
                    return value;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return new String(Base64.decode(content, Base64.DEFAULT), Charset.forName("UTF-8"));
                }
            }
        });
        MimeStreamParser mimeStreamParser = new MimeStreamParser();
        mimeStreamParser.setContentHandler(messageParser);

        List<String> privateKeys = SyranoMobileApplication.getUserPrivateKey();
        // Starts as an empty array so hbDecryptMime gets a non-null array even when no private
        // keys are available.
        String[] privateKeyArr = {};
        if (privateKeys != null) {
            privateKeyArr = privateKeys.toArray(new String[privateKeys.size()]);
        }
        // On false nothing is parsed or converted and the encrypted file is left in place; only
        // the result is logged.
        boolean result = HomeBridgeManager.hbDecryptMime(email.getEncryptFilePath(), privateKeyArr);
        try {
            if (result) {
                byte[] content = FileUtils.readFileToByteArray(new File(email.getEncryptFilePath()));
                InputStream is = new ByteArrayInputStream(content);
                mimeStreamParser.parse(is);
                EmailMessage message = messageParser.getMessage();
                Email decryptEmail = Email.convert2DatabaseEmail(context, email, message);
                // Deletes the file named by the converted email's encrypt path once the parsed
                // message has been stored through convert2DatabaseEmail.
                FileUtils.deleteQuietly(new File(decryptEmail.getEncryptFilePath()));
            }
            LOGGER.info("Decrypted Email result = " + result);
        } catch (MimeException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Properties and authenticator come from email.getMailAccount(), while the SMTP connect inside
     * the task uses the mailAccount argument. get() blocks the caller until doInBackground
     * returns, and it surfaces ExecutionException or InterruptedException from the task.
     */
    public boolean sendEncryptMsg(final Email email, final Message msg, final MailAccount mailAccount) throws ExecutionException, InterruptedException {
        SMTPProperties props = new SMTPProperties(email.getMailAccount());

        LOGGER.info("Creating authenticator");
        SMTPAuthenticator authenticator = new SMTPAuthenticator(email.getMailAccount());
        LOGGER.info("Creating session");
        Session session = Session.getInstance(props.getProperties(), authenticator);
        session.setDebug(false);
        EncryptMsgTask encryptMsgTask = new EncryptMsgTask(email, msg, mailAccount, session);

        boolean result = encryptMsgTask.execute().get();
        if (result) {
            // The encrypted file is removed only on success; on false it may remain, with its path
            // still set on the email.
            FileUtils.deleteQuietly(new File(email.getEncryptFilePath()));
        }
        return result;
    }

    /**
     * Runs encryption and sending off the caller's thread; it reads the enclosing instance's key
     * file through getPublicKeysFromFile and sends through sendEncryptedMsg.
     */
    private class EncryptMsgTask extends AsyncTask<Void, Void, Boolean> {
        private final Email email;
        private final Message msg;
        private final MailAccount mailAccount;
        private final Session session;

        public EncryptMsgTask(Email email, Message msg, MailAccount mailAccount, Session session) {
            this.email = email;
            this.msg = msg;
            this.mailAccount = mailAccount;
            this.session = session;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = true;
            try {
                // An email that already has an encrypted file path skips encryption and sending
                // and returns true, so sendEncryptMsg then deletes that existing file.
                if (email.getEncryptFilePath() == null) {
                    File encryptMsg = FileUtil.createEncryptMsgFile();
                    try (FileOutputStream encryptOut = new FileOutputStream(encryptMsg)) {
                        msg.writeTo(encryptOut);
                    }
                    String sessionKey = email.getSessionKey();
                    boolean encryptResult;
                    // A non-empty session key selects session-key encryption with null keys.
                    // Otherwise the public keys file is used and then deleted whether encryption
                    // succeeded or not.
                    if (sessionKey != null && !sessionKey.isEmpty()) {
                        encryptResult = HomeBridgeManager.hbEncryptMime(encryptMsg.getAbsolutePath(), null, sessionKey);
                    } else {
                        String[] allUserPublicKeys = getPublicKeysFromFile();
                        encryptResult = HomeBridgeManager.hbEncryptMime(encryptMsg.getAbsolutePath(), allUserPublicKeys);
                        FileUtils.deleteQuietly(new File(ContextConstants.PUBLIC_KEYS_PATH));
                    }
                    if (encryptResult) {
                        // The path is set before sending so that sendEncryptMsg can delete the
                        // file after a successful send.
                        email.setEncryptFilePath(encryptMsg.getAbsolutePath());
                        sendEncryptedMsg(email.getEncryptFilePath(), msg.getFrom(), msg.getAllRecipients(), mailAccount, session, sessionKey);
                    } else {
                        FileUtils.deleteQuietly(encryptMsg);
                        LOGGER.error("ERROR: Couldn't encrypt message. emailUidId = {}", email.getUidId());
                        result = false;
                    }
                }
            } catch (Exception e) {
                // Any failure while writing, reading keys, encrypting or sending ends here as
                // false; a file already written is not removed on this path.
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }
}
