/*
 * Builds fixed English problem messages for connection, hello, URL and request/response failures,
 * appending whatever URL, request, response or message text is passed in, unchanged.
 */
package com.syrano.homebridge.util;

public class ProblemDescription {
    public static String connectionFailed() {
        return "Connection failed";
    }

    public static String helloResponseFailed() {
        return "Failed to get hello message";
    }

    public static String malformedUrl(String urlStr) {
        return "Malformed URL: " + urlStr;
    }

    public static String requestFailed(String request) {
        return "Request failed: " + request;
    }

    public static String responseFailed(String request) {
        return "Getting response to " + request + " failed";
    }

    public static String unexpectedHelloMessage(String message) {
        return "Unexpected hello message: " + message;
    }

    public static String unexpectedResponse(String response) {
        return "Unexpected response: " + response;
    }

    /**
     * Puts the request before the response, e.g. request "NOOP" with response "ERR" gives
     * "Unexpected response to NOOP: ERR".
     */
    public static String unexpectedResponse(String request, String response) {
        return "Unexpected response to " + request + ": " + response;
    }
}
