/*
 * Builds one data-access object for each of nine entity types over a single SQLite database and
 * keeps them together as a session. The constructor looks up a config for each DAO class in the
 * supplied map, calls a() on it, and applies the identity-scope argument to the result. It then
 * builds each DAO from that config and this session, and registers it under its entity class. The
 * getters return those same instances for the session's lifetime, and clear() calls b().a() on the
 * nine stored configs.
 */
package com.syrano.homebridge.database.v17;

import a.a.a.b.d_2;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    /**
     * One config per DAO, stored so that clear() can reach each one after construction; each is
     * the value returned by a() on the map entry.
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
     * Built once in the constructor and final, so every getter call returns the same DAO, bound to
     * this session.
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
     * Each map lookup is keyed by DAO class; if a class is missing, get returns null and the
     * chained a() call throws a NullPointerException, so the map must hold all nine entries.
     */
    public DaoSession(SQLiteDatabase db, d_2 identityScopeType, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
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

        // DAOs are built only after every config has received the identity-scope argument, and
        // each gets this session so entities it hands out can reach the other DAOs.
        nativeAccountDao = new NativeAccountDao(nativeAccountDaoConfig, this);
        nativeBoxDao = new NativeBoxDao(nativeBoxDaoConfig, this);
        uIDDao = new UIDDao(uIDDaoConfig, this);
        mailAccountDao = new MailAccountDao(mailAccountDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        emailDao = new EmailDao(emailDaoConfig, this);
        blackListDao = new BlackListDao(blackListDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        recipientDao = new RecipientDao(recipientDaoConfig, this);

        // Registration is keyed by entity class, not DAO class; a new entity type needs a config,
        // a DAO, a registration, a getter and a clear() line.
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
     * Walks the same nine configs in the same order as the constructor, calling b().a() on each; a
     * config left out here is not touched by clear().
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
     * Email.__setDaoSession calls this to pick the DAO used by delete, update and refresh.
     */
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
