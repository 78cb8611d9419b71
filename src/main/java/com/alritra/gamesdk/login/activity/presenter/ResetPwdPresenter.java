/*
 * Drives the reset-password screen. It starts from a LoginClick passed in the intent, or a fresh
 * one, and keeps the phone, new password and SMS code in it as the user types. The get-code button
 * requests a code of type set_password, and the reply is checked against the current phone. Submit
 * validates both fields, sends the code and new password to setPwdByVerifyCode, and on success
 * calls login(), which signs in with the same phone and new password and hands the token to
 * LoginManager.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.PwdResetResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 重置密码Presenter
 */
public class ResetPwdPresenter {
    /**
     * Extras key for a serialized LoginClick supplied by the launching screen.
     */
    final private static String KEY_CLICK_DATA = "clickData";
    private AlriTraResetPwdAct activity = null;
    /**
     * Null until initViews runs; every other method dereferences it, so initViews must be called
     * first.
     */
    private ViewEventData.LoginClick loginData = null;

    public ResetPwdPresenter(AlriTraResetPwdAct activity) {
        this.activity = activity;
    }

    public void initViews() {
        activity.setDefault();

        Bundle activityIntentData = activity.getIntent().getExtras();
        if (activityIntentData != null && activityIntentData.containsKey(KEY_CLICK_DATA)) {
            this.loginData = (ViewEventData.LoginClick)activityIntentData.getSerializable(KEY_CLICK_DATA);
        }

        // Falls back to an empty object so the text watchers and validators always have somewhere
        // to write.
        if (this.loginData == null) {
            this.loginData = new ViewEventData.LoginClick();
        }

        // A prefilled phone is shown as a fixed account; with none, the field is left as
        // setDefault set it.
        if (!TextUtils.isEmpty(this.loginData.account)) {
            activity.setStaticAccount(this.loginData.account);
        }
    }

    public void onPwdTextChange(final Editable editable) {
        this.loginData.password = editable.toString().trim();
        this.validatePwd(false);
    }

    public void onAccountTextChange(final Editable editable) {
        this.loginData.account = editable.toString().trim();
        this.validateAcc(false);
    }

    public boolean validateAcc(final boolean showToast) {
        boolean validPho = SDKValid.validatePho(this.loginData.account);//手机号码
        if (validPho) {
            activity.setAccountDefault();
        } else {
            activity.setAccountError();
            if (showToast) {
                SDKToast.Toast(activity.getString("sdk_input_error_00"));
            }
        }

        return validPho;
    }

    public boolean validatePwd(final boolean showToast) {
        // Uses SDKValid.validatePwd and the sdk_input_error_01 text, unlike the login screen's
        // validatePwdSimple check.
        boolean validPwd = SDKValid.validatePwd(this.loginData.password);
        if (validPwd) {
            activity.setPwdDefault();
        } else {
            activity.setPwdError();
            if (showToast) {
                SDKToast.Toast(activity.getString("sdk_input_error_01"));
            }
        }
        return validPwd;
    }

    /**
     * 获取验证码 请求验证码
     */
    public void requestVerifyCode() {
        // The type is written into the shared object before the request, so the server is asked
        // for a set_password code; the account is not validated before sending.
        this.loginData.typeVerifyCode = "set_password";
        LoginNetMsgCenter.getInstance().requestVerifyCode(activity, loginData).subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        boolean handled = SDKWrapper.getInstance().handledNetworkError(e);
                        if (!handled) {
                            SDKToast.Toast(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        VerifyCodeModel vModel = new Gson().fromJson(jsonObject.toString(),
                                VerifyCodeModel.class);
                        // Parsed with Gson into VerifyCodeModel and judged in onGetCode, as on the
                        // registration screen.
                        onGetCode(vModel);
                    }
                });
    }

    /**
     * 提交
     */
    public void onSubmitClick(final String code) {
        // Stored first so both the empty check and setPwdByVerifyCode read the current code.
        this.loginData.smsCode = code;

        // Short-circuit order: an invalid phone stops before the password check, so only one error
        // toast appears.
        if (this.validateAcc(true) && this.validatePwd(true)) {
            if (!TextUtils.isEmpty(this.loginData.smsCode)) {
                // 设置新密码
                LoginNetMsgCenter.getInstance().setPwdByVerifyCode(activity, loginData).subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        boolean handled = SDKWrapper.getInstance().handledNetworkError(e);

                        if (!handled) {
                            SDKToast.Toast(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        SDKLog.i("JSON", jsonObject.toString());
                        PwdResetResult pwdResult = new Gson().fromJson(jsonObject.toString(), PwdResetResult.class);

                        // Only code 0 counts as a reset; login() then reuses loginData, whose
                        // password field holds the new password.
                        if (pwdResult.getResult().getCode() != 0) {
                            SDKToast.Toast(pwdResult.getResult().getInfo());
                        } else {
                            login();
                        }
                    }
                });
            } else {
                SDKToast.Toast("请输入验证码");
            }
        }
    }

    /**
     * 获取到短信验证码回调
     */
    public void onGetCode(VerifyCodeModel vModel) {
        if (vModel == null) {
            return;
        }
        if (vModel.getResult().getCode() == 0) {// 短信发送成功
            String uMobile = vModel.getResult().getMobile();
            // A success reply for a different or empty mobile than the current account is ignored,
            // e.g. when the phone was edited while the request was pending.
            if (TextUtils.isEmpty(uMobile) || !uMobile.equals(loginData.account)) {
                return;
            }
            SDKToast.Toast(vModel.getResult().getInfo());
        } else {
            // 不成功的也是提示返回信息
            activity.resetSmsCodeBtn();
            SDKToast.Toast(vModel.getResult().getInfo());
        }
    }

    /**
     * 登录 继续
     */

    public void login() {
        // Logs in through loginNormal with the account and password just set, so they need not be
        // entered again.
        LoginNetMsgCenter.getInstance().loginNormal(activity, loginData)
                .subscribe(new Subscriber<TokenResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        boolean handled = SDKWrapper.getInstance().handledNetworkError(e);

                        if (!handled) {
                            SDKToast.Toast(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(TokenResult loginResult) {
                        // As on the password login screen, an empty token is a failure too.
                        if (TextUtils.isEmpty(loginResult.token) || loginResult.getCode() != 0) {
                            SDKToast.Toast(loginResult.getInfo());
                        } else {
                            LoginManager.getInstance().loginByToken(activity, loginResult.token);
                        }
                    }

                });
    }

    public void free() {
        this.activity = null;
    }
}
