/*
 * Registers or logs in with a phone number and an SMS verification code, and in a bind mode ties a
 * new phone to an existing account id. A record passed as an argument with a non-empty id other
 * than "0" selects bind mode. Bind mode changes the button label and tips and makes the code
 * button request a bind code using that id and password; otherwise the button requests a code of
 * type "register". Incoming SMS events from a fixed sender that contain a fixed marker fill the
 * code field automatically. Tapping the main button sends the typed phone and code for checking,
 * and a returned token is passed to the login manager to sign in.
 */
package com.alritra.gamesdk.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alritra.gamesdk.activity.fragment.AlriTraFragment;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.view.CodeButton;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;
import com.alritra.gamesdk.util.SMSReceiver;

import java.net.ConnectException;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

/**
 * Fragment for sdk regist
 */
public class RegistFragment extends AlriTraFragment {

    private Button loginBtn;
    private EditText smsCode;
    private EditText account;
    private CodeButton getSmsCode;
    private TextView tip_text;
    private TextView tip;

    /**
     * Sender address compared against each incoming SMS; only messages from it are read for a
     * code.
     */
    private String addr = "106900000000";
    /**
     * Marker text an SMS must contain to be treated as a verification message; it is also stripped
     * from the body to leave the code.
     */
    private static final String SMS_FIX = "(通行证验证码)【在线途游】";

    /**
     * Shared request state: account mirrors the phone field, smsCode is copied at submit time, and
     * typeVerifyCode is set before a plain code request.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();
    
    private LocalLoginDataWrapper data = null;
    private Subscription smsReceived;

    private static final String KEY_BIND_DATA = "KEY_BIND_DATA";

    @Override
    public int getContentLayoutId() {
        return getLayoutId("fragment_regist");
    }

    /**
     * Same as passing null: no arguments are set, so the screen starts in plain register mode.
     */
    public static RegistFragment newInstance() {
        return newInstance(null);
    }

