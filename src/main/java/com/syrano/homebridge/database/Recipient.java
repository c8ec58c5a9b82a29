/*
 * Holds one recipient address together with its display name, send time and owning account id.
 * Equality and hashing depend on the address alone, compared without regard to case. As a result,
 * sets and maps of recipients keep one entry per address, however it is capitalized.
 */
package com.syrano.homebridge.database;

import java.util.Date;

/**
 * An address the user has sent mail to. fantom and contactId are not stored.
 */
public class Recipient {

    private Long id;
    private String personal;
    private String address;
    private Date sentAt;
    private Long accountId;

    /**
     * transient keeps these fields out of Java serialization, and RecipientDao has no columns for
     * them either.
     */
    private transient boolean fantom;
    private transient int contactId;

    public Recipient() {
    }

    public Recipient(Long id, String personal, String address, Date sentAt, Long accountId) {
        this.id = id;
        this.personal = personal;
        this.address = address;
        this.sentAt = sentAt;
        this.accountId = accountId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public boolean isFantom() {
        return fantom;
    }

    public void setFantom(boolean fantom) {
        this.fantom = fantom;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /** Recipients are equal when their addresses match ignoring case. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Recipient.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Recipient other = (Recipient) obj;
        // A null address equals only another null address.
        return address == null ? other.address == null : address.equalsIgnoreCase(other.address);
    }

    @Override
    public int hashCode() {
        if (address == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < address.length(); i++) {
            // Mapping each char to upper case and then to lower case folds it the same way
            // equalsIgnoreCase compares it, so equal addresses hash alike; for example, "A@x" and
            // "a@X" both hash as "a@x".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(address.charAt(i)));
        }
        return h;
    }

    /** "personal <address>", or the address alone without a personal name. */
    @Override
    public String toString() {
        // Returns null when both personal and address are null.
        if (personal == null) {
            return address;
        }
        return personal + " <" + address + ">";
    }

}
