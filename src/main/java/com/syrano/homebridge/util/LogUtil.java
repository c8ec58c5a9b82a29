/*
 * Thin wrappers over Android Log: exceptions go out at warning level as full stack-trace text,
 * while requests, responses and conversation starts go out at info level with fixed prefixes.
 */
package com.syrano.homebridge.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {
    /**
     * The stack trace is printed into a StringWriter so that the whole trace can be logged as one
     * warning message.
     */
    public static void logException(String tag, Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        logException(tag, sw.getBuffer().toString());
    }

    public static void logException(String tag, String description) {
        Log.w(tag, description);
    }

    public static void logInfo(String tag, String info) {
        Log.i(tag, info);
    }

    public static void logRequest(String tag, String request) {
        Log.i(tag, "Request: " + request);
    }

    public static void logResponse(String tag, String response) {
        Log.i(tag, "Response: " + response);
    }

    public static void logStartConversation(String tag, String conversation, String host, int port) {
        Log.i(tag, "Starting " + conversation + " conversation with host: " + host + ", port: " + port);
    }
}
