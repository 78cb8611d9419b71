package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extend sdk management: SDKs by name, and each SDK once in getAll().
 */
public class ExtendSDKs {

    private static ExtendSDKs instance;

    private Map<String, SDKExtend> named = null;

    private List<SDKExtend> sdks = null;

    private ExtendSDKs() {
        named = new HashMap<String, SDKExtend>();
        sdks = new ArrayList<SDKExtend>();
    }

    public static ExtendSDKs get() {
        if (instance == null) {
            instance = new ExtendSDKs();
        }

        return instance;
    }

    /**
     * The same SDK under several names sits once in the list but under every name in the map.
     * Reusing a name replaces only its map entry.
     */
    public void regist(String sdkName, SDKExtend sdk) {
        named.put(sdkName, sdk);
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public SDKExtend getSDK(String sdkName) {
        return named.get(sdkName);
    }

    /**
     * Returns the live list, or null when nothing is registered.
     */
    public List<SDKExtend> getAll() {
        if (sdks.size() > 0) {
            return sdks;
        }
        return null;
    }
}
