/*
 * Runs two V3 login flows and reports each outcome to LoginManager. The account flow records the
 * login type, reads locally stored old-format records on an IO thread, and then, on the main
 * thread, logs in with the first record. If the reply succeeds but its V3 info has no mobile
 * number, a confirm dialog offers one-key binding before login completes. The guest flow sends
 * device details straight to the guest endpoint. Both flows build the service on demand, read
 * phone info from SDKWrapper, and send failures to LoginManager.loginFailed.
 */
package com.alritra.gamesdk.login.v3;

import android.app.Dialog;
import android.text.TextUtils;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.config.Platform;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraDB;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Singleton that holds no state besides its own instance, so every call starts a fresh request.
 */
public class LoginManagerV3 {

    private static LoginManagerV3 instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LoginManagerV3 getInstance() {
        if (null == instance) {
            instance = new LoginManagerV3();
        }
        return instance;
    }

    private LoginManagerV3() {
    }

    /**
     * The type is saved as tyOld before the lookup begins, so it is recorded even when the lookup
     * or the login fails later.
     */
    public void tyAccount() {
        LoginManager.getInstance().saveLoginType("tyOld");
        // The database read runs on an IO thread and the result is delivered on the main thread,
        // so the dialog shown later in accountLogin is created on the main thread.
        Observable.create(new Observable.OnSubscribe<ArrayList<LocalLoginData>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LocalLoginData>> subscriber) {
                // When isForCP() is true the database is not read and null is emitted, which
                // onNext treats like an empty list and reports as a failure.
                if (!SDKWrapper.getInstance().isForCP()) {
                    subscriber.onNext(AlriTraDB.getDB().getOldAll());
                } else {
                    subscriber.onNext(null);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<LocalLoginData>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                // A network error maps to failure code 6; any other error is reported with its
                // message.
                if (SDKWrapper.getInstance().isNetWorkError(e)) {//网络异常
                    LoginManager.getInstance().loginFailed(6);
                } else {
                    LoginManager.getInstance().loginFailed("V3账号登录失败:[" + e.getLocalizedMessage() + "]");
                }
            }

            @Override
            public void onNext(ArrayList<LocalLoginData> list) {
                // Only the first stored record is used: with two saved accounts, list.get(0) logs
                // in and the second is ignored. A null or empty list fails with a hint to try the
                // newer login.
                if (null != list && list.size() > 0) {
                    accountLogin(list.get(0));
                } else {
                    LoginManager.getInstance().loginFailed("老版数据不存在，尝试新版登录");
                }
            }
        });
    }

    /**
     * Sends the stored id and password, each passed through AlriTraUtil.desEncodeString, together
     * with device details. On code 0 it hands the reply JSON to LoginManager and then decides
     * whether to offer mobile binding.
     */
    private void accountLogin(final LocalLoginData loginData) {
        LoginServiceV3 service = getLoginServiceV3();
        // Only when isSheDiao() is true are the id and password also sent as read from loginData
        // in the new account fields; otherwise both fields are empty strings.
        String newAccount = Platform.getIns().isSheDiao() ? loginData.getId() : "";
        String newPwd = Platform.getIns().isSheDiao() ? loginData.getPwd() : "";
        final String deviceName = SDKWrapper.getInstance().getPhoneInfo().getDevice();
        final String phoneType = SDKWrapper.getInstance().getPhoneInfo().getPhoneType();
        final String mac = SDKWrapper.getInstance().getPhoneInfo().getMac();
        final String androidId = SDKWrapper.getInstance().getPhoneInfo().getAndroidId();
        final String phoneNum = SDKWrapper.getInstance().getPhoneInfo().getPhoneNum();
        service.accountLogin(SDKWrapper.getInstance().getPhoneInfo().getICCID(),
                SDKWrapper.getInstance().getPhoneInfo().getIMSI(),
                SDKWrapper.getInstance().getAppId(),
                SDKWrapper.getInstance().getClientId(),
                deviceName,
                phoneType,
                mac,
                androidId,
                phoneNum,
                AlriTraUtil.desEncodeString(loginData.getId()),
                AlriTraUtil.desEncodeString(loginData.getPwd()),
                newAccount,
                newPwd
                ).compose(TyTransformer.<JSONObject>getJsonTransformer())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e("" + e.getMessage(), e);
                        // handledNetworkError decides between failure code 6 and a generic message
                        // that suggests another login method.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            LoginManager.getInstance().loginFailed(6);
                        } else {
                            LoginManager.getInstance().loginFailed("V3账号登录异常，请尝试其他登录方式");
                        }

                    }

                    @Override
                    public void onNext(JSONObject data) {
                        SDKLog.i(data.toString());
                        final LoginResultV3 result = new LoginResultV3().parse(data.toString());
                        if (result.getCode() == 0) {
                            // The parsed wrapper is kept final so the dialog callback can pass it
                            // to oneKeyBindMobile later.
                            final LocalLoginDataWrapper localLoginData = LoginManager.getInstance().parseLoginResultForV3(result.getJson());
                            // The dialog appears only when infoV3 was parsed and its mobile is
                            // null or empty. If infoV3 is null, login completes directly.
                            if (result.infoV3 != null && TextUtils.isEmpty(result.infoV3.mobile)) {//需要提示账号绑定一键登录
                                DialogFactory.createLoginConfirmDialog(SDKWrapper.getInstance().getContext(),
                                        SDKWrapper.getInstance().getStringData("sdk_login_confirm"),
                                        new SDKDialog.Two() {
                                            @Override
                                            public void onButtonClick(Dialog dialog, int which) {
                                                // Button 0 finishes login without binding and button
                                                // 1 starts one-key mobile binding with the parsed
                                                // data. Any other index only dismisses the dialog.
                                                switch (which) {
                                                    case 0://取消绑定一键登录
                                                        LoginManager.getInstance().loginSuccessV3();
                                                        break;
                                                    case 1://绑定同号一键登录
                                                        LoginManager.getInstance().oneKeyBindMobile(SDKWrapper.getInstance().getContext(), localLoginData, true);
                                                        break;
                                                }
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onClose() {
                                                // Closing the dialog counts as declining the
                                                // binding, so login still completes.
                                                LoginManager.getInstance().loginSuccessV3();
                                            }
                                        });
                            } else {
                                LoginManager.getInstance().loginSuccessV3();
                            }

                        } else {
                            // For a non-zero code, the result JSON is appended to the failure
                            // message.
                            LoginManager.getInstance().loginFailed("V3账号登录失败:" + result.getJson());
                        }
                    }
                });

    }

    /**
     * A new service proxy is created on each call; nothing is cached here.
     */
    private LoginServiceV3 getLoginServiceV3() {
        return SDKWrapper.getInstance().getRetrofit(true)
                .create(LoginServiceV3.class);
    }

    /**
     * Arguments are matched to LoginServiceV3.guestLogin by position: imsi is passed last, after
     * iccId, and getDevice() and getDeviceName() fill separate slots.
     */
    public void tyGuest() {
        LoginServiceV3 service = getLoginServiceV3();
        final String deviceName = SDKWrapper.getInstance().getPhoneInfo().getDevice();
        final String phoneType = SDKWrapper.getInstance().getPhoneInfo().getPhoneType();
        final String deviceNameAlias = SDKWrapper.getInstance().getPhoneInfo().getDeviceName();
        final String mac = SDKWrapper.getInstance().getPhoneInfo().getMac();
        final String imei = SDKWrapper.getInstance().getPhoneInfo().getIMEI();
        final String imsi = SDKWrapper.getInstance().getPhoneInfo().getIMSI();
        final String androidId = SDKWrapper.getInstance().getPhoneInfo().getAndroidId();
        final String iccId = SDKWrapper.getInstance().getPhoneInfo().getICCID();
        service.guestLogin(SDKWrapper.getInstance().getAppId(), deviceName, SDKWrapper.getInstance().getClientId(), phoneType,
                deviceNameAlias, mac, imei, androidId, iccId, imsi)
                .compose(TyTransformer.<JSONObject>getJsonTransformer())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        // The network handler is called only for its side effect; its return value
                        // is ignored and the failure message is reported in every case.
                        SDKWrapper.getInstance().handledNetworkError(e);//处理网络问题
                        LoginManager.getInstance().loginFailed("V3游客登录失败:[" + e.getLocalizedMessage() + "]");
                    }

                    @Override
                    public void onNext(JSONObject data) {
                        SDKLog.i(data.toString());
                        final LoginResultV3 result = new LoginResultV3().parse(data.toString());
                        // On code 0 the JSON goes to parseLoginResultForV3 and nothing else is
                        // called here. A non-zero code fails with code 2 and the reply JSON.
                        if (result.getCode() == 0) {
                            LoginManager.getInstance().parseLoginResultForV3(result.getJson());
                        } else {
                            LoginManager.getInstance().loginFailed(2, result.getJson());
                        }
                    }
                });
    }
}
