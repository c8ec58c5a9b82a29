package com.syrano.homebridge.database.v23;

import a.a.a.d_2;

/**
 * Entity whose accountId refers to a NativeAccount, resolved lazily through the session.
 */
public class NativeBox {

    private Long id;
    private String fileName;
    private Long accountId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NativeBoxDao myDao;

    /**
     * Cached account, valid only while nativeAccount__resolvedKey equals accountId.
     */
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

    /** Attaches this entity to the given session and its DAO. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so later delete, update and refresh throw.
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
        // A null resolved key counts as unresolved, so a null accountId triggers a lookup on every
        // call. A detached entity throws only when a lookup is needed; a cached match is still
        // returned.
        if (nativeAccount__resolvedKey == null || !nativeAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            NativeAccountDao targetDao = daoSession.getNativeAccountDao();
            // The load runs outside the lock. Only the cached object and its key are swapped
            // together.
            NativeAccount nativeAccountNew = targetDao.load(__key);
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
            // If the account has no id yet, both keys become null, and the next getNativeAccount
            // reloads and replaces the object set here.
            accountId = nativeAccount == null ? null : nativeAccount.getId();
            nativeAccount__resolvedKey = accountId;
        }
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
