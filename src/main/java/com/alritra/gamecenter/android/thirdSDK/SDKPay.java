package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Pay SDK, found in PaySDKs by the pay type name: order places the order on the server, pay runs
 * the payment for payData.orderInfo.
 */
public interface SDKPay extends SDKPlugin {
    /**
     * Both calls take the same PayData; PaySDKs stores SDKPayImpl, not SDKPay.
     */
    void order(PayEventData.PayData payData);

    void pay(PayEventData.PayData payData);
}
