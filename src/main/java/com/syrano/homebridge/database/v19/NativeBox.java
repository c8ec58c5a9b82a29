package com.syrano.homebridge.database.v19;

import a.a.a.d_2;

public class NativeBox {

    private Long id;
    private String fileName;
    private Long accountId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NativeBoxDao myDao;

    /**
     * Cached account. Read it through getNativeAccount, which reloads when accountId changes.
     */
    private NativeAccount nativeAccount;

    /**
     * Holds the accountId that nativeAccount was last loaded for. The cached account is reused
     * only while this equals accountId.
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

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also clears myDao, so delete, update and refresh then throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNativeBoxDao() : null;
    }

    public Long getAccountId() {
        return accountId;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getId() {
        return id;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** To-one relationship, resolved when the account id changes. */
    public NativeAccount getNativeAccount() {
        // The first call always loads. The load runs outside the lock, and only the two
        // assignments are synchronized, so they change together.
        Long __key = this.accountId;
        if (nativeAccount__resolvedKey == null || !nativeAccount__resolvedKey.equals(__key)) {
            // A detached entity throws here instead of loading.
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            NativeAccountDao targetDao = daoSession.getNativeAccountDao();
            NativeAccount nativeAccountNew = targetDao.load(__key);
            synchronized (this) {
                nativeAccount = nativeAccountNew;
            	nativeAccount__resolvedKey = __key;
            }
        }
        return nativeAccount;
    }

    /**
     * Setting the account also rewrites accountId and marks it resolved. Null clears both.
     */
    public void setNativeAccount(NativeAccount nativeAccount) {
        synchronized (this) {
            this.nativeAccount = nativeAccount;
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
