/*
 * Gives one unit of work access to the ten DAOs over a single database. For each entity, the
 * constructor copies the DAO config from the map that DaoMaster supplies, sets its identity scope
 * to the requested type, builds the DAO on that copy and registers it under its entity class so
 * AbstractDaoSession's generic methods can find it. The getters return those same DAO instances
 * for the life of the session, and clear empties every identity scope held by the copies.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDaoSession;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Holds the DAOs and their configurations for one session.
 * 
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These hold the session's own cloned configs; they are kept as fields so that clear can reach
     * each identity scope after construction.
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
     * Created once in the constructor and never reassigned, so every getter call returns the same
     * DAO instance.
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
     * Every DAO class used below must be a key in daoConfigMap. A missing key makes get return
     * null, and the following clone() call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db for the generic entity operations that it routes to the
        // registered DAOs.
        super(db);

        // The session keeps and hands to its DAO the object returned by clone(), not the map entry
        // itself. The initIdentityScope(type) call on it happens before any DAO is built.
        nativeAccountDaoConfig = daoConfigMap.get(NativeAccountDao.class).clone();
        nativeAccountDaoConfig.initIdentityScope(type);

        nativeBoxDaoConfig = daoConfigMap.get(NativeBoxDao.class).clone();
        nativeBoxDaoConfig.initIdentityScope(type);

        uIDDaoConfig = daoConfigMap.get(UIDDao.class).clone();
        uIDDaoConfig.initIdentityScope(type);

        mailAccountDaoConfig = daoConfigMap.get(MailAccountDao.class).clone();
        mailAccountDaoConfig.initIdentityScope(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.initIdentityScope(type);

        emailDaoConfig = daoConfigMap.get(EmailDao.class).clone();
        emailDaoConfig.initIdentityScope(type);

        blackListDaoConfig = daoConfigMap.get(BlackListDao.class).clone();
        blackListDaoConfig.initIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.initIdentityScope(type);

        recipientDaoConfig = daoConfigMap.get(RecipientDao.class).clone();
        recipientDaoConfig.initIdentityScope(type);

        emailLabelJoinDaoConfig = daoConfigMap.get(EmailLabelJoinDao.class).clone();
        emailLabelJoinDaoConfig.initIdentityScope(type);

        // DAOs are built only after all ten configs have received initIdentityScope(type). Each DAO also receives
        // this session.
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

        // Keyed by entity class, unlike daoConfigMap, which is keyed by DAO class; the base
        // session's generic calls such as insert(entity) pick the DAO by looking up the class of
        // the object passed in.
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
     * Affects only the caches in this session's copies and leaves database rows untouched; under
     * Session scope, the next load of a previously cached key reads the row again and yields a new
     * object instead of the cached one.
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
     * Returns the instance built in the constructor, which shares this session's identity scope
     * with any other code that holds the same DAO.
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
