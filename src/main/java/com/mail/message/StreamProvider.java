/*
 * Opens the input stream that Attachment2.save copies from a stored file.
 */
package com.mail.message;

import java.io.File;
import java.io.InputStream;

public interface StreamProvider {

    public InputStream stream(File file);
}
