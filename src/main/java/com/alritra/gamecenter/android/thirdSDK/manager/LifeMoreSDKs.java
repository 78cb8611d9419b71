package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;

import java.util.ArrayList;
import java.util.List;

/**
 * More life cycle (new intent, start, stop, restart) sdk management
 */
public class LifeMoreSDKs {

    private static LifeMoreSDKs instance;

    /**
     * Kept in registration order.
     */
    private List<SDKLifeMore> sdks = null;

    private LifeMoreSDKs() {
        sdks = new ArrayList<SDKLifeMore>();
    }

    public static LifeMoreSDKs get() {
        if (instance == null) {
            instance = new LifeMoreSDKs();
        }

        return instance;
    }

    /**
     * There is no duplicate check, so an SDK registered twice appears twice in getAll().
     */
    public void regist(SDKLifeMore sdk) {
        sdks.add(sdk);
    }

    /**
     * Returns the live list, or null when nothing is registered.
     */
    public List<SDKLifeMore> getAll() {
        if (sdks.size() > 0) {
            return sdks;
        }
        return null;
    }
}
