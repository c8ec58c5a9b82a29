/*
 * zip walks a folder tree into a ZipOutputStream. unzip writes the entries back under a folder and
 * refuses any entry whose resolved path leaves it.
 */
package com.syrano.homebridge.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Plain zip of a folder's content (the .sma backups), entries named relative to the folder.
 */
public class Zipper {

    public static void zip(File srcDir, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : FileUtils.listFilesAndDirs(srcDir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE)) {
                // directories end with "/"; the folder itself gives "" and is skipped
                String name = srcDir.toURI().relativize(file.toURI()).getPath();
                if (name.isEmpty()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(name));
                if (file.isFile()) {
                    // copyFile streams the file into the open entry without closing out. Folders
                    // get an empty entry whose name ends in "/".
                    FileUtils.copyFile(file, out);
                }
                out.closeEntry();
            }
        } finally {
            // Closed on failure too, so the file handle is released.
            out.close();
        }
    }

    public static void unzip(File zipFile, File destDir) throws IOException {
        FileUtils.forceMkdir(destDir);
        String destPath = destDir.getCanonicalPath();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                String filePath = file.getCanonicalPath();
                // Canonical paths resolve ".." and symlinks, so an entry such as "../x" fails
                // here. The separator suffix stops a sibling such as "dest2" from passing a plain
                // prefix test against "dest".
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(file);
                } else {
                    // copyToFile leaves the input stream open, so getNextEntry can go on to the
                    // next entry.
                    FileUtils.copyToFile(in, file);
                }
            }
        } finally {
            in.close();
        }
    }
}
