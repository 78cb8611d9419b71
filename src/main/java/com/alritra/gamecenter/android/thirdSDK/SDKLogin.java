package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * Login SDK, found in LoginSDKs by login.sdkName.
 */
public interface SDKLogin extends SDKPlugin {
    void login(LoginEventData.Login login);

    /**
     * Takes the same Login data as login, for a change of account.
     */
    void switchLogin(LoginEventData.Login login);
}
