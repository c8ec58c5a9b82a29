/*
 * Holds one stored email as column fields and reaches its attachments, UID, folder and mail
 * account through the DaoSession it is attached to. The keys uidId, folderId and mailAccountId
 * drive the single-object getters. Each getter reloads the related row from its DAO whenever the
 * key differs from the one last resolved, and caches the result. The matching setters update
 * object, key and resolved key together. The attachment list is queried once and kept until
 * resetAttachmentList. __setDaoSession must be called with a non-null session before delete,
 * update, refresh or any relation getter that needs a query; otherwise they throw d_2.
 */
package com.syrano.homebridge.database.v14;

import a.a.a.d_2;

import java.util.List;

/**
 * Email entity with lazily resolved relations.
 */
public class Email {

    /**
     * Key that the attachment query in getAttachmentList filters on; left null by the no-argument
     * constructor.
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
     * Foreign key read by getMailAccount; setMailAccount overwrites it with the given account's
     * id, or with null.
     */
    private Long mailAccountId;
    /**
     * These flags are Boolean objects, so they can hold null; unboxing a null getter result into a
     * boolean throws NullPointerException.
     */
    private Boolean starred;
    private Boolean read;
    private Boolean deleted;
    private Boolean spam;
    private String lastErrorDescription;
    /**
     * Foreign keys for getFolder and getUID, kept in step with the cached objects by setFolder and
     * setUID.
     */
    private Long folderId;
    private Long uidId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EmailDao myDao;

    /**
     * Null means not loaded yet or reset; once filled, later database changes to the attachments
     * are not seen until resetAttachmentList is called.
     */
    private List<Attachment> attachmentList;
    private UID uID;
    /**
     * Holds the uidId that uID was loaded for; getUID compares it with uidId to decide whether the
     * cache is stale. For example, a UID loaded for key 5 followed by setUidId(7) makes the next
     * getUID load key 7.
     */
    private Long uID__resolvedKey;

    private Folder folder;
    /**
     * folder__resolvedKey and mailAccount__resolvedKey play the same role for folderId and
     * mailAccountId.
     */
    private Long folder__resolvedKey;

    private MailAccount mailAccount;
    private Long mailAccount__resolvedKey;


    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Sets only column fields; the relation caches stay empty, so the first relation getter called
     * after attaching loads from the DAOs.
     */
    public Email(Long id, String from, String recipients, String ccRecipients, String subject, java.util.Date sentAt, java.util.Date receivedAt, Integer folderCode, String text, String html, Long mailAccountId, Boolean starred, Boolean read, Boolean deleted, Boolean spam, String lastErrorDescription, Long folderId, Long uidId) {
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
        this.folderId = folderId;
        this.uidId = uidId;
    }

    /** Attaches this entity to a DAO session, or detaches it when null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both fields change together; passing null detaches the entity, after which delete,
        // update, refresh and any relation getter that must load throw d_2.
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

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Attachment> getAttachmentList() {
        // The first null test runs without a lock, so a loaded list is returned without
        // synchronizing. The query runs outside the lock, so two threads may both query, and the
        // second test keeps whichever list was stored first.
        if (attachmentList == null) {
            if (daoSession == null) {
                // The detached check is reached only while the list is null, so a cached list is
                // still returned after __setDaoSession(null).
                throw new d_2("Entity is detached from DAO context");
            }
            List<Attachment> attachmentListNew = daoSession.getAttachmentDao()._queryEmail_AttachmentList(id);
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
        // Locks on this, like the store in getAttachmentList, so a reset cannot interleave with
        // that store.
        attachmentList = null;
    }

    public UID getUID() {
        Long __key = this.uidId;
        // Loads when nothing has been resolved or the key has changed. After setUID with a UID
        // whose id is 9, both values are 9, so the cached object is returned without a query.
        if (uID__resolvedKey == null || !uID__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            UIDDao targetDao = daoSession.getUIDDao();
            UID uIDNew = targetDao.load(__key);
            synchronized (this) {
                // The result is cached even when null, with its key recorded, so a non-null key
                // with no row is not queried again until uidId changes. A null uidId leaves the
                // resolved key null, so every call queries.
                uID = uIDNew;
            	uID__resolvedKey = __key;
            }
        }
        return uID;
    }

    public void setUID(UID uID) {
        synchronized (this) {
            this.uID = uID;
            // Object, key and resolved key change under one lock. A UID whose getId() is null sets
            // uidId and the resolved key to null, so the next getUID queries instead of returning
            // the object just set.
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    public Folder getFolder() {
        Long __key = this.folderId;
        // Same caching rule as getUID, keyed by folderId.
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

    public MailAccount getMailAccount() {
        Long __key = this.mailAccountId;
        // Same caching rule as getUID, keyed by mailAccountId.
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            MailAccountDao targetDao = daoSession.getMailAccountDao();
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
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an Email built with new and never attached
        // fails here even if it has an id.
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
