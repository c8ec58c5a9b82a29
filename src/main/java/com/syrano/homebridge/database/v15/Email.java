/*
 * Holds one email row as boxed fields, which may therefore be null, along with links to the
 * account, folder and UID rows it points to and to its attachments. Each link is loaded lazily
 * through the DaoSession attached by __setDaoSession, and it throws d_2 when no session is
 * attached and a load is needed. A to-one link keeps the id it was last loaded for and loads again
 * whenever the id field has changed since. The attachment list is cached until resetAttachmentList
 * clears it. delete, refresh and update pass the entity to the EmailDao taken from the attached
 * session.
 */
package com.syrano.homebridge.database.v15;

import a.a.a.d_2;

import java.util.Date;
import java.util.List;

public class Email {

    private Long id;

    private String from;

    private String recipients;

    private String ccRecipients;

    private String subject;

    private Date sentAt;

    private Date receivedAt;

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

    /**
     * Each of mailAccountId, folderId and uidId is the foreign key that the matching to-one getter
     * loads by, and each can also be set on its own without touching the cached object.
     */
    private Long uidId;

    /**
     * Marked transient, so Java serialization skips both fields and a deserialized Email is
     * detached until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    private transient EmailDao myDao;

    private MailAccount mailAccount;

    /**
     * The mailAccountId value that the cached mailAccount was loaded or set for; a null here
     * forces the next getMailAccount to load.
     */
    private Long mailAccount__resolvedKey;

    private UID uID;

    private Long uID__resolvedKey;

    private Folder folder;

    private Long folder__resolvedKey;

    /**
     * Null means not yet loaded; once the query result is stored, even an empty list is kept and
     * returned without querying again.
     */
    private List<Attachment> attachmentList;

    public Email() { }

    public Email(final Long id) {
        this.id = id;
    }

