package com.syrano.homebridge.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Passwords go to the gateway as Base64 (no line wraps) of their UTF-8 bytes, the encoding
 * SyranoDataGateway uses for an email address.
 */
public class SyranoPasswordEncoder {

    public static String encode(String password) {
        return Base64.encodeToString(password.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
