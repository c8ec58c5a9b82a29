/*
 * Builds attachment paths under the app's external files directory as attachments/<folder>/<name>.
 * Each path is checked by its canonical form, so a folder or file name containing .. or a link
 * cannot resolve outside its parent. Lookups throw IllegalArgumentException for such names, while
 * isAttachmentFile reports the same check as a boolean.
 */
package com.syrano.homebridge.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentHelper {

  private static final String ATTACHMENTS_DIR = "attachments";
  private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentHelper.class);

  /**
   * A random UUID string gives each caller a fresh folder name.
   */
  public static String generateUniqueFolderName() {
    return UUID.randomUUID().toString();
  }

  public static File getAttachmentDirectory(Context context, String attachmentFolder) {
    return requireWithin(getAttachmentsBaseDirectory(context),
        new File(context.getExternalFilesDir(null) + File.separator + ATTACHMENTS_DIR + File.separator + attachmentFolder));
  }

  /**
   * Checks twice: the folder must stay within the base, then the file must stay within that
   * folder.
   */
  public static File getAttachmentFile(Context context, String attachmentFolder, String attachmentName) {
    File attachmentDir = getAttachmentDirectory(context, attachmentFolder);
    return requireWithin(attachmentDir,
        new File(context.getExternalFilesDir(null) + File.separator + ATTACHMENTS_DIR + File.separator + attachmentFolder + File.separator + attachmentName));
  }

  public static File getAttachmentFile(File attachmentDir, String fileName) {
    return requireWithin(attachmentDir, new File(attachmentDir + File.separator + fileName));
  }

  /**
   * Appending the separator keeps a sibling such as attachments2 from passing as inside
   * attachments. For example, base /x/attachments and file /x/attachments/a/../../s resolve to
   * /x/s, which is rejected. An IOException from resolving is rethrown as
   * IllegalArgumentException.
   */
  private static File requireWithin(File baseDir, File file) {
    try {
      String basePath = baseDir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
        throw new IllegalArgumentException("Attachment path outside of directory " + baseDir + ": " + file);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot resolve attachment path " + file, e);
    }
    return file;
  }

  /**
   * True only for a file inside the attachments base. The mail page, whose scripts may come from
   * the sender, names the files to open or save, and may reach no other file.
   */
  public static boolean isAttachmentFile(Context context, File file) {
    try {
      // The base directory itself passes, since equality with the base is accepted.
      requireWithin(getAttachmentsBaseDirectory(context), file);
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public static File getAttachmentsBaseDirectory(Context context) {
    return new File(context.getExternalFilesDir(null) + File.separator + ATTACHMENTS_DIR);
  }

  /**
   * The folder is created before the file path is resolved; the file itself is not created here.
   */
  public static File prepareAttachmentFile(Context context, String attachmentName, String attachmentFolder) {
    File attachmentDir = getAttachmentDirectory(context, attachmentFolder);
    attachmentDir.mkdirs();
    File attachmentFile = getAttachmentFile(attachmentDir, attachmentName);
    LOGGER.info("Saving attachment file " + attachmentName + " to wrapper directory " + attachmentDir);
    return attachmentFile;
  }
}
