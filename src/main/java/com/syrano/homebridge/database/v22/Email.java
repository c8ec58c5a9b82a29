/*
 * Holds one row of the email table as plain fields, plus lazily resolved links to its mail
 * account, folder and UID rows and to its attachment list. The DAO fills the scalar fields through
 * the 21-argument constructor in column order, or through the setters. It then hands over a
 * DaoSession through __setDaoSession. Each relation getter compares the current foreign-key id
 * with the key its cached object was loaded for, and reloads through the session's DAOs when they
 * differ. delete, update and refresh forward to the email DAO taken from that same session.
 */
package com.syrano.homebridge.database.v22;

import a.a.a.d_2;

import java.util.List;

/**
 * Entity mapped to table "email".
 */
public class Email implements Cloneable {

    private Long id;
    private String from;
    private String recipients;
    private String ccRecipients;
    private String subject;
    private java.util.Date sentAt;
    private java.util.Date receivedAt;
    /** Not-null value. */
    private int folderCode;
    private String text;
    private String html;
    /**
     * Foreign key read by getMailAccount; setMailAccount overwrites it with the given account's
     * id.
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
     * Foreign keys for getFolder and getUID; setFolder and setUID rewrite them the same way
     * setMailAccount does.
     */
    private Long folderId;
    private Long uidId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EmailDao myDao;

    private MailAccount mailAccount;
    /**
     * Key the cached mailAccount was loaded for. A null value means nothing is cached, so while
     * mailAccountId is also null every getMailAccount call runs the load again.
     */
    private Long mailAccount__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    /**
     * Null means the attachments have not been queried yet; resetAttachmentList puts it back to
     * null.
     */
    private List<Attachment> attachmentList;

    /**
     * Builds a detached email: every relation getter and delete, update and refresh throw until
     * __setDaoSession gets a non-null session.
     */
    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the column ordinals 0 to 20 that EmailDao.readEntity reads in.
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

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, because both the session and the email DAO become
        // null.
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

    /** Not-null value. */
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
        // The key is read once, so the comparison and the load use the same value.
        Long __key = this.mailAccountId;
        // Example: if the account was resolved for key 5 and setMailAccountId(7) was called later,
        // 5 does not equal 7, so key 7 is loaded. If the id is still 5, the cached object is
        // returned without a query.
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            MailAccountDao targetDao = daoSession.getMailAccountDao();
            MailAccount mailAccountNew = targetDao.load(__key);
            // The load runs outside the lock. Only the paired assignment is synchronized, so the
            // object and its key are always published together.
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
            // Keeping the id and the resolved key in step means the next getMailAccount returns
            // this object without a query. A null account clears both, so the next get loads
            // again.
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        Long __key = this.folderId;
        // Same key-comparison rule as getMailAccount, applied to folderId.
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
            // Same as setMailAccount: the id and the resolved key follow the given folder, or
            // become null.
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        Long __key = this.uidId;
        // Same key-comparison rule as getMailAccount, applied to uidId.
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
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachmentList() {
        // Unlike the to-one getters, no key is compared here: once loaded, the list stays until
        // resetAttachmentList, even if id changes.
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            // Queries the attachments by this email's own id, not by a foreign key stored in this
            // entity.
            List<Attachment> attachmentListNew = targetDao._queryEmail_AttachmentList(id);
            synchronized (this) {
                // Checked again under the lock: if another thread stored a list while this one was
                // querying, that list is kept and this result is dropped.
                if(attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Synchronized on the same monitor as the check in getAttachmentList, so a reset cannot
        // interleave with a list being stored.
        attachmentList = null;
    }

    /** Convenient call for the DAO's delete. Entity must attached to an entity context. */
    public void delete() {
        // Checks myDao rather than daoSession; __setDaoSession sets both together.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for the DAO's update. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for the DAO's refresh. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
