package com.alritra.gamesdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * The MD5 digest of the UTF-8 bytes of s as 32 lower-case hex digits; null counts as "".
     */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // The mask gives 0..255, so each byte becomes exactly two digits, e.g. -1 as "ff";
                // 16 bytes make the 32.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires MD5 and UTF-8 on every platform, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
