package com.syrano.homebridge.database;

import a.a.a.b.d_2;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Holds the DAOs and their configurations for one session.
 * 
 * @see c_2
 */
public class DaoSession extends c_2 {

    private final a_2 nativeAccountDaoConfig;
    private final a_2 nativeBoxDaoConfig;
    private final a_2 uIDDaoConfig;
    private final a_2 mailAccountDaoConfig;
    private final a_2 folderDaoConfig;
    private final a_2 emailDaoConfig;
    private final a_2 blackListDaoConfig;
    private final a_2 attachmentDaoConfig;
    private final a_2 recipientDaoConfig;
    private final a_2 emailLabelJoinDaoConfig;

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
     * null, and the following a() call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // The session keeps and hands to its DAO the object returned by a(), not the map entry
        // itself. The a(type) call on it happens before any DAO is built.
        nativeAccountDaoConfig = daoConfigMap.get(NativeAccountDao.class).a();
        nativeAccountDaoConfig.a(type);

        nativeBoxDaoConfig = daoConfigMap.get(NativeBoxDao.class).a();
        nativeBoxDaoConfig.a(type);

        uIDDaoConfig = daoConfigMap.get(UIDDao.class).a();
        uIDDaoConfig.a(type);

        mailAccountDaoConfig = daoConfigMap.get(MailAccountDao.class).a();
        mailAccountDaoConfig.a(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).a();
        folderDaoConfig.a(type);

        emailDaoConfig = daoConfigMap.get(EmailDao.class).a();
        emailDaoConfig.a(type);

        blackListDaoConfig = daoConfigMap.get(BlackListDao.class).a();
        blackListDaoConfig.a(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).a();
        attachmentDaoConfig.a(type);

        recipientDaoConfig = daoConfigMap.get(RecipientDao.class).a();
        recipientDaoConfig.a(type);

        emailLabelJoinDaoConfig = daoConfigMap.get(EmailLabelJoinDao.class).a();
        emailLabelJoinDaoConfig.a(type);

        // DAOs are built only after all ten configs have received a(type). Each DAO also receives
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

        // Registration is keyed by entity class, one entity class per DAO. It must stay in step
        // with the DAO classes registered in DaoMaster's constructor.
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
     * Covers exactly the ten configs held in fields. A DAO added later is skipped here unless its
     * config is listed too.
     */
    public void clear() {
        nativeAccountDaoConfig.b().a();
        nativeBoxDaoConfig.b().a();
        uIDDaoConfig.b().a();
        mailAccountDaoConfig.b().a();
        folderDaoConfig.b().a();
        emailDaoConfig.b().a();
        blackListDaoConfig.b().a();
        attachmentDaoConfig.b().a();
        recipientDaoConfig.b().a();
        emailLabelJoinDaoConfig.b().a();
    }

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
