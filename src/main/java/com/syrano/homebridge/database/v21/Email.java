/*
 * Holds one stored email as a plain object and, once attached to a session, reaches its related
 * rows through that session. Scalar columns are plain fields with getters and setters; the foreign
 * keys mailAccountId, folderId and uidId back lazily loaded to-one links, each cached with the key
 * it was loaded for, and the attachment list is queried by this email's id on first read.
 * __setDaoSession sets the session and this entity's own DAO together, and the lazy getters,
 * delete, update and refresh throw DaoException when they need the database while both are absent.
 */
package com.syrano.homebridge.database.v21;

import a.a.a.DaoException;

import java.util.List;

public class Email implements Cloneable {

    /**
     * Primary key; also the key used to look up this email's attachments in getAttachmentList.
     */
    private Long id;
    private String from;
    private String recipients;
    private String ccRecipients;
    private String subject;
    private java.util.Date sentAt;
    private java.util.Date receivedAt;
    private Integer folderCode;
    private String text;
    private String html;
    /**
     * Foreign key read by getMailAccount; setting a new value here, without touching mailAccount,
     * makes the next getMailAccount load the account for the new key.
     */
    private Long mailAccountId;
    private Boolean starred;
    private Boolean read;
    private Boolean deleted;
    private Boolean spam;
    private String lastErrorDescription;
    private Boolean isEncrypted;
    private String encryptFilePath;
    private String sessionKey;
    /**
     * Foreign keys behind getFolder and getUID, with the same reload-on-change rule as
     * mailAccountId.
     */
    private Long folderId;
    private Long uidId;

    /**
     * Set only through __setDaoSession; marked transient so Java serialization leaves them out,
     * and a deserialized copy is detached.
     */
    private transient DaoSession daoSession;
    private transient EmailDao myDao;

    /**
     * Each of the three cached links pairs the related object with the foreign-key value it was
     * loaded for; its getter reloads whenever the current key differs from the stored one.
     */
    private MailAccount mailAccount;
    private Long mailAccount__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    /**
     * Null until first read and again after resetAttachmentList; while it is set, the getter
     * returns it without querying, so later changes to attachment rows are not seen.
     */
    private List<Attachment> attachmentList;

    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order; the entity comes out detached, with no cached links, until
     * __setDaoSession is called.
     */
    public Email(Long id, String from, String recipients, String ccRecipients, String subject, java.util.Date sentAt, java.util.Date receivedAt, Integer folderCode, String text, String html, Long mailAccountId, Boolean starred, Boolean read, Boolean deleted, Boolean spam, String lastErrorDescription, Boolean isEncrypted, String encryptFilePath, String sessionKey, Long folderId, Long uidId) {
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

    /** Attaches this entity to a DAO session, or detaches it when the session is null. */
    public void __setDaoSession(DaoSession daoSession) {
        // Keeping myDao in step with daoSession lets delete, update and refresh check only myDao.
        this.daoSession = daoSession;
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

    public Integer getFolderCode() {
        return folderCode;
    }

    public void setFolderCode(Integer folderCode) {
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
        // Worked case: with mailAccountId 5 and nothing resolved, the check passes on the null
        // stored key, loads key 5 and stores 5; a second call returns the cached object with no
        // load; after setMailAccountId(7) the stored 5 no longer equals 7, so it loads again. A
        // null key keeps the stored key null, so every call with a null key goes to the DAO.
        Long __key = this.mailAccountId;
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            // Detachment only matters when a load is needed; a value already cached for the
            // current key is returned even with no session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MailAccountDao targetDao = daoSession.getMailAccountDao();
            // The load runs outside the lock; only the pair of assignments is synchronized, so the
            // object and its key change together.
            MailAccount mailAccountNew = targetDao.load(__key);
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
            // Taking the key from the object keeps all three fields consistent, so the next
            // getMailAccount returns this object without a load unless its id is null.
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        Long __key = this.folderId;
        if (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FolderDao targetDao = daoSession.getFolderDao();
            Folder folderNew = targetDao.load(__key);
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
        // Same caching scheme as getMailAccount, keyed by uidId; a UID set with setUID is returned
        // as is until uidId changes.
        Long __key = this.uidId;
        if (uID__resolvedKey == null || !uID__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UIDDao targetDao = daoSession.getUIDDao();
            UID uIDNew = targetDao.load(__key);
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
        // Checked once without the lock to skip the query when a list is cached, and again under
        // the lock so that if two threads both queried, the first list stored wins and the other
        // result is dropped.
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            // Queries attachments by this email's id; an entity whose id is still null passes null
            // here.
            List<Attachment> attachmentListNew = targetDao._queryEmail_AttachmentList(id);
            synchronized (this) {
                if(attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        attachmentList = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO session. */
    public void delete() {
        // myDao is non-null only after __setDaoSession with a session, so an email built by one of
        // the constructors here must be attached before this call.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to a DAO session. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to a DAO session. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
