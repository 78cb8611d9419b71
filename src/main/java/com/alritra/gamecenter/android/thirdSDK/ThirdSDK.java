package com.alritra.gamecenter.android.thirdSDK;

import android.content.Intent;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.TYLoginListener;

/**
 * Adapter of a login SDK for game integrations (see ThirdSDKConfig); the is* methods tell which
 * calls the SDK supports.
 */
public interface ThirdSDK {
    boolean isSwitchAccount();

    boolean isLogin();

    boolean isActivityResult();

    /**
     * Check isLogin first, isSwitchAccount before switchLogin, and isActivityResult before
     * thirdActivityResult.
     */
    void login(TYLoginListener listener);

    void switchLogin(TYLoginListener listener);

    void thirdActivityResult(int requestCode, int resultCode, Intent data);

    void extendInterface(String cmd, AlriTra.thirdExtendCallback callback);
}
