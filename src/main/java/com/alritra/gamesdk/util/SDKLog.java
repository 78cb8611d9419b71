package com.alritra.gamesdk.util;

import android.util.Log;

/**
 * The SDK's logger over android.util.Log. It needs no SDK state, so it works before init and
 * from any thread, and a null message is logged as "null" instead of throwing.
 */
public class SDKLog {

    private static final String TAG = "AlriTraSDK";

    /**
     * The one-argument forms all log under TAG.
     */
    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs the message with the stack trace of t.
     */
    public static void e(String msg, Throwable t) {
        // A call like e("x", null) is ambiguous between this and e(tag, msg) and does not compile;
        // cast the null to pick one.
        Log.e(TAG, String.valueOf(msg), t);
    }
}
