/*
 * Hashes the UTF-8 bytes of str with MessageDigest and writes each byte as two hex digits, so
 * SHA-256 gives a 64-character string. A null input, or any failure such as an unknown algorithm
 * name, returns null.
 */
package com.veldarel.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digest of a string as lower-case hex; a null algorithm means SHA-256.
 */
public class EncoderHandler {

    public static final String DEFAULT_ALGORITHM = "SHA-256";

    public static String encode(String algorithm, String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm == null ? DEFAULT_ALGORITHM : algorithm);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(str.getBytes(StandardCharsets.UTF_8))) {
                // The mask b & 0xff turns the signed byte into an int from 0 to 255, so -1 prints
                // as ff rather than ffffffff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
