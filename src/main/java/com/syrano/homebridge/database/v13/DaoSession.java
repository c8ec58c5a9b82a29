/*
 * Holds one DAO per table for a session, each built over the master's database. The constructor
 * takes each config from the master's map with a(), applies the session type to it, builds the DAO
 * with this session and registers it under its entity class. Entities attached by these DAOs reach
 * related DAOs through the getters, as Attachment does for EmailDao. clear makes the same call on
 * all nine configs.
 */
package com.syrano.homebridge.database.v13;

import a.a.a.b.d_2;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    /**
     * Kept after construction only for clear.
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

    private final NativeAccountDao nativeAccountDao;
    private final NativeBoxDao nativeBoxDao;
    private final UIDDao uIDDao;
    private final MailAccountDao mailAccountDao;
    private final FolderDao folderDao;
    private final EmailDao emailDao;
    private final BlackListDao blackListDao;
    private final AttachmentDao attachmentDao;
    private final RecipientDao recipientDao;

    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // Every DAO class must be in daoConfigMap, or get returns null and this line throws
        // NullPointerException.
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

        // DAOs are built only after all configs are prepared, each receiving this session so it
        // can reach the others.
        nativeAccountDao = new NativeAccountDao(nativeAccountDaoConfig, this);
        nativeBoxDao = new NativeBoxDao(nativeBoxDaoConfig, this);
        uIDDao = new UIDDao(uIDDaoConfig, this);
        mailAccountDao = new MailAccountDao(mailAccountDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        emailDao = new EmailDao(emailDaoConfig, this);
        blackListDao = new BlackListDao(blackListDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        recipientDao = new RecipientDao(recipientDaoConfig, this);

        // Registers each DAO with the base session under its entity class.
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
    
    public void clear() {
        // One call per table, matching the constructor; a new table must be added here as well.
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

    /**
     * Used by Attachment.getEmail and by AttachmentDao for its email join.
     */
    public EmailDao getEmailDao() {
        return emailDao;
    }

    public BlackListDao getBlackListDao() {
        return blackListDao;
    }

    /**
     * Attachment.__setDaoSession takes its own DAO from here.
     */
    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public RecipientDao getRecipientDao() {
        return recipientDao;
    }

}
