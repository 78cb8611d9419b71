package com.alritra.gamecenter.android.thirdSDK;

import android.content.Intent;

/**
 * Further activity callbacks; the registered SDKs are kept in LifeMoreSDKs.
 */
public interface SDKLifeMore {
    void onNewIntent(Intent intent);

    void onStart();

    void onStop();

    void onRestart();
}
