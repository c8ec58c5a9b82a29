/*
 * Holds one email record together with lazily loaded links to its mail account, folder, UID row
 * and attachments. The mailAccountId, folderId and uidId fields are the keys used to load the
 * linked rows. getMailAccount, getFolder and getUID load through the attached DaoSession and cache
 * each result with the key it was loaded for, reloading once that key changes. __setDaoSession
 * must be called before any relation getter or delete, update and refresh, since these throw d_2
 * while the entity is detached. The attachment list stays cached until resetAttachmentList clears
 * it.
 */
package com.syrano.homebridge.database.v27;

import a.a.a.d_2;

import java.util.List;

/**
 * Email entity.
 */
public class Email implements Cloneable{

    /**
     * getAttachmentList passes this value to the attachment query, and its result stays cached
     * even if id changes later.
     */
    private Long id;
    private String from;
    private String recipients;
    private String ccRecipients;
    private String subject;
    private java.util.Date sentAt;
    private java.util.Date receivedAt;
    /**
     * Primitive int, so it defaults to 0 rather than null, unlike the Long keys in this class.
     */
    private int folderCode;
    private String text;
    private String html;
    private Long mailAccountId;
    /**
     * These Boolean wrappers are null when never set, so unboxing one, as in if (email.getRead()),
     * throws NullPointerException.
     */
    private Boolean starred;
    private Boolean read;
    private Boolean deleted;
    private Boolean spam;
    private String lastErrorDescription;
    private Boolean isEncrypted;
    private String encryptFilePath;
    private String sessionKey;
    private Long folderId;
    private Long uidId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EmailDao myDao;

    /**
     * Cached target of mailAccountId; mailAccount__resolvedKey records the key it was loaded for,
     * and a mismatch with mailAccountId triggers a reload. The folder and uID pairs below follow
     * the same rule.
     */
    private MailAccount mailAccount;
    private Long mailAccount__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    /**
     * Null means not yet loaded or reset; once loaded, the list is not refreshed when attachment
     * rows change in the database.
     */
    private List<Attachment> attachmentList;

    /**
     * Leaves every field null or 0 and the entity detached; every relation getter throws d_2 until
     * __setDaoSession is called.
     */
    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Sets column values only; the relation caches stay empty, so the first call to each relation
     * getter loads from the DAO.
     */
    public Email(Long id, String from, String recipients, String ccRecipients, String subject, java.util.Date sentAt, java.util.Date receivedAt, int folderCode, String text, String html, Long mailAccountId, Boolean starred, Boolean read, Boolean deleted, Boolean spam, String lastErrorDescription, Boolean isEncrypted, String encryptFilePath, String sessionKey, Long folderId, Long uidId) {
        this.id = id;
        this.from = from;
        this.recipients = recipients;
        this.ccRecipients = ccRecipients;
        this.subject = subject;
        this.sentAt = sentAt;
        this.receivedAt = receivedAt;
        this.folderCode = folderCode;
        this.text = text;
        this.html = html;
        this.mailAccountId = mailAccountId;
        this.starred = starred;
        this.read = read;
        this.deleted = deleted;
        this.spam = spam;
        this.lastErrorDescription = lastErrorDescription;
        this.isEncrypted = isEncrypted;
        this.encryptFilePath = encryptFilePath;
        this.sessionKey = sessionKey;
        this.folderId = folderId;
        this.uidId = uidId;
    }

    /** Attaches this entity to a DAO session. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity again and clears myDao too; since getEmailDao never
        // returns null, myDao is non-null exactly when daoSession is.
        myDao = daoSession != null ? daoSession.getEmailDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(String ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public java.util.Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(java.util.Date sentAt) {
        this.sentAt = sentAt;
    }

    public java.util.Date getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(java.util.Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    public int getFolderCode() {
        return folderCode;
    }

    public void setFolderCode(int folderCode) {
        this.folderCode = folderCode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Long getMailAccountId() {
        return mailAccountId;
    }

    public void setMailAccountId(Long mailAccountId) {
        this.mailAccountId = mailAccountId;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getSpam() {
        return spam;
    }

    public void setSpam(Boolean spam) {
        this.spam = spam;
    }

    public String getLastErrorDescription() {
        return lastErrorDescription;
    }

    public void setLastErrorDescription(String lastErrorDescription) {
        this.lastErrorDescription = lastErrorDescription;
    }

    public Boolean getIsEncrypted() {
        return isEncrypted;
    }

    public void setIsEncrypted(Boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public String getEncryptFilePath() {
        return encryptFilePath;
    }

    public void setEncryptFilePath(String encryptFilePath) {
        this.encryptFilePath = encryptFilePath;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public Long getUidId() {
        return uidId;
    }

    public void setUidId(Long uidId) {
        this.uidId = uidId;
    }

    /** To-one relationship, resolved on first access. */
    public MailAccount getMailAccount() {
        // The key is read once so that the load and the cached key below use the same value even
        // if mailAccountId changes meanwhile.
        Long __key = this.mailAccountId;
        // Reloads when nothing is cached or the key changed. With mailAccountId 5, the first call
        // loads 5 and caches it, and later calls return the cached account. After
        // setMailAccountId(7), the cached key 5 no longer matches, so account 7 is loaded. A null
        // key leaves the resolved key null, so every call goes back to the DAO.
        if  (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            // The load runs outside the lock, so two threads may both load, and the last one to
            // enter the block below decides the cached value.
            MailAccount mailAccountNew = daoSession.getMailAccountDao().load(__key);
            // Object and resolved key are written together under the lock, so the synchronized
            // setter cannot interleave between the two writes.
            synchronized (this) {
                mailAccount = mailAccountNew;
            	mailAccount__resolvedKey = __key;
            }
        }
        return mailAccount;
    }

    public void setMailAccount(MailAccount mailAccount) {
        synchronized (this) {
            this.mailAccount = mailAccount;
            // Marks the given account as already resolved, so the next get returns it without a
            // load. If its getId() returns null, the resolved key is null and the next get loads
            // from the DAO, replacing the assigned object.
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        // Same caching rule as getMailAccount, keyed by folderId and loaded through FolderDao.
        Long __key = this.folderId;
        if  (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            Folder folderNew = daoSession.getFolderDao().load(__key);
            synchronized (this) {
                folder = folderNew;
            	folder__resolvedKey = __key;
            }
        }
        return folder;
    }

    public void setFolder(Folder folder) {
        synchronized (this) {
            this.folder = folder;
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        // Same caching rule keyed by uidId; the row comes from UIDDao.
        Long __key = this.uidId;
        if  (uID__resolvedKey == null || !uID__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            UID uIDNew = daoSession.getUIDDao().load(__key);
            synchronized (this) {
                uID = uIDNew;
            	uID__resolvedKey = __key;
            }
        }
        return uID;
    }

    public void setUID(UID uID) {
        synchronized (this) {
            this.uID = uID;
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Attachment> getAttachmentList() {
        // Only a null field triggers a query; an empty list returned by the DAO is cached like any
        // other and is not queried again.
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            List<Attachment> attachmentListNew = daoSession.getAttachmentDao()._queryEmail_AttachmentList(id);
            synchronized (this) {
                // Checked again inside the lock, so a list stored by another thread in the
                // meantime is kept and this thread's query result is dropped.
                if(attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Synchronized like the store in getAttachmentList, so the reset cannot slip between that
        // method's second check and its assignment.
        attachmentList = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO session. */
    public void delete() {
        // Checks myDao rather than daoSession; __setDaoSession sets both together, so the entity
        // counts as detached in the same cases as in the relation getters.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to a DAO session. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to a DAO session. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }
}
