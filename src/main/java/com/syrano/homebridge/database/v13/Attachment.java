/*
 * Holds one attachment row's values and, once a session is set, loads its parent Email on demand
 * and sends delete, refresh and update through the session's AttachmentDao. __setDaoSession must
 * run before those three calls, or they throw d_2. The loaded Email is cached together with the
 * key it was loaded for, so changing emailId makes the next getEmail query again.
 */
package com.syrano.homebridge.database.v13;

import a.a.a.d_2;

public class Attachment {

    private Long id;
    private String uuid;
    private String fileName;
    /**
     * Null means the column is NULL; the DAO stores true and false as 1 and 0.
     */
    private Boolean fetched;
    private Boolean dispositional;
    private String cid;
    /**
     * Id of the owning Email; getEmail compares it with email__resolvedKey to tell whether the
     * cached email still matches.
     */
    private Long emailId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AttachmentDao myDao;

    private Email email;
    /**
     * Key the cached email belongs to; while it is null, getEmail queries on every call.
     */
    private Long email__resolvedKey;


    public Attachment() {
    }

    public Attachment(Long id) {
        this.id = id;
    }

    public Attachment(Long id, String uuid, String fileName, Boolean fetched, Boolean dispositional, String cid, Long emailId) {
        this.id = id;
        this.uuid = uuid;
        this.fileName = fileName;
        this.fetched = fetched;
        this.dispositional = dispositional;
        this.cid = cid;
        this.emailId = emailId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which makes delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getAttachmentDao() : null;
    }

    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public String getCid() {
        return cid;
    }

    public Boolean getDispositional() {
        return dispositional;
    }

    public Email getEmail() {
        Long __key = this.emailId;
        // Example: emailId 7 with resolved key 7 returns the cache; after setEmailId(9) the keys
        // differ and row 9 is loaded.
        if (email__resolvedKey == null || !email__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            EmailDao targetDao = daoSession.getEmailDao();
            Email emailNew = targetDao.load(__key);
            // The load runs outside the lock; only the email and its key are written together
            // inside it.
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

    public String getUuid() {
        return uuid;
    }

    /** Convenient call for {@link AttachmentDao#refresh(Object)}. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDispositional(Boolean dispositional) {
        this.dispositional = dispositional;
    }

    public void setEmail(Email email) {
        synchronized (this) {
            this.email = email;
            // The key comes from the given Email so emailId and the cache agree; passing null
            // clears both, and because the resolved key is then null the next getEmail queries
            // again.
            emailId = email == null ? null : email.getId();
            email__resolvedKey = emailId;
        }
    }

    public void setEmailId(Long emailId) {
        // Leaves the cached email alone; getEmail sees the key change and reloads.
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

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Convenient call for {@link AttachmentDao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
