/*
 * Turns an account's incoming-server settings into JavaMail IMAP session properties and a URLName
 * that carries host, port, user name and password.
 */
package com.syrano.homebridge.email;

import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.net.DummySSLSocketFactory;

import java.util.Properties;

import javax.mail.URLName;

public class IMAPProperties {

    private Properties properties = new Properties();
    private URLName url;

    public IMAPProperties(MailAccount mailAccount) {

        // The custom socket factory is set only for secure servers, while the fallback, port and
        // timeout keys below are set for every account.
        if(mailAccount.getInServerSecure()) {
            properties.put("mail.imap.socketFactory.class", DummySSLSocketFactory.class.getCanonicalName());
        }

        properties.put("mail.imap.socketFactory.fallback", "false");
        properties.put("mail.imap.socketFactory.port", Integer.toString(mailAccount.getInServerPort()));
        // Sets a read timeout of 8000 ms. Unlike POP3Properties, no connection timeout is set
        // here.
        properties.put("mail.imap.timeout", "8000");

        url = new URLName("imap", mailAccount.getInServerName(), mailAccount.getInServerPort(), "", mailAccount.getInServerUsername(), mailAccount.getInServerPassword());
    }

    public Properties getProperties() {
        return properties;
    }

    public URLName getUrl() {
        return url;
    }

}
