/*
 * Holds the columns of one email row and lazily resolves its folder, mail account, UID and
 * attachment list through the DaoSession it is attached to. __setDaoSession must run before any
 * relation getter, delete, update or refresh, or those calls throw the detached-entity error. Each
 * to-one getter caches the loaded object together with the key it used, and loads again when the
 * foreign-key field no longer matches. The relation setters write the object and both keys
 * together. The attachment list is queried once and kept until resetAttachmentList.
 */
package com.syrano.homebridge.database.v26;

import a.a.a.d_2;

import java.util.Date;
import java.util.List;

public class Email implements Cloneable{

    private Long id;
    private String from;
    private String recipients;
    private String ccRecipients;
    private String subject;
    private Date sentAt;
    private Date receivedAt;
    /**
     * A primitive int, so it defaults to 0 when a no-argument or id-only constructor is used,
     * while every other column here defaults to null.
     */
    private int folderCode;
    private String text;
    private String html;
    private Long mailAccountId;
    /**
     * These flags are nullable Boolean objects, so null is a third state apart from true and
     * false. Unboxing a null one into boolean throws NullPointerException.
     */
    private Boolean starred;
    private Boolean read;
    private Boolean deleted;
    private Boolean spam;
    private String lastErrorDescription;
    private Boolean isEncrypted;
    private String encryptFilePath;
    private String sessionKey;
    /**
     * Foreign key read by getFolder. Changing it with setFolderId keeps the old cached folder only
     * until the next getFolder call notices the key mismatch.
     */
    private Long folderId;
    private Long uidId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EmailDao myDao;

    private Folder folder;
    /**
     * The folderId value that folder was last loaded for. Null means no load has happened yet, or
     * that the key was null at the last load.
     */
    private Long folder__resolvedKey;

    private MailAccount mailAccount;
    private Long mailAccount__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    /**
     * Null until the first getAttachmentList call, and null again after resetAttachmentList.
     */
    private List<Attachment> attachmentList;

    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Sets every column field but no relation object or session, so an entity built this way stays
     * detached until __setDaoSession is called.
     */
    public Email(Long id, String from, String recipients, String ccRecipients, String subject, Date sentAt, Date receivedAt, int folderCode, String text, String html, Long mailAccountId, Boolean starred, Boolean read, Boolean deleted, Boolean spam, String lastErrorDescription, Boolean isEncrypted, String encryptFilePath, String sessionKey, Long folderId, Long uidId) {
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

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, so delete, update and refresh then throw just like
        // the relation getters.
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

    public Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    public Date getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(Date receivedAt) {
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

    /** To-one relationship, resolved on first access and whenever the key changes. */
    public Folder getFolder() {
        Long __key = this.folderId;
        // Example: with folderId 5 and no earlier load, this loads folder 5 and records key 5. A
        // second call skips the query. After setFolderId(7) the keys differ, so folder 7 is
        // loaded. If folderId is null, the recorded key stays null and every call goes to load
        // again.
        if (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            // The load runs outside the lock, so two threads may both query. Whichever writes last
            // leaves a consistent object and key pair, because both are set inside one
            // synchronized block.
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
            // A null folder also sets folderId to null, which clears the foreign key.
            folderId = folder == null ? null : folder.getId();
            // Recording the key lets the next getFolder return this object without a query. If the
            // folder has no id yet, both keys become null, and the next getFolder loads by a null
            // key and replaces it.
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access and whenever the key changes. */
    public MailAccount getMailAccount() {
        Long __key = this.mailAccountId;
        // Same caching rule as getFolder, keyed by mailAccountId: loads when nothing has been
        // resolved yet or when mailAccountId has changed since the last load.
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            MailAccount mailAccountNew = daoSession.getMailAccountDao().load(__key);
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
            // Keeps mailAccountId in step with the object; a null account clears the key.
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access and whenever the key changes. */
    public UID getUID() {
        Long __key = this.uidId;
        // Same caching rule keyed by uidId; setUidId alone makes the next call load again.
        if (uID__resolvedKey == null || !uID__resolvedKey.equals(__key)) {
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
            // Keeps uidId in step with the object, so the next getUID returns this object unless
            // its id was null.
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachmentList() {
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            // Queries by this entity's id as it is at the first call. If id is still null then,
            // that result is cached until resetAttachmentList, even after an id is assigned.
            List<Attachment> attachmentListNew = daoSession.getAttachmentDao()._queryEmail_AttachmentList(id);
            synchronized (this) {
                // Checked again under the lock, so a list stored by another thread in the meantime
                // is kept and this query result is dropped.
                if(attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Only drops the cached list; nothing is deleted from the database.
        attachmentList = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO context. */
    public void delete() {
        // These three methods go through myDao rather than daoSession, but both are set together
        // in __setDaoSession, so they attach and detach at the same time.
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
        // Saves this object's current column values; adding to or removing from the cached
        // attachment list does not change any attachment row.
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
