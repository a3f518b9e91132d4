package com.veldarel.resourcecache;

import com.veldarel.common.EncoderHandler;

/**
 * MD5 of a string as 32 lower-case hex digits: the cache file name of a URL.
 */
public class MD5Encoder {

    public static String encode(String text) throws Exception {
        return EncoderHandler.encode("MD5", text);
    }
}
