/*
 * Builds and holds one DAO per entity type over a single SQLiteDatabase. The constructor looks up
 * each DAO's configuration in the passed map by DAO class and applies the given identity scope
 * type to it. It then builds each DAO from that configuration and this session, and registers the
 * DAO under its entity class. Entities such as Email get their DAOs back through the getters here,
 * and clear() walks the same nine configurations.
 */
package com.syrano.homebridge.database.v16;

import a.a.a.b.d_2;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Session holding the DAO instances for all available entities.
 */

public class DaoSession extends c_2 {

    /**
     * Kept after construction so clear() can reach the configuration behind each DAO.
     */
    private final a_2 nativeAccountDaoConfig;
    private final a_2 nativeBoxDaoConfig;
    private final a_2 uIDDaoConfig;
    private final a_2 mailAccountDaoConfig;
    private final a_2 folderDaoConfig;
    private final a_2 emailDaoConfig;
    private final a_2 blackListDaoConfig;
    private final a_2 attachmentDaoConfig;
    private final a_2 recipientDaoConfig;

    /**
     * Created once in the constructor; each getter returns the same instance for the whole life of
     * the session.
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

    /**
     * The map must hold an entry for each of the nine DAO classes used below; a missing one makes
     * Map.get return null, and the following .a() call then throws a NullPointerException from the
     * constructor.
     */
    public DaoSession(SQLiteDatabase db, d_2 identityScopeType, Map<
            Class<? extends a.a.a.a_2<?, ?>>,a_2>
            daoConfigMap) {
        super(db);

        nativeAccountDaoConfig = daoConfigMap.get(NativeAccountDao.class).a();
        nativeAccountDaoConfig.a(identityScopeType);

        nativeBoxDaoConfig = daoConfigMap.get(NativeBoxDao.class).a();
        nativeBoxDaoConfig.a(identityScopeType);

        uIDDaoConfig = daoConfigMap.get(UIDDao.class).a();
        uIDDaoConfig.a(identityScopeType);

        mailAccountDaoConfig = daoConfigMap.get(MailAccountDao.class).a();
        mailAccountDaoConfig.a(identityScopeType);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).a();
        folderDaoConfig.a(identityScopeType);

        emailDaoConfig = daoConfigMap.get(EmailDao.class).a();
        emailDaoConfig.a(identityScopeType);

        blackListDaoConfig = daoConfigMap.get(BlackListDao.class).a();
        blackListDaoConfig.a(identityScopeType);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).a();
        attachmentDaoConfig.a(identityScopeType);

        recipientDaoConfig = daoConfigMap.get(RecipientDao.class).a();
        recipientDaoConfig.a(identityScopeType);

        // All configurations are prepared above before any DAO is built, since each DAO takes its
        // configuration and this session when it is constructed.
        nativeAccountDao = new NativeAccountDao(nativeAccountDaoConfig, this);
        nativeBoxDao = new NativeBoxDao(nativeBoxDaoConfig, this);
        uIDDao = new UIDDao(uIDDaoConfig, this);
        mailAccountDao = new MailAccountDao(mailAccountDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        emailDao = new EmailDao(emailDaoConfig, this);
        blackListDao = new BlackListDao(blackListDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        recipientDao = new RecipientDao(recipientDaoConfig, this);

        // Pairs each entity class with the DAO just built for it, through the superclass.
        registerDao(NativeAccount.class, nativeAccountDao);
        registerDao(NativeBox.class, nativeBoxDao);
        registerDao(UID.class, uIDDao);
        registerDao(MailAccount.class, mailAccountDao);
        registerDao(Folder.class, folderDao);
        registerDao(Email.class, emailDao);
        registerDao(BlackList.class, blackListDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(Recipient.class, recipientDao);
    }
    
    /**
     * Clears the state held by each DAO configuration.
     */
    public void clear() {
        // Covers the same nine configurations as the constructor, so a DAO added to the session
        // needs its line here as well.
        nativeAccountDaoConfig.b().a();
        nativeBoxDaoConfig.b().a();
        uIDDaoConfig.b().a();
        mailAccountDaoConfig.b().a();
        folderDaoConfig.b().a();
        emailDaoConfig.b().a();
        blackListDaoConfig.b().a();
        attachmentDaoConfig.b().a();
        recipientDaoConfig.b().a();
    }

    /**
     * Plain accessors; all callers in one session share these DAO objects.
     */
    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public BlackListDao getBlackListDao() {
        return blackListDao;
    }

    public EmailDao getEmailDao() {
        return emailDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public MailAccountDao getMailAccountDao() {
        return mailAccountDao;
    }

    public NativeAccountDao getNativeAccountDao() {
        return nativeAccountDao;
    }

    public NativeBoxDao getNativeBoxDao() {
        return nativeBoxDao;
    }

    public RecipientDao getRecipientDao() {
        return recipientDao;
    }

    public UIDDao getUIDDao() {
        return uIDDao;
    }

}
