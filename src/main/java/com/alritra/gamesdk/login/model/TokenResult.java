/*
 * Reads the token string from a reply; optString leaves it empty when the key is absent.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.model.response.ResultBase;

import org.json.JSONObject;

public class TokenResult extends ResultBase<TokenResult> {

    public String token;

    @Override
    protected void parseResult(JSONObject data) {
        token = data.optString("token");
    }
}
