/*
 * Holds one stored email row as a mutable object and, once attached to a DaoSession, lazily loads
 * its mail account, folder, UID and attachments through that session. EmailDao builds instances
 * from cursor rows and calls __setDaoSession when it attaches one, which also sets myDao. Every
 * relation getter and the delete, update and refresh shortcuts throw d_2 until that has happened.
 * Each to-one relation caches the loaded object together with the foreign key it was loaded for.
 * The matching setter writes object, key and cached key together, so later getters treat them as
 * current.
 */
package com.syrano.homebridge.database.v20;

import a.a.a.d_2;

import java.util.Date;
import java.util.List;

public class Email implements Cloneable {

    /**
     * Primary key; null until the row is inserted, after which EmailDao.updateKeyAfterInsert
     * writes the new row id here.
     */
    private Long id;
    private String from;
    private String recipients;
    private String ccRecipients;
    private String subject;
    /**
     * Both dates are stored by EmailDao as epoch milliseconds and rebuilt as new Date objects when
     * read.
     */
    private java.util.Date sentAt;
    private java.util.Date receivedAt;
    /**
     * Plain integer column with no link to folderId or getFolder anywhere in this class.
     */
    private Integer folderCode;
    private String text;
    private String html;
    /**
     * Foreign key behind getMailAccount; changing it directly makes the next getMailAccount call
     * reload, because the id no longer equals mailAccount__resolvedKey.
     */
    private Long mailAccountId;
    /**
     * These four flags may be null; EmailDao stores true as 1 and false as 0, and leaves null as
     * SQL NULL.
     */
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

    private MailAccount mailAccount;
    /**
     * Foreign key value that mailAccount was last loaded or set for; while it is null,
     * getMailAccount always goes back to the DAO.
     */
    private Long mailAccount__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    /**
     * Null means not loaded yet; it is filled by the first getAttachmentList call and cleared
     * again by resetAttachmentList.
     */
    private List<Attachment> attachmentList;

    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Full-row constructor used by EmailDao.readEntity, with parameters in table column order; it
     * sets no session, so the entity stays detached until the DAO attaches it.
     */
    public Email(Long id, String from, String recipients, String ccRecipients, String subject, Date sentAt, Date receivedAt, Integer folderCode, String text, String html, Long mailAccountId, Boolean starred, Boolean read, Boolean deleted, Boolean spam, String lastErrorDescription, Long folderId, Long uidId) {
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
        this.daoSession = daoSession;
        // Passing null clears both references, after which the relation getters and delete, update
        // and refresh throw again.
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

    /** To-one relationship, resolved on first access. */
    public MailAccount getMailAccount() {
        // Loads only when the current id differs from the key the cached object was resolved for.
        // For example, after setMailAccountId(7) with account 5 cached, the next call loads
        // account 7. With a null id the resolved key stays null, so each call goes back to the
        // DAO.
        Long __key = this.mailAccountId;
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            MailAccountDao targetDao = daoSession.getMailAccountDao();
            MailAccount mailAccountNew = targetDao.load(__key);
            // The DAO load runs outside the lock; only the object and its key are assigned inside
            // it, so the pair is written as one step under this object's monitor.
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
            // Taking the id from the object and recording it as the resolved key keeps the next
            // getMailAccount from reloading; passing null clears the id as well.
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        // Same key-compare rule as getMailAccount, applied to folderId and folder__resolvedKey.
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
            // As in setMailAccount, folderId and the resolved key follow the given object, so
            // getFolder returns it without a query.
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        // Same key-compare rule as getMailAccount, applied to uidId and uID__resolvedKey.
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
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachmentList() {
        // Queries the attachments for this email's id once, then returns that same list object on
        // every later call until resetAttachmentList runs.
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            List<Attachment> attachmentListNew = targetDao._queryEmail_AttachmentList(id);
            synchronized (this) {
                // Rechecked under the lock: when two threads load at the same time, the first list
                // assigned is kept and the later result is dropped.
                if(attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Synchronized like the assignment in getAttachmentList, so a clear and a first load's
        // assignment cannot interleave.
        attachmentList = null;
    }

    /** Convenient call for {@link a.a.a.a_2#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entity built with a constructor and
        // never attached throws here.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link a.a.a.a_2#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Same attachment requirement as delete.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link a.a.a.a_2#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Same attachment requirement as delete; the DAO overwrites this object's fields from its
        // stored row.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
