/*
 * Holds one row of the mailaccount table as a mutable object whose column fields are all nullable
 * boxed values. Once MailAccountDao.attachEntity has passed it a session through __setDaoSession,
 * the object can load its folders and can delete, update or refresh its own row through that
 * session's MailAccountDao. getFolderList, delete, update and refresh each throw DaoException if
 * that session was never set. getFolderList also throws if the session was set to null, but only
 * when no folder list is cached yet. The folder list is loaded once and then reused until
 * resetFolderList clears it.
 */
package com.syrano.homebridge.database.v22;

import a.a.a.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "mailaccount".
 */
public class MailAccount implements Serializable {

    /**
     * Primary key and the value used to look up this account's folders; it stays null on a new
     * object until MailAccountDao.updateKeyAfterInsert copies in the row id.
     */
    private Long id;
    private String emailAddress;
    private Integer type;
    private String inServerUsername;
    private String inServerPassword;
    private String inServerName;
    private Integer inServerPort;
    /**
     * Boolean fields are stored as 0 or 1 in INTEGER columns; a null field leaves the column NULL
     * and reads back as null.
     */
    private Boolean inServerSecure;
    private String outServerUsername;
    private String outServerPassword;
    private String outServerName;
    private Integer outServerPort;
    private Boolean outServerSecure;
    private String firstName;
    private String lastName;
    /**
     * Stored in the column is_local rather than local.
     */
    private Boolean local;
    private Boolean toServerSync;
    private Boolean toDeviceSync;
    private Boolean bypassTrash;
    private Integer checkPeriod;
    private String signature;
    private Boolean proAccount;
    private Boolean hipaaAccount;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MailAccountDao myDao;

    /**
     * Cached result of getFolderList; null means not loaded yet or cleared by resetFolderList.
     */
    private List<Folder> folderList;

    /**
     * Leaves every field null and the entity detached, so only the plain getters and setters work
     * until a session is attached.
     */
    public MailAccount() {
    }

