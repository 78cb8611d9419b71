package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * Runs cmd.thirdExtendInfo and answers through cmd.extend (0 success, 1 failed).
 */
public interface SDKExtend {
    /**
     * The result comes back in cmd.extend, not as a return value.
     */
    void command(LoginEventData.Login cmd);
}
