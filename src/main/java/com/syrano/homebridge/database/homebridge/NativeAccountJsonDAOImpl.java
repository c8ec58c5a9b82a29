/*
 * Implements the account contract by turning each call into a static HomeBridgeManager request
 * that exchanges JSON text. Reads parse the returned string with org.json and feed its fields into
 * the NativeAccount or NativeAccountSettings builders. Writes build a JSONObject and pass its
 * string form. The class keeps no state of its own, so its methods can be called in any order. A
 * JSONException is logged and mapped to null for reads or false for writes.
 */
package com.syrano.homebridge.database.homebridge;

import com.syrano.homebridge.service.HomeBridgeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeAccountJsonDAOImpl implements NativeAccountDAO {

    private static final Logger LOGGER = LoggerFactory.getLogger(NativeAccountJsonDAOImpl.class);

    @Override
    public boolean deleteUser(String userName) {
        // HomeBridge user names are stored without dots
        userName = userName.replaceAll("\\.", "");
        // With the escaped pattern only literal dots are removed, so "j.doe" reaches the manager
        // as "jdoe". A null name fails with NullPointerException before any request is made.
        boolean result = HomeBridgeManager.hbDeleteUser(userName);
        return result;
    }

    @Override
    public boolean disableUser(String userName) {
        LOGGER.info("CHECKING: disableUser for = " + userName );
        userName = userName.replaceAll("\\.", "");
        // Strips dots the same way as deleteUser; the log line above records the name before
        // stripping.
        boolean result = HomeBridgeManager.hbDisableUser(userName);
        return result;
    }

    @Override
    public boolean enableUser(String userName) {
        LOGGER.info("CHECKING: enableUser for = " + userName );
        userName = userName.replaceAll("\\.", "");
        boolean result = HomeBridgeManager.hbEnableUser(userName);
        return result;
    }

    @Override
    public NativeAccount getUser(String userName) {
        userName = userName.replaceAll("\\.", "");
        String json = HomeBridgeManager.hbGetUser(userName);
        if (json != null ) {
            // An empty JSON object is treated like no reply, and no account is built.
            if (json.equals("{}")) {
                return null;
            }

            try {
                JSONObject obj = new JSONObject(json);

                // getString and getBoolean throw if a key is absent or has the wrong type, so one
                // missing field makes the whole lookup return null rather than a partly filled
                // account. The display name is copied from the same username field.
                return new NativeAccount.Builder()
                        .username(obj.getString("username"))
                        .displayUsername(obj.getString("username"))
                        .password(obj.getString("password"))
                        .firstName(obj.getString("firstname"))
                        .lastName(obj.getString("lastname"))
                        .email(obj.getString("email"))
                        .active(obj.getBoolean("active"))
                        .build();
            }
            catch (JSONException exc) {
                LOGGER.error("getUser(): Exception = " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public NativeAccountSettings getUserSettings(String userName) {
        LOGGER.info("CHECKING: Get UserSettings: " + userName);
        // Unlike the other per-user calls, this passes the name on with its dots intact.
        String json = HomeBridgeManager.hbGetUserSettings(userName);
        if (json == null) {
            LOGGER.info("CHECKING: json is null");
            return null;
        }

        JSONObject obj;
        try {
            obj = new JSONObject(json);
            // Only the external_email_auth flag is read; if it is absent, the catch below returns
            // null.
            NativeAccountSettings account = new NativeAccountSettings.Builder()
                    .externalEmailAuth(obj.getBoolean("external_email_auth"))
                    .build();
            return account;
        } catch (JSONException pExc) {
            LOGGER.error("getUserSettings(): " + pExc.getMessage());
            pExc.printStackTrace();
        }

        return null;
    }

    @Override
    public List<NativeAccount> getUsers() {
        try {
            String json = HomeBridgeManager.hbGetUsers();
            if (json == null) {
                return null;
            }

            // The list is built only after a reply arrives. A reply of "[]" yields an empty list,
            // while a null reply or any malformed entry yields null, never a partial list.
            List<NativeAccount> accounts = new ArrayList<NativeAccount>();
            JSONArray users = new JSONArray(json);
            JSONObject obj;

            for (int i=0; i < users.length(); i++) {
                obj = users.getJSONObject(i);
                accounts.add(new NativeAccount.Builder()
                        .username(obj.getString("username"))
                        .displayUsername(obj.getString("username"))
                        .password(obj.getString("password"))
                        .firstName(obj.getString("firstname"))
                        .lastName(obj.getString("lastname"))
                        .email(obj.getString("email"))
                        .active(obj.getBoolean("active"))
                        .build());
            }
            return accounts;
        }
        catch (JSONException pExc) {
            LOGGER.error("getUsers(): " + pExc.getMessage());
            pExc.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean insertUser(NativeAccount pAccount) {

        try {
            JSONObject obj = new JSONObject();
            // The name is sent without dots. A null field from the account drops its key from the
            // body, because org.json put removes the mapping for a null value.
            obj.put("username", pAccount.getUsername().replaceAll("\\.", ""));
            obj.put("password", pAccount.getPassword());
            obj.put("firstname", pAccount.getFirstName());
            obj.put("lastname", pAccount.getLastName());
            obj.put("email", pAccount.getEmail());
            // New accounts are always created active, whatever the account object holds.
            obj.put("active", true);

            return HomeBridgeManager.hbCreateUser(obj.toString());

        } catch (JSONException pExc) {
            LOGGER.error("insertUser(): " + pExc.getMessage());
            pExc.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateUser(NativeAccount pAccount) {

        try {
            LOGGER.info("CHECKING: updateUser");
            JSONObject obj = new JSONObject();
            // The body carries no active field, so enabling and disabling stay with enableUser and
            // disableUser.
            obj.put("username", pAccount.getUsername().replaceAll("\\.", ""));
            obj.put("password", pAccount.getPassword());
            obj.put("firstname", pAccount.getFirstName());
            obj.put("lastname", pAccount.getLastName());
            obj.put("email", pAccount.getEmail());

            // The manager gets the name as held by the account, dots included, while the body
            // holds the dot-free form.
            boolean result = HomeBridgeManager.hbUpdateUser(pAccount.getUsername(), obj.toString());
            LOGGER.info("CHECKING: result: " + result);
            return result;

        } catch (JSONException pExc) {
            LOGGER.error("updateUser(): " + pExc.getMessage());
            pExc.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateUserSettings(String pUsername, NativeAccountSettings pAccount) {

        try {
            JSONObject obj = new JSONObject();
            // The settings body holds this single flag; the user name goes as a separate argument,
            // unchanged.
            obj.put("external_email_auth", pAccount.isExternalEmailAuth());

            return HomeBridgeManager.hbUpdateUserSettings(pUsername, obj.toString());

        } catch (JSONException pExc) {
            LOGGER.error("updateUserSettings(): " + pExc.getMessage());
            pExc.printStackTrace();
        }

        return false;
    }

}