    public MailAccount(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches column positions 0 to 22, which is how MailAccountDao.readEntity
     * fills it positionally; reordering parameters would silently swap values between fields of
     * the same type.
     */
    public MailAccount(Long id, String emailAddress, Integer type, String inServerUsername, String inServerPassword, String inServerName, Integer inServerPort, Boolean inServerSecure, String outServerUsername, String outServerPassword, String outServerName, Integer outServerPort, Boolean outServerSecure, String firstName, String lastName, Boolean local, Boolean toServerSync, Boolean toDeviceSync, Boolean bypassTrash, Integer checkPeriod, String signature, Boolean proAccount, Boolean hipaaAccount) {
        this.id = id;
        this.emailAddress = emailAddress;
        this.type = type;
        this.inServerUsername = inServerUsername;
        this.inServerPassword = inServerPassword;
        this.inServerName = inServerName;
        this.inServerPort = inServerPort;
        this.inServerSecure = inServerSecure;
        this.outServerUsername = outServerUsername;
        this.outServerPassword = outServerPassword;
        this.outServerName = outServerName;
        this.outServerPort = outServerPort;
        this.outServerSecure = outServerSecure;
        this.firstName = firstName;
        this.lastName = lastName;
        this.local = local;
        this.toServerSync = toServerSync;
        this.toDeviceSync = toDeviceSync;
        this.bypassTrash = bypassTrash;
        this.checkPeriod = checkPeriod;
        this.signature = signature;
        this.proAccount = proAccount;
        this.hipaaAccount = hipaaAccount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Keeping the session lets getFolderList reach other DAOs, not just this entity's own.
        this.daoSession = daoSession;
        // A null session also clears myDao, so afterwards delete, update and refresh throw instead
        // of using a stale DAO.
        myDao = daoSession != null ? daoSession.getMailAccountDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getInServerUsername() {
        return inServerUsername;
    }

    public void setInServerUsername(String inServerUsername) {
        this.inServerUsername = inServerUsername;
    }

    public String getInServerPassword() {
        return inServerPassword;
    }

    public void setInServerPassword(String inServerPassword) {
        this.inServerPassword = inServerPassword;
    }

    public String getInServerName() {
        return inServerName;
    }

    public void setInServerName(String inServerName) {
        this.inServerName = inServerName;
    }

    public Integer getInServerPort() {
        return inServerPort;
    }

    public void setInServerPort(Integer inServerPort) {
        this.inServerPort = inServerPort;
    }

    public Boolean getInServerSecure() {
        return inServerSecure;
    }

    public void setInServerSecure(Boolean inServerSecure) {
        this.inServerSecure = inServerSecure;
    }

    public String getOutServerUsername() {
        return outServerUsername;
    }

    public void setOutServerUsername(String outServerUsername) {
        this.outServerUsername = outServerUsername;
    }

    public String getOutServerPassword() {
        return outServerPassword;
    }

    public void setOutServerPassword(String outServerPassword) {
        this.outServerPassword = outServerPassword;
    }

    public String getOutServerName() {
        return outServerName;
    }

    public void setOutServerName(String outServerName) {
        this.outServerName = outServerName;
    }

    public Integer getOutServerPort() {
        return outServerPort;
    }

    public void setOutServerPort(Integer outServerPort) {
        this.outServerPort = outServerPort;
    }

    public Boolean getOutServerSecure() {
        return outServerSecure;
    }

    public void setOutServerSecure(Boolean outServerSecure) {
        this.outServerSecure = outServerSecure;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Boolean getLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    public Boolean getToServerSync() {
        return toServerSync;
    }

    public void setToServerSync(Boolean toServerSync) {
        this.toServerSync = toServerSync;
    }

    public Boolean getToDeviceSync() {
        return toDeviceSync;
    }

    public void setToDeviceSync(Boolean toDeviceSync) {
        this.toDeviceSync = toDeviceSync;
    }

    public Boolean getBypassTrash() {
        return bypassTrash;
    }

    public void setBypassTrash(Boolean bypassTrash) {
        this.bypassTrash = bypassTrash;
    }

    public Integer getCheckPeriod() {
        return checkPeriod;
    }

    public void setCheckPeriod(Integer checkPeriod) {
        this.checkPeriod = checkPeriod;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Boolean getProAccount() {
        return proAccount;
    }

    public void setProAccount(Boolean proAccount) {
        this.proAccount = proAccount;
    }

    public Boolean getHipaaAccount() {
        return hipaaAccount;
    }

    public void setHipaaAccount(Boolean hipaaAccount) {
        this.hipaaAccount = hipaaAccount;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Folder> getFolderList() {
        // The fast path takes no lock; a list already cached is returned even if the entity has
        // since been detached.
        if (folderList == null) {
            // The session is needed only to load the list, so the check runs only when nothing is
            // cached yet.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FolderDao targetDao = daoSession.getFolderDao();
            // The query runs outside the lock, so two threads may both query at the same time.
            List<Folder> folderListNew = targetDao._queryMailAccount_FolderList(id);
            // Only the first result to arrive is stored and any later one is discarded, so every
            // caller ends up with the same list instance.
            synchronized (this) {
                if(folderList == null) {
                    folderList = folderListNew;
                }
            }
        }
        // Returns the shared cached list; changes made to it stay visible to later calls until
        // resetFolderList runs.
        return folderList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFolderList() {
        // Synchronized on the same monitor as the store in getFolderList, so a reset cannot
        // interleave with an assignment in progress.
        folderList = null;
    }

    /** Convenient call for {@code AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removes this entity's row through the session's MailAccountDao.
        myDao.delete(this);
    }

    /** Convenient call for {@code AbstractDao#update(Object)}. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes every current field to the row through the session's MailAccountDao.
        myDao.update(this);
    }

    /** Convenient call for {@code AbstractDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's fields with the row's current values through the session's
        // MailAccountDao.
        myDao.refresh(this);
    }

}
