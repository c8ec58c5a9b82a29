/*
 * Holds one email row as plain fields and reaches related rows through the DAOs of the session it
 * is attached to. __setDaoSession stores that session and its EmailDao. Until then, every relation
 * getter and delete, update and refresh throw d_2. The to-one getters load MailAccount, Folder and
 * UID by their foreign-key fields and cache each object together with the key it was loaded for,
 * while the to-one setters keep object, key and cached key in step. The attachment list is queried
 * once by this email's id and kept until resetAttachmentList drops it.
 */
package com.syrano.homebridge.database.v19;

import a.a.a.d_2;

import java.util.List;

public class Email implements Cloneable {

    /**
     * mailAccountId, folderId and uidId are the foreign keys read by the to-one getters below.
     * Changing one through its plain setter makes the matching getter reload, because the cached
     * key no longer matches.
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

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EmailDao myDao;

    /**
     * Each related object is paired with the key it was loaded for. A null resolved key means
     * nothing counts as loaded.
     */
    private MailAccount mailAccount;
    private Long mailAccount__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    /**
     * Null means not yet queried. The list stays non-null until resetAttachmentList runs.
     */
    private List<Attachment> attachmentList;

    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Sets every column field directly. Related objects stay unresolved and the session stays
     * unset until __setDaoSession is called.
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

    /** Attaches this entity to the given session, or detaches it when null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The EmailDao is cached here, so delete, update and refresh only need to check myDao.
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

    /**
     * Changes only the key. An account already loaded stays cached until getMailAccount sees the
     * keys differ: with a resolved key of 5, setting 7 makes the next get load account 7.
     */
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

    /** To-one relationship, resolved on first access. */
    public MailAccount getMailAccount() {
        // Example: with mailAccountId 3 and a resolved key of 3, the cached account is returned
        // with no query. After setMailAccountId(4) the keys differ, so account 4 is loaded. With a
        // null mailAccountId the resolved key is stored as null, so load(null) runs again on every
        // call.
        Long __key = this.mailAccountId;
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            MailAccountDao targetDao = daoSession.getMailAccountDao();
            // The load runs outside the lock, so two threads may both load. The lock only makes
            // the object and its key be written together.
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
            // The key comes from the given object's id. Passing null, or an account whose id is
            // null, leaves the key null, so the next get falls into the reload path.
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        // Same key-and-cache scheme as getMailAccount, keyed by folderId through FolderDao.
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
            // Keeps folderId and the resolved key equal to the new folder's id, so the next
            // getFolder returns this object without a query.
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        // Same scheme again, keyed by uidId through UIDDao.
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
            // As with setFolder, the object, its id and the resolved key are written under one
            // lock, so getUID reuses this object.
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Attachment> getAttachmentList() {
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            // Queries attachments by this email's own id. The id is passed as is, so an email that
            // has never been stored passes null.
            List<Attachment> attachmentListNew = targetDao._queryEmail_AttachmentList(id);
            synchronized (this) {
                // This is a second check made under the lock. If another thread filled the list
                // while this one was querying, that list is kept and this result is dropped, so
                // all callers share one list instance.
                if(attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Only the cached list is dropped; no rows are touched, and the next getAttachmentList
        // queries again.
        attachmentList = null;
    }

    /**
     * Convenient call for {@link a.a.a.a_2#delete(Object)}.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so an Email built with new and never attached
        // throws here.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link a.a.a.a_2#update(Object)}.
     * Entity must be attached to an entity context.
     */
    public void update() {
        // Same guard as delete. A detached entity cannot be written back.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /**
     * Convenient call for {@link a.a.a.a_2#refresh(Object)}.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        // Same guard as delete and update. myDao and daoSession are always set or cleared together
        // by __setDaoSession.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
