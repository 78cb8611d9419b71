/*
 * Payment adapter registered under both "wxwap" and "wxh5" with one instance, so SDKPayImpl's
 * equality checks accept replies for either type. It parses replies with OrderInfoResult4WX
 * instead of the base parser and routes pay() to WeixinWap's H5 or deeplink flow. onActivityCreate
 * hands the activity to WeixinWap, which needs it before any payment starts.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.WeixinWap;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;
import com.alritra.gamesdk.util.SDKLog;

public class WeixinWapSDK extends SDKPayImpl {
    /**
     * Holds the WeixinWap singleton; onActivityCreate refreshes it.
     */
    private static WeixinWap weixinWap = WeixinWap.getIns();
    private String payType = "wxwap";

    @Override
    public void onApplicationCreate(Application application) {
        PaySDKs.get().regist(payType, this);
        PaySDKs.get().regist("wxh5", this);
    }


    @Override
    public void onActivityCreate(Activity activity) {
        weixinWap = WeixinWap.getIns();
        // A null activity is not passed on, so WeixinWap keeps any activity it already had.
        if (weixinWap != null && activity != null) {
            weixinWap.init(activity);
        }
    }

    @Override
    protected void onOrderBack(PayEventData.PayData payData) {
        SDKLog.i("onOrderBack ==========> " + payData.obj);
        OrderInfoResult4WX orderResult = new OrderInfoResult4WX().parse((String) payData.obj);
        if (orderResult != null && orderResult.getCode() == 0
                && orderResult.orderInfo != null) {
            payData.orderInfo = orderResult.orderInfo;
            if (PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
                this.pay(payData);
            }
        } else {
            DialogFactory.createOneButtonDialog(orderResult.getInfo(), null);
        }

    }


    @Override
    public void pay(PayEventData.PayData payData) {
        // The branch is chosen by the chargeType in the server's reply, not by the requested pay
        // type; any value other than "wxh5" uses the deeplink flow.
        if ("wxh5".equals(payData.orderInfo.chargeType)){
            weixinWap.weixinH5(payData);
        }else {
            weixinWap.weixinWeb(payData);
        }
    }
}
