/*
 * Holds one attachment row and its link to an owning Email. An instance comes from the builder,
 * from one of the two factories, or from the full constructor, which AttachmentDao.readEntity
 * calls in column order. The email is loaded lazily through the session and cached together with
 * the key it was loaded for, so changing emailId makes the next getEmail load again.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.DaoException;

/**
 * Row of the "attachment" table. daoSession and myDao are transient and set only through
 * __setDaoSession; until then delete, refresh, update and an unresolved getEmail throw DaoException.
 */
public class Attachment {
    private transient DaoSession daoSession;
    private transient AttachmentDao myDao;

    /**
     * Sets only id, file name and size; uuid, fetched, dispositional, cid and emailId stay null.
     * number is a primitive, so building without calling number() gives id 0, not null.
     */
    public static class Builder {
        private long number;
        private String filename;
        private long size;

        public Builder number (long number) {
            this.number = number;
            return this;
        }

        public Builder filename (String filename) {
            this.filename = filename;
            return this;
        }

        public Builder size (long size) {
            this.size = size;
            return this;
        }

        public Attachment build() {
            return new Attachment(this);
        }
    }

    /**
     * Null until the row is stored; AttachmentDao.updateKeyAfterInsert then writes the row id
     * here.
     */
    private Long id;
    private String uuid;
    private String fileName;
    private Boolean fetched;
    private Boolean dispositional;
    private String cid;
    private Long size;
    private Long emailId;

    private Email email;
    /**
     * Key that email was last loaded or set for; getEmail compares it with emailId to decide
     * whether email is stale.
     */
    private Long email__resolvedKey;

    public Attachment() {}

    private Attachment(Builder builder) {
        id = builder.number;
        fileName = builder.filename;
        size = builder.size;
    }

    public Attachment(Long id) {
        this.id = id;
    }

    public Attachment(Long id, String uuid, String fileName, Boolean fetched, Boolean dispositional, String cid, Long size, Long emailId) {
        this.id = id;
        this.uuid = uuid;
        this.fileName = fileName;
        this.fetched = fetched;
        this.dispositional = dispositional;
        this.cid = cid;
        this.size = size;
        this.emailId = emailId;
    }

    /**
     * Marks the attachment dispositional and leaves id, cid and emailId null. The primitive
     * arguments are boxed, so fetched and size are never null here.
     */
    public static Attachment createAttachment(String jmailUID, String fileName, boolean fetched, long size) {
        Attachment ret = new Attachment();
        ret.setUuid(jmailUID);
        ret.setFileName(fileName);
        ret.setFetched(fetched);
        ret.setSize(size);
        ret.setDispositional(true);
        return ret;
    }

    public static Attachment createInlineAttachment(String jmailUID, String fileName, String cid, boolean fetched) {
        // Reuses createAttachment with size 0, then switches the dispositional flag to false and
        // adds the content id.
        Attachment ret = createAttachment(jmailUID, fileName, fetched, 0);
        ret.setDispositional(false);
        ret.setCid(cid);
        return ret;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity again, after which delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getAttachmentDao() : null;
    }

    /**
     * Convenient call for the DAO's delete.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public String getCid() {
        return cid;
    }

    public Boolean getDispositional() {
        return dispositional;
    }

    /** To-one relationship, resolved on first access. */
    public Email getEmail() {
        Long __key = this.emailId;
        // Reloads when nothing has been resolved yet or when emailId has changed since. A null
        // emailId leaves the cached key null, so every call loads again. Example: the key is
        // cached as 5 and setEmailId(7) is called; the next call sees 5 != 7 and loads email 7.
        if (email__resolvedKey == null || !email__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EmailDao targetDao = daoSession.getEmailDao();
            Email emailNew = targetDao.load(__key);
            // The load runs outside the lock; only the email and its key are written under it, so
            // they always change together.
            synchronized (this) {
                email = emailNew;
                email__resolvedKey = __key;
            }
        }
        return email;
    }

    public Long getEmailId() {
        return emailId;
    }

    public Boolean getFetched() {
        return fetched;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getId() {
        return id;
    }

    public Long getSize() {
        return size;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Convenient call for the DAO's refresh.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDispositional(Boolean dispositional) {
        this.dispositional = dispositional;
    }

    /** Sets the to-one relationship and its key. */
    public void setEmail(Email email) {
        synchronized (this) {
            this.email = email;
            // Key and cache are both set from the given email, so the next getEmail returns it
            // without a load. If the email has no id yet, both become null and the next getEmail
            // loads again.
            emailId = email == null ? null : email.getId();
            email__resolvedKey = emailId;
        }
    }

    public void setEmailId(Long emailId) {
        // Leaves the cached email in place; getEmail notices the changed key and reloads.
        this.emailId = emailId;
    }

    public void setFetched(Boolean fetched) {
        this.fetched = fetched;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Convenient call for the DAO's update.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
