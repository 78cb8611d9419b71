/*
 * Login adapter that registers itself under "tyAccount" when the application is created and hands
 * login to the shared LoginManager. login opens the mobile login screen and switchLogin switches
 * account. The other lifecycle hooks do nothing.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;

public class TyAccountSDK implements SDKLogin {
    /**
     * Same text as the literal key passed to regist below, but registration does not read this
     * field, so changing one does not change the other.
     */
    public static String sdkName = "tyAccount";
    @Override
    public void onApplicationCreate(Application application) {
        LoginSDKs.get().regist("tyAccount",this);
    }

    @Override
    public void onAttachBaseContext(Context base, Application application) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void login(LoginEventData.Login login) {
        LoginManager.getInstance().showMobileLogin(null);
    }

    @Override
    public void switchLogin(LoginEventData.Login login) {
        LoginManager.getInstance().switchAlritra();
    }
}
