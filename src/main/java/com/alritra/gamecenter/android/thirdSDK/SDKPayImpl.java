/*
 * Base class for payment SDK adapters. order() attaches extra parameters read from config and asks
 * the network layer for order info. Its first reply accepted by this adapter is stored as a string
 * and passed to onOrderBack, which parses it and calls the subclass's pay() when the server
 * reports success. Both steps first check that the SDK registered for the payment type is this
 * very instance. A reply meant for another adapter is therefore ignored.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public abstract class SDKPayImpl implements SDKPay {
    /**
     * Kept so the subscription can be dropped after the first accepted reply.
     */
    private Subscription orderBack = null;

    @Override
    public void onAttachBaseContext(Context base, Application application) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void order(final PayEventData.PayData payData) {
        // Captured because inside the Subscriber, `this` refers to the subscriber rather than the
        // adapter.
        final SDKPay payImpl = this;
        payData.extraMap = getExtraParamsMap();
        orderBack = PayNetMsgCenter.getIns().getOrderInfo(payData)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors are only logged, with no dialog and no payment started.
                        SDKLog.e(e.getMessage(), e);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // If another instance is registered for this pay type, the reply is
                        // skipped and the subscription stays open.
                        if (PaySDKs.get().getSDK(payData.payType.paytype).equals(payImpl)) {
                            payData.obj = jsonObject.toString();
                            onOrderBack(payData);
                            orderBack.unsubscribe();
                        }
                    }
                });
    }

    /**
     * alritra_pay_properties is a comma-separated list of keys; each key with a non-empty value is
     * sent. For example "a,b" with only a set gives {a: value}.
     */
    protected HashMap<String, String> getExtraParamsMap() {
        HashMap<String, String> m = new HashMap<>();
        String paramsStr = getString("alritra_pay_properties");
        if (!TextUtils.isEmpty(paramsStr)) {
            // Keys are not trimmed: "a, b" asks for key " b" with its leading space.
            String[] params = paramsStr.split(",");
            for (String p : params) {
                String val = getString(p);
                if (!TextUtils.isEmpty(val))
                    m.put(p, val);
            }
        }
        return m;
    }

    protected String getString(String key) {
        // Config lookup is delegated to ThirdSDKManager; subclasses can override it.
        return ThirdSDKManager.getString(key);
    }

    protected void onOrderBack(PayEventData.PayData payData) {
        OrderInfoResult orderResult = new OrderInfoResult().parse((String) payData.obj);
        // Success needs code 0 and a non-null orderInfo; otherwise the server's info text is shown
        // in a one-button dialog and pay() is not called.
        if (orderResult.getCode() == 0
                && orderResult.orderInfo != null) {
            payData.orderInfo = orderResult.orderInfo;
            if (PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
                this.pay(payData);
            }
        } else {
            DialogFactory.createOneButtonDialog(orderResult.getInfo(), null);
        }

    }
}
