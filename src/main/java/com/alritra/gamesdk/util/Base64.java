package com.alritra.gamesdk.util;

public class Base64 {

    /**
     * Base64 without line breaks, as the upload requests send it.
     */
    public static String encode(byte[] data) {
        // NO_WRAP: the default flag would add a line break every 76 characters.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
