package com.syrano.homebridge.database.v25;

import a.a.a.d_2;

/**
 * Links one Email to one Folder by id. The related objects are cached per key and loaded lazily
 * through the attached DaoSession.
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
        // Passing null detaches the entity, after which delete, refresh and update throw.
        this.daoSession = daoSession;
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
        // Reloads only when emailId has changed since the last resolve. A null emailId never
        // counts as resolved, so every call repeats the lookup. The load runs outside the lock;
        // only the pair of cached fields is updated together under it.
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
            // Keeps emailId in step with the object and marks it resolved, so the next getEmail
            // does not reload. An Email without an id leaves emailId null.
            emailId = email == null ? null : email.getId();
            email__resolvedKey = emailId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        Long __key = this.folderId;
        // Same caching rule as getEmail, keyed on folderId.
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

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
