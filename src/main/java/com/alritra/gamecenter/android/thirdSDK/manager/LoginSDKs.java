package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Login sdk management: one SDK per login type name (for example "tyAccount").
 */
public class LoginSDKs {

    private static LoginSDKs instance;

    private Map<String, SDKLogin> sdks = null;

    private LoginSDKs() {
        // LinkedHashMap keeps registration order for getNames(). Registering a name again replaces
        // its SDK but keeps the name's first position.
        sdks = new LinkedHashMap<String, SDKLogin>();
    }

    public static LoginSDKs get() {
        if (instance == null) {
            instance = new LoginSDKs();
        }

        return instance;
    }

    public void regist(String sdkName, SDKLogin sdk) {
        sdks.put(sdkName, sdk);
    }

    /**
     * Null for a name nothing is registered under.
     */
    public SDKLogin getSDK(String sdkName) {
        return sdks.get(sdkName);
    }

    /**
     * The registered names, in registration order.
     */
    public List<String> getNames() {
        // This is a copy, so callers may change it without touching the registry.
        return new ArrayList<String>(sdks.keySet());
    }
}
