package com.syrano.homebridge;

import android.content.Context;

import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountDAO;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class for synchronization of native accounts with the local mail accounts
 */
public class LocalAccountsSync {

    /**
     * Insert new account if doesn't exist or updates account if exists
     *
     * @param context       app context
     * @param mailAccount   account data for inserting
     * @param nativeAccount native account data for updating
     */
    private void updateOrInsertMailAccount(Context context, MailAccount mailAccount, NativeAccount nativeAccount) {

        // The existing row is looked up only by the in-server username of the incoming account.
        MailAccount accountFromDB = SyranoMobileApplication.getApplication(context).getDaoSession()
                .getMailAccountDao().queryBuilder()
                .where(MailAccountDao.Properties.InServerUsername.eq(mailAccount.getInServerUsername()))
                .unique();

        // No match, so the converted mailAccount is inserted as it is.
        if (accountFromDB == null) {

            SyranoMobileApplication.getApplication(context).getDaoSession().getMailAccountDao().insert(mailAccount);
        } else {

            // On a match, only credentials, address and names are refreshed, and they come from
            // nativeAccount; mailAccount serves only the lookup. Incoming and outgoing servers get
            // the same username and password.
            accountFromDB.setInServerUsername(nativeAccount.getUsername());
            accountFromDB.setInServerPassword(nativeAccount.getPassword());
            accountFromDB.setOutServerUsername(nativeAccount.getUsername());
            accountFromDB.setOutServerPassword(nativeAccount.getPassword());
            accountFromDB.setEmailAddress(nativeAccount.getEmail());
            accountFromDB.setFirstName(nativeAccount.getFirstName());
            accountFromDB.setLastName(nativeAccount.getLastName());

            SyranoMobileApplication.getApplication(context).getDaoSession().getMailAccountDao().update(accountFromDB);
        }
    }

    /**
     * Synchronizes native accounts into the mail accounts table.
     * If the native accounts list is null or empty deletes local mail accounts.
     *
     * @param context app context
     * @return true means sync is done and false means that there were no native accounts to sync
     */
    public boolean synchroniseLocalAccounts(Context context) throws SQLException {

        NativeAccountDAO nativeAccountDao = new NativeAccountJsonDAOImpl();
        List<NativeAccount> nativeAccounts = nativeAccountDao.getUsers();

        // A non-empty list takes the sync path and every native account is upserted in list order.
        if (nativeAccountDao != null && nativeAccounts != null && !nativeAccounts.isEmpty()) {
            for (NativeAccount acc : nativeAccounts) {
                MailAccount mailAccount = MailAccount.fromNative(acc);
                updateOrInsertMailAccount(context,mailAccount, acc);
            }
            return true;
        } else {
            // With nothing to sync, this query on Local == true clears the local mail accounts, as
            // the method doc states.
            SyranoMobileApplication.getApplication(context).getDaoSession().getMailAccountDao().queryBuilder()
                    .where(MailAccountDao.Properties.Local.eq(true))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return false;
        }
    }
}
