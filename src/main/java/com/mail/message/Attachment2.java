/*
 * Holds a named reference to a stored part file and, on request, copies its bytes into a target
 * directory. It reads through a caller-supplied StreamProvider in 4096-byte chunks.
 */
package com.mail.message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Attachment2 {

    private String contentId;

    private File file;

    public Attachment2(String contentId, File file){
        this.contentId = contentId;
        this.file = file;
    }

    public String getContentId(){
        return contentId;
    }

    public void save(File dir, boolean force, StreamProvider provider) throws Exception{
        int bytesRead = 0;
        byte[] data = new byte[4096];

        File outputFile = new File(dir, new String(contentId.getBytes(),"UTF-8"));
        File baseDir = dir.getCanonicalFile();
        File canonicalOutput = outputFile.getCanonicalFile();
        // Rejects names that resolve outside dir or to dir itself, such as "../x" or ".". The
        // check compares canonical paths, so ".." and symlinks are resolved first.
        if(!canonicalOutput.toPath().startsWith(baseDir.toPath()) || canonicalOutput.equals(baseDir)){
            throw new IOException("Attachment name resolves outside of target directory: " + contentId);
        }

        // An existing file is left untouched unless force is set.
        if(!outputFile.exists() || force){
            try (InputStream is = provider.stream(file); OutputStream bos = new FileOutputStream(outputFile)) {
                while ((bytesRead = is.read(data, 0, data.length)) >= 0) {
                    bos.write(data, 0, bytesRead);
                }
            }
        }
    }
}
