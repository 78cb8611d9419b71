package com.cocos.analytics.c;

import android.util.Log;

/**
 * Logger of the analytics library.
 */
public final class AnalyticsLog {

    /**
     * Every message uses this one tag, so a logcat filter on it shows the whole library.
     */
    private static final String TAG = "CocosAnalytics";

    private AnalyticsLog() {
    }

    /**
     * Logs an exception with its stack trace.
     */
    public static void error(Throwable t) {
        // String.valueOf turns a null throwable into the text "null" rather than throwing.
        Log.e(TAG, String.valueOf(t), t);
    }

    /**
     * Logs an error.
     */
    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs progress.
     */
    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
