package com.alritra.gamesdk.event.data;

import android.content.Context;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Commands handed to the third-party SDKs (login, switch account, extend, exit, final exit).
 */
public class LoginEventData {

    /**
     * One command; each event sets only the fields it needs. An empty sdkName means no SDK in
     * particular.
     */
    public static class Login {
        public String sdkName;
        public Context context;
        /**
         * Callbacks of the matching command; those a command does not use stay null.
         */
        public SDKCallBack.Login login;
        public SDKCallBack.Exit exit;
        public SDKCallBack.Extend extend;
        public String thirdExtendInfo;
    }
}
