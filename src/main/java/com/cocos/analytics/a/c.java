package com.cocos.analytics.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event: its name and the time it happened; b() gives the JSON form that is stored
 * and uploaded.
 */
public class c {

    private final String name;
    private final long time;

    public c(String name) {
        this.name = name;
        // The time is taken at construction, not when b() builds the JSON.
        this.time = System.currentTimeMillis();
    }

    public JSONObject b() {
        JSONObject json = new JSONObject();
        try {
            // With a null name, org.json removes the key, so the JSON holds only "time".
            json.put("name", name);
            json.put("time", time);
        } catch (JSONException ex) {
            com.cocos.analytics.c.AnalyticsLog.error(ex);
        }
        return json;
    }
}
