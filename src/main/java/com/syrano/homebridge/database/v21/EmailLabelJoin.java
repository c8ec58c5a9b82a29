package com.syrano.homebridge.database.v21;

import a.a.a.d_2;

/**
 * Entity joining an email to a folder.
 */
public class EmailLabelJoin {

    /**
     * Holds an email id and a folder id plus the lazily loaded Email and Folder. The session
     * fields are transient, so a serialized copy comes back detached until __setDaoSession is
     * called again.
     */
    private Long id;
    private Long emailId;
    private Long folderId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EmailLabelJoinDao myDao;

    private Email email;
    private Long email__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;


    public EmailLabelJoin() {
    }

    public EmailLabelJoin(Long id) {
        this.id = id;
    }

    public EmailLabelJoin(Long id, Long emailId, Long folderId) {
        this.id = id;
        this.emailId = emailId;
        this.folderId = folderId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getEmailLabelJoinDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEmailId() {
        return emailId;
    }

    public void setEmailId(Long emailId) {
        this.emailId = emailId;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    /** To-one relationship, resolved on first access. */
    public Email getEmail() {
        Long __key = this.emailId;
        // Reloads only when emailId differs from the key last resolved. While emailId is null the
        // resolved key is null too, so every call goes back to the DAO.
        if (email__resolvedKey == null || !email__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            EmailDao targetDao = daoSession.getEmailDao();
            // The load runs outside the lock. Only the pair of field writes is synchronized, so
            // email and its key change together.
            Email emailNew = targetDao.load(__key);
            synchronized (this) {
                email = emailNew;
            	email__resolvedKey = __key;
            }
        }
        return email;
    }

    public void setEmail(Email email) {
        synchronized (this) {
            this.email = email;
            // An unsaved email has a null id, so emailId becomes null and the next getEmail goes
            // back to the DAO instead of returning this object.
            emailId = email == null ? null : email.getId();
            email__resolvedKey = emailId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        Long __key = this.folderId;
        // Same lazy rule as getEmail, keyed on folderId.
        if (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            FolderDao targetDao = daoSession.getFolderDao();
            Folder folderNew = targetDao.load(__key);
            synchronized (this) {
                folder = folderNew;
            	folder__resolvedKey = __key;
            }
        }
        return folder;
    }

    public void setFolder(Folder folder) {
        synchronized (this) {
            this.folder = folder;
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
