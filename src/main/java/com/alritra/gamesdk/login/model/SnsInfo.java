package com.alritra.gamesdk.login.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A third-party (sns) identity handed to the game by getSnsInfo and handed back for sns login,
 * check and bind.
 */
public class SnsInfo {
    /**
     * All fields are public with no defaults; each stays null until the caller sets it.
     */
    public String indentity;
    /**
     * "snsOthers": the sns token; "sdkName": the login type.
     */
    public HashMap<String, String> ids;
    public Bundle extras;
    public String snsType;
    public String type;
}
