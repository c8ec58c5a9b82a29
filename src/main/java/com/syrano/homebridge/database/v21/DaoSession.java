/*
 * Gives one unit of work its own DAO for each of the ten entity types, all sharing one database
 * handle. The constructor must run its three phases in order: copy and scope each master config,
 * build each DAO on its copy with this session, then register the DAO under its entity class in
 * the base session. clear() then acts on the identity scopes of those same copies, and the getters
 * return the DAOs built here.
 */
package com.syrano.homebridge.database.v21;

import a.a.a.AbstractDao;
import a.a.a.AbstractDaoSession;
import a.a.a.b.IdentityScopeType;
import a.a.a.c.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-local copies of the master configs; their identity scopes are what clear() empties.
     */
    private final DaoConfig nativeAccountDaoConfig;
    private final DaoConfig nativeBoxDaoConfig;
    private final DaoConfig uIDDaoConfig;
    private final DaoConfig mailAccountDaoConfig;
    private final DaoConfig folderDaoConfig;
    private final DaoConfig emailDaoConfig;
    private final DaoConfig blackListDaoConfig;
    private final DaoConfig attachmentDaoConfig;
    private final DaoConfig recipientDaoConfig;
    private final DaoConfig emailLabelJoinDaoConfig;

    /**
     * Each is built once in the constructor and kept for the session's lifetime; the getters
     * return these same instances.
     */
    private final NativeAccountDao nativeAccountDao;
    private final NativeBoxDao nativeBoxDao;
    private final UIDDao uIDDao;
    private final MailAccountDao mailAccountDao;
    private final FolderDao folderDao;
    private final EmailDao emailDao;
    private final BlackListDao blackListDao;
    private final AttachmentDao attachmentDao;
    private final RecipientDao recipientDao;
    private final EmailLabelJoinDao emailLabelJoinDao;

    /**
     * daoConfigMap must hold an entry for every one of the ten DAO classes: a missing one makes
     * get return null and the following clone call throw NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // setIdentityScope is called on the object clone returns, not on the map entry that the
        // master hands to every session.
        nativeAccountDaoConfig = daoConfigMap.get(NativeAccountDao.class).clone();
        nativeAccountDaoConfig.setIdentityScope(type);

        nativeBoxDaoConfig = daoConfigMap.get(NativeBoxDao.class).clone();
        nativeBoxDaoConfig.setIdentityScope(type);

        uIDDaoConfig = daoConfigMap.get(UIDDao.class).clone();
        uIDDaoConfig.setIdentityScope(type);

        mailAccountDaoConfig = daoConfigMap.get(MailAccountDao.class).clone();
        mailAccountDaoConfig.setIdentityScope(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.setIdentityScope(type);

        emailDaoConfig = daoConfigMap.get(EmailDao.class).clone();
        emailDaoConfig.setIdentityScope(type);

        blackListDaoConfig = daoConfigMap.get(BlackListDao.class).clone();
        blackListDaoConfig.setIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.setIdentityScope(type);

        recipientDaoConfig = daoConfigMap.get(RecipientDao.class).clone();
        recipientDaoConfig.setIdentityScope(type);

        emailLabelJoinDaoConfig = daoConfigMap.get(EmailLabelJoinDao.class).clone();
        emailLabelJoinDaoConfig.setIdentityScope(type);

        // Built only after every config has its identity scope set, since each DAO is constructed
        // from its config; each is also handed this session.
        nativeAccountDao = new NativeAccountDao(nativeAccountDaoConfig, this);
        nativeBoxDao = new NativeBoxDao(nativeBoxDaoConfig, this);
        uIDDao = new UIDDao(uIDDaoConfig, this);
        mailAccountDao = new MailAccountDao(mailAccountDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        emailDao = new EmailDao(emailDaoConfig, this);
        blackListDao = new BlackListDao(blackListDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        recipientDao = new RecipientDao(recipientDaoConfig, this);
        emailLabelJoinDao = new EmailLabelJoinDao(emailLabelJoinDaoConfig, this);

        // Pairs each entity class with its DAO in the base session.
        registerDao(NativeAccount.class, nativeAccountDao);
        registerDao(NativeBox.class, nativeBoxDao);
        registerDao(UID.class, uIDDao);
        registerDao(MailAccount.class, mailAccountDao);
        registerDao(Folder.class, folderDao);
        registerDao(Email.class, emailDao);
        registerDao(BlackList.class, blackListDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(Recipient.class, recipientDao);
        registerDao(EmailLabelJoin.class, emailLabelJoinDao);
    }

    /**
     * Empties the identity scope of every config this session built, one per entity type, so
     * objects held in those scopes are no longer handed back from them; this method issues no
     * database statement.
     */
    public void clear() {
        nativeAccountDaoConfig.getIdentityScope().clear();
        nativeBoxDaoConfig.getIdentityScope().clear();
        uIDDaoConfig.getIdentityScope().clear();
        mailAccountDaoConfig.getIdentityScope().clear();
        folderDaoConfig.getIdentityScope().clear();
        emailDaoConfig.getIdentityScope().clear();
        blackListDaoConfig.getIdentityScope().clear();
        attachmentDaoConfig.getIdentityScope().clear();
        recipientDaoConfig.getIdentityScope().clear();
        emailLabelJoinDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same instance on every call, bound to this session's config and identity scope.
     */
    public NativeAccountDao getNativeAccountDao() {
        return nativeAccountDao;
    }

    public NativeBoxDao getNativeBoxDao() {
        return nativeBoxDao;
    }

    public UIDDao getUIDDao() {
        return uIDDao;
    }

    public MailAccountDao getMailAccountDao() {
        return mailAccountDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public EmailDao getEmailDao() {
        return emailDao;
    }

    public BlackListDao getBlackListDao() {
        return blackListDao;
    }

    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public RecipientDao getRecipientDao() {
        return recipientDao;
    }

    public EmailLabelJoinDao getEmailLabelJoinDao() {
        return emailLabelJoinDao;
    }

}
