/*
 * Entity holding a file name and the id of its owning NativeAccount, with delete, refresh and
 * update going through the DAO attached by __setDaoSession. Until a session is attached, those
 * three calls throw DaoException, and so does a getNativeAccount that needs to load. The related
 * account is cached together with the key it was resolved for. setNativeAccount and
 * getNativeAccount both keep accountId and that key in step.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.DaoException;

public class NativeBox {

    private Long id;
    private String fileName;
    /**
     * Foreign key to NativeAccount's id; getNativeAccount loads by this value.
     */
    private Long accountId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NativeBoxDao myDao;

    /**
     * Cached related account, valid only while nativeAccount__resolvedKey equals accountId.
     */
    private NativeAccount nativeAccount;
    /**
     * Key the cached account was loaded or set for; null means nothing has been resolved yet.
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
        this.daoSession = daoSession;
        // Passing null detaches the entity. delete, refresh and update then throw DaoException.
        myDao = daoSession != null ? daoSession.getNativeBoxDao() : null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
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

    /** To-one relationship, reloaded whenever the account key has changed. */
    public NativeAccount getNativeAccount() {
        // Example: the account is cached for key 5, and after setAccountId(6) the keys differ, so
        // the account is loaded again with key 6. While the two keys match, no query runs and no
        // session is needed. The load itself runs outside the lock.
        Long __key = this.accountId;
        if (nativeAccount__resolvedKey == null || !nativeAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NativeAccountDao targetDao = daoSession.getNativeAccountDao();
            NativeAccount nativeAccountNew = targetDao.load(__key);
            // Account and key are assigned together under the lock, so these two writes cannot
            // interleave with setNativeAccount's.
            synchronized (this) {
                nativeAccount = nativeAccountNew;
            	nativeAccount__resolvedKey = __key;
            }
        }
        return nativeAccount;
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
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

    public void setNativeAccount(NativeAccount nativeAccount) {
        // Sets the account, its id and the resolved key together, so the next getNativeAccount
        // returns this object without a query. Passing null also clears accountId, and because the
        // resolved key is then null, the next getNativeAccount goes back to the session.
        synchronized (this) {
            this.nativeAccount = nativeAccount;
            accountId = nativeAccount == null ? null : nativeAccount.getId();
            nativeAccount__resolvedKey = accountId;
        }
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
