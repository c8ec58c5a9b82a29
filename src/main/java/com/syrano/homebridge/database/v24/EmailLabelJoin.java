package com.syrano.homebridge.database.v24;

import a.a.a.d_2;

/**
 * Entity linking an email to a folder (label).
 */
public class EmailLabelJoin {

    /**
     * emailId and folderId are the stored columns. The email and folder objects are caches kept
     * valid by their resolved keys.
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
        // A null session also clears myDao, so delete, update and refresh then throw.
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
        // Reloads whenever emailId changed since the last resolve. A null emailId leaves the
        // resolved key null, so the lookup repeats on every call.
        if (email__resolvedKey == null || !email__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            EmailDao targetDao = daoSession.getEmailDao();
            // Loaded outside the lock. Only the object and its key are swapped together.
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
            // An email without an id gives a null emailId here. Caching that id as resolved stops
            // the next getEmail from reloading.
            emailId = email == null ? null : email.getId();
            email__resolvedKey = emailId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        Long __key = this.folderId;
        // Same cache check as getEmail, keyed on folderId.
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

    /**
     * Convenient call for the DAO's delete.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /**
     * Convenient call for the DAO's update.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Convenient call for the DAO's refresh.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
