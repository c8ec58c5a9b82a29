/*
 * Holds one mail account's incoming and outgoing server settings, sender identity, sync options
 * and tier flags as an entity persisted through MailAccountDao. The two static factories fill
 * these fields from a NativeAccount plus ports read from Settings, either building a new locally
 * bridged account or refreshing an existing one in place. Once __setDaoSession attaches a session,
 * delete, update and refresh go through the DAO, and getFolderList lazily queries the folders
 * keyed by this id. toString and toInetAddress derive a sender address from the outgoing username.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.DaoException;

import android.util.Patterns;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.util.Settings;

import java.io.Serializable;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Java serialization covers the settings and id, but myDao and daoSession are transient, so a
 * deserialized copy is detached and its DAO-backed methods throw DaoException until a session is
 * attached again.
 */
public class MailAccount implements java.io.Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    public static final long serialVersionUID = 42L;

    private String emailAddress;
    /**
     * Protocol code: the constants below define 1 for POP3 and 2 for IMAP, and both factories
     * store 1.
     */
    private Integer type;
    private String inServerUsername;
    private String inServerPassword;
    private String inServerName;
    private Integer inServerPort;
    /**
     * Boxed flags can hold null, for example after the no-arg constructor; only proAccount and
     * hipaaAccount get null-safe accessors that read null as false.
     */
    private Boolean inServerSecure;
    private String outServerUsername;
    private String outServerPassword;
    private String outServerName;
    private Integer outServerPort;
    private Boolean outServerSecure;
    private String firstName;
    private String lastName;
    private Boolean local;
    private Boolean toServerSync;
    private Boolean toDeviceSync;
    private Boolean bypassTrash;
    private Integer checkPeriod;
    private String signature;
    private Boolean proAccount;
    private Boolean hipaaAccount;
    private Boolean active;
    /**
     * Primitive, so it is never null and is 0 until set.
     */
    private int lastAppVersionCode;

    /** Used for active entity operations. */
    private transient MailAccountDao myDao;

    /**
     * Null until assigned; getFolderList passes it as the foreign key of its folder query.
     */
    private Long id;

    public MailAccount() {
    }

    public MailAccount(Long id) {
        this.id = id;
    }

    /**
     * Takes every persisted field with id first; lastAppVersionCode is a primitive, so a caller
     * must always supply a number here.
     */
    public MailAccount(Long id, String emailAddress, Integer type, String inServerUsername, String inServerPassword, String inServerName, Integer inServerPort, Boolean inServerSecure, String outServerUsername, String outServerPassword, String outServerName, Integer outServerPort, Boolean outServerSecure, String firstName, String lastName, Boolean local, Boolean toServerSync, Boolean toDeviceSync, Boolean bypassTrash, Integer checkPeriod, String signature, Boolean proAccount, Boolean hipaaAccount, Boolean active, int lastAppVersionCode) {
        this.id = id;
        this.emailAddress = emailAddress;
        this.type = type;
        this.inServerUsername = inServerUsername;
        this.inServerPassword = inServerPassword;
        this.inServerName = inServerName;
        this.inServerPort = inServerPort;
        this.inServerSecure = inServerSecure;
        this.outServerUsername = outServerUsername;
        this.outServerPassword = outServerPassword;
        this.outServerName = outServerName;
        this.outServerPort = outServerPort;
        this.outServerSecure = outServerSecure;
        this.firstName = firstName;
        this.lastName = lastName;
        this.local = local;
        this.toServerSync = toServerSync;
        this.toDeviceSync = toDeviceSync;
        this.bypassTrash = bypassTrash;
        this.checkPeriod = checkPeriod;
        this.signature = signature;
        this.proAccount = proAccount;
        this.hipaaAccount = hipaaAccount;
        this.active = active;
        this.lastAppVersionCode = lastAppVersionCode;
    }


    public static final int POP3_TYPE=1;
    public static final int IMAP_TYPE=2;

    /** Builds a local POP3/SMTP account that talks to the on-device bridge. */
    public static MailAccount fromNative(NativeAccount nativeAccount) {
        MailAccount acc = new MailAccount();

        // Both servers point at the loopback address, so only the ports differ; they come from the
        // "Main" section of Settings under pop3_port and smtp_port.
        acc.setInServerName("127.0.0.1");
        acc.setInServerPort(Settings.INSTANCE.getInt("Main", "pop3_port"));
        // The secure flag is set even though the connection stays on this device.
        acc.setInServerSecure(true);
        acc.setInServerUsername(nativeAccount.getUsername());
        acc.setInServerPassword(nativeAccount.getPassword());

        acc.setOutServerName("127.0.0.1");
        acc.setOutServerPort(Settings.INSTANCE.getInt("Main", "smtp_port"));
        acc.setOutServerSecure(true);
        // Outgoing login uses the display username rather than the incoming one, and this value is
        // what toString turns into the sender address.
        acc.setOutServerUsername(nativeAccount.getDisplayUsername());
        acc.setOutServerPassword(nativeAccount.getPassword());

        acc.setEmailAddress(nativeAccount.getEmail());
        acc.setFirstName(nativeAccount.getFirstName());
        acc.setLastName(nativeAccount.getLastName());
        acc.setLocal(true);
        acc.setType(MailAccount.POP3_TYPE);
        acc.setBypassTrash(false);
        // These fixed defaults are repeated in updateAccountFromNative; a change to one list has
        // to be made in the other or refreshed accounts will drift from new ones.
        acc.setCheckPeriod(5);
        acc.setToDeviceSync(true);
        acc.setToServerSync(false);
        acc.setProAccount(false);
        acc.setActive(true);
        // Reads the signature from app resources through the application context, so that context
        // must already exist when this runs.
        acc.setSignature(SyranoMobileApplication.getAppContext().getString(R.string.shazzlemail_signature));

        return acc;
    }

    /**
     * Mutates and returns the same instance, leaving id, server names, secure flags and
     * hipaaAccount as they were, so an existing row keeps its identity; nothing is saved here, so
     * the caller still needs update() or a DAO call. The signature is overwritten, replacing any
     * edited text.
     */
    public static MailAccount updateAccountFromNative(MailAccount acc,NativeAccount nativeAccount){
        acc.setInServerPort(Settings.INSTANCE.getInt("Main", "pop3_port"));
        acc.setInServerUsername(nativeAccount.getUsername());
        acc.setInServerPassword(nativeAccount.getPassword());

        acc.setOutServerPort(Settings.INSTANCE.getInt("Main", "smtp_port"));
        acc.setOutServerUsername(nativeAccount.getDisplayUsername());
        acc.setOutServerPassword(nativeAccount.getPassword());

        acc.setEmailAddress(nativeAccount.getEmail());
        acc.setFirstName(nativeAccount.getFirstName());
        acc.setLastName(nativeAccount.getLastName());
        acc.setLocal(true);
        acc.setType(MailAccount.POP3_TYPE);
        acc.setBypassTrash(false);
        acc.setCheckPeriod(5);
        acc.setToDeviceSync(true);
        acc.setToServerSync(false);
        acc.setProAccount(false);
        acc.setActive(true);
        acc.setSignature(SyranoMobileApplication.getAppContext().getString(R.string.shazzlemail_signature));

        return acc;
    }


    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getInServerUsername() {
        return inServerUsername;
    }

    public void setInServerUsername(String inServerUsername) {
        this.inServerUsername = inServerUsername;
    }

    public String getInServerPassword() {
        return inServerPassword;
    }

    public void setInServerPassword(String inServerPassword) {
        this.inServerPassword = inServerPassword;
    }

    public String getInServerName() {
        return inServerName;
    }

    public void setInServerName(String inServerName) {
        this.inServerName = inServerName;
    }

    public Integer getInServerPort() {
        return inServerPort;
    }

    public void setInServerPort(Integer inServerPort) {
        this.inServerPort = inServerPort;
    }

    public Boolean getInServerSecure() {
        return inServerSecure;
    }

    public void setInServerSecure(Boolean inServerSecure) {
        this.inServerSecure = inServerSecure;
    }

    public String getOutServerUsername() {
        return outServerUsername;
    }

    public void setOutServerUsername(String outServerUsername) {
        this.outServerUsername = outServerUsername;
    }

    public String getOutServerPassword() {
        return outServerPassword;
    }

    public void setOutServerPassword(String outServerPassword) {
        this.outServerPassword = outServerPassword;
    }

    public String getOutServerName() {
        return outServerName;
    }

    public void setOutServerName(String outServerName) {
        this.outServerName = outServerName;
    }

    public Integer getOutServerPort() {
        return outServerPort;
    }

    public void setOutServerPort(Integer outServerPort) {
        this.outServerPort = outServerPort;
    }

    public Boolean getOutServerSecure() {
        return outServerSecure;
    }

    public void setOutServerSecure(Boolean outServerSecure) {
        this.outServerSecure = outServerSecure;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Boolean getLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    public Boolean getToServerSync() {
        return toServerSync;
    }

    public void setToServerSync(Boolean toServerSync) {
        this.toServerSync = toServerSync;
    }

    public Boolean getToDeviceSync() {
        return toDeviceSync;
    }

    public void setToDeviceSync(Boolean toDeviceSync) {
        this.toDeviceSync = toDeviceSync;
    }

    public Boolean getBypassTrash() {
        return bypassTrash;
    }

    public void setBypassTrash(Boolean bypassTrash) {
        this.bypassTrash = bypassTrash;
    }

    public Integer getCheckPeriod() {
        return checkPeriod;
    }

    public void setCheckPeriod(Integer checkPeriod) {
        this.checkPeriod = checkPeriod;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Boolean getProAccount() {
        return proAccount;
    }

    public void setProAccount(Boolean proAccount) {
        this.proAccount = proAccount;
    }

    public Boolean getHipaaAccount() {
        return hipaaAccount;
    }

    public void setHipaaAccount(Boolean hipaaAccount) {
        this.hipaaAccount = hipaaAccount;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    /**
     * Carries one MailAccount reference as a single Serializable object; serializing the wrapper
     * serializes the account too, without its transient DAO fields.
     */
    public static class Wrap implements Serializable{

        private MailAccount mailAccount;

        public Wrap(MailAccount mailAccount) {
            this.mailAccount = mailAccount;
        }

        public MailAccount getMailAccount() {
            return mailAccount;
        }
    }


    /**
     * Used for active entity operations.
     * This can be used internally to fetch ToMany and ToOne relations in an entity.
     */
    private transient DaoSession daoSession;

    public int getLastAppVersionCode() {
        return lastAppVersionCode;
    }

    public void setLastAppVersionCode(int lastAppVersionCode) {
        this.lastAppVersionCode = lastAppVersionCode;
    }

    public InternetAddress toInetAddress(){
        InternetAddress address = null;
        try {
            address = new InternetAddress(this.toString());
        } catch (AddressException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return address;
    }

    @Override
    public String toString(){
        if(Patterns.EMAIL_ADDRESS.matcher(getOutServerUsername()).matches()){
            return getOutServerUsername();
        }else{
            return getOutServerUsername()+"@inbox.example";
        }
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is cached from the session; passing null detaches the entity, after which
        // delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getMailAccountDao() : null;
    }

    /**
     * A null flag counts as false, so rows without a value behave like ordinary accounts.
     */
    public boolean isProAccount(){
        return proAccount == null? false:proAccount;
    }
    public boolean isHipaaAccount(){
        return hipaaAccount == null? false:hipaaAccount;
    }


    /**
     * Deletes this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Guards against a detached entity before the DAO call, giving a DaoException rather than
        // a NullPointerException.
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.delete(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.update(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.refresh(this);
    }

    /**
     * Cached result of the folder query; null means not yet loaded or reset.
     */
    private List<Folder> folderList;

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFolderList() {
        // Synchronized on this, like the assignment in getFolderList, so a reset cannot interleave
        // with the cache being filled.
        folderList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Folder> getFolderList() {
        if (folderList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query; the second null
            // check under the lock keeps whichever list arrived first and drops the other. Callers
            // receive the shared cached list, and edits to it are not persisted.
            List<Folder> folderListNew = daoSession.getFolderDao()._queryMailAccount_FolderList(id);
            synchronized (this) {
                if(folderList == null) {
                    folderList = folderListNew;
                }
            }
        }
        return folderList;
    }

}
