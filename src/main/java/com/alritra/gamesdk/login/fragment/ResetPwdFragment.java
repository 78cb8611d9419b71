/*
 * Resets a password by SMS code and then logs in with the new password. One LoginClick record
 * holds the phone number, new password and code. It comes from the fragment arguments or is
 * created empty in onCreate, and text watchers keep it matched to the fields. An event-bus
 * subscription fills the code field from matching incoming texts. The code button sends the record
 * to request a code, and the login button sends it to set the password. If that succeeds, the same
 * record is used for a normal login whose token goes to LoginManager.
 */
package com.alritra.gamesdk.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.alritra.gamesdk.activity.fragment.AlriTraFragment;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.PwdResetResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.view.CodeButton;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;
import com.alritra.gamesdk.util.SMSReceiver;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public class ResetPwdFragment extends AlriTraFragment {
    /**
     * Argument key under which newInstance stores the LoginClick and onCreate reads it back.
     */
    private static final String KEY_CLICK_DATA = "clickData";
    /**
     * Marker text that an incoming SMS must contain to count as a verification message; the same
     * text is removed from the message to leave the code.
     */
    private static final String SMS_FIX = "(通行证验证码)【在线途游】";
    private EditText account;
    private EditText password;
    private EditText smsCode;
    private CodeButton getSmsCode;
    private Button loginBtn;
    /**
     * Only messages whose sender equals this exact string are searched for a code.
     */
    private String addr = "10690000000";
    /**
     * The shared request record; onCreate makes sure it is non-null, and every network call in
     * this fragment sends this same object.
     */
    private ViewEventData.LoginClick loginData = null;
    private Subscription smsReceived;

    public ResetPwdFragment(){
    }

    public static ResetPwdFragment newInstance(){
        return new ResetPwdFragment();
    }

    /**
     * The data is stored as a Serializable argument so it is read back in onCreate, including when
     * the fragment is re-created.
     */
    public static ResetPwdFragment newInstance(ViewEventData.LoginClick data){
        ResetPwdFragment fragment = new ResetPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CLICK_DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey(KEY_CLICK_DATA)){
            loginData = (ViewEventData.LoginClick) bundle.getSerializable(KEY_CLICK_DATA);
        }
        // Falls back to an empty record so the watchers, validators and requests never see a null
        // loginData.
        if(loginData == null){
            loginData = new ViewEventData.LoginClick();
        }
        // The subscription is made in onCreate, before initView has run; smsCode can still be null
        // when a message arrives, which is why the handler checks it. onDestroy ends it.
        smsReceived = EventBus.subscribe("SMS_RECEIVERD_EVENT",
                new EventHandler<SMSReceiver.SmsReceiverEvent>() {
                    @Override
                    public void call(SMSReceiver.SmsReceiverEvent data) {
                        // Both checks must pass: a message from any other sender is dropped even
                        // if it contains the marker, and a message from addr without the marker is
                        // dropped too.
                        if (data.getSender().equals(addr)) {
                            String msg = data.getMessage();
                            if (msg.contains(SMS_FIX)) {
                                String smsCodeGot = getVarifyCodeFromSms(msg);
                                if (smsCode != null && !TextUtils.isEmpty(smsCodeGot)) {
                                    smsCode.setText(smsCodeGot);
                                }
                            }
                        }
                    }
                });
    }

    // The code is whatever remains of the message once the fixed prefix is stripped
    private String getVarifyCodeFromSms(String smsMsg){
        if(TextUtils.isEmpty(smsMsg)){
            return null;
        }
        // For example, a message equal to SMS_FIX followed by "123456" gives "123456"; any other
        // text in the message stays in the result.
        smsMsg = smsMsg.replace(SMS_FIX, "");
        return smsMsg;
    }

    @Override
    protected void initView(View view) {
        account = (EditText) findViewById("account");
        password = (EditText) findViewById("password");
        smsCode = (EditText) findViewById("sms_code");
        getSmsCode = (CodeButton) findViewById("get_sms_code");
        loginBtn = (Button) findViewById("login_btn");

        // Clearing the selected state starts every field without the mark that validateAcc and
        // validatePwd set with setSelected(true).
        account.setSelected(false);
        password.setSelected(false);
        smsCode.setSelected(false);
        account.clearFocus();
        password.clearFocus();
        smsCode.clearFocus();

        // A supplied account is shown and the field is disabled, so the reset always targets that
        // number.
        if(loginData != null && !TextUtils.isEmpty(loginData.account)){
            account.setText(loginData.account);
            account.setEnabled(false);
    }

    account.addTextChangedListener(new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
        }

        @Override
        public void afterTextChanged(Editable s){
            // Trimming keeps surrounding spaces out of validation and out of the request; passing
            // false toggles only the field mark while typing, with no toast.
            loginData.account = s.toString().trim();
            validateAcc(false);
        }
    }

    );

        password.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
        }

        @Override
        public void afterTextChanged(Editable s){
            loginData.password = s.toString().trim();
            validatePwd(false);
        }
    }

    );
        // Registers loginBtn so that its clicks reach onClick, which matches the button by id.
        setOnClickListener(loginBtn);
        // The conditioner returns validateAcc(true), so when the button consults it, an invalid
        // phone number is marked and a toast is shown.
        getSmsCode.setConditioner(new CodeButton.Conditioner() {
        @Override
        public boolean condition() {
            return validateAcc(true);
        }
    }

    );
        getSmsCode.setListener(new CodeButton.CodeListener() {
        @Override
        public void onGetCode(int codeType){
            // Only an SMS code request is acted on; typeVerifyCode has to be set before the request
            // because the same loginData is sent.
            if(codeType == TYPE_SMS) {
                loginData.typeVerifyCode = "set_password";
                requestVerifyCode();
            }
        }
    }

    );
    }

    @Override
    public Bundle getDataNeedSave(){
        Bundle savedData = super.getDataNeedSave();
        if(loginData != null && !TextUtils.isEmpty(loginData.account)){
            savedData.putString("phone", loginData.account);
        }
        return savedData;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        String phone = null;
        if(savedInstanceState != null && savedInstanceState.containsKey("phone")){
            phone = savedInstanceState.getString("phone");
        }
        // The saved phone is restored only if the views exist and no account came in loginData;
        // setting the text fires the account watcher, which copies it back into loginData.account.
        if(!TextUtils.isEmpty(phone) && account != null
                && (loginData == null || TextUtils.isEmpty(loginData.account))){
            account.setText(phone);
        }
    }

    private void requestVerifyCode() {
        // Sends loginData with typeVerifyCode already set by the code listener; a reply is mapped
        // to VerifyCodeModel and passed to onGetCode, and a failure is logged and shown as a
        // toast.
        LoginNetMsgCenter.getInstance().requestVerifyCode(getActivity(), loginData)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SDKLog.e(throwable.getLocalizedMessage(), throwable);
                        SDKToast.Toast(throwable.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        VerifyCodeModel model = new Gson().fromJson(jsonObject.toString(),
                                VerifyCodeModel.class);
                        onGetCode(model);
                    }
                });
    }

    private boolean validateAcc(boolean showWarning) {
        // Checks the trimmed value the watcher copied into loginData, not the field itself; an
        // invalid number marks the field as selected, and a valid one clears the mark.
        boolean isValid = SDKValid.validatePho(loginData.account);
        if(isValid){
            account.setSelected(false);
        }else{
            account.setSelected(true);
            if(showWarning) {
                SDKToast.Toast(getString("sdk_input_error_00"));
            }
        }
        return isValid;
    }

    private boolean validatePwd(boolean showWarning) {
        // Same pattern as validateAcc, applied to the password copied in by its watcher and using
        // its own error string.
        boolean isValid = SDKValid.validatePwd(loginData.password);
        if(isValid) {
            password.setSelected(false);
        }else{
            password.setSelected(true);
            if(showWarning) {
                SDKToast.Toast(getString("sdk_input_error_01"));
            }
        }
        return isValid;
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("fragment_reset_pwd");
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == getId("login_btn")) {
            // The code field has no watcher, so its value is read and trimmed here at click time.
            loginData.smsCode = smsCode.getText().toString().trim();
            // The && short-circuits: if the phone number fails, the password is not checked, so
            // only one warning toast appears.
            if (validateAcc(true) && validatePwd(true)) {
                if (!TextUtils.isEmpty(loginData.smsCode)) {
                    LoginNetMsgCenter.getInstance().setPwdByVerifyCode(getActivity(), loginData)
                            .subscribe(new Subscriber<JSONObject>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    SDKLog.e(e.getLocalizedMessage(), e);
                                    SDKToast.Toast(e.getMessage());
                                }

                                @Override
                                public void onNext(JSONObject jsonObject) {
                                    SDKLog.i("JSON", jsonObject.toString());
                                    PwdResetResult result = new Gson().fromJson(jsonObject.toString(),
                                            PwdResetResult.class);
                                    // A non-zero result code means the reset was refused and its
                                    // info is shown; only code 0 goes on to log in, and by then
                                    // loginData holds the new password.
                                    if (result.getResult().getCode() != 0) {
                                        SDKToast.Toast(result.getResult().getInfo());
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
    }

    private void onGetCode(VerifyCodeModel model) {
        if(model == null){
            return;
        }
        // On code 0 the info toast appears only when the returned mobile equals the account that
        // was sent; on any other code the button is put back in the NOMAL state and the info is
        // shown.
        if(model.getResult().getCode() == 0) {
            String mobile = model.getResult().getMobile();
            if(!TextUtils.isEmpty(mobile) && mobile.equals(loginData.account)){
                SDKToast.Toast(model.getResult().getInfo());
            }
        }else{
            if(getSmsCode != null) {
                getSmsCode.setState(CodeButton.State.NOMAL);
            }
            SDKToast.Toast(model.getResult().getInfo());
        }
    }

    private void login(){
        // Logs in with the account and new password in loginData; a token result with code 0 is
        // passed to LoginManager.loginByToken, and any other code shows its info.
        LoginNetMsgCenter.getInstance().loginNormal(getActivity(), loginData).subscribe(new Subscriber<TokenResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                SDKToast.Toast(e.getMessage());
            }

            @Override
            public void onNext(TokenResult tokenResult) {
                if (tokenResult.getCode() != 0) {
                    SDKToast.Toast(tokenResult.getInfo());
                } else {
                    LoginManager.getInstance().loginByToken(getActivity(), tokenResult.token);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the SMS subscription made in onCreate so the handler no longer writes to this
        // fragment's code field.
        smsReceived.unsubscribe();
    }
}
