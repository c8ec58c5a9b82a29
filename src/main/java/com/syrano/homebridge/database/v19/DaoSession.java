/*
 * Builds one session over a SQLite database that owns ten entity DAOs and hands them to callers.
 * The constructor works in three passes. First it takes each DAO class's entry from the supplied
 * map, gets a value from it with a(), and applies type to that value. Then it constructs each DAO
 * from its value and this session. Last it registers each DAO under its entity class. The getters
 * return those same DAO instances, and clear() calls b().a() on every per-session value.
 */
package com.syrano.homebridge.database.v19;

import a.a.a.b.d_2;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    /**
     * One per-session value per DAO. Each is kept in a field only so that clear() can reach it
     * later, and each is set once, in the constructor.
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

    /**
     * Each DAO is created once per session, and its getter returns that same object for the
     * session's lifetime. Entities such as Email reach related DAOs through these getters.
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
     * All ten DAO classes must have an entry in daoConfigMap. A missing key makes get return null,
     * and the a() call that follows throws NullPointerException before the session is usable.
     */
    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // The value returned by a(), not the map entry itself, is stored in the field and then
        // given type.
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

        // All ten values are prepared before any DAO is built. Each DAO receives this session
        // while it is still being constructed, so a DAO constructor sees DAO fields here that are
        // not yet assigned.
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

        // Each entity class is paired with its own DAO, such as Email with emailDao. These ten
        // pairs must stay in step with the ten constructions above.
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
     * Calls b().a() on all ten per-session values, in the order they were created. The DAO objects
     * are kept, so getters still return the same instances afterwards.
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

    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public BlackListDao getBlackListDao() {
        return blackListDao;
    }

    public EmailDao getEmailDao() {
        return emailDao;
    }

    public EmailLabelJoinDao getEmailLabelJoinDao() {
        return emailLabelJoinDao;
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
