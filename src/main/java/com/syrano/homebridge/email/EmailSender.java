/*
 * Sends one stored email by one of two delivery paths, chosen by account type. Pro or non-local
 * accounts send directly: plain mail goes through Transport.send, and mail flagged as encrypted
 * goes through EncryptDecryptUtil. Local non-pro accounts are handed to the HomeBridge service
 * instead. For those, the MIME message is written to a temporary file, and the file path, the
 * account credentials and a comma-separated recipient list are passed to
 * HomeBridgeManager.sendMessage.
 */
package com.syrano.homebridge.email;

import android.content.Context;

import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.util.EncryptDecryptUtil;
import com.syrano.homebridge.util.FileUtil;
import com.syrano.homebridge.util.Settings;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailSender.class);

    public void sendMail(Email email, Context context) throws Exception {
        MimeMessage msg = MimeUtil.createMime(email, context, false);
        msg.setSentDate(new Date());

        LOGGER.info("Transport.send...");

        MailAccount account = email.getMailAccount();

        // Only local non-pro accounts go through the HomeBridge service; every other account sends
        // directly from here.
        if(account.isProAccount() || !account.getLocal()) {

            if(!email.getIsEncrypted()){

                Transport.send(msg);

            } else {

                EncryptDecryptUtil encryptDecryptUtil = new EncryptDecryptUtil(context);
                // A false result is raised as an exception, so a failed encrypted send is not
                // silent to the caller.
                boolean encryptSendResult = encryptDecryptUtil.sendEncryptMsg(email, msg, account);

                if(!encryptSendResult){
                    throw new Exception("Couldn't send encrypted message");
                }
            }


        } else {

            //checking that the HomeBridge service is running
            boolean serviceStatus = Settings.INSTANCE.getBoolean("Main", "service_hb_is_running");
            // The flag is checked before any file is created, so when the service is down nothing
            // is written and the caller gets the exception.
            if (!serviceStatus) {
                throw new Exception("HB service is not running. Send to OUTBOX");
            }

            StringBuilder sendEmailTo = new StringBuilder(1024);
            Address[] recipients = msg.getAllRecipients();
            for (Address address : recipients) {
                sendEmailTo.append(address.toString()).append(",");
            }
            if(!sendEmailTo.toString().isEmpty()) {
                sendEmailTo.replace(sendEmailTo.lastIndexOf(","), sendEmailTo.lastIndexOf(",")+1, "");
            }

            File msgFile = FileUtil.createMsgFile();

            LOGGER.info("Start write msg to file");
            FileOutputStream fos = new FileOutputStream(msgFile);
            try {
                msg.writeTo(fos);
            } finally {
                fos.close();
            }
            LOGGER.info("Finish write msg to file");

            String sendResult = HomeBridgeManager.sendMessage(account.toString(),
                    account.getInServerPassword(), sendEmailTo.toString(),
                    msgFile.getAbsolutePath());

            FileUtils.deleteQuietly(msgFile);

            LOGGER.info("Msg sent result = " + sendResult);
        }
    }

}