    /**
     * Fills only the column fields; the cached related objects and their resolved keys stay null,
     * so the first relation getter always loads.
     */
    public Email(final Long id, final String from, final String recipients, final String ccRecipients, final String subject, final Date sentAt,
            final Date receivedAt, final Integer folderCode, final String text, final String html, final Long mailAccountId, final Boolean starred,
            final Boolean read, final Boolean deleted, final Boolean spam, final String lastErrorDescription, final Long folderId, final Long uidId) {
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
    public void __setDaoSession(final DaoSession daoSession) {
        // Passing null clears both the session and myDao, which makes every method that needs them
        // throw d_2 from then on.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEmailDao() : null;
    }

    /**
     * Needs a session, even for an entity that was never stored, because the delete goes through
     * myDao.
     */
    public void delete() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Attachment> getAttachmentList() {
        // The query runs outside the lock, so two threads can both query at once; the inner check
        // keeps only the first result stored, and both callers return that one list.
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            // Looks up attachments by this email's id, so a later change of id has no effect until
            // resetAttachmentList is called.
            final List<Attachment> attachmentListNew = daoSession.getAttachmentDao()._queryEmail_AttachmentList(id);
            synchronized (this) {
                if (attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    public String getCcRecipients() {
        return ccRecipients;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    /** To-one relationship, resolved on first access. */
    public Folder getFolder() {
        // Copies folderId once so that the check, the load and the stored key all use the same
        // value even if setFolderId runs at the same time.
        final Long folderId_ = folderId;
        // Example: after a load for folderId 7, setFolderId(9) leaves the resolved key at 7, so 7
        // differs from 9 and folder 9 is loaded. When folderId is null, the stored key also stays
        // null, so every call loads again.
        if (folder__resolvedKey == null || !folder__resolvedKey.equals(folderId_)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            final FolderDao targetDao = daoSession.getFolderDao();
            // Session is only needed on this path; a folder already resolved for the current id is
            // returned even while detached.
            final Folder folderNew = targetDao.load(folderId_);
            synchronized (this) {
                folder = folderNew;
                folder__resolvedKey = folderId_;
            }
        }
        return folder;
    }

    public Integer getFolderCode() {
        return folderCode;
    }

    public Long getFolderId() {
        return folderId;
    }

    public String getFrom() {
        return from;
    }

    public String getHtml() {
        return html;
    }

    public Long getId() {
        return id;
    }

    public String getLastErrorDescription() {
        return lastErrorDescription;
    }

    /** To-one relationship, resolved on first access. */
    public MailAccount getMailAccount() {
        // Follows the same resolve-and-cache steps as getFolder, keyed on mailAccountId.
        final Long mailAccountId_ = mailAccountId;
        if (mailAccount__resolvedKey == null || !mailAccount__resolvedKey.equals(mailAccountId_)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            final MailAccountDao targetDao = daoSession.getMailAccountDao();
            final MailAccount mailAccountNew = targetDao.load(mailAccountId_);
            synchronized (this) {
                mailAccount = mailAccountNew;
                mailAccount__resolvedKey = mailAccountId_;
            }
        }
        return mailAccount;
    }

    public Long getMailAccountId() {
        return mailAccountId;
    }

    public Boolean getRead() {
        return read;
    }

    public Date getReceivedAt() {
        return receivedAt;
    }

    public String getRecipients() {
        return recipients;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public Boolean getSpam() {
        return spam;
    }

    public Boolean getStarred() {
        return starred;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    /** To-one relationship, resolved on first access. */
    public UID getUID() {
        // Follows the same resolve-and-cache steps as getFolder, keyed on uidId.
        final Long uidId_ = uidId;
        if (uID__resolvedKey == null || !uID__resolvedKey.equals(uidId_)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            final UIDDao targetDao = daoSession.getUIDDao();
            final UID uIDNew = targetDao.load(uidId_);
            synchronized (this) {
                uID = uIDNew;
                uID__resolvedKey = uidId_;
            }
        }
        return uID;
    }

    public Long getUidId() {
        return uidId;
    }

    /**
     * Passes this entity to myDao.refresh; the cached related objects and the attachment list are
     * left as they are.
     */
    public void refresh() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Under the same lock as the store in getAttachmentList, so a running load cannot
        // overwrite this reset with its inner check passing after it.
        attachmentList = null;
    }

    public void setCcRecipients(final String ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public void setDeleted(final Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Sets the object, the id and the resolved key together under the lock, so a later getFolder
     * returns this folder without a session. A folder whose getId() is null leaves the key null,
     * so the next getFolder loads again.
     */
    public void setFolder(final Folder folder) {
        synchronized (this) {
            this.folder = folder;
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    public void setFolderCode(final Integer folderCode) {
        this.folderCode = folderCode;
    }

    /**
     * Changes only the key, leaving folder and folder__resolvedKey as they were, so the next
     * getFolder sees a mismatch and loads the new folder.
     */
    public void setFolderId(final Long folderId) {
        this.folderId = folderId;
    }

    public void setFrom(final String from) {
        this.from = from;
    }

    public void setHtml(final String html) {
        this.html = html;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setLastErrorDescription(final String lastErrorDescription) {
        this.lastErrorDescription = lastErrorDescription;
    }

    /**
     * Keeps the object, mailAccountId and its resolved key in step, just as setFolder does.
     */
    public void setMailAccount(final MailAccount mailAccount) {
        synchronized (this) {
            this.mailAccount = mailAccount;
            mailAccountId = mailAccount == null ? null : mailAccount.getId();
            mailAccount__resolvedKey = mailAccountId;
        }
    }

    public void setMailAccountId(final Long mailAccountId) {
        this.mailAccountId = mailAccountId;
    }

    public void setRead(final Boolean read) {
        this.read = read;
    }

    public void setReceivedAt(final Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    public void setRecipients(final String recipients) {
        this.recipients = recipients;
    }

    public void setSentAt(final Date sentAt) {
        this.sentAt = sentAt;
    }

    public void setSpam(final Boolean spam) {
        this.spam = spam;
    }

    public void setStarred(final Boolean starred) {
        this.starred = starred;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * Keeps the object, uidId and its resolved key in step, just as setFolder does.
     */
    public void setUID(final UID uID) {
        synchronized (this) {
            this.uID = uID;
            uidId = uID == null ? null : uID.getId();
            uID__resolvedKey = uidId;
        }
    }

    /**
     * Like setFolderId, this leaves the cached UID in place, so the next getUID loads by the new
     * id.
     */
    public void setUidId(final Long uidId) {
        this.uidId = uidId;
    }

    /**
     * Passes this entity to myDao.update, so like delete and refresh it throws d_2 while no
     * session is attached.
     */
    public void update() {
        if (myDao == null) {
            throw new d_2("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
