/*
 * Static bridge between Java and the native hbserver library. Many public wrappers call a native
 * method, catch any Error it throws, rebuild the native side and retry the call once. The native
 * side comes up in this order: loadHBLibrary copies the sqlite plugin into the plugins directory,
 * loads the shared libraries and sets the config directory; then hbInitialize,
 * setHBReportsDirectory and connectToHBDatabase run. IS_LIBRARY_LOADED is the only Java state the
 * methods share. The from_hb_* methods make no native call and only forward to static
 * HomeBridgeService methods.
 */
package com.syrano.homebridge.service;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ContextConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeBridgeManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(HomeBridgeManager.class);
    /**
     * Set true only after loadNativeLibraries returns normally. It is set false before every
     * reload and when loading fails with an Exception. A failed load that throws an Error leaves
     * it unchanged.
     */
    private static final AtomicBoolean IS_LIBRARY_LOADED = new AtomicBoolean();

    /**
     * No Error handling here. An Error from the native call, such as an unbound method, goes
     * straight to the caller. The same holds for the email getters and sendMessage.
     */
    public static String checkKeyMatch(int keyType, String searchEmail, String searchName) {
        return hb_checkKeyMatch(keyType, searchEmail, searchName);
    }

    /**
     * Returns true only when the native connect reports an open database.
     */
    public static boolean connectToHBDatabase() {
        try {
            boolean isOpen = hb_connectToDatabase();
            if (!isOpen) {
                LOGGER.error("CRITICAL: Cannot connect to server database");
                return false;
            }
            LOGGER.info("HomeBridge Service database connection has been established: " + isOpen);
            return true;
        } catch (Error error) {
            LOGGER.error("ERROR connectToHBDatabase(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            // The recovery path reloads and initializes but does not set the reports directory,
            // unlike reloadHB. The second connect sits outside any try, so an Error there
            // propagates to the caller.
            IS_LIBRARY_LOADED.set(false);
            loadHBLibrary();

            if (!hbInitialize()) {
                LOGGER.error("CRITICAL: Cannot initialize hb");
                return false;
            }

            boolean isOpen = hb_connectToDatabase();
            if (!isOpen) {
                LOGGER.error("CRITICAL: Cannot connect to server database");
                return false;
            }
            return true;
        }
    }

    /**
     * Copies srFile into dtFile in 1024-byte chunks, replacing any existing content. Failures are
     * logged and dtFile is deleted, so callers must inspect dtFile afterwards; loadNativeLibraries
     * does this with exists().
     */
    private static void copyfile(final File srFile, final File dtFile) {
        try {
            // FileOutputStream would also create the file. Creating it here first only matters for
            // the exists() check callers make.
            if (!dtFile.exists())
                dtFile.createNewFile();
            // try-with-resources closes both streams, even when a read or write fails, before the
            // catch blocks delete dtFile.
            try (final InputStream in = new FileInputStream(srFile);
                 final OutputStream out = new FileOutputStream(dtFile)) {
                // Transfer bytes from in to out
                final byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. A 1500-byte source goes
                // through as one 1024-byte write and one 476-byte write.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            LOGGER.info("File copied.");
        } catch (final FileNotFoundException e) {
            LOGGER.error("FileNotFoundException: " + e.getMessage() + " in the specified directory.");
            dtFile.delete();
        } catch (final IOException e) {
            LOGGER.error("IOException file" + e.getMessage());
            dtFile.delete();
        }
    }

    public static void from_hb_changeServiceActivityState(final boolean action) {
        HomeBridgeService.changeServiceActivityState(action);
    }

    public static void from_hb_clearError() {
        HomeBridgeService.clearError();
    }

    public static void from_hb_notifyAboutNewEmail() {
        HomeBridgeService.notifyAboutNewEmail();
    }

    public static void from_hb_notifyError(final int errorId) {
        HomeBridgeService.notifyError(errorId);
    }

    public static void from_hb_notifyHBStarted(final boolean conditionAllRight) {
        // Passes the application-wide context, so this can be used without an Activity or Service
        // context at hand.
        HomeBridgeService.notifyHBStarted(conditionAllRight, SyranoMobileApplication.getAppContext());
    }

    public static void from_hb_notifyHBStopped() {
        // Always reports true as the first argument, whatever the native side is doing.
        HomeBridgeService.notifyHBStopped(true, SyranoMobileApplication.getAppContext());
    }

    public static void from_hb_setServiceState(final int appState) {
        HomeBridgeService.setServiceState(appState);
    }

    public static String getEmailBody(int emailId) {
        return hb_getEmailBody(emailId);
    }

    public static String getEmailHeader(int emailId) {
        return hb_getEmailHeader(emailId);
    }

    public static String getEmailUIDs(String user, String folder) {
        return hb_getEmailIds(user, folder);
    }

    public static String getHBAttachmentById(int emailId, int attachmentId) {
        return hb_getEmailAttachementById(emailId, attachmentId);
    }

    public static String getHBAttachments(int emailId) {
        return hb_getEmailAttachements(emailId);
    }

    /**
     * Pattern shared by the user, MIME and service wrappers below. The first native call is
     * guarded. On Error, reloadHB rebuilds the whole native stack and the call is repeated once
     * outside the try, so a second Error propagates. If the rebuild fails, the method returns
     * false.
     */
    public static boolean hbCreateUser(String user) {
        try {
            boolean result = hb_createUser(user);
            LOGGER.info("HomeBridge Service database hbCreateUser result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbCreateUser(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);
            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_createUser(user);
            }
        }
    }

    /**
     * The recipients array goes to the native side unchanged as its referenceID parameter. The
     * Java side sees only the boolean result.
     */
    public static boolean hbDecryptMime(String mime_content, String[] recipients) {
        try {
            boolean result = hb_decryptMime(mime_content, recipients);
            LOGGER.info("MimeCryptor hbDecryptMime result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbDecryptMime(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_decryptMime(mime_content, recipients);
            }
        }
    }

    public static boolean hbDeleteUser(String user) {
        try {
            boolean result = hb_deleteUser(user);
            LOGGER.info("HomeBridge Service database hbDeleteUser result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbDeleteUser(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_deleteUser(user);
            }
        }
    }

    public static boolean hbDisableUser(String user) {
        try {
            boolean result = hb_disableUser(user);
            LOGGER.info("HomeBridge Service database hbDisableUser result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbDisableUser(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_disableUser(user);
            }
        }
    }

    public static boolean hbEnableUser(String user) {
        try {
            boolean result = hb_enableUser(user);
            LOGGER.info("HomeBridge Service database hbEnableUser result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbEnableUser(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_enableUser(user);
            }
        }
    }

    public static boolean hbEncryptMime(String mime_content, String[] recipients) {
        try {
            // Same as the three-argument overload, but sends an empty string in the sender
            // position.
            boolean result = hb_encryptMime(mime_content, recipients, "");
            LOGGER.info("MimeCryptor hbEncryptMime result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbEncryptMime(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_encryptMime(mime_content, recipients, "");
            }
        }
    }

    public static boolean hbEncryptMime(String mime_content, String[] recipients, String sender) {
        try {
            boolean result = hb_encryptMime(mime_content, recipients, sender);
            LOGGER.info("MimeCryptor hbEncryptMime result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbEncryptMime(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_encryptMime(mime_content, recipients, sender);
            }
        }
    }

    /**
     * A void wrapper, so a failed reload is only logged. The caller cannot tell that the event
     * never reached the native side.
     */
    public static void hbGeneratingNewCertificatesEmitted() {
        try {
            hb_generatingNewCertificatesEmitted();
        } catch (Error error) {
            LOGGER.error("ERROR hbGeneratingNewCertificatesEmitted(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
            } else {
                hb_generatingNewCertificatesEmitted();
            }
        }
    }

    /**
     * Returns null when the reload fails. The caller also gets whatever the native side returns on
     * success, which is logged in full at info level.
     */
    public static String hbGetUser(String user) {
        try {
            String result = hb_getUser(user);
            LOGGER.info("HomeBridge Service database hbGetUser result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbGetUser(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return null;
            } else {
                return hb_getUser(user);
            }
        }
    }

    public static String hbGetUserSettings(String user) {
        try {
            String result = hb_getUserSettings(user);
            LOGGER.info("HomeBridge Service database hbGetUserSettings result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbGetUserSettings(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return null;
            } else {
                return hb_getUserSettings(user);
            }
        }
    }

    public static String hbGetUsers() {
        try {
            String result = hb_getUsers();
            LOGGER.info("HomeBridge Service database hbGetUsers result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbGetUsers(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return null;
            }
            // Same retry as the else branches elsewhere, written without else.
            return hb_getUsers();
        }
    }

    public static boolean hbInitialize() {
        // The same plugins directory that loadNativeLibraries fills with sqldrivers/libqsqlite.so.
        // With a dataDir of D, plugins becomes the single entry QT_PLUGIN_PATH=D/plugins.
        String pluginPath = SyranoMobileApplication.getAppContext().getApplicationContext().getApplicationInfo().dataDir + "/plugins";

        List<String> plugins = new Vector<>();
        List<String> environments = new Vector<>();

        plugins.add("QT_PLUGIN_PATH=" + pluginPath);
        // The environments list holds the bare DATA_PATH first, then the same value as
        // DATA_PATH=…. The native side receives both entries joined by a tab.
        environments.add(ContextConstants.DATA_PATH);
        environments.add("DATA_PATH=" + ContextConstants.DATA_PATH);

        try {
            // Each list is joined with tab separators into one string, so the native side gets two
            // plain strings rather than arrays.
            boolean result = hb_initialize(TextUtils.join("\t", environments), TextUtils.join("\t", plugins));
            LOGGER.info("HomeBridge Service initialization: " + result);

            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbInitialize(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            // Recovery here reloads only the libraries, because reloadHB itself calls hbInitialize
            // and would recurse. The retry is unguarded, so a second Error propagates.
            IS_LIBRARY_LOADED.set(false);
            loadHBLibrary();

            boolean result = hb_initialize(TextUtils.join("\t", environments), TextUtils.join("\t", plugins));
            return result;
        }
    }

    public static void hbKeepAliveEmitted() {
        try {
            hb_keepAliveEmitted();
        } catch (Error error) {
            LOGGER.error("ERROR hbKeepAliveEmitted(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
            } else {
                hb_keepAliveEmitted();
            }
        }
    }

    public static void hbNetworkStateChanged() {
        try {
            hb_networkStateChanged();
        } catch (Error error) {
            LOGGER.error("ERROR hbNetworkStateChanged(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
            } else {
                hb_networkStateChanged();
            }
        }
    }

    public static boolean hbUpdateUser(String user, String data) {
        try {
            boolean result = hb_updateUser(user, data);
            LOGGER.info("HomeBridge Service database hbUpdateUser result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbUpdateUser(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_updateUser(user, data);
            }
        }
    }

    public static boolean hbUpdateUserSettings(String user, String data) {
        try {
            boolean result = hb_updateUserSettings(user, data);
            LOGGER.info("HomeBridge Service database hbUpdateUserSettings result: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR hbUpdateUserSettings(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_updateUserSettings(user, data);
            }
        }
    }

    /**
     * These declarations are bound when hbserver and its dependencies are loaded. Calling one
     * before that throws UnsatisfiedLinkError, which is the kind of Error the wrappers catch. The
     * private ones are reached only through wrappers in this class. The public ones can be called
     * directly and get no retry.
     */
    private static native String hb_checkKeyMatch(int keyType, String user, String keyId);

    public static native boolean hb_cleanup();

    private static native boolean hb_connectToDatabase();

    private static native boolean hb_createUser(String data);

    private static native boolean hb_decryptMime(String mime_content, String[] referenceID);

    private static native boolean hb_deleteUser(String user);

    private static native boolean hb_disableUser(String user);

    private static native boolean hb_enableUser(String user);

    private static native boolean hb_encryptMime(String mime_content, String[] referenceID, String referenceID_sender);

    public static native boolean hb_exportKeys(int keyType, String mobileEmail, String basePath, String password);

    public static native String hb_extractKeyFromCert(String cert);

    public static native boolean hb_generateKey(int keyType, String mobileEmail, String passphrase);

    public static native String hb_generateSessionKey();

    private static native void hb_generatingNewCertificatesEmitted();

    private static native String hb_getEmailAttachementById(int emailId, int attachmentId);

    private static native String hb_getEmailAttachements(int emailId);

    private static native String hb_getEmailBody(int emailId);

    private static native String hb_getEmailHeader(int emailId);

    private static native String hb_getEmailIds(String user, String folder);

    public static native boolean hb_getKeystoreFromServer(int keyType, String mobileEmail, String basePath, String password, StringBuffer error);

    private static native String hb_getUser(String user);

    private static native String hb_getUserSettings(String user);

    private static native String hb_getUsers();

    public static native boolean hb_hasPrivateKeyOnServer(int keyType, String urlBase, String mobileEmail);

    public static native boolean hb_hasPrivateKeys(int keyType, String mobileEmail, String basePath);

    public static native boolean hb_importKeys(int keyType, String mobileEmail, String basePath, String password, StringBuffer error);

    public static native boolean hb_init();

    private static native boolean hb_initialize(String data, String plugins);

    private static native void hb_keepAliveEmitted();

    public static native String hb_keyCreationTime(int keyType, String mobileEmail, String basePath);

    private static native void hb_networkStateChanged();

    private static native String hb_sendMessage(String recipiens, String subject, String body, String attachments);

    public static native void hb_setConfigDir(String configDir);

    /**
     * Reached only through setHBReportsDirectory, which has its own recovery path.
     */
    private static native void hb_setReportsDirectory(String reportsDirectory);

    private static native boolean hb_start();

    private static native boolean hb_stop();

    private static native boolean hb_updateUser(String user, String data);

    private static native boolean hb_updateUserSettings(String user, String data);

    public static native boolean hb_uploadKeystoreToServer(int keyType, String mobileEmail, String basePath, String password, StringBuffer error);

    public static native boolean hb_uploadPublicKey(int keyType, String urlBase, String mobileEmail);

    /**
     * True means only that the last load attempt ended normally. It says nothing about
     * initialization or the database connection.
     */
    public static boolean isHBLibraryLoaded() {
        return IS_LIBRARY_LOADED.get();
    }

    /**
     * Returns true only if loadNativeLibraries completes. An Error, such as UnsatisfiedLinkError
     * from System.loadLibrary, is logged and leaves the flag as it was. An Exception, such as a
     * missing or undeletable plugin file, also clears the flag. Both failure paths return false.
     */
    public static boolean loadHBLibrary() {

        try {
            loadNativeLibraries();
            IS_LIBRARY_LOADED.set(true);
            LOGGER.info("HomeBridge Service native libraries have been loaded");
            return true;
        } catch (Error error) {
            LOGGER.error("ERROR loadHBLibrary(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);
        } catch (Exception ex) {
            LOGGER.error("loadHBLibrary(): " + ex.getMessage());
            ThrowableExtension.printStackTrace(ex);
            // The exception is passed to ThrowableExtension.printStackTrace twice on this path.
            IS_LIBRARY_LOADED.set(false);
            ThrowableExtension.printStackTrace(ex);
        }
        return false;
    }

    private static void loadNativeLibraries() throws Exception {
        LOGGER.info("loading native libraries");
        // basePath is the directory the bundled copy of libqsqlite.so is read from.
        String basePath = SyranoMobileApplication.getAppContext().getApplicationContext().getApplicationInfo().dataDir + "/lib";
        String pluginsPath = SyranoMobileApplication.getAppContext().getApplicationContext().getApplicationInfo().dataDir + "/plugins";

        LOGGER.info("loading path: {}" + basePath);
        LOGGER.info("loading path: {}" + pluginsPath);

        final File pluginsDir = new File(pluginsPath);
        final File sqldriversDir = new File(pluginsPath + "/sqldrivers");
        // mkdir creates one level only, so plugins must exist before sqldrivers can be made.
        // Failures here are only logged; the existence check further down catches them.
        if (!pluginsDir.exists()) {
            LOGGER.error("making dir");
            if (!pluginsDir.mkdir()) {
                LOGGER.error("cant create dir " + pluginsDir.getAbsolutePath());
            }
        }
        if (!sqldriversDir.exists()) {
            LOGGER.info("making dir for sqldrivers");
            if (!sqldriversDir.mkdir()) {
                LOGGER.error("cant create dir " + sqldriversDir.getAbsolutePath());
            }
        }

        File sqlitePluginFile = new File(pluginsPath + "/sqldrivers/libqsqlite.so");

        // Guarded because directory creation above may have failed.
        if (sqldriversDir.exists()) {
            LOGGER.info("checking plugins");
            File sqliteLibraryPluginFile = new File(basePath + "/libqsqlite.so");

            // A length mismatch is treated as a stale or partial copy. For example, a 1000-byte
            // bundled file and an 800-byte copy lead to deleting the copy and copying again. If
            // the bundled file is absent, length() returns 0, so any non-empty copy is deleted and
            // not replaced. Loading then fails at the existence check.
            if (sqlitePluginFile.exists() && sqliteLibraryPluginFile.length() != sqlitePluginFile.length()) {
                LOGGER.info("DELETING plugin");
                if (!sqlitePluginFile.delete()) {
                    throw new Exception("Couldn't delete sqlitePluginFile");
                }
            }
            // The copy is made only when no plugin copy exists and the bundled source does.
            if (!sqlitePluginFile.exists() && sqliteLibraryPluginFile.exists()) {
                LOGGER.info("coping plugin");
                copyfile(sqliteLibraryPluginFile, sqlitePluginFile);
            }
        }

        // Single gate for every plugin failure. copyfile deletes its destination on error, so a
        // failed copy also ends here.
        if (!sqlitePluginFile.exists()) {
            LOGGER.error("sqlite plugin is not found");
            throw new Exception("sqlite plugin is not found");
        }

        // Libraries load one at a time in this order, ending with hbserver before any native
        // method of this class is called. An UnsatisfiedLinkError from any of them stops the rest
        // and reaches loadHBLibrary as an Error.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ssl");
        System.loadLibrary("crypto");
        System.loadLibrary("miniupnpc");
        System.loadLibrary("Qt5Core");
        System.loadLibrary("Qt5Network");
        System.loadLibrary("Qt5Sql");
        System.loadLibrary("Qt5Xml");
        System.loadLibrary("mimetic");
        System.loadLibrary("tufao1");
        System.loadLibrary("breakpad_client");
        System.loadLibrary("hbserver");

        // The config directory is set on every load, so each later hbInitialize runs after it.
        hb_setConfigDir(ContextConstants.DATA_PATH);
    }

    /**
     * Full rebuild in the same order as startup: load libraries, initialize, set the reports
     * directory, then connect. The first failing step returns false. The result of loadHBLibrary
     * is not checked; the next step is the first to use the natives.
     */
    private static boolean reloadHB() {
        IS_LIBRARY_LOADED.set(false);
        loadHBLibrary();

        if (!hbInitialize()) {
            LOGGER.error("CRITICAL: Cannot initialize hb");
            return false;
        }

        // The reports directory is set before the database is connected, following the startup
        // order.
        if (!setHBReportsDirectory()) {
            LOGGER.error("CRITICAL: Cannot set report dir");
            return false;
        }

        boolean isOpen = hb_connectToDatabase();
        if (!isOpen) {
            LOGGER.error("CRITICAL: Cannot connect to server database");
            return false;
        }

        return true;
    }

    /**
     * No Error handling, so a native failure reaches the caller directly.
     */
    public static String sendMessage(String recipients, String subject, String body, String attachments) {
        return hb_sendMessage(recipients, subject, body, attachments);
    }

    /**
     * Uses DATA_PATH/crashdumps. If mkdir fails, that is only logged and the path is still passed
     * to the native side. Returns true whenever the native call returns without an Error.
     */
    public static boolean setHBReportsDirectory() {

        final File reportsDir = new File(ContextConstants.DATA_PATH + "/crashdumps");
        if (!reportsDir.exists()) {
            LOGGER.info("making dir");
            if (!reportsDir.mkdir()) {
                LOGGER.error("cant create dir " + reportsDir.getAbsolutePath());
            }
        }
        try {
            LOGGER.info("Setting reports directory...");
            hb_setReportsDirectory(reportsDir.getAbsolutePath());
            return true;
        } catch (Error error) {
            LOGGER.error("ERROR setHBReportsDirectory(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            // Recovery reloads and initializes directly instead of calling reloadHB, which calls
            // this method and would recurse. Unlike the other wrappers, a second Error is caught
            // and becomes false.
            IS_LIBRARY_LOADED.set(false);
            loadHBLibrary();

            if (!hbInitialize()) {
                LOGGER.error("CRITICAL: Cannot initialize hb");
                return false;
            }

            try {
                hb_setReportsDirectory(reportsDir.getAbsolutePath());
            } catch (Error error2) {
                return false;
            }
            return true;
        }
    }

    /**
     * On Error, the full stack is rebuilt through reloadHB before hb_start is tried a second time.
     */
    public static boolean startHBService() {
        try {
            boolean result = hb_start();
            LOGGER.info("HomeBridge Service has been started: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR startHBService(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);

            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_start();
            }
        }
    }

    /**
     * After a failed stop, reloadHB first loads, initializes and connects the natives again, then
     * calls hb_stop on the rebuilt state.
     */
    public static boolean stopHBService() {
        try {
            LOGGER.info("CALLING!!! hb_stop(): ");
            boolean result = hb_stop();
            LOGGER.info("HomeBridge Service has been stopped: " + result);
            return result;
        } catch (Error error) {
            LOGGER.error("ERROR stopHBService(): " + error.getMessage());
            ThrowableExtension.printStackTrace(error);


            if (!reloadHB()) {
                LOGGER.error("CRITICAL: Cannot reload hb");
                return false;
            } else {
                return hb_stop();
            }
        }
    }
}
