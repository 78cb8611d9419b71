package com.cocos.analytics.c;

import android.util.Log;

/**
 * Logger of the analytics library.
 */
public final class b {

    private static final String TAG = "CocosAnalytics";

    private b() {
    }

    /**
     * Logs an exception with its stack trace.
     */
    public static void a(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /**
     * Logs an error.
     */
    public static void b(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs progress.
     */
    public static void c(String msg) {
        Log.d(TAG, msg);
    }
}
