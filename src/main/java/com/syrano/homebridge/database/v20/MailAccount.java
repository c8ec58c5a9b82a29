/*
 * Holds one mail account row: incoming and outgoing server settings, owner name, sync flags, check
 * period and signature, plus a lazily loaded list of its folders. MailAccountDao fills instances
 * from cursor rows through the full constructor or the setters, and writes them back through the
 * getters. When the DAO attaches an instance it calls __setDaoSession, which gives the entity the
 * session and its own DAO. delete, update, refresh and an uncached getFolderList all depend on
 * that and throw d_2 while the entity is detached. The folder list is fetched once and cached
 * until resetFolderList clears it.
 */
package com.syrano.homebridge.database.v20;

import a.a.a.d_2;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "mailaccount".
 */
public class MailAccount implements Serializable {

    /**
     * Primary key, stored in column mailaccount_id. It is null on a new account until
     * MailAccountDao.updateKeyAfterInsert stores the row id, and getFolderList passes it as the
     * key of its folder query.
     */
    private Long id;
    private String emailAddress;
    private Integer type;
    private String inServerUsername;
    private String inServerPassword;
    private String inServerName;
    private Integer inServerPort;
    /**
     * Nullable Boolean flags like this one are stored as INTEGER 1 or 0 and read back as true for
     * any nonzero value; null stays SQL NULL in both directions.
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
     * Stored in column is_local, not local.
     */
    private Boolean local;
    private Boolean toServerSync;
    private Boolean toDeviceSync;
    private Boolean bypassTrash;
    private Integer checkPeriod;
    private String signature;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MailAccountDao myDao;

    /**
     * Cached folders; null means not yet loaded, so getFolderList runs its query on the next call.
     */
    private List<Folder> folderList;

    public MailAccount() {
    }

    public MailAccount(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the column indices 0 to 20 that MailAccountDao.readEntity passes in.
     * Reordering parameters here without changing that call would put values in the wrong fields
     * wherever the types happen to match.
     */
    public MailAccount(Long id, String emailAddress, Integer type, String inServerUsername, String inServerPassword, String inServerName, Integer inServerPort, Boolean inServerSecure, String outServerUsername, String outServerPassword, String outServerName, Integer outServerPort, Boolean outServerSecure, String firstName, String lastName, Boolean local, Boolean toServerSync, Boolean toDeviceSync, Boolean bypassTrash, Integer checkPeriod, String signature) {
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
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is taken from the session rather than passed in separately, so a null session
        // leaves both fields null and the entity detached. Both fields are transient, so a
        // deserialized copy is also detached until this runs again.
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Folder> getFolderList() {
        // The query runs outside the lock and the null check is repeated inside it. If two threads
        // load at once, both may query, but only the first list assigned is kept and returned to
        // later callers.
        if (folderList == null) {
            if (daoSession == null) {
                // Only reached when nothing is cached; a list loaded before the entity was
                // detached is still returned.
                throw new d_2("Entity is detached from DAO context");
            }
            FolderDao targetDao = daoSession.getFolderDao();
            List<Folder> folderListNew = targetDao._queryMailAccount_FolderList(id);
            synchronized (this) {
                if (folderList == null) {
                    folderList = folderListNew;
                }
            }
        }
        return folderList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFolderList() {
        // Only clears the cache, so the next getFolderList call reruns the query; callers already
        // holding the old list keep it.
        folderList = null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so an account built with a constructor fails here
        // until that method has been called with a non-null session.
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
        // folderList is written only by getFolderList and resetFolderList, so a cached folder list
        // is not cleared by this; call resetFolderList to reload it.
        myDao.refresh(this);
    }

}
