/*
 * Shared helper for the login screen. It fetches the login type config from the server and hands
 * the result code and JSON to a callback. The other calls read locally known login data from
 * LoginManager, ThirdSDKManager, LocalDataManager and UserSourceHelper.
 */
package com.alritra.gamesdk.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.UserSourceHelper;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import rx.Subscriber;

public class LightModeHelper {

    private static final class LightModeHelperCreator {
        private static final LightModeHelper modeHelper = new LightModeHelper();
    }

    public static LightModeHelper getInstance() {
        return LightModeHelperCreator.modeHelper;
    }

    /**
     * Sends the app id, the package name from the context, and the client id. The callback gets
     * CODE_FAILED and the error message on failure, or the parsed result's code and JSON on
     * success.
     */
    public void getLoginConfig(final SDKCallBack.Base1 callback) {
        String url = SDKWrapper.getInstance().getServer() + "open/v4/sdk/util/login/getLoginType";
        Bundle b = new Bundle();
        b.putString("appId", SDKWrapper.getInstance().getAppId());
        b.putString("packageName", SDKWrapper.getInstance().getContext().getPackageName());
        b.putString("clientId", SDKWrapper.getInstance().getClientId());
        ApiHelper.getInstance().get(url, b, true, 0).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i(e.toString());
                SDKWrapper.getInstance().handledNetworkError(e);
                if (callback != null) callback.callback(SDKCallBack.CODE_FAILED, e.getLocalizedMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // A null reply or a null callback produces no call at all, so the caller is never
                // answered.
                if (jsonObject != null && callback != null) {
                    ApiResult result = new ApiResult().parse(jsonObject);
                    callback.callback(result.getCode(), result.getJson());
                }
            }
        });
    }

    /**
     * Reads the last login type twice, once for the log line and once for the return value.
     */
    public String getLastLoginType(){
        SDKLog.i("sdk last login type" + LoginManager.getInstance().getLastLoginType());
        return LoginManager.getInstance().getLastLoginType();
    }

    public String getTypeName(String type) {
        return ThirdSDKManager.getIns().getSDKLabel(type);
    }

    public String getLoginData() {
        return LocalDataManager.getIns().getLocalLoginData();
    }

    public String getTyUidSource(String uid) {
        return UserSourceHelper.get(uid);
    }

    /**
     * True only when a local record exists for the uid and it either has a phone number or
     * UserSourceHelper marks the uid visible. An unknown uid gives false.
     */
    public boolean getTyUidDefaultVisibility(String uid) {

        LocalLoginDataWrapper wrapper = LocalDataManager.getIns().getUserInfoWrapperById(uid);
        return wrapper != null && (!TextUtils.isEmpty(wrapper.getPhone()) || UserSourceHelper.visible(uid));
    }
}
