/*
 * Builds the JavaMail SMTP properties for a MailAccount's outgoing server, read back with
 * getProperties.
 */
package com.syrano.homebridge.email;

import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.net.DummySSLSocketFactory;

import java.util.Properties;

public class SMTPProperties {

    private Properties properties = new Properties();

    public SMTPProperties(MailAccount mailAccount) {

        // The named socket factory is registered only for secure servers; other accounts connect
        // with the default socket.
        if(mailAccount.getOutServerSecure()) {
            properties.put("mail.smtp.socketFactory.class", DummySSLSocketFactory.class.getCanonicalName());
        }

        // With fallback false, JavaMail does not retry with a plain socket when the socket factory
        // cannot connect.
        properties.put("mail.smtp.socketFactory.fallback", "false");
        properties.put("mail.smtp.socketFactory.port", Integer.toString(mailAccount.getOutServerPort()));
        properties.put("mail.smtp.host", mailAccount.getOutServerName());
        properties.put("mail.smtp.port", Integer.toString(mailAccount.getOutServerPort()));
        properties.put("mail.smtp.auth", "true");
        // Both timeouts are in milliseconds: 60000 is one minute, for reads and for connecting.
        properties.put("mail.smtp.timeout", "60000");
        properties.put("mail.smtp.connectiontimeout", "60000");
    }

    public Properties getProperties() {
        return properties;
    }

}
