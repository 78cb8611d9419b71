package com.alritra.gamesdk.config;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * The platform the game is published on, read from the settings.
 */
public class Platform {

    private static Platform ins;

    public static synchronized Platform getIns() {
        if (ins == null) {
            ins = new Platform();
        }
        return ins;
    }

    /**
     * True when the setting alritra_shediao is "true" (ignoring case): the V3 account login then
     * also sends the plain account and password.
     */
    public boolean isSheDiao() {
        // parseBoolean gives false for null or any text other than "true", so a missing setting
        // means false.
        return Boolean.parseBoolean(SDKWrapper.getInstance().getStringData("alritra_shediao"));
    }
}
