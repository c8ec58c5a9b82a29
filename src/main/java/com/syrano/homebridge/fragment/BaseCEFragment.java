/*
 * Gives fragments a common base that receives command-execution callbacks, which are ignored
 * unless a subclass overrides onServiceCallback, and requires each subclass to display messages
 * through showMessage. MessageType pairs each kind of message with white text and its own
 * background colour.
 */
package com.syrano.homebridge.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrano.homebridge.execution.listener.CommandExecutionCallbackListener;

/**
 * Basic functionality to provide communication between fragment and activity.
 */
public abstract class BaseCEFragment extends Fragment implements CommandExecutionCallbackListener {

    /**
     * Empty default, so a subclass overrides it only when it acts on callback results.
     */
    @Override
    public void onServiceCallback(int requestId, Intent intent, int resultCode,
            Bundle data) {

    }

    public abstract void showMessage(final String message, final MessageType messageType);

    public static enum MessageType  {
        /**
         * Each colour is parsed from its hex string once, when the enum is first loaded.
         */
        INFO      (Color.parseColor("#FFFFFF"), Color.parseColor("#428BCA")),
        WARN      (Color.parseColor("#FFFFFF"), Color.parseColor("#F0AD30")),
        SUCCESS   (Color.parseColor("#FFFFFF"), Color.parseColor("#5CB85C")),
        ERROR     (Color.parseColor("#FFFFFF"), Color.parseColor("#FF2730"));

        MessageType(int foregroundColor, int backgroundColor) {
            this.foregroundColor = foregroundColor;
            this.backgroundColor = backgroundColor;
        }

        private int foregroundColor;
        private int backgroundColor;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getForegroundColor() {
            return foregroundColor;
        }

        /**
         * An enum constant is a single shared instance, so a change made here is seen by every
         * later use of that constant in the app.
         */
        public void setBackgroundColor(int value) {
            backgroundColor = value;
        }

        public void setForegroundColor(int value) {
            foregroundColor = value;
        }
    }
}
