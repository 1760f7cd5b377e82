/*
 * Hashes text to lower-case hex: HMAC-SHA256 under a key, plain MD5, and the shared hex conversion
 * both use.
 */
package com.zaltavik.analysis.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtils {
    /**
     * Lower-case hex HMAC-SHA256 of the value under the key; "" when either is empty.
     */
    public static String hash(String key, String value) {
        // An empty value is still hashed; only a null value or a null or empty key returns early.
        if (key == null || key.isEmpty() || value == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null value throws inside the try and gives ""; otherwise the result is 32 hex
            // characters.
            return toHex(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking to 0..255 keeps negative bytes two digits wide, e.g. -1 becomes 255 and
            // prints "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
