/*
 * Holds one row linking an email id to a folder id, with Email and Folder objects loaded lazily
 * through a DaoSession. The session, set by __setDaoSession, also supplies this object's own DAO,
 * which delete, update and refresh require; without it those methods and the lazy getters throw.
 * Each cached object remembers the key it was loaded for, so changing emailId or folderId through
 * a plain setter makes the next getter reload.
 */
package com.syrano.homebridge.database.v23;

import a.a.a.d_2;

public class EmailLabelJoin {

    private Long id;
    private Long emailId;
    private Long folderId;
    /**
     * Transient, so the session and DAO are left out of Java serialization and must be set again
     * through __setDaoSession.
     */
    private transient DaoSession daoSession;
    private transient EmailLabelJoinDao myDao;
    private Folder folder;
    /**
     * Key the cached folder was loaded for; null means nothing has been resolved yet.
     */
    private Long folder__resolvedKey;
    private Email email;
    private Long email__resolvedKey;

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
        // A null session also clears myDao, detaching delete, update and refresh.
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
    public Folder getFolder() {
        Long __key = this.folderId;
        // Reloads when nothing was resolved yet or folderId changed since; with a cached key of 3,
        // after setFolderId(7) the next call loads folder 7. While folderId is null, every call
        // loads again.
        if (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            Folder folderNew = daoSession.getFolderDao().load(__key);
            // The load runs outside the lock; the lock keeps the object and its key updated
            // together.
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
            // Object, id and resolved key are set together, so the next getFolder returns this
            // object without a load; a null folder also clears folderId.
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Email getEmail() {
        Long __key = this.emailId;
        // Same rule as getFolder, keyed on emailId.
        if (email__resolvedKey == null || !email__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            Email emailNew = daoSession.getEmailDao().load(__key);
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
            emailId = email == null ? null : email.getId();
            email__resolvedKey = emailId;
        }
    }

    /** Convenient call for {@link a.a.a.a_2#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires a session set through __setDaoSession.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link a.a.a.a_2#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link a.a.a.a_2#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
