/*
 * Drives the password login screen. It reads an optional saved account from the launching intent
 * and keeps the typed phone number and password in one LoginClick object, marking each field valid
 * or invalid as the text changes. A login click revalidates both fields with toasts, sends that
 * same object through LoginNetMsgCenter.loginNormal, and hands a returned token to LoginManager.
 * Register and forgot-password clicks open the other screens, passing the collected input along
 * when a saved account is present. The activity reference must stay set until free() is called.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraRegistAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import rx.Subscriber;

/**
 * 密码登录Presenter 职责：将UI事件处理 分离出来
 */
public class PwdLoginPresenter {
    /**
     * Extras key under which the launching intent may carry a serialized LocalLoginDataWrapper for
     * a previously used account.
     */
    final private static String LOCAL_LOGIN_DATA = "local_login_data";

    private AlriTraPwdLoginAct activity = null;
    /**
     * Shared input state: the text watchers write account and password, and loginClick and
     * onForgotPwdClick pass this same object on.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();

    public PwdLoginPresenter(AlriTraPwdLoginAct activity) {
        this.activity = activity;
    }

    public void initViews() {
        activity.initTitle();
        activity.setDefaultState();

        final Bundle activityIntentData = activity.getIntent().getExtras();
        // Both checks are needed: getExtras() returns null when the intent has no extras, and the
        // key may be absent even when there are some.
        if (activityIntentData != null && activityIntentData.containsKey(LOCAL_LOGIN_DATA)) {
            loginData.localLoginData = (LocalLoginDataWrapper)activityIntentData.getSerializable(LOCAL_LOGIN_DATA);
        }

        // With a saved account, the tip is filled from its id and the account field is fixed to
        // its phone; without one the tip is hidden.
        if (null != loginData.localLoginData) {
            String tip = String.format(activity.getString("sdk_login_tips_01"), loginData.localLoginData.getId());
            activity.showTip(tip);
            activity.setStaticAccount(this.loginData.localLoginData.getPhone());
        } else {
            activity.hideTip();
        }
    }

    public void onAccountTextChanged(final Editable editable) {
        // Stored trimmed, so surrounding spaces never reach validation or the server; passing
        // false only recolours the field and shows no toast.
        this.loginData.account = editable.toString().trim();
        validateAcc(false);
    }

    public void onPwdTextChanged(final Editable editable) {
        this.loginData.password = editable.toString().trim();
        validatePwd(false);
    }

    public boolean validateAcc(final boolean toast) {
        boolean validPho = SDKValid.validatePho(this.loginData.account);
        if (validPho) {
            activity.setAccountDefault();
        } else {
            activity.setAccountError();
            if (toast) {
                SDKToast.Toast(activity.getString("sdk_input_error_00"));
            }
        }
        return validPho;
    }

    public boolean validatePwd(final boolean toast) {
        boolean isValid = SDKValid.validatePwdSimple(this.loginData.password);
        if (isValid) {
            activity.setPwdDefault();
        } else {
            activity.setPwdError();
            if (toast) {
                SDKToast.Toast(activity.getString("sdk_input_error_03"));
            }
        }

        return isValid;
    }

    //注册账号
    public void onRegistClick() {
        AlriTraRegistAct.start(activity);
    }

    //忘记密码
    public void onForgotPwdClick() {
        // The collected input goes to the reset screen only when a saved account exists; otherwise
        // the reset screen opens without it.
        if (this.loginData != null && this.loginData.localLoginData != null) {
            AlriTraResetPwdAct.start(activity, this.loginData);
        } else {
            AlriTraResetPwdAct.start(activity);
        }
    }

    public void loginClick() {
        // The && short-circuits: with an invalid account the password is not checked, so each
        // click shows at most one error toast.
        if (validateAcc(true) && validatePwd(true)) {
            LoginNetMsgCenter.getInstance().loginNormal(activity, loginData)
                    .subscribe(new Subscriber<TokenResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.e(e.getMessage(), e);
                            // Errors the SDK wrapper reports as handled get no extra toast; any
                            // other error shows its own message.
                            if (!SDKWrapper.getInstance().handledNetworkError(e)) {
                                SDKToast.Toast(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(TokenResult result) {
                            // A reply counts as success only with code 0 and a non-empty token;
                            // for example, code 0 with an empty token still shows the server's
                            // info text instead of logging in.
                            if (TextUtils.isEmpty(result.token) || result.getCode() != 0) {
                                //登录失败
                                SDKToast.Toast(result.getInfo());
                            } else {
                                LoginManager.getInstance().loginByToken(activity, result.token);
                            }
                        }
                    });
        }
    }

    public void free() {
        this.activity = null;
    }
}
