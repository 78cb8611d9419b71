package com.alritra.gamesdk.config;

/**
 * Callback types of the AlriTra facade.
 */
public interface AlriTraInterface {

    /**
     * Result of a friend call: code 0 is success; info is the server's answer.
     */
    interface FriendCallback {
        void onSuccess(int code, String info);

        /**
         * Receives every code other than 0; AlriTraFriend routes them all here.
         */
        void onFailure(int code, String info);
    }
}
