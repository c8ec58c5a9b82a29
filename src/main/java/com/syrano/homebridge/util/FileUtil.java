package com.syrano.homebridge.util;

import com.syrano.homebridge.constants.ContextConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class FileUtil {

    private static final String MSG_DIR = "msg";
    private static final String ENCRYPT_MSG_DIR = "encrypted";

    public static void copyFromInputStream(InputStream src, File dest) throws IOException {
        FileUtils.copyInputStreamToFile(src, dest);
    }

    /**
     * A new, uniquely named file under DATA_PATH/msg for a message handed to the native side. Only
     * the folder is created; the file is made by whoever writes it.
     */
    public static File createMsgFile() {
        return newFileIn(MSG_DIR);
    }

    /**
     * Like createMsgFile, under DATA_PATH/encrypted. The path is kept on the email for later
     * decryption.
     */
    public static File createEncryptMsgFile() {
        return newFileIn(ENCRYPT_MSG_DIR);
    }

    public static File createFolderIfNotExist(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static boolean deleteRecursive(File file) {
        return FileUtils.deleteQuietly(file);
    }

    private static File newFileIn(String dirName) {
        File dir = createFolderIfNotExist(ContextConstants.DATA_PATH + File.separator + dirName);
        return new File(dir, UUID.randomUUID().toString() + ".eml");
    }
}
