package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Lifecycle shared by every plug-in SDK; ThirdSDKManager creates the plug-ins and hands these
 * calls on to them. A plug-in registers itself in the registries from onApplicationCreate.
 */
public interface SDKPlugin {
    /**
     * Register in the registries from here. ThirdSDKManager.init calls this at most once per
     * process.
     */
    void onApplicationCreate(Application application);

    void onAttachBaseContext(Context base, Application application);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityCreate(Activity activity);
}
