/*
 * Parses text into a JSONObject, returning null instead of throwing when the text is malformed or
 * holds another JSON value, such as an array.
 */
package com.alritra.gamesdk.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {
    public static JSONObject parseJson(String data) {
        JSONTokener tokener = new JSONTokener(data);
        JSONObject result = null;
        try {
            result = (JSONObject) tokener.nextValue();
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }
}
