package com.syrano.homebridge.util;

import android.webkit.JavascriptInterface;

import com.syrano.homebridge.execution.listener.AttachmentClickListener;

/**
 * The "ScriptToAndroid" object of the mail page. The page calls it on a WebView thread, so each
 * call is passed on to the fragment on the UI thread.
 */
public class WebAppInterface {

    private final AttachmentClickListener listener;

    public WebAppInterface(AttachmentClickListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void openAttachment(final String path) {
        AndroidUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                listener.onAttachmentClick(path);
            }
        });
    }

    @JavascriptInterface
    public void saveAttachment(final String path) {
        AndroidUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                listener.onSaveAttachmentClick(path);
            }
        });
    }
}
