/*
 * Holds a row with an id, a file name and an accountId that refers to a NativeAccount, which it
 * loads lazily through a DaoSession. __setDaoSession must run before getNativeAccount, delete,
 * refresh or update; each of these throws d_2 when no session or DAO is attached.
 */
package com.syrano.homebridge.database.v26;

import a.a.a.d_2;

/**
 * Entity with a to-one relation to NativeAccount.
 */
public class NativeBox {

    private Long id;
    private String fileName;
    private Long accountId;

    private transient DaoSession daoSession;

    private NativeAccount nativeAccount;
    /**
     * Holds the accountId that the cached nativeAccount was loaded for; getNativeAccount reloads
     * whenever this differs from accountId.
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

    /** Attaches this entity to a DAO session, or detaches it when given null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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
        // For example, accountId 4 with a resolved key of 4 returns the cached account. Once
        // accountId becomes 6, the keys differ and account 6 is loaded. A null accountId leaves
        // the resolved key null, so the load repeats on every call.
        if (nativeAccount__resolvedKey == null || !nativeAccount__resolvedKey.equals(__key)) {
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

    public void setNativeAccount(NativeAccount nativeAccount) {
        synchronized (this) {
            this.nativeAccount = nativeAccount;
            // Copies the account's id and marks it as resolved, so the next getNativeAccount
            // returns this object without loading.
            accountId = nativeAccount == null ? null : nativeAccount.getId();
            nativeAccount__resolvedKey = accountId;
        }
    }

    /** Deletes this entity through its DAO. */
    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Reloads this entity through its DAO. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Updates this entity through its DAO. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Set only by __setDaoSession. Like daoSession, it is transient, so Java serialization skips
     * both fields.
     */
    private transient NativeBoxDao myDao;

}
