/*
 * Holds one stored email row: plain column fields with getters and setters, plus a folder, a mail
 * account, a UID record and a list of attachments that are loaded lazily through the DaoSession.
 * __setDaoSession attaches the entity by storing the session and its EmailDao. The relation
 * getters, and delete, update and refresh, throw d_2 when they need that link and it is missing.
 * To-one relations cache the loaded object with the key it was loaded for and reload when the
 * foreign key field changes. The attachment list stays cached until resetAttachmentList clears it.
 */
package com.syrano.homebridge.database.v16;

import a.a.a.d_2;

import java.util.List;

public class Email {

    public Email() {
    }

    /**
     * Column values; folderId, mailAccountId and uidId are the foreign keys that the to-one
     * getters below resolve.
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
    private Long mailAccountId;
    private Boolean starred;
    private Boolean read;
    private Boolean deleted;
    private Boolean spam;
    private String lastErrorDescription;
    private Long folderId;
    private Long uidId;

    /** Used for active entity operations. */
    private transient EmailDao myDao;

    /**
     * Each related object is cached together with the key it was loaded for, so a later change of
     * the matching id field shows up when the two are compared.
     */
    private Folder folder;
    private Long folder__resolvedKey;

    private MailAccount mailAccount;
    private Long mailAccount__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    /**
     * Null means not loaded yet or reset; it is filled on the first getAttachmentList call.
     */
    private List<Attachment> attachmentList;


    public Email(Long id) {
        this.id = id;
    }

    /**
     * Sets every column field in the order shown; no related object or session is set, so the
     * entity starts detached.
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

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null clears both fields, after which delete, update, refresh and any relation
        // that still needs loading throw d_2.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEmailDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getRecipients() {
        return this.recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getCcRecipients() {
        return this.ccRecipients;
    }

    public void setCcRecipients(String ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public java.util.Date getSentAt() {
        return this.sentAt;
    }

    public void setSentAt(java.util.Date sentAt) {
        this.sentAt = sentAt;
    }

    public java.util.Date getReceivedAt() {
        return this.receivedAt;
    }

    public void setReceivedAt(java.util.Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    public Integer getFolderCode() {
        return this.folderCode;
    }

    public void setFolderCode(Integer folderCode) {
        this.folderCode = folderCode;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtml() {
        return this.html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Long getMailAccountId() {
        return this.mailAccountId;
    }

    public void setMailAccountId(Long mailAccountId) {
        this.mailAccountId = mailAccountId;
    }

    public Boolean getStarred() {
        return this.starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public Boolean getRead() {
        return this.read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getDeleted() {
        return this.deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getSpam() {
        return this.spam;
    }

    public void setSpam(Boolean spam) {
        this.spam = spam;
    }

    public String getLastErrorDescription() {
        return this.lastErrorDescription;
    }

    public void setLastErrorDescription(String lastErrorDescription) {
        this.lastErrorDescription = lastErrorDescription;
    }

    public Long getFolderId() {
        return this.folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public Long getUidId() {
        return this.uidId;
    }

    public void setUidId(Long uidId) {
        this.uidId = uidId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachmentList() {
        // Once loaded, the cached list is returned without touching daoSession, so it stays
        // readable even after the entity is detached.
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            // The query runs outside the lock; if two threads race, both query, but only the first
            // result stored is kept and the later thread returns that same list.
            List<Attachment> attachmentListNew = daoSession.getAttachmentDao()._queryEmail_AttachmentList(id);
            synchronized (this) {
                if (attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Only drops the cache; the next getAttachmentList runs the query again and needs the
        // session to be attached.
        attachmentList = null;
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        // Example: loaded with folderId 5, so folder__resolvedKey is 5; after setFolderId(7) the
        // keys differ and the next call loads folder 7. When folderId is null, the resolved key is
        // stored as null too, so every call takes the load path and needs an attached session.
        Long __key = this.folderId;
        if (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            FolderDao targetDao = daoSession.getFolderDao();
            // The load happens outside the lock; the lock only makes the object and its key change
            // together.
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
            // Takes the key from the given folder at call time, so a folder whose id is still null
            // leaves folderId null, and the next getFolder goes back to the DAO.
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MailAccount getMailAccount() {
        // Same key check as getFolder, driven by mailAccountId.
        Long __key = this.mailAccountId;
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
            // Keeps object, id and resolved key in step, so a following getMailAccount returns
            // this object without a load while its id is non-null.
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        // Same key check as getFolder, driven by uidId; a changed uidId triggers a new load
        // through UIDDao.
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
            // As in setFolder, the stored id and resolved key both come from the given UID, or
            // become null with it.
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /**
     * Set only by __setDaoSession; the relation getters check this field, while delete, update and
     * refresh check myDao.
     */
    private transient DaoSession daoSession;


    /** Deletes this entity through its DAO. Entity must be attached to a DAO context. */
    public void delete() {
        // myDao is assigned together with daoSession, so an entity that was never attached, or was
        // detached with null, fails here before reaching the DAO.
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
