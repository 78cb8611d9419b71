/*
 * Maps a whole JSON response body onto a ConsumeInfo through Util.fromJson when parseResult runs;
 * consumeInfo stays null until then.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.ConsumeInfo;
import com.alritra.gamesdk.util.Util;

import org.json.JSONObject;

public class ConsumeInfoResult extends ResultBase<ConsumeInfoResult> {
    public ConsumeInfo consumeInfo = null;

    @Override
    protected void parseResult(JSONObject json) {
        consumeInfo = Util.fromJson(json.toString(), ConsumeInfo.class);
    }

}
