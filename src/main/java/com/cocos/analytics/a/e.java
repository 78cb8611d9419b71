package com.cocos.analytics.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The heartbeat event, sent every minute while heartbeats are on; it names the host package.
 */
public class e extends c {

    private final String packageName;

    public e(Context context) {
        super("heartbeat");
        // The package name is read once here; b() adds it as "package" next to the name
        // "heartbeat" and the time.
        this.packageName = context.getPackageName();
    }

    @Override
    public JSONObject b() {
        JSONObject json = super.b();
        try {
            json.put("package", packageName);
        } catch (JSONException ex) {
            com.cocos.analytics.c.AnalyticsLog.error(ex);
        }
        return json;
    }
}
