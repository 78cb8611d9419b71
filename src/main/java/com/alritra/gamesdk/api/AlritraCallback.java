package com.alritra.gamesdk.api;

public interface AlritraCallback {
    /**
     * Every result comes here, and code tells success from failure.
     */
    void onComplete(int code, String info);
}
