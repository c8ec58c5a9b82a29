/*
 * Holds one email record as 21 value fields plus cached links to its MailAccount, Folder and UID
 * and to a list of Attachment records, loaded lazily through the DaoSession given to
 * __setDaoSession. Each to-one getter compares the current foreign-key field with the key it last
 * resolved and loads through the target DAO only when the two differ. Each to-one setter stores
 * the object and its id together, so the next get skips the load. The attachment list is loaded
 * once and kept until resetAttachmentList, and delete, update and refresh forward to the session's
 * EmailDao.
 */
package com.syrano.homebridge.database.v24;

import a.a.a.d_2;

import java.util.List;

public class Email implements Cloneable {

    private Long id;
    private String from;
    private String recipients;
    private String ccRecipients;
    private String subject;
    private java.util.Date sentAt;
    private java.util.Date receivedAt;
    /**
     * A primitive int, so it is 0 until set and can never be null, unlike the boxed Boolean flags
     * below.
     */
    private int folderCode;
    private String text;
    private String html;
    private java.lang.Long mailAccountId;
    /**
     * The flags are boxed, so null stays distinct from false. Unboxing a getter such as getStarred
     * into a boolean throws NullPointerException when the value is null.
     */
    private Boolean starred;
    private Boolean read;
    private Boolean deleted;
    private Boolean spam;
    private String lastErrorDescription;
    private Boolean isEncrypted;
    private String encryptFilePath;
    private String sessionKey;
    private java.lang.Long folderId;
    private java.lang.Long uidId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EmailDao myDao;

    private MailAccount mailAccount;
    /**
     * Holds the mailAccountId value that mailAccount was loaded for; null means nothing is cached.
     * With mailAccountId 5 and this key at 5, getMailAccount returns the cache; after
     * setMailAccountId(7) the keys differ and it loads again.
     */
    private Long mailAccount__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    /**
     * Null until first loaded, and null again after resetAttachmentList.
     */
    private List<Attachment> attachmentList;

    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Fills only the value fields. The relation caches and the session stay null, so the first
     * call to any relation getter has to load.
     */
    public Email(Long id, String from, String recipients, String ccRecipients, String subject, java.util.Date sentAt, java.util.Date receivedAt, int folderCode, String text, String html, java.lang.Long mailAccountId, Boolean starred, Boolean read, Boolean deleted, Boolean spam, String lastErrorDescription, Boolean isEncrypted, String encryptFilePath, String sessionKey, java.lang.Long folderId, java.lang.Long uidId) {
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

    /** Attaches this entity to a DAO session, or detaches it when given null. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is always derived from the session here, so the two stay in step. Detaching leaves
        // the relation caches in place, and getters whose key has not changed keep returning them
        // without a session.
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

    public java.lang.Long getMailAccountId() {
        return mailAccountId;
    }

    /**
     * Leaves the cached mailAccount as it is; getMailAccount sees the changed key and reloads on
     * its next call. setFolderId and setUidId work the same way for their relations.
     */
    public void setMailAccountId(java.lang.Long mailAccountId) {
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

    public java.lang.Long getFolderId() {
        return folderId;
    }

    public void setFolderId(java.lang.Long folderId) {
        this.folderId = folderId;
    }

    public java.lang.Long getUidId() {
        return uidId;
    }

    public void setUidId(java.lang.Long uidId) {
        this.uidId = uidId;
    }

    /** To-one relationship, resolved on first access. */
    public MailAccount getMailAccount() {
        // The key is read once into __key, so the check, the load and the stored resolved key all
        // use the same value. A null resolved key always counts as unresolved, so while
        // mailAccountId is null every call needs a session and calls load(null) again. The load
        // runs outside the lock; the lock only writes the object and its key together.
        java.lang.Long __key = this.mailAccountId;
        if  (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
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

    /**
     * Takes the id from the object and marks it resolved, so the next get returns this object
     * without a load, even when detached. For example, an account with id 3 sets both
     * mailAccountId and the resolved key to 3. Passing null, or an account whose id is null,
     * leaves both null, so the next get loads.
     */
    public void setMailAccount(MailAccount mailAccount) {
        synchronized (this) {
            this.mailAccount = mailAccount;
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        // Follows the same caching scheme as getMailAccount, keyed by folderId and loaded through
        // FolderDao; getUID below does the same with uidId and UIDDao.
        java.lang.Long __key = this.folderId;
        if  (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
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

    /**
     * Keeps folder, folderId and the resolved key in step, as setMailAccount does; setUID does the
     * same for uidId.
     */
    public void setFolder(Folder folder) {
        synchronized (this) {
            this.folder = folder;
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        java.lang.Long __key = this.uidId;
        if  (uID__resolvedKey == null || !uID__resolvedKey.equals(__key)) {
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
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Attachment> getAttachmentList() {
        // Queries AttachmentDao by this record's own id rather than by a foreign-key field, and
        // never reloads on its own, so attachments stored later stay invisible until
        // resetAttachmentList. A detached Email that already has a list loaded still returns it.
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            List<Attachment> attachmentListNew = targetDao._queryEmail_AttachmentList(id);
            synchronized (this) {
                // Checked again under the lock: if another thread stored a list in the meantime,
                // that list is kept and this result is dropped, so all callers share one instance.
                if(attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Synchronized on this, the same monitor that the relation getters and setters lock, so it
        // cannot interleave with their locked writes.
        attachmentList = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO session. */
    public void delete() {
        // myDao is null until __setDaoSession receives a session, and null again after it receives
        // null. This check throws before EmailDao is reached; update and refresh use the same
        // check.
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
