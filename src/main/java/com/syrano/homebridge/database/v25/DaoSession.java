/*
 * Holds one DAO per table for a single session. The constructor takes the per-class config map
 * from DaoMaster and derives a config for each DAO. It applies the requested d_2 type to that
 * config, builds the DAO against it and this session, and registers the DAO under its entity class
 * through c_2. Entities attached to this session reach the other DAOs through the getters below
 * when resolving relations, and clear() acts on every derived config at once.
 */
package com.syrano.homebridge.database.v25;

import a.a.a.c_2;
import a.a.a.b.d_2;
import a.a.a.c.a_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    /**
     * Kept after construction only so clear() can reach each DAO's config again.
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
     * Every one of the ten DAO classes must be a key in daoConfigMap; Map.get returns null for a
     * missing one and the chained a() call then throws NullPointerException, so DaoMaster's
     * registration list and this constructor must stay in step.
     */
    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // The d_2 type on the next line is applied to the value returned by a(), not to the map
        // entry itself, and that returned value is what the DAO below is built with.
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

        // Every config has its type set before any DAO is constructed from it; each DAO also
        // receives this session alongside its config.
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

        // Registration is keyed by entity class, pairing each of the ten entities with the DAO
        // built above.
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
     * Calls b().a() on each of the ten configs this session derived, in the same order they were
     * built; no other session state changes.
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

    /**
     * Used by Email.__setDaoSession so an email's own delete, update and refresh go through this
     * DAO.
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

    public EmailLabelJoinDao getEmailLabelJoinDao() {
        return emailLabelJoinDao;
    }

}
