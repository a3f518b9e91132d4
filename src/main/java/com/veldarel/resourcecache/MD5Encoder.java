package com.veldarel.resourcecache;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits: the cache file name of a URL.
 */
public class MD5Encoder {

    public static String encode(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
