/*
 * Holds one process-wide list of plugin SDKs in registration order, created lazily by get(); SDKs
 * are appended with regist and read back with getAll.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPlugin;

import java.util.ArrayList;
import java.util.List;

public class PluginSDKs {
    private static PluginSDKs instance;

    private List<SDKPlugin> plugSDKs = null;

    private PluginSDKs() {
        plugSDKs = new ArrayList<SDKPlugin>();
    }

    public static PluginSDKs get(){
        if (instance == null ){
            instance = new PluginSDKs();
        }

        return  instance;
    }

    public void regist(SDKPlugin sdk){
        plugSDKs.add(sdk);
    }

    /**
     * Yields null when empty and otherwise the internal list itself, not a copy.
     */
    public List<SDKPlugin> getAll() {
        if (plugSDKs.size() > 0) {
            return plugSDKs;
        }
        return null;
    }
}
