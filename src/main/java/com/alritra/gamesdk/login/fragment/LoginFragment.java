/*
 * Collects a phone number and password, checks both locally, and signs in by sending them to the
 * network center and passing any returned token to the login manager. Each keystroke copies the
 * trimmed text into a shared LoginClick object that the validators, state saving and the request
 * all read. When a local login record arrives as an argument, the account field is locked to that
 * record's phone and the register link is hidden. Otherwise the user types freely and may open
 * registration or password reset.
 */
package com.alritra.gamesdk.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamesdk.activity.fragment.AlriTraFragment;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraRegistAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import io.realm.Realm;

import rx.Subscriber;

/**
 * Fragment for sdk login
 */
public class LoginFragment extends AlriTraFragment {
    private EditText account;
    private EditText password;
    private Button loginBtn;
    private TextView tipText;
    private TextView forgotPwd;
    private TextView regist;

    private static final String LOCAL_LOGIN_DATA = "local_login_data";

    /**
     * Shared state for the whole screen: account and password mirror the text fields, and
     * localLoginData holds the record from the arguments, if any.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();
    private Realm realm = null;

    @Override
    public int getContentLayoutId() {
        return getLayoutId("fragment_login");
    }

    public static LoginFragment newInstance(LocalLoginDataWrapper localLoginData) {
        LoginFragment fragment = new LoginFragment();
        if (localLoginData != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(LOCAL_LOGIN_DATA, localLoginData);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate so localLoginData is known before initView decides how to
        // lay out the form.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(LOCAL_LOGIN_DATA)) {
                loginData.localLoginData = (LocalLoginDataWrapper) args.getSerializable(LOCAL_LOGIN_DATA);
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        loginBtn = (Button) findViewById("login_btn");
        account = (EditText) findViewById("account");
        password = (EditText) findViewById("password");
        tipText = (TextView) findViewById("tip_text");
        forgotPwd = (TextView) findViewById("forgot_pwd");
        regist = (TextView) findViewById("regist");

        if (loginData.localLoginData != null) {
            // INVISIBLE rather than GONE, so the hidden link still keeps its space in the layout.
            regist.setVisibility(View.INVISIBLE);
        }

        // Clearing the selected state starts both fields without the invalid marking that the
        // validators apply.
        account.setSelected(false);
        password.setSelected(false);
        account.clearFocus();
        password.clearFocus();

        drawUnderLine(forgotPwd, this.getString("sdk_forgot_pwd"));
        drawUnderLine(regist, this.getString("sdk_regist"));

        setOnClickListener(loginBtn);
        setOnClickListener(forgotPwd);
        setOnClickListener(regist);

        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs with toast false, so typing only toggles the field's selected
                // marking and never pops a message.
                loginData.account = s.toString().trim();
                validateAcc(false);
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginData.password = s.toString().trim();
                validatePwd(false);
            }
        });

        // The watchers are registered above before this setText, so filling the disabled account
        // field also copies the stored phone into loginData.account.
        if (loginData.localLoginData != null) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(String.format(this.getString("sdk_login_tips_01"), loginData.localLoginData.getId()));
            account.setEnabled(false);
            account.setText(loginData.localLoginData.getPhone());
        } else {
            tipText.setVisibility(View.GONE);
        }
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
            // With a local record the field already shows that record's phone and is disabled, so
            // a restored value is not written over it.
            if(loginData.localLoginData == null) {
                account.setText(loginData.account);
            }
        }
    }

    /**
     * Returns whether the current account passes the phone check; a failure marks the field
     * selected and, when toast is true, shows the account error message.
     */
    private boolean validateAcc(boolean toast) {
        if (SDKValid.validatePho(loginData.account)) {
            account.setSelected(false);
            return true;
        } else {
            account.setSelected(true);
            if (toast) {
                SDKToast.Toast(getString("sdk_input_error_00"));
            }
            return false;
        }
    }

    private boolean validatePwd(boolean toast) {
        if (SDKValid.validatePwdSimple(loginData.password)) {
            password.setSelected(false);
            return true;
        } else {
            password.setSelected(true);
            if (toast) {
                SDKToast.Toast(getString("sdk_input_error_01"));
            }
            return false;
        }

    }

    protected void drawUnderLine(TextView textView, String content) {
        SpannableString msp = new SpannableString(content);
        msp.setSpan(new UnderlineSpan(), 0, msp.length(), 0);
        textView.setText(msp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("login_btn")) {
            // The && short-circuits: with an invalid account the password is not checked, so at
            // most one error toast appears per tap.
            if (validateAcc(true) && validatePwd(true)) {
                LoginNetMsgCenter.getInstance().loginNormal(getActivity(), loginData).subscribe(new Subscriber<TokenResult>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the user sees no message for a failed request.
                        SDKLog.e(e.getMessage(), e);
                    }

                    @Override
                    public void onNext(TokenResult result) {
                        // A response counts as success only when its code is 0 and it carries a
                        // non-empty token; any other case shows the server info, e.g. code 0 with
                        // an empty token still only toasts.
                        if (TextUtils.isEmpty(result.token) || result.getCode() != 0) {
                            SDKToast.Toast(result.getInfo());
                        } else {
                            LoginManager.getInstance().loginByToken(LoginFragment.this.getActivity(), result.token);
                        }
                    }
                });

            }
        } else if (v.getId() == getId("forgot_pwd")) {
            // With a local record the reset screen gets the full LoginClick, including that
            // record; otherwise it starts without data.
            if(loginData != null && loginData.localLoginData != null) {
                AlriTraResetPwdAct.start(getActivity(), loginData);
            } else {
                AlriTraResetPwdAct.start(getActivity());
            }
        } else if (v.getId() == getId("regist")) {
            AlriTraRegistAct.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onStop();
    }
}
