package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPush;

import java.util.ArrayList;
import java.util.List;

/**
 * Push sdk management
 */
public class PushSDKs {

    private static PushSDKs instance;

    private List<SDKPush> sdks = null;

    private PushSDKs() {
        sdks = new ArrayList<SDKPush>();
    }

    public static PushSDKs get() {
        if (instance == null) {
            instance = new PushSDKs();
        }

        return instance;
    }

    /**
     * No duplicate check is made; each regist call adds one more entry to getAll().
     */
    public void regist(SDKPush sdk) {
        sdks.add(sdk);
    }

    /**
     * Returns the live list, or null when nothing is registered.
     */
    public List<SDKPush> getAll() {
        if (sdks.size() > 0) {
            return sdks;
        }
        return null;
    }
}
