/*
 * Maps a reply object into an SMSConfigInfo through Util.fromJson and keeps it in configInfo.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.login.model.data.SMSConfigInfo;
import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.util.Util;

import org.json.JSONObject;

public class SMSConfigResult extends ResultBase<SMSConfigResult> {

    public SMSConfigInfo configInfo = null;

    @Override
    protected void parseResult(JSONObject data) {
        configInfo = Util.fromJson(data.toString(), SMSConfigInfo.class);
    }
}
