/*
 * Builds one DAO object per entity type for a single session and hands them out through getters.
 * The constructor makes three passes over the same ten DAO classes. First it takes each config
 * from the map given by DaoMaster.newSession and applies the session type to it. Then it builds
 * each DAO from that config and this session, and finally it registers each DAO under its entity
 * class. clear later walks the ten configs again, and entities such as Email reach sibling DAOs
 * through this session when resolving relations.
 */
package com.syrano.homebridge.database.v24;

import java.util.Map;

public class DaoSession extends a.a.a.c_2 {

    /**
     * Kept as fields, and not only handed to the DAOs, so that clear can still reach each config
     * after construction.
     */
    private final a.a.a.c.a_2 nativeAccountDaoConfig;
    private final a.a.a.c.a_2 nativeBoxDaoConfig;
    private final a.a.a.c.a_2 uIDDaoConfig;
    private final a.a.a.c.a_2 mailAccountDaoConfig;
    private final a.a.a.c.a_2 folderDaoConfig;
    private final a.a.a.c.a_2 emailDaoConfig;
    private final a.a.a.c.a_2 blackListDaoConfig;
    private final a.a.a.c.a_2 attachmentDaoConfig;
    private final a.a.a.c.a_2 recipientDaoConfig;
    private final a.a.a.c.a_2 emailLabelJoinDaoConfig;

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
     * daoConfigMap must hold an entry for each of the ten DAO classes. A missing key makes get
     * return null, and the chained a() call then throws NullPointerException before any DAO is
     * built.
     */
    public DaoSession(android.database.sqlite.SQLiteDatabase db, a.a.a.b.d_2 type, Map<Class<? extends a.a.a.a_2<?, ?>>, a.a.a.c.a_2>
            daoConfigMap) {
        super(db);

        // Each DAO gets its own copy of the config, bound to this session's identity scope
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

        // DAOs are created only after every config has had the type applied, so no DAO receives a
        // config whose type is still unset.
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

        // Registered under the entity class, whereas daoConfigMap is keyed by DAO class; for
        // example, Email.class maps to emailDao here.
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
    
    /** Clears the identity scope of every DAO. */
    public void clear() {
        // Walks the ten configs in the constructor's order. A DAO added to the session needs a
        // line here too, or clear skips its config.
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

    /**
     * Each getter returns the one DAO built in the constructor. The fields are final and assigned
     * with new, so they are never null.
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
