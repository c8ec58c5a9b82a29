/*
 * Holds one mail account row as nullable wrapper fields: the address, incoming and outgoing server
 * settings, names, sync and trash flags, check period and signature. __setDaoSession stores the
 * owning session and fetches the account DAO from it. delete, update and refresh forward to that
 * DAO, and getFolderList queries folders by this account's id through the session, so all four
 * throw d_2 until a non-null session has been set. The folder list is cached after its first load
 * and queried again only after resetFolderList clears it.
 */
package com.syrano.homebridge.database.v17;

import a.a.a.d_2;

import java.io.Serializable;
import java.util.List;

/**
 * The session and DAO fields are transient, so a deserialized copy comes back detached and needs
 * __setDaoSession again. folderList is not transient, so a list that was already loaded is
 * serialized with the object.
 */
public class MailAccount implements Serializable {

    /**
     * Null until assigned; MailAccountDao.updateKeyAfterInsert writes the new row id back here,
     * and getFolderList passes it as the key of the folder query.
     */
    private Long id;
    private String emailAddress;
    private Integer type;
    private String inServerUsername;
    private String inServerPassword;
    private String inServerName;
    private Integer inServerPort;
    private Boolean inServerSecure;
    private String outServerUsername;
    private String outServerPassword;
    private String outServerName;
    private Integer outServerPort;
    private Boolean outServerSecure;
    private String firstName;
    private String lastName;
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
     * Null means not loaded yet or reset, and the next getFolderList call then queries again.
     */
    private List<Folder> folderList;

    /**
     * Leaves every field null, including id, with no session, so the entity stays detached until a
     * session is set.
     */
    public MailAccount() {
    }

    public MailAccount(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the column order 0 to 20 that MailAccountDao.readEntity passes
     * in, so reordering parameters here must be mirrored there; no session is attached.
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
        // A null session clears myDao as well, which leaves delete, update, refresh and
        // getFolderList all throwing d_2.
        myDao = daoSession != null ? daoSession.getMailAccountDao() : null;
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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Folder> getFolderList() {
        // Once a list is cached, it is returned without touching the database or the lock.
        if (folderList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so the monitor is not held during database access;
            // two threads may both query at the same moment.
            List<Folder> folderListNew = daoSession.getFolderDao()._queryMailAccount_FolderList(id);
            synchronized (this) {
                // This re-checks under the lock, so only the first finished query result is
                // stored; a later thread's result is dropped, and both callers return the stored
                // list.
                if(folderList == null) {
                    folderList = folderListNew;
                }
            }
        }
        return folderList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFolderList() {
        // Synchronized on the same monitor as the store in getFolderList, so a reset cannot fall
        // between that null check and its assignment.
        folderList = null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is null when no session was ever set or when a null one was passed to
        // __setDaoSession.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
