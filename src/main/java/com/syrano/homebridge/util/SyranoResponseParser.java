package com.syrano.homebridge.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Gateway replies look like "OK: KEY=value, KEY=value". Each pair is split on its first "=", since
 * Base64 values end in "=". A reply without pairs, such as "OK", gives an empty map.
 */
public class SyranoResponseParser {

    public static Map<String, String> getMapFromResponse(String response) {
        Map<String, String> map = new HashMap<>();
        for (String pair : response.substring(response.indexOf(':') + 1).split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }
}
