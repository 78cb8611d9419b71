/*
 * Maps the whole JSON body of an order-status response onto a QueryInfo through Util.fromJson;
 * queryInfo stays null until parseResult runs.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.QueryInfo;
import com.alritra.gamesdk.util.Util;

import org.json.JSONObject;

public class OrderQueryResult extends ResultBase<OrderQueryResult> {
    public QueryInfo queryInfo = null;

    @Override
    protected void parseResult(JSONObject json) {
        queryInfo = Util.fromJson(json.toString(), QueryInfo.class);
    }



}
