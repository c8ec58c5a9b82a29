/*
 * Builds a ready-to-use mail account from just an email address and password by recognising
 * well-known mail providers. The text from the first '@' is lowercased and matched against each
 * provider's domain list in the enum. Shared defaults are set first: secure connections, the same
 * password for both directions, IMAP type and the signature. The matched provider then sets host
 * names, ports and, for some, the username and protocol type. Unknown domains give null, and first
 * and last names are copied from the stored local account.
 */
package com.syrano.homebridge.extaccounts.automate;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.MailAccount;

import java.util.List;
import java.util.Locale;

public class MailAccountCreator
{
    private String email;
    private String password;

    public MailAccountCreator(String email, String password)
    {
        this.email = email;
        this.password = password;
    }

    private String determineDomain()
    {
        String domain = "";
        if (!email.isEmpty())
        {
            if (email.contains("@"))
            {
                int index = email.indexOf('@');
                domain = email.substring(index, email.length()).toLowerCase(Locale.ROOT);
            }
        }
        return domain;
    }

    private ExternalType determineExternalType()
    {
        String domain = determineDomain();
        // Must come before the loop: every string contains "", so an empty domain would otherwise
        // match the first constant, GMail.
        if (domain.isEmpty())
            return ExternalType.None;
        // Matching is a substring test on each constant's comma-separated list, in declaration
        // order, and the first hit wins; e.g. "@bk.ru" finds MailRU inside "@mail.ru, @bk.ru,
        // @list.ru". None's empty list never contains a non-empty domain.
        for (ExternalType type : ExternalType.values())
            if (type.domain.contains(domain))
                return type;
        return ExternalType.None;
    }

    private String determineUsername()
    {
        String username = "";
        if (!email.isEmpty())
        {
            if (email.contains("@"))
            {
                int index = email.indexOf('@');
                username = email.substring(0, index);
            }
        }
        return username;
    }

    /**
     * Returns a filled account or null; this method does not store it.
     */
    public MailAccount createMailAccount()
    {
        MailAccount mailAccount = new MailAccount();
        ExternalType servicePreset = determineExternalType();

        // Type 2 is IMAP and 1 is POP3, as ExternalAccountSettingsValidator reads them. Every
        // preset keeps IMAP except Hotmail, which switches to POP3 below.
        mailAccount.setType(2);
        mailAccount.setOutServerSecure(true);
        mailAccount.setInServerSecure(true);
        mailAccount.setEmailAddress(email);
        mailAccount.setInServerPassword(password);
        mailAccount.setOutServerPassword(password);

        // Local part only by default; the Mail.ru and Hotmail branches overwrite both usernames
        // with the full address.
        mailAccount.setInServerUsername(determineUsername());
        mailAccount.setOutServerUsername(determineUsername());

        mailAccount.setBypassTrash(false);
        // Read from an app string resource, so the application context must already be available
        // when this runs.
        mailAccount.setSignature(SyranoMobileApplication.getAppContext().getString(R.string.shazzlemail_signature));

        // An address matched to None falls through to the final branch and returns null even
        // though the defaults above were set, skipping the name copy.
        if (servicePreset == ExternalType.GMail)
        {
            mailAccount.setInServerPort(993);
            mailAccount.setOutServerPort(465);
            mailAccount.setInServerName("imap.gmail.com");
            mailAccount.setOutServerName("smtp.gmail.com");
        } else if (servicePreset == ExternalType.Yahoo)
        {
            mailAccount.setInServerPort(993);
            mailAccount.setOutServerPort(465);
            mailAccount.setInServerName("imap.mail.yahoo.com");
            mailAccount.setOutServerName("smtp.mail.yahoo.com");
        } else if (servicePreset == ExternalType.Yandex)
        {
            mailAccount.setInServerPort(993);
            mailAccount.setOutServerPort(465);
            mailAccount.setInServerName("imap.yandex.ru");
            mailAccount.setOutServerName("smtp.yandex.ru");
            mailAccount.setType(2);
        } else if (servicePreset == ExternalType.MailRU)
        {
            mailAccount.setInServerPort(993);
            mailAccount.setOutServerPort(465);
            mailAccount.setInServerName("imap.mail.ru");
            mailAccount.setOutServerName("smtp.mail.ru");
            mailAccount.setInServerUsername(email);
            mailAccount.setOutServerUsername(email);
        } else if (servicePreset == ExternalType.MailCOM)
        {
            mailAccount.setInServerPort(993);
            mailAccount.setOutServerPort(465);
            mailAccount.setInServerName("imap.mail.com");
            mailAccount.setOutServerName("smtp.mail.com");
        } else if (servicePreset == ExternalType.Hotmail)
        {
            // Hotmail is the one preset that uses POP3, on port 995 with SMTP on 587. Type 1 makes
            // the settings validator choose the POP3 connection test.
            mailAccount.setInServerPort(995);
            mailAccount.setOutServerPort(587);
            mailAccount.setInServerName("pop3.live.com");
            mailAccount.setOutServerName("smtp.live.com");
            mailAccount.setInServerUsername(email);
            mailAccount.setOutServerUsername(email);
            mailAccount.setType(1);
        } else if (servicePreset == ExternalType.None)
            return null;

        // Names come from the account flagged local. With several local accounts the last one in
        // loadAll order wins; with none the names stay unset.
        List<MailAccount> accountList = SyranoMobileApplication.getApplication(SyranoMobileApplication.getAppContext()).getDaoSession().getMailAccountDao().loadAll();
        for (MailAccount account : accountList)
            if (account.getLocal())
            {
                mailAccount.setFirstName(account.getFirstName());
                mailAccount.setLastName(account.getLastName());
            }

        return mailAccount;
    }

    enum ExternalType
    {
        GMail("@gmail.com"),
        Yahoo("@yahoo.com"),
        /**
         * A constant may list several '@'-prefixed domains separated by ", ".
         * determineExternalType only tests containment, so the list is never split.
         */
        Yandex("@yandex.com, @yandex.ru"),
        MailRU("@mail.ru, @bk.ru, @list.ru"),
        MailCOM("@mail.com"),
        Hotmail("@hotmail.com"),
        None("");

        public String domain;

        ExternalType(String domain)
        {
            this.domain = domain;
        }
    }
}
