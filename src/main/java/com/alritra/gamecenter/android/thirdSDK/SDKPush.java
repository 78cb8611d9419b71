package com.alritra.gamecenter.android.thirdSDK;

import android.content.Context;

public interface SDKPush {
    /**
     * The registered push SDKs are kept in PushSDKs, in registration order.
     */
    void startPush(Context context);
}
