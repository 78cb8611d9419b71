package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;

/**
 * Login SDK registered under "tyAccount"; both login and switch go to the built-in account UI, and
 * the login argument is not used.
 */
public class TyAccountSDK implements SDKLogin, SDKExtend {
    public static String sdkName = "tyAccount";
    @Override
    public void onApplicationCreate(Application application) {
        // The key must match sdkName, because this is the name used for lookup.
        LoginSDKs.get().regist("tyAccount",this);
        ExtendSDKs.get().regist("tyAccount", this);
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

    /**
     * Answers whether the logged-in account has a mobile bound: code 0 with "1" or "0", code 1
     * when no account is logged in.
     */
    @Override
    public void command(LoginEventData.Login cmd) {
        if (TextUtils.isEmpty(SDKWrapper.getInstance().getAuthCode())) {
            cmd.extend.callback(1, "0");
        } else {
            cmd.extend.callback(0, TextUtils.isEmpty(SDKWrapper.getInstance().getMobile()) ? "0" : "1");
        }
    }
}
