package com.alritra.gamesdk.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Http {

    /**
     * The request signature sent as the "code" parameter: the String parameters signed as
     * CUserInfo signs its upload parameters.
     */
    public static String createUrlEncryptCode(Bundle params) {
        Map<String, String> map = new HashMap<String, String>();
        for (String key : params.keySet()) {
            // Only String values enter the signature; values of other types are still sent but not
            // signed.
            Object value = params.get(key);
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        return CUserInfo.getEncrptyCode(map);
    }
}
