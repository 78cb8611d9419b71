package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;

import java.util.ArrayList;
import java.util.List;

/**
 * Life cycle sdk management
 */
public class LifeSDKs {

    private static LifeSDKs instance;

    private List<SDKLife> sdks = null;

    private LifeSDKs() {
        sdks = new ArrayList<SDKLife>();
    }

    public static LifeSDKs get() {
        if (instance == null) {
            instance = new LifeSDKs();
        }

        return instance;
    }

    /**
     * Appends without a duplicate check, so getAll() lists the SDK once per regist call.
     */
    public void regist(SDKLife sdk) {
        sdks.add(sdk);
    }

    /**
     * Returns the live list, or null when nothing is registered.
     */
    public List<SDKLife> getAll() {
        if (sdks.size() > 0) {
            return sdks;
        }
        return null;
    }
}
