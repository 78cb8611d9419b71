package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Destroy (exit) sdk management: SDKs by name, and each SDK once in getAll().
 */
public class DestroySDKs {

    private static DestroySDKs instance;

    private Map<String, SDKDestroy> named = null;

    private List<SDKDestroy> sdks = null;

    private DestroySDKs() {
        named = new HashMap<String, SDKDestroy>();
        sdks = new ArrayList<SDKDestroy>();
    }

    public static DestroySDKs get() {
        if (instance == null) {
            instance = new DestroySDKs();
        }

        return instance;
    }

    /**
     * A second name for the same SDK adds a map entry but no list entry, so getAll() reaches each
     * SDK once. A reused name replaces the earlier SDK in the map only.
     */
    public void regist(String sdkName, SDKDestroy sdk) {
        named.put(sdkName, sdk);
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public SDKDestroy getSDK(String sdkName) {
        return named.get(sdkName);
    }

    /**
     * Returns the live list, or null when nothing is registered.
     */
    public List<SDKDestroy> getAll() {
        if (sdks.size() > 0) {
            return sdks;
        }
        return null;
    }
}
