/*
 * Produces the request signature from six values through a lazily created singleton that holds no
 * state. sign puts the values in a TreeMap so the keys come out in alphabetical order, joins them
 * as name=value pairs with '&', hashes the UTF-8 text with MD5 and returns lowercase hex.
 */
package com.galnotra.sdk.logalihelper;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the app parameters of the log service's credentials request: the MD5 (hex) of the
 * parameters sorted by name as name=value joined with '&', under the names the request sends them.
 */
public class SignGenerator {
    private static volatile SignGenerator instance;

    public static SignGenerator getInstance() {
        if (instance == null) {
            synchronized (SignGenerator.class) {
                if (instance == null) {
                    instance = new SignGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * @param debug prints the signed text
     */
    public String sign(String appId, String channelId, String lang, String nonce, String osType,
                       String sdkVersion, boolean debug) {
        // TreeMap fixes the order as app_id, channel_id, lang, nonce_str, os_type, version,
        // whatever order the puts run in.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("channel_id", channelId);
        params.put("lang", lang);
        params.put("nonce_str", nonce);
        params.put("os_type", osType);
        params.put("version", sdkVersion);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // A null value is written with nothing after its equals sign, so null and
            // absent-looking inputs sign alike.
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        if (debug) {
            // The signed text is logged only when debug is true.
            Log.d("SignGenerator", "sign text = " + text);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
                // digits, so byte 10 gives 0a and 16 bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If no digest can be made, the signature is an empty string rather than an exception.
            return "";
        }
    }
}
