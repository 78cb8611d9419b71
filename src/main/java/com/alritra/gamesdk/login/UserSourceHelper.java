package com.alritra.gamesdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * Remembers for each user id the login type that last produced it (its source), as saved by
 * LocalDataManager after a login.
 */
public class UserSourceHelper {
    /**
     * Each uid is its own key in this preferences file, so a later put for the same uid replaces
     * its source.
     */
    private static final String PREFS_NAME = "alritra_user_source";

    public static void put(String uid, String source) {
        // An empty uid is never stored, so get and visible treat it as unknown.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        SDKWrapper.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(uid, source).apply();
    }

    /**
     * The login type of the uid, "" when unknown.
     */
    public static String get(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        return SDKWrapper.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(uid, "");
    }

    /**
     * A uid is shown to the player by default when it came from a login other than a guest one.
     */
    public static boolean visible(String uid) {
        String source = get(uid);
        // An unknown source counts as hidden, the same as any source starting with "tyGuest".
        return !TextUtils.isEmpty(source) && !source.startsWith("tyGuest");
    }
}
