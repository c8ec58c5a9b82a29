/*
 * Entity for one message uid of a mail account, with a lazily loaded link to its MailAccount.
 * getMailAccount loads the account through the DaoSession given by __setDaoSession and caches it
 * against the key it was loaded for, so it loads again only after mailAccountId changes.
 * setMailAccount sets the object, the id and the cached key together. The Builder fills only
 * value, mailid and size.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.DaoException;

/**
 * A message uid of a mail account. The Builder makes one from the bridge's mail list, where value
 * is the mail's uuid.
 */
public class UID {

    private Long id;
    private String value;
    private long mailAccountId;
    private Boolean isEmailDeleted2Sync;
    private Integer mailid;
    private Integer size;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private MailAccount mailAccount;
    /**
     * Key the cached mailAccount was loaded for; null until the first load or setMailAccount.
     */
    private Long mailAccount__resolvedKey;

    public UID() {
    }

    public UID(Long id, String value, long mailAccountId, Boolean isEmailDeleted2Sync, Integer mailid, Integer size) {
        this.id = id;
        this.value = value;
        this.mailAccountId = mailAccountId;
        this.isEmailDeleted2Sync = isEmailDeleted2Sync;
        this.mailid = mailid;
        this.size = size;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getMailAccountId() {
        return mailAccountId;
    }

    public void setMailAccountId(long mailAccountId) {
        this.mailAccountId = mailAccountId;
    }

    public Boolean getIsEmailDeleted2Sync() {
        return isEmailDeleted2Sync;
    }

    public void setIsEmailDeleted2Sync(Boolean isEmailDeleted2Sync) {
        this.isEmailDeleted2Sync = isEmailDeleted2Sync;
    }

    public Integer getMailid() {
        return mailid;
    }

    public void setMailid(Integer mailid) {
        this.mailid = mailid;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    /** To-one relationship, resolved on first access. */
    public MailAccount getMailAccount() {
        long __key = this.mailAccountId;
        // Loads when nothing is cached or the id has changed, e.g. a uid cached for account 3 and
        // then given setMailAccountId(7) loads account 7 here.
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            // A uid that never got a session, such as one just made by the Builder, cannot load
            // its account, so the first call fails here.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MailAccountDao targetDao = daoSession.getMailAccountDao();
            MailAccount mailAccountNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes the object and its key change
            // together.
            synchronized (this) {
                mailAccount = mailAccountNew;
                mailAccount__resolvedKey = __key;
            }
        }
        return mailAccount;
    }

    public void setMailAccount(MailAccount mailAccount) {
        // mailaccount_id is NOT NULL, so a uid always belongs to an account.
        if (mailAccount == null) {
            throw new DaoException("To-one property 'mailAccountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.mailAccount = mailAccount;
            // Keeps the id and the cached key equal, so the next getMailAccount returns this
            // object without a load.
            mailAccountId = mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    public static class Builder {

        private String value;
        private Integer mailid;
        private Integer size;

        public UID build() {
            // mailAccountId stays 0 until setMailAccount or setMailAccountId is called.
            return new UID(null, value, 0, null, mailid, size);
        }

        public Builder uuid(String pValue) {
            value = pValue;
            return this;
        }

        /**
         * Takes an int and boxes it; a field whose setter is never called stays null in the built
         * UID.
         */
        public Builder mailid(int pValue) {
            mailid = pValue;
            return this;
        }

        public Builder size(int pValue) {
            size = pValue;
            return this;
        }

    }

}
