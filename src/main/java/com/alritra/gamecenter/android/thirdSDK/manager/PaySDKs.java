package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay sdk management: one SDK per pay type name (for example "wxwap"); one SDK may serve several
 * names.
 */
public class PaySDKs {

    private static PaySDKs instance;

    /**
     * A HashMap, so pay types have no order.
     */
    private Map<String, SDKPayImpl> sdks = null;

    private PaySDKs() {
        sdks = new HashMap<String, SDKPayImpl>();
    }

    public static PaySDKs get() {
        if (instance == null) {
            instance = new PaySDKs();
        }

        return instance;
    }

    /**
     * A later regist with the same pay type replaces the earlier SDK. Call it once for each name
     * an SDK serves.
     */
    public void regist(String payType, SDKPayImpl sdk) {
        sdks.put(payType, sdk);
    }

    /**
     * Null for a pay type nothing is registered under.
     */
    public SDKPayImpl getSDK(String payType) {
        return sdks.get(payType);
    }
}
