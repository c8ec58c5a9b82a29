/*
 * Contract for native account storage keyed by user name: delete, enable or disable, fetch one or
 * all, insert, update, and read or write per-user settings, with booleans reporting success.
 */
package com.syrano.homebridge.database.homebridge;

import java.util.List;

public interface NativeAccountDAO {
    boolean deleteUser(String userName);

    boolean disableUser(String userName);

    boolean enableUser(String userName);

    NativeAccount getUser(String userName);

    NativeAccountSettings getUserSettings(String userName);

    List<NativeAccount> getUsers();

    boolean insertUser(NativeAccount account);

    boolean updateUser(NativeAccount account);

    boolean updateUserSettings(String userName, NativeAccountSettings settings);
}
