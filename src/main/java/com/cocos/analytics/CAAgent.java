package com.cocos.analytics;

import android.content.Context;

/**
 * Entry point of the analytics library: the host starts it with its context and the address that
 * buffered events are uploaded to. Until then the upload check does nothing.
 */
public class CAAgent {

    private static CAAgent instance = null;

    /**
     * The fields are volatile so that threads other than the one calling init see the new values.
     */
    private volatile Context context = null;
    private volatile String uploadUrl = null;

    private CAAgent() {
    }

    public static synchronized CAAgent sharedInstance() {
        if (instance == null) {
            instance = new CAAgent();
        }
        return instance;
    }

    /**
     * Keeps the application context (for the database and the heartbeat) and the upload address,
     * e.g. "http://host:port/analytics/upload".
     */
    public static void init(Context context, String uploadUrl) {
        CAAgent agent = sharedInstance();
        // The application context lives as long as the process, so an Activity passed here is not
        // held. getApplicationContext can give null, hence the fallback.
        Context app = context.getApplicationContext();
        agent.context = app != null ? app : context;
        // A second init replaces both values.
        agent.uploadUrl = uploadUrl;
        com.cocos.analytics.c.AnalyticsLog.debug("init, upload to " + uploadUrl);
    }

    public static boolean isInited() {
        return instance != null && instance.context != null;
    }

    public Context getContext() {
        return context;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
