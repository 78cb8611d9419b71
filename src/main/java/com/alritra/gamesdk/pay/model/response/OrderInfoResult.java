/*
 * Reads the nested chargeInfo object of an order response into the inherited orderInfo, then
 * attaches that object's chargeData as raw JSON.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.Util;

import org.json.JSONObject;

public class OrderInfoResult extends OrderInfoResultBase<OrderInfoResult> {

    @Override
    protected void parseResult(JSONObject json) {
        JSONObject chargeInfoObj = json.optJSONObject("chargeInfo");//订单信息
        if (chargeInfoObj != null) {
            orderInfo = Util.fromJson(chargeInfoObj.toString(), OrderInfo.class);//获取支付所需信息
            if (orderInfo != null) {
                // chargeData is kept as an unmapped JSONObject taken from inside chargeInfo.
                orderInfo.chargeData = chargeInfoObj.optJSONObject("chargeData");//获取下单信息
            }
        }
    }
}
