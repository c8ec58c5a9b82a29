package com.syrano.homebridge.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    public static boolean emptyString(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Replaces the characters a file name cannot hold (path separators, wildcards, quotes and
     * control characters) with "_". For example "<a/b>.png" becomes "_a_b_.png".
     */
    public static String cleanFilename(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /**
     * Plain text as HTML: markup characters are escaped and line breaks become <br/>.
     */
    public static String createHtmlText(String text) {
        return TextUtils.htmlEncode(text).replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    public static String escapeForRegex(String value) {
        return Pattern.quote(value);
    }

    public static String getStringByBase64(String base64) throws UnsupportedEncodingException, JSONException {
        return new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");
    }

    public static JSONObject getJSONByBase64(String base64) throws UnsupportedEncodingException, JSONException {
        return new JSONObject(getStringByBase64(base64));
    }
}
