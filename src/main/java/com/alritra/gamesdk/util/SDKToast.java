package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * Shows a toast on the SDK context. Callers may be on any thread, so the toast is always posted
 * to the main looper; without a context or a message nothing is shown.
 */
public class SDKToast {

    public static void Toast(String msg) {
        Toast(msg, android.widget.Toast.LENGTH_SHORT);
    }

    public static void Toast(final String msg, final int duration) {
        final Context context = SDKWrapper.getInstance().getContext();
        // This is checked on the caller's thread. With no context or message, the toast is dropped
        // and only logged.
        if (context == null || TextUtils.isEmpty(msg)) {
            SDKLog.w("toast not shown: " + msg);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // duration goes to makeText as given, so it should be LENGTH_SHORT or LENGTH_LONG.
                android.widget.Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
