/*
 * Holds one stored email row: plain columns with getters and setters, foreign-key ids for its mail
 * account, UID and folder, and lazily loaded related objects. After __setDaoSession attaches it to
 * a DaoSession, the relation getters load the account, UID, folder and attachment list through
 * that session's DAOs and cache them, and delete, update and refresh forward to the session's
 * EmailDao. Each to-one cache is tied to the key it was loaded for, so changing a foreign-key id
 * makes the next getter reload, while the attachment list stays cached until resetAttachmentList
 * is called.
 */
package com.syrano.homebridge.database.v25;

import a.a.a.d_2;

import java.util.List;

public class Email implements Cloneable {

    /**
     * getAttachmentList queries attachments with this value, including when it is still null.
     */
    private Long id;
    private String from;
    private String recipients;
    private String ccRecipients;
    private String subject;
    private java.util.Date sentAt;
    private java.util.Date receivedAt;
    /**
     * Primitive, so it reads 0 when never set, unlike the boxed columns around it, which can be
     * null.
     */
    private int folderCode;
    private String text;
    private String html;
    private Long mailAccountId;
    /**
     * Boxed Booleans can be null as well as true or false, so unboxing a getter result without a
     * null check can throw NullPointerException.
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
     * Cached related account; mailAccount__resolvedKey records which mailAccountId it was loaded
     * or set for, and stays null until the first load or set.
     */
    private MailAccount mailAccount;
    private Long mailAccount__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;

    /**
     * Null means not yet loaded; filled by getAttachmentList and cleared by resetAttachmentList.
     */
    private List<Attachment> attachmentList;

    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Copies every column value but leaves daoSession and myDao null, so relation loads and
     * delete, update and refresh throw until __setDaoSession is called.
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

    /**
     * Passing null detaches the entity: myDao becomes null as well, so later relation loads and
     * delete, update or refresh throw d_2.
     */
    public void __setDaoSession(DaoSession daoSession) {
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
        // Changing the id does not clear the cached mailAccount; getMailAccount notices the key no
        // longer matches mailAccount__resolvedKey and reloads.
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
        Long __key = this.mailAccountId;
        // Reloads when nothing is cached yet or the id changed since the last load: with
        // mailAccountId 7, the first call loads 7 and caches it, further calls return the cache,
        // and after setMailAccountId(9) the 7 versus 9 mismatch triggers a new load. When both the
        // id and the resolved key are null the condition stays true, so the lookup runs on every
        // call.
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            MailAccountDao targetDao = daoSession.getMailAccountDao();
            // The load runs outside the lock, so two threads can both query; the lock only keeps
            // the object and its key paired, and the last writer wins.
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
            // The key is taken from the given object, so setting an account whose getId() is null
            // leaves the resolved key null and the next getMailAccount loads by the null id,
            // replacing the object set here.
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        Long __key = this.uidId;
        if (uID__resolvedKey == null || !uID__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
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
            // Same pairing as setMailAccount: the id follows the given UID and marks it resolved
            // so getUID won't reload it.
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        // Follows the same key check as getMailAccount, against folderId and folder__resolvedKey.
        Long __key = this.folderId;
        if (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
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

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Attachment> getAttachmentList() {
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            // Queries attachments by this email's id; the result is not refreshed later, so rows
            // added or removed in the database stay invisible until resetAttachmentList is called.
            List<Attachment> attachmentListNew = targetDao._queryEmail_AttachmentList(id);
            synchronized (this) {
                // Checked again under the lock so that when two threads query at once the first
                // stored list is kept and the other thread's result is discarded.
                if(attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // The next getAttachmentList call queries again; a caller already holding the old list
        // keeps its own reference.
        attachmentList = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity built with new and never attached
        // throws here.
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

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
