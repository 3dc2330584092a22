/*
 * Helpers that identify the device and hash request parameters.
 */
package com.galvira.jbl.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class StringUtil {

    /** this phone's id */
    public static String getUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes "" rather than null.
        return id == null ? "" : id;
    }

    /** SHA-256, in hex, of the params sorted by name as name=value joined with & */
    public static String getSHA256(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts the keys, so {b=2, a=1} yields "a=1&b=2" whatever the map's order. A null
        // key throws, and a null value is written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking gives 0..255, so each byte becomes two lowercase hex digits and the
                // result is 64 characters long.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this case is not expected.
            throw new IllegalStateException(e);
        }
    }
}
