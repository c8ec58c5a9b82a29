package com.syrano.homebridge.database.v24;

import a.a.a.d_2;

/**
 * Row holding a file name and the id of the NativeAccount it belongs to.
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

    /** Attaches this entity to the given DAO session. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao, after which delete, update and refresh throw.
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

    /** To-one relationship, loaded again whenever the account id has changed. */
    public NativeAccount getNativeAccount() {
        Long __key = this.accountId;
        // Loads only when accountId differs from the key of the last load. The first call always
        // loads because the resolved key starts null. With a null accountId, every call loads
        // again.
        if (nativeAccount__resolvedKey == null || !nativeAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            NativeAccountDao targetDao = daoSession.getNativeAccountDao();
            NativeAccount nativeAccountNew = targetDao.load(__key);
            // Only the assignment of the pair is locked, so account and key always match each
            // other. The load runs outside the lock, so two threads may both load.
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
            // An account that has no id yet leaves accountId null. The account is marked as
            // resolved, so the getter returns it without reloading.
            accountId = nativeAccount == null ? null : nativeAccount.getId();
            nativeAccount__resolvedKey = accountId;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO context. */
    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to a DAO context. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to a DAO context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
