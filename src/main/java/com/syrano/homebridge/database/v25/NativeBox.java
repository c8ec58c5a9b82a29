package com.syrano.homebridge.database.v25;

import a.a.a.d_2;

/**
 * Entity holding a file name, linked to a NativeAccount.
 */
public class NativeBox {

    private Long id;
    private String fileName;
    /**
     * Holds the id of the linked NativeAccount. getNativeAccount compares it against
     * nativeAccount__resolvedKey to decide whether the cached account is stale.
     */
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

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw.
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

    /** To-one relationship, resolved on first access. */
    public NativeAccount getNativeAccount() {
        Long __key = this.accountId;
        // Reloads when nothing is resolved yet or accountId has changed since. A null accountId
        // keeps the resolved key null, so every call repeats the lookup.
        if (nativeAccount__resolvedKey == null || !nativeAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            NativeAccountDao targetDao = daoSession.getNativeAccountDao();
            NativeAccount nativeAccountNew = targetDao.load(__key);
            // The load runs outside the lock. The lock only keeps the cached account and its key
            // updated together.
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
            // Passing null clears accountId. An account without an id also leaves accountId null.
            accountId = nativeAccount == null ? null : nativeAccount.getId();
            nativeAccount__resolvedKey = accountId;
        }
    }

    /**
     * Convenient call for {@link a_2#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // delete, update and refresh all need an attached DAO and throw otherwise.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link a_2#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /**
     * Convenient call for {@link a_2#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
