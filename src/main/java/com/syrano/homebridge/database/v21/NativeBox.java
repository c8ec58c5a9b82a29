package com.syrano.homebridge.database.v21;

import a.a.a.d_2;

/**
 * Entity managed by NativeBoxDao, linked to a NativeAccount through accountId.
 */
public class NativeBox {

    private Long id;
    private String fileName;
    private Long accountId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NativeBoxDao myDao;

    private NativeAccount nativeAccount;
    /**
     * Holds the accountId that nativeAccount was last resolved for; null means not yet resolved.
     */
    private Long nativeAccount__resolvedKey;


    public NativeBox() {
    }

    public NativeBox(Long id) {
        this.id = id;
    }

    public NativeBox(Long id, String fileName, Long accountId) {
        this.id = id;
        this.fileName = fileName;
        this.accountId = accountId;
    }

    /** Attaches this entity to a DAO session, or detaches it when null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session, so passing null detaches the entity and makes delete, update
        // and refresh throw.
        myDao = daoSession != null ? daoSession.getNativeBoxDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /** To-one relationship, loaded again whenever accountId has changed. */
    public NativeAccount getNativeAccount() {
        Long __key = this.accountId;
        // A reload happens when nothing is resolved or accountId has changed. With a null
        // accountId, the cached key stays null, so every call goes back to the DAO.
        if (nativeAccount__resolvedKey == null || !nativeAccount__resolvedKey.equals(__key)) {
            // Only a needed reload requires a session; an already resolved account is still
            // returned after detaching.
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            NativeAccountDao targetDao = daoSession.getNativeAccountDao();
            NativeAccount nativeAccountNew = targetDao.load(__key);
            // Both fields change together under the lock so the cache and its key stay consistent.
            synchronized (this) {
                nativeAccount = nativeAccountNew;
            	nativeAccount__resolvedKey = __key;
            }
        }
        return nativeAccount;
    }

    public void setNativeAccount(NativeAccount nativeAccount) {
        synchronized (this) {
            this.nativeAccount = nativeAccount;
            // An account without an id sets accountId to null. Marking the key resolved keeps
            // getNativeAccount from reloading what was just set.
            accountId = nativeAccount == null ? null : nativeAccount.getId();
            nativeAccount__resolvedKey = accountId;
        }
    }

    /** Deletes this entity through its DAO; the entity must be attached to a DAO context. */
    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO; the entity must be attached to a DAO context. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Reloads this entity through its DAO; the entity must be attached to a DAO context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
