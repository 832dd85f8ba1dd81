package com.zaldemex.iautolinkpro.util;

import java.security.MessageDigest;

public class Md5 {

    /**
     * MD5 of the UTF-8 bytes of str as 32 lower-case hex digits, e.g. "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on the platform.
            throw new IllegalStateException(e);
        }
    }
}
