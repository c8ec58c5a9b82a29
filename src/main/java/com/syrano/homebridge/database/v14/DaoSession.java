/*
 * Builds, for one session, a configuration object and a DAO for each of nine entities, starting
 * from the map a DaoMaster collected. For each entity the constructor calls a() on the map entry
 * and keeps the result. It passes the session type to that result with a(type), then creates the
 * DAO over that config with this session. Finally it registers the DAO under its entity class with
 * the base class. The getters hand out these fixed instances, and clear() walks every kept config.
 */
package com.syrano.homebridge.database.v14;

import a.a.a.b.d_2;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    /**
     * Kept after construction so that clear() can reach each DAO's config.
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
     * Built once in the constructor; each getter returns the same instance, and
     * Email.__setDaoSession takes its DAO from one of them.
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

    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // Every DAO class must be a key in daoConfigMap, as DaoMaster's constructor ensures; a
        // missing key makes get return null and the chained a() throw NullPointerException.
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

        // DAOs are built only after all nine configs have received the session type, each DAO with
        // its own config and this session.
        nativeAccountDao = new NativeAccountDao(nativeAccountDaoConfig, this);
        nativeBoxDao = new NativeBoxDao(nativeBoxDaoConfig, this);
        uIDDao = new UIDDao(uIDDaoConfig, this);
        mailAccountDao = new MailAccountDao(mailAccountDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        emailDao = new EmailDao(emailDaoConfig, this);
        blackListDao = new BlackListDao(blackListDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        recipientDao = new RecipientDao(recipientDaoConfig, this);

        // Keys here are entity classes, unlike the DAO-class keys of daoConfigMap.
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
        // Calls a() on b() of each config in the constructor's entity order; the final DAO and
        // config fields are not replaced.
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
     * Returns the instance made in the constructor, so every caller of this session shares it.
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

}
