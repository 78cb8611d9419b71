/*
 * Drives the phone registration screen, which registers and logs in as one step. Typing updates
 * the account in a shared LoginClick object and recolours the field. The get-code button either
 * asks for a register verification code or, when a LocalLoginDataWrapper with a real id is held,
 * asks for a bind code for that id and password. A code-request reply is checked against the
 * current account before its message is shown. Submit validates the phone, sends the entered code
 * to checkSmsVerifyCode and, when the check returns a token, logs in through LoginManager.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraRegistAct;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 注册Presenter
 */
public class RegistPresenter {

    private AlriTraRegistAct activity = null;
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();
    /**
     * Existing account details; when set with an id other than empty or "0", the get-code button
     * switches from registration to binding.
     */
    private LocalLoginDataWrapper data = null;

    public RegistPresenter(AlriTraRegistAct activity) {
        this.activity = activity;
    }

    public void initViews() {
        activity.setDefaultState();
        activity.initTitle();
        activity.setSubmitText(activity.getString("sdk_regist_and_login"));
    }

    public void onAccountTextChanged(final Editable editable) {
        this.loginData.account = editable.toString().trim();
        this.validateAcc(false);
    }

    //获取验证码
    public void onGetSmsCodeClick() {
        // An empty id and the id "0" are treated the same as having no account, so all three cases
        // request a register code.
        if (this.data == null || TextUtils.isEmpty(this.data.getId()) || this.data.getId().equals("0")) {
            this.loginData.typeVerifyCode = "register";
            requestVerifyCode();
        } else {
            // The typed phone is copied into the held account before the bind request, so the
            // wrapper carries the number being bound.
            this.data.setPhone(this.loginData.account);
            requestBindTyIDCode(this.loginData.account, this.data.getId(), this.data.getPwd());
        }

    }

    public void requestBindTyIDCode(final String account, String uid, String pwd) {
        LoginNetMsgCenter.getInstance().requestBindTyIDCode(activity, account, uid, pwd)
                .subscribe(new Subscriber<JSONObject>() {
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
                        SDKLog.i("JSON====>" + jsonObject.toString());
                        TokenResult tokenResult = new TokenResult().parse(jsonObject.toString());
                        // The bind reply is parsed only for its info text, which is shown; no
                        // token from it is used here.
                        SDKToast.Toast(tokenResult.getInfo());
                    }
                });

    }

    public void requestVerifyCode() {
        LoginNetMsgCenter.getInstance().requestVerifyCode(activity, loginData)
                .subscribe(new Subscriber<JSONObject>() {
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

                        // The code button is reset after any failure, handled or not, so the user
                        // can request another code.
                        activity.resetCodeBtn();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // The reply is mapped with Gson onto VerifyCodeModel and then judged in
                        // onGetCode.
                        VerifyCodeModel vModel = new Gson().fromJson(jsonObject.toString(),
                                VerifyCodeModel.class);
                        onGetCode(vModel);
                    }
                });
    }

    //发送验证码
    public void onGetCode(VerifyCodeModel vModel) {
        if (vModel == null) {
            return;
        }

        if (vModel.getResult().getCode() == 0) {// 短信发送成功
            String uMobile = vModel.getResult().getMobile();
            // 判断请求和返回的是不是同一个手机号
            if (TextUtils.isEmpty(uMobile) || !uMobile.equals(loginData.account)) {
                return;
            }
            SDKToast.Toast(vModel.getResult().getInfo());
        } else {
            // On a server-side failure the code button is reset so another request can be made,
            // and the reason is shown.
            activity.resetCodeBtn();
            // 不成功的也是提示返回信息
            SDKToast.Toast(vModel.getResult().getInfo());
        }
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

    /**
     * 验证短信验证码
     */
    public void validateSMSCode() {
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(activity, loginData)
                .subscribe(new Subscriber<JSONObject>() {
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
                        SDKLog.d("JSON====>" + jsonObject.toString());
                        TokenResult veriflyCodeResult = new TokenResult().parse(jsonObject.toString());

                        // A non-zero code shows the server's reason in a long toast; code 0 logs
                        // in only when a token came back and otherwise does nothing.
                        if (veriflyCodeResult.getCode() != 0) {
                            SDKToast.Toast(veriflyCodeResult.getInfo(), Toast.LENGTH_LONG);
                        } else {
                            String token = veriflyCodeResult.token;
                            if (!TextUtils.isEmpty(token)) {
                                LoginManager.getInstance().loginByToken(activity, token);
                            }
                        }

                    }
                });
    }

    public void onSubmitClick(final String code) {
        // The code is stored before validation so the verify request reads it from loginData.
        this.loginData.smsCode = code;
        if (validateAcc(true)) {
            // A valid phone with an empty code shows a fixed prompt instead of calling the server.
            if (!TextUtils.isEmpty(this.loginData.smsCode)) {
                validateSMSCode();
            } else {
                SDKToast.Toast("请输入验证码");
            }
        }
    }

    public void free() {
        this.activity = null;
    }
}
