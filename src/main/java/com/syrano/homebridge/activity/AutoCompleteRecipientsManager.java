/*
 * Keeps one process-wide list of recipient suggestions for one mail account, built from device
 * contacts and from recipients saved in the database. An update turns each email address of each
 * contact into a recipient. A saved recipient whose address matches a contact takes the contact's
 * id and name and is deleted from the database; the other saved ones are added to the address map.
 * The final list has saved recipients newest first, then contact recipients by name. If only the
 * no-argument instance() has been called, the map and list stay null until an update runs.
 */
package com.syrano.homebridge.activity;

import android.content.Context;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.Recipient;
import com.syrano.homebridge.database.RecipientDao;
import com.syrano.homebridge.database.dao.ContactsDAO;
import com.syrano.homebridge.database.model.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCompleteRecipientsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutoCompleteRecipientsManager.class);

    /**
     * Created lazily, without locking.
     */
    private static AutoCompleteRecipientsManager instance;

    private List<Recipient> recipients;
    private Map<String, Recipient> emailAddressToRecipientMap;

    private AutoCompleteRecipientsManager() {
    }

    private AutoCompleteRecipientsManager(Context context, long accountId) {
        updateAutoCompleteRecipients(context, accountId);
    }

    public static AutoCompleteRecipientsManager instance() {
        if(instance == null) {
            instance = new AutoCompleteRecipientsManager();
        }
        return instance;
    }

    /**
     * The first call builds the list in the constructor and again on the next line. Every later
     * call reloads the data for the given account and replaces the previous account's data.
     */
    public static AutoCompleteRecipientsManager instance(Context context, long accountId) {
        if(instance == null) {
            instance = new AutoCompleteRecipientsManager(context, accountId);
        }
        instance.updateAutoCompleteRecipients(context, accountId);
        return instance;
    }

    public boolean containsEmailAddress(String emailAddress) {
        // Requires a prior update, because the map is null until one has run.
        return emailAddressToRecipientMap.containsKey(emailAddress);
    }

    public Recipient getRecipientByEmailAddress(String emailAddress) {
        return emailAddressToRecipientMap.get(emailAddress);
    }

    public List<Recipient> getRecipients() {
        // Read-only view of the current list; a later update assigns a new list, so an earlier
        // view keeps showing the old contents.
        return Collections.unmodifiableList(recipients);
    }

    public void putRecipient(String address, Recipient recipient) {
        // Adds the address to the map only, not to getRecipients, and the entry is lost at the
        // next update, which creates a new map.
        emailAddressToRecipientMap.put(address, recipient);
    }

    public void updateAutoCompleteRecipients(Context context, long accountId) {
        LOGGER.info("Updating contacts list");
        Collection<Contact> contacts = ContactsDAO.getInstance().getAllContacts(context);

        final List<Recipient> contactRecipients = new ArrayList<>();
        // A new map on every update, so entries from the previous run, including those added by
        // putRecipient, are dropped.
        emailAddressToRecipientMap = new HashMap<>();

        for (Contact contact : contacts) {
            if (contact.hasEmailAddresses()) {
                for (String emailAddress : contact.getContactEmailAddresses()) {
                    // Contact-built recipient with a null id and the current time as its sent
                    // time.
                    Recipient recipient = new Recipient(null, contact.getDisplayName(), emailAddress, new Date(), accountId);
                    recipient.setContactId(contact.getId());
                    contactRecipients.add(recipient);
                    // If two contacts share an address, the later one overwrites the map entry,
                    // but both stay in the list.
                    emailAddressToRecipientMap.put(recipient.getAddress(), recipient);
                }
            }
        }

        List<Recipient> savedRecipients = SyranoMobileApplication.getApplication(context).getDaoSession().getRecipientDao().queryBuilder().where(RecipientDao.Properties.AccountId.eq(accountId)).build().list();
        for (Recipient recipient : savedRecipients) {
            // On a match, the saved record copies the contact's id and display name and is deleted
            // from the recipient table. It still stays in savedRecipients and so appears in the
            // final list, while the map keeps the contact-built entry.
            if (emailAddressToRecipientMap.containsKey(recipient.getAddress())) {
                Recipient contactRecipient = emailAddressToRecipientMap.get(recipient.getAddress());
                recipient.setContactId(contactRecipient.getContactId());
                recipient.setPersonal(contactRecipient.getPersonal());
                contactRecipients.remove(recipient);
                SyranoMobileApplication.getApplication(context).getDaoSession().getRecipientDao().delete(recipient);
            } else {
                // Saved addresses that no contact has become lookup entries in their own right.
                emailAddressToRecipientMap.put(recipient.getAddress(), recipient);
            }
        }

        // Saved recipients: most recently sent first
        Collections.sort(savedRecipients, new Comparator<Recipient>() {
            @Override
            public int compare(Recipient lRecipient, Recipient rRecipient) {
                // Negating the comparison sorts by descending time: sentAt 200 comes before 100.
                return -1 * Long.valueOf(lRecipient.getSentAt().getTime()).compareTo(rRecipient.getSentAt().getTime());
            }
        });
        Collections.sort(contactRecipients, new Comparator<Recipient>() {
            @Override
            public int compare(Recipient lRecipient, Recipient rRecipient) {
                // Plain String order, which is case-sensitive: "Zoe" sorts before "adam".
                return lRecipient.getPersonal().compareTo(rRecipient.getPersonal());
            }
        });

        // Sized for both parts: saved recipients first, then contact recipients.
        recipients = new ArrayList<>(savedRecipients.size() + contactRecipients.size());
        recipients.addAll(savedRecipients);
        recipients.addAll(contactRecipients);
    }
}
