package com.alritra.gamesdk.data;

import com.alritra.gamesdk.model.response.ResultBase;

import org.json.JSONObject;

/**
 * A server answer read only for its result code and info.
 */
public class ApiResult extends ResultBase<ApiResult> {
    /**
     * Reads nothing more; code and info come from ResultBase.
     */
    @Override
    protected void parseResult(JSONObject json) {
    }
}
