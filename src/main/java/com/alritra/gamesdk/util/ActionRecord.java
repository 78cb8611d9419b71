/*
 * Reports a cancelled or failed payment in two independent steps. It sends the cancel request to
 * the pay server asynchronously, and it reports the outcome to the registered pay callback without
 * waiting for the server.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

public class ActionRecord {
    /**
     * These are reason codes for cancelOrder. Only CANCEL maps to callback code -1.
     */
    public static final int SMS_FAILED = 2;

    public static final int SMS_TIMEOUT = 3;

    public static final int FAILED = 0;

    public static final int CANCEL = 1;

    public static final String PAY_EVENT_SUCESS = "支付成功";

    public static final String PAY_EVENT_CANCEL = "支付取消";

    public static final String PAY_EVENT_FAILED = "支付失败";

    public static void cancelOrder(final String platformorderId,
            String payType, String errInfo, int reason) {
        PayEventData.ChargeCancel entity = new PayEventData.ChargeCancel();
        entity.orderId = platformorderId;
        entity.payType = payType;
        entity.errInfo = errInfo;
        entity.reson = reason + "";
        // The server's reply only reaches the log; nothing below depends on it.
        PayNetMsgCenter.getIns().cancelOrder(entity)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getMessage(), e);
                    }

                    @Override
                    public void onNext(JSONObject o) {
                        SDKLog.i("cancel order : " + platformorderId);
                    }
                });
        if (SDKCallBacks.getIns().getPayCallBack() != null) {
            // Example: CANCEL (1) gives ret -1, while FAILED (0), SMS_FAILED (2) or SMS_TIMEOUT
            // (3) give ret 1.
            int ret = -1;
            if (reason == CANCEL) {
                ret = -1;
            } else {
                ret = 1;
            }
            if (SDKWrapper.getInstance().isForCP()) {
                // In CP mode the callback receives JSON holding the numeric reason and errInfo.
                // This preset string is sent instead if building that JSON throws.
                String result = "{\"reason\":\"-1\",\"info\":\"exception\"}";
                try {
                    HashMap<String, String> callBackNotice = new HashMap<>();
                    callBackNotice.put("reason", reason + "");
                    callBackNotice.put("info", errInfo);
                    JSONObject obj = new JSONObject(callBackNotice);
                    result = obj.toString();
                } catch (Exception e) {}
                SDKCallBacks.getIns().getPayCallBack().callback(ret, result);
            } else {
                // Outside CP mode, errInfo is passed on as plain text.
                SDKCallBacks.getIns().getPayCallBack().callback(ret, errInfo);
            }
        }
    }
}
