/*
 * Turns an account's incoming-server settings into JavaMail POP3 session properties and a URLName.
 * The URLName holds host, port, user name and password for the POP3 store constructors.
 */
package com.syrano.homebridge.email;

import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.net.DummySSLSocketFactory;

import java.util.Properties;

import javax.mail.URLName;

public class POP3Properties {

    private Properties properties = new Properties();
    private URLName url;

    public POP3Properties(MailAccount mailAccount) {

        if(mailAccount.getInServerSecure()) {
            properties.put("mail.pop3.socketFactory.class", DummySSLSocketFactory.class.getCanonicalName());
        }

        // A fallback of false keeps JavaMail from retrying with a plain socket when the configured
        // factory cannot create one.
        properties.put("mail.pop3.socketFactory.fallback", "false");
        properties.put("mail.pop3.socketFactory.port", Integer.toString(mailAccount.getInServerPort()));
        // Both the read timeout and the connect timeout are 60000 ms, that is, one minute.
        properties.put("mail.pop3.timeout", "60000");
        properties.put("mail.pop3.connectiontimeout", "60000");

        url = new URLName("pop3", mailAccount.getInServerName(), mailAccount.getInServerPort(), "", mailAccount.getInServerUsername(), mailAccount.getInServerPassword());
    }

    public Properties getProperties() {
        return properties;
    }

    public URLName getUrl() {
        return url;
    }

}
