/*
 * Runs third-party account logins through one shared instance. Every overload ends in the
 * four-argument override, with an empty Bundle when no extras are given. If a hook is set, the
 * request is handed to it unchanged. Otherwise the account id, token, extras and app and device
 * fields go to the server's processSnsId endpoint, with a loading dialog shown while it runs. The
 * reply's code and JSON go to the Sns callback. The login then goes on through LoginManager when
 * there is no callback, or when the callback returns RESULT_CODE_CONTINUE.
 */
package com.alritra.gamesdk.android;

import android.app.Dialog;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.AlriTraUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class SDKSnsLogin implements SnsCallbackHook {

    private static SDKSnsLogin snsLogin = null;

    private SnsCallbackHook hook;

    private Dialog loading = null;

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static SDKSnsLogin getIns() {
        if (snsLogin == null) {
            snsLogin = new SDKSnsLogin();
            snsLogin.init();
        }
        return snsLogin;
    }

    /**
     * While a non-null hook is set, every login goes to it and nothing is sent to the server;
     * passing null restores the server path.
     */
    public void setSnsCallbackHook(SnsCallbackHook hook) {
        this.hook = hook;
    }

    private void init() {

    }

    public void snsLogin(final String indentity, String secretWord, SDKCallBack.Sns sns) {
        snsLogin(indentity, secretWord, sns, new Bundle());
    }

    /**
     * Goes through the three-argument overload, so the callback is null and the extras are an
     * empty Bundle.
     */
    public void snsLogin(final String indentity, String secretWord) {
        snsLogin(indentity, secretWord, null);
    }

    public void snsLogin(final String indentity, SDKCallBack.Sns sns) {
        snsLogin(indentity, null, sns, new Bundle());
    }

    public void snsLogin(final String indentity) {
        snsLogin(indentity, null, null);
    }

    /**
     * Only reorders the last two arguments to match the SnsCallbackHook signature.
     */
    public void snsLogin(final String indentity, String secretWord, SDKCallBack.Sns sns, Bundle data) {
        snsLogin(indentity, secretWord, data, sns);
    }

    @Override public void snsLogin(final String indentity, String secretWord, Bundle data, final SDKCallBack.Sns sns) {

        if (hook != null) {
            hook.snsLogin(indentity, secretWord, data, sns);
        } else {
            Bundle params = new Bundle();
            params.putString("appId", SDKWrapper.getInstance().getAppId());
            params.putString("clientId", SDKWrapper.getInstance().getClientId());
            params.putString("deviceId", SDKWrapper.getInstance().getPhoneInfo().getDevice());
            params.putString("mac", SDKWrapper.getInstance().getPhoneInfo().getMac());
            params.putString("imei", SDKWrapper.getInstance().getPhoneInfo().getIMEI());
            params.putString("androidId", SDKWrapper.getInstance().getPhoneInfo().getAndroidId());
            // The account id is sent as the output of AlriTraUtil.desEncodeString, not as given.
            params.putString("snsId", AlriTraUtil.desEncodeString(indentity));
            params.putString("phoneType", SDKWrapper.getInstance().getPhoneInfo().getPhoneType());
            params.putString("iccid", SDKWrapper.getInstance().getPhoneInfo().getICCID());
            params.putString("imsi", SDKWrapper.getInstance().getPhoneInfo().getIMSI());
            params.putString("deviceName", SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
            params.putString("svninfo", "");
            params.putString("ty_uid", SDKWrapper.getInstance().getUid());
            params.putString("ty_bindmobile", "");
            params.putString("uuid_v4", CMacAddr2.getins().getUuid());
            params.putString("packageName", SDKWrapper.getInstance().getPackageName());
            // With no token the key is left out entirely rather than sent empty.
            if (secretWord != null) {
                params.putString("snsToken", secretWord);
            }
            // Extras are copied after the fixed fields, so a key such as "appId" in data replaces
            // the value set above. Each value is sent as its String form, and a null value stays
            // null.
            if(data != null){
                for (String key : data.keySet()) {
                    Object value = data.get(key);
                    params.putString(key, value == null ? null : String.valueOf(value));
                }
            }

            String url = SDKWrapper.getInstance().getServer() + "open/v3/user/processSnsId";
            // In RxJava 1 the request subscribes on the io scheduler, the first subscribeOn
            // upstream. doOnSubscribe runs on the thread of the subscribeOn below it, the main
            // thread, so the dialog is created on the UI thread. Results are also observed there.
            ApiHelper.getInstance().get(url, params, true, null)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {

                        @Override public void call() {
                            showLoading();
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override public void onCompleted() {

                        }

                        // The callback gets code 1 and the exception's text; LoginManager is not
                        // called.
                        @Override public void onError(Throwable e) {
                            dismissLoading();
                            SDKWrapper.getInstance().handledNetworkError(e);
                            if (sns != null) {
                                sns.callback(1, e.toString());
                            }
                        }

                        @Override public void onNext(JSONObject jsonobj) {
                            dismissLoading();
                            // A null reply still closes the dialog but reaches neither the
                            // callback nor LoginManager.
                            if (jsonobj != null) {
                                LoginResult result = new LoginResult().parse(jsonobj);
                                String json = result.getJson();
                                if (sns != null) {
                                    // The callback's return value decides whether the SDK finishes
                                    // the login with the same JSON.
                                    int i = sns.callback(result.getCode(), json);
                                    // the callback asks the SDK to continue with the login
                                    if (i == SDKCallBack.Sns.RESULT_CODE_CONTINUE) {
                                        LoginManager.getInstance().parseLoginResult(SDKWrapper.getInstance().getContext(), json, null);
                                    }
                                } else {
                                    // With no callback the SDK always goes on to finish the login
                                    // itself.
                                    LoginManager.getInstance().parseLoginResult(SDKWrapper.getInstance().getContext(), json, null);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds the dialog through DialogFactory.loading() when there is none. An existing one is
     * re-shown only if hidden, which can happen only between two shows with no dismiss.
     */
    private void showLoading() {
        if (loading == null) {
            loading = DialogFactory.loading();
        } else {
            if (!loading.isShowing()) loading.show();
        }
    }

    private void dismissLoading() {
        if (loading != null && loading.isShowing()) loading.dismiss();
        // The next login makes its dialog on the screen current then.
        loading = null;
    }
}
