/*
 * Uses the shared file chooser to pick an attachment and return its absolute path as an activity
 * result. The chooser opens on creation only for ACTION_MAIN intents. Disconnect, error and cancel
 * finish without setting a result, and a selected file returns RESULT_OK only when it is under the
 * size limit.
 */
package com.syrano.homebridge.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.filechooser.FileChooserActivity;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectAttachmentActivity extends FileChooserActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectAttachmentActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String action = getIntent().getAction();
        // For other actions, no chooser is shown here.
        if (Intent.ACTION_MAIN.equals(action)){
            this.showFileChooser();
        }
    }

    @Override
    protected void onFileDisconnect() {
        LOGGER.debug("External storage disconneted");
        finish();
    }

    @Override
    protected void onFileError(Exception e) {
        LOGGER.error("File select error Exception: " + e.getMessage());
        finish();
    }

    @Override
    protected void onFileSelect(File file) {
        // A null file leaves the activity open, with no result set.
        if (file != null) {
            final Intent result = new Intent();
            int okCode = RESULT_CANCELED;
            // Attachments must be smaller than 1 GiB
            if (file.length() < 1073741824L){
                result.putExtra(ExtrasNames.SELECTED_FILE_PATH, file.getAbsolutePath());
                okCode = RESULT_OK;
            }
            else{
                result.putExtra(ExtrasNames.SELECTED_FILE_PATH, "");
            }
            setResult(okCode, result);
            finish();
        }
    }

    @Override
    protected void onFileSelectCancel() {
        LOGGER.debug("File selections canceled");
        finish();
    }
}
