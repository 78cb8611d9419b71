/*
 * Parses a login reply through ResultBase and maps its JSON payload into a LoginInfoV3 object held
 * in infoV3.
 */
package com.alritra.gamesdk.login.v3;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.util.Util;

import org.json.JSONObject;

public class LoginResultV3 extends ResultBase<LoginResultV3> {

    public LoginInfoV3 infoV3 = null;

    @Override
    protected void parseResult(JSONObject json) {
        infoV3 = Util.fromJson(json.toString(), LoginInfoV3.class);
    }
}
