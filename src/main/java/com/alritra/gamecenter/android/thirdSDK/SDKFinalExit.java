package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

public interface SDKFinalExit {
    /**
     * Takes the same LoginEventData.Login type as the exit calls.
     */
    void finalExit(LoginEventData.Login info);
}
