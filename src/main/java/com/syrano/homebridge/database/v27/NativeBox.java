/*
 * Holds a file name and the id of the NativeAccount that the row belongs to. delete, refresh and
 * update throw d_2 until __setDaoSession supplies a DAO. getNativeAccount caches the account it
 * loads together with the accountId used to load it.
 */
package com.syrano.homebridge.database.v27;

import a.a.a.d_2;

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
     * The accountId that nativeAccount belongs to; while it is null, the next getNativeAccount
     * call loads from the DAO.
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

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, because myDao becomes null as well.
        myDao = daoSession != null ? daoSession.getNativeBoxDao() : null;
    }

    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.delete(this);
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

    /** To-one relationship, loaded again whenever accountId differs from the last resolved key. */
    public NativeAccount getNativeAccount() {
        Long __key = this.accountId;
        // Example: with accountId 5 and nothing resolved, account 5 is loaded and 5 is recorded;
        // later calls return the cached object until setAccountId changes the id to, say, 7. While
        // accountId is null, every call loads again.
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
            // Recording the new id as resolved lets getNativeAccount return this object without
            // loading; a null account, or one without an id, leaves both keys null.
            accountId = nativeAccount == null ? null : nativeAccount.getId();
            nativeAccount__resolvedKey = accountId;
        }
    }

    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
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

    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

}
