/*
 * Holds one email's column values together with three foreign-key ids and lazily loaded links to
 * the mail account, UID and folder, plus the email's attachments. Calling __setDaoSession ties the
 * entity to a DaoSession, and every relation getter and the delete, update and refresh calls
 * depend on that; without it they throw d_2. Each to-one link stores the loaded object next to the
 * id it was loaded for and reloads only when the id changes. The link setters write the object,
 * the id and the cached key together under the object's lock. The attachment list is queried once
 * by this email's id and kept until resetAttachmentList clears it.
 */
package com.syrano.homebridge.database.v17;

import a.a.a.d_2;

import java.util.List;

public class Email {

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
     * Foreign key read by getMailAccount; changing it through setMailAccountId makes the next
     * getMailAccount call load again.
     */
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

    private MailAccount mailAccount;
    /**
     * The mailAccountId value that the cached mailAccount was loaded for; null means nothing is
     * cached yet.
     */
    private Long mailAccount__resolvedKey;

    private UID uID;
    private Long uID__resolvedKey;

    private Folder folder;
    private Long folder__resolvedKey;

    /**
     * Null means not yet loaded or reset; getAttachmentList fills it and resetAttachmentList sets
     * it back to null.
     */
    private List<Attachment> attachmentList;

    public Email() {
    }

    public Email(Long id) {
        this.id = id;
    }

    /**
     * Sets only the column fields; the relation caches stay empty, so the first call to each
     * relation getter goes to the database.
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

    /** Attaches this entity to a session, or detaches it when the session is null. */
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
        // The id is read once into __key, so the comparison, the load and the stored key all use
        // the same value. For example, with mailAccountId 5 and nothing cached, the first call
        // loads account 5; later calls return it with no query until the id changes, say to 7.
        // With a null id the cached key stays null, so every call takes the load path.
        Long __key = this.mailAccountId;
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(__key)) {
            // Reached only when a load is needed, so a detached entity still returns a value
            // cached earlier.
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            MailAccountDao targetDao = daoSession.getMailAccountDao();
            MailAccount mailAccountNew = targetDao.load(__key);
            // The load runs outside the lock; only the assignment is locked, so the object and its
            // key are always stored as a pair.
            synchronized (this) {
                mailAccount = mailAccountNew;
            	mailAccount__resolvedKey = __key;
            }
        }
        return mailAccount;
    }

    /**
     * Marks the given account as already resolved, so the next getMailAccount call returns it
     * without a query. Passing null clears the id, and an account whose id is null leaves the
     * cached key null, so the next get goes to the load path.
     */
    public void setMailAccount(MailAccount mailAccount) {
        synchronized (this) {
            this.mailAccount = mailAccount;
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        // Same caching rule as getMailAccount, keyed on uidId.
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

    /**
     * Copies the UID's id into uidId and marks it resolved; null clears both the link and the id.
     */
    public void setUID(UID uID) {
        synchronized (this) {
            this.uID = uID;
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        // Same caching rule as getMailAccount, keyed on folderId.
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

    /**
     * Copies the folder's id into folderId and marks it resolved, so no reload follows on the next
     * getFolder.
     */
    public void setFolder(Folder folder) {
        synchronized (this) {
            this.folder = folder;
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachmentList() {
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            // Queried by this email's own id, so an entity whose id has not been set yet queries
            // with a null id.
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
        attachmentList = null;
    }

    /** Convenient call for {@link a.a.a.a_2#delete(Object)}
     * Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an Email built with a constructor throws here
        // until it is attached.
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link a.a.a.a_2#update(Object)}
     * Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        // Forwards to the EmailDao taken from the attached session; attachment-list changes are
        // not part of what is written.
        myDao.update(this);
    }

    /** Convenient call for {@link a.a.a.a_2#refresh(Object)}
     * Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
