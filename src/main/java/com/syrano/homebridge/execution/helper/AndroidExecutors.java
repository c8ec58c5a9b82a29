package com.syrano.homebridge.execution.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class AndroidExecutors {

    private static final Executor UI_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Runs each task on the main (UI) thread, posted after what is already queued there.
     */
    public static Executor uiThread() {
        return UI_THREAD;
    }
}
