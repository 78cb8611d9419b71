/*
 * Reads the nested chargeInfo object into the inherited orderInfo, and takes chargeData from the
 * top-level payData object instead of from inside chargeInfo.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.Util;

import org.json.JSONObject;

public class OrderInfoResult4WX extends OrderInfoResultBase<OrderInfoResult4WX> {

    @Override
    protected void parseResult(JSONObject json) {

        //微信支付的通用订单信息
        JSONObject chargeInfoObj = json.optJSONObject("chargeInfo");
        if (chargeInfoObj != null) {
            orderInfo = Util.fromJson(chargeInfoObj.toString(), OrderInfo.class);
        }

        // Without an OrderInfo there is nowhere to put payData, so it is dropped.
        if (orderInfo != null) {
            //微信支付需要返回信息
            orderInfo.chargeData = json.optJSONObject("payData");
        }

    }
}