    public static RegistFragment newInstance(LocalLoginDataWrapper localLoginData) {
        RegistFragment fragment = new RegistFragment();
        if(localLoginData != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_BIND_DATA, localLoginData);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null && args.containsKey(KEY_BIND_DATA)) {
            data = (LocalLoginDataWrapper) args.getSerializable(KEY_BIND_DATA);
        }
        // The subscription is made in onCreate and smsCode may be null until initView runs, hence
        // the null check in the handler. onDestroy ends it.
        smsReceived = EventBus.subscribe(
                "SMS_RECEIVERD_EVENT",
                new EventHandler<SMSReceiver.SmsReceiverEvent>() {

                    @Override
                    public void call(SMSReceiver.SmsReceiverEvent event) {
                        // The message must come from addr and contain the marker; for example a
                        // body of "123456" followed by the marker yields "123456", which then
                        // replaces the code field's text.
                        if (event.getSender().equals(addr)) {
                            String msg = event.getMessage();
                            if (msg.contains(SMS_FIX)) {
                                String verifyCode = getVarifyCodeFromSms(msg);
                                if (smsCode != null) {
                                    if (!TextUtils.isEmpty(verifyCode)) {
                                        smsCode.setText(verifyCode);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns null for empty input, otherwise the whole body with every occurrence of the marker
     * removed; any other text around the code stays in the result.
     */
    private String getVarifyCodeFromSms(String smsMsg) {
        if (TextUtils.isEmpty(smsMsg)) {
            return null;
        }
        return smsMsg.replace(SMS_FIX, "");
    }

    @Override
    protected void initView(View rootView) {
        tip_text = (TextView) findViewById("tip_text");
        tip = (TextView) findViewById("tip");
        smsCode = (EditText) findViewById("sms_code");
        account = (EditText) findViewById("account");
        getSmsCode = (CodeButton) findViewById("get_sms_code");
        loginBtn = (Button) findViewById("login_btn");

        account.setSelected(false);
        smsCode.setSelected(false);
        account.clearFocus();
        smsCode.clearFocus();

        setOnClickListener(loginBtn);

        // The same test as in the code request below: a non-empty id that is not "0" means bind
        // mode, while an id of "0" or a missing record means plain register mode.
        if(data != null && !TextUtils.isEmpty(data.getId()) && !data.getId().equals("0")) {
            loginBtn.setText(this.getString("sdk_login_after_regist"));
            tip_text.setVisibility(View.VISIBLE);
            tip_text.setText(this.getString("sdk_login_tips_02") + data.getId());
            tip.setVisibility(View.VISIBLE);
        } else {
            tip_text.setVisibility(View.GONE);
            loginBtn.setText(this.getString("sdk_login"));
            tip.setVisibility(View.GONE);
        }
        
        account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginData.account = s.toString().trim();
                validateAcc(false);
            }
        });
        
        getSmsCode.setConditioner(new CodeButton.Conditioner() {

            @Override
            public boolean condition() {
                // The code button is given validateAcc(true) as its condition, so an invalid phone
                // shows the account error and returns false.
                return validateAcc(true);
            }
        });

        getSmsCode.setListener(new CodeButton.CodeListener() {

            @Override
            public void onGetCode(int type) {
                // Only an SMS code request is acted on; a voice code request sends nothing.
                if (type == TYPE_SMS) {
                    if(data != null && !TextUtils.isEmpty(data.getId()) && !data.getId().equals("0")) {
                        // The typed phone is stored on the record before the bind request, which
                        // sends it with the record's id and password.
                        data.setPhone(loginData.account);
                        requestBindTyIDCode(loginData.account, data.getId(), data.getPwd());
                    } else {
                        // The type must be set on loginData before requestVerifyCode, which sends
                        // that object.
                        loginData.typeVerifyCode = "register";
                        requestVerifyCode();
                    }
                }
            }
        });
    }

    @Override
    public Bundle getDataNeedSave() {
        Bundle bundleResult = super.getDataNeedSave();
        if (loginData != null && !TextUtils.isEmpty(loginData.account)) {
            bundleResult.putString("phone", loginData.account);
        }
        return bundleResult;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("phone")) {
                loginData.account = savedInstanceState.getString("phone");
            }
        }

        if (!TextUtils.isEmpty(loginData.account) && account != null) {
            // setText fires the account watcher, which copies the text into loginData.account
            // again and re-runs validateAcc(false).
            account.setText(loginData.account);
        }
    }
    
    private void requestBindTyIDCode(String phone, String id, String pwd) {
        LoginNetMsgCenter.getInstance().requestBindTyIDCode(getActivity(), phone, id, pwd).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
            }

            // Errors are logged and their message toasted; a successful response only toasts the
            // server info parsed from it.
            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                SDKToast.Toast(e.getMessage());
            }

            @Override
            public void onNext(JSONObject json) {
                SDKLog.d("JSON====>" + json.toString());
                TokenResult model = new TokenResult().parse(json.toString());
                SDKToast.Toast(model.getInfo());
            }
        });
    }

    private void requestVerifyCode() {
        LoginNetMsgCenter.getInstance().requestVerifyCode(getActivity(), loginData).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                // A ConnectException gets a fixed network message instead of the exception text.
                if (e instanceof ConnectException) {
                    SDKToast.Toast("网络异常");
                } else {
                    SDKToast.Toast(e.getMessage());
                }
            }

            @Override
            public void onNext(JSONObject json) {
                Gson gson = new Gson();
                // The response is parsed into VerifyCodeModel with Gson and then handled by
                // onGetCode.
                VerifyCodeModel result = gson.fromJson(json.toString(),
                        VerifyCodeModel.class);
                onGetCode(result);
            }
        });
    }

    private void onGetCode(VerifyCodeModel result) {
        if (result == null) {
            return;
        }

        // Code 0 toasts the info only when the returned mobile equals the phone now in the field,
        // so a reply for a number that has since been edited stays silent. Any other code resets
        // the code button to its normal state and always toasts the info.
        if (result.getResult().getCode() == 0) {
            String mobile = result.getResult().getMobile();
            if (!TextUtils.isEmpty(mobile) && mobile.equals(loginData.account)) {
                SDKToast.Toast(result.getResult().getInfo());
            }
        } else {
            if (getSmsCode != null) {
                getSmsCode.setState(CodeButton.State.NOMAL);
            }
            SDKToast.Toast(result.getResult().getInfo());
        }
    }

    private boolean validateAcc(boolean toast) {
        if (SDKValid.validatePho(loginData.account)) {
            account.setSelected(false);
            return true;
        } else {
            account.setSelected(true);
            if (toast) {
                SDKToast.Toast(this.getString("sdk_input_error_00"));
            }
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("login_btn")) {
            // The code is read from the field at submit time; unlike the phone field, it has no
            // watcher.
            loginData.smsCode = smsCode.getText().toString().trim();
            if (validateAcc(true)) {
                // The phone must pass validateAcc first; an empty code then shows a prompt without
                // sending any request.
                if(!TextUtils.isEmpty(loginData.smsCode)) {
                    validateSMSCode();
                } else {
                    SDKToast.Toast("请输入验证码");
                }
            }
        } 
    }

    private void validateSMSCode() {
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(getActivity(), loginData).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                SDKToast.Toast(e.getMessage());
            }

            @Override
            public void onNext(JSONObject json) {
                SDKLog.d("JSON====>" + json.toString());
                TokenResult model = new TokenResult().parse(json.toString());
                // A non-zero code shows the info as a long toast and stops; code 0 with an empty
                // token does nothing further.
                if (model.getCode() != 0) {
                    SDKToast.Toast(model.getInfo(), Toast.LENGTH_LONG);
                    return;
                }
                String token = model.token;
                if (!TextUtils.isEmpty(token)) {
                    LoginManager.getInstance().loginByToken(RegistFragment.this.getActivity(), token);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smsReceived.unsubscribe();
    }
}
