package com.syrano.homebridge.database.v26;

import a.a.a.d_2;

/**
 * Entity joining an email to a folder.
 */
public class EmailLabelJoin {

    private Long id;
    private Long emailId;
    private Long folderId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EmailLabelJoinDao myDao;

    private Email email;
    /**
     * Holds the emailId the cached email was loaded for. Once setEmailId changes the id, the next
     * getEmail reloads.
     */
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
        // Passing null also clears myDao, so delete, update and refresh throw afterwards.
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
        // Reloads when never resolved or when emailId no longer matches. The load runs outside the
        // lock; only the object-and-key pair is written together under it.
        if (email__resolvedKey == null || !email__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            EmailDao targetDao = daoSession.getEmailDao();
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
            // An email without an id sets emailId to null. Marking it resolved makes getEmail
            // return this object without loading.
            emailId = email == null ? null : email.getId();
            email__resolvedKey = emailId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        Long __key = this.folderId;
        // Same rule as getEmail: reload when unresolved or when folderId changed.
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
            // A folder without an id leaves folderId null, and getFolder returns this object
            // without loading.
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // Only an entity that received a session through __setDaoSession has a DAO here.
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

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
