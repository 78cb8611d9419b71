package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.activity.presenter.ResetPwdPresenter;
import com.alritra.gamesdk.login.view.CodeButton;

/**
 * Set a new password with an SMS code, then log in with it; ResetPwdPresenter handles the input.
 */
public class AlriTraResetPwdAct extends AlriTraBaseActivity implements View.OnClickListener {
    /**
     * Read by ResetPwdPresenter.
     */
    private static final String KEY_CLICK_DATA = "clickData";

    private ResetPwdPresenter presenter;
    private EditText account;
    private EditText password;
    private EditText smsCode;
    private CodeButton getSmsCode;

    public static void start(Context ctx) {
        start(ctx, null);
    }

    /**
     * With data holding an account, that phone is fixed on the screen.
     */
    public static void start(Context ctx, ViewEventData.LoginClick data) {
        Bundle pars = new Bundle();
        // start(ctx) comes here with null, so the extra may be null.
        pars.putSerializable(KEY_CLICK_DATA, data);
        Intent intent = new Intent(ctx, AlriTraResetPwdAct.class);
        intent.putExtras(pars);
        startFrom(ctx, intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The reset form goes into the host's container, so its views can be found only after
        // this.
        getLayoutInflater().inflate(getLayoutId("fragment_reset_pwd"), (ViewGroup) findViewById("container"), true);
        ((TextView) findViewById("title")).setText(getString("sdk_title_reset_pwd"));
        account = (EditText) findViewById("account");
        password = (EditText) findViewById("password");
        smsCode = (EditText) findViewById("sms_code");
        getSmsCode = (CodeButton) findViewById("get_sms_code");
        findViewById("back").setOnClickListener(this);
        findViewById("login_btn").setOnClickListener(this);

        account.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                // The presenter must already exist here; setupComponent creates it.
                presenter.onAccountTextChange(s);
            }
        });
        password.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.onPwdTextChange(s);
            }
        });
        getSmsCode.setConditioner(new CodeButton.Conditioner() {
            @Override
            public boolean condition() {
                // The code button asks this before each request, so the phone is validated before
                // any code is sent.
                return presenter.validateAcc(true);
            }
        });
        getSmsCode.setListener(new CodeButton.CodeListener() {
            @Override
            public void onGetCode(int type) {
                // Only SMS requests are passed to the presenter. Other types are ignored here.
                if (type == TYPE_SMS) {
                    presenter.requestVerifyCode();
                }
            }
        });
        // The listeners are attached first, so a phone that initViews fixes on the screen also
        // reaches the presenter.
        presenter.initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("back")) {
            onBackPressed();
        } else if (v.getId() == getId("login_btn")) {
            // The code is trimmed here. Phone and password reach the presenter through the text
            // listeners.
            presenter.onSubmitClick(smsCode.getText().toString().trim());
        }
    }

    /**
     * Only the marks and focus change here: the presenter has no data yet when it calls this.
     */
    public void setDefault() {
        account.setSelected(false);
        password.setSelected(false);
        smsCode.setSelected(false);
        account.clearFocus();
        password.clearFocus();
        smsCode.clearFocus();
    }

    /**
     * Unlike the password login screen, nothing else is hidden when the phone is fixed.
     */
    public void setStaticAccount(String phone) {
        account.setText(phone);
        account.setEnabled(false);
    }

    public void setAccountDefault() {
        account.setSelected(false);
    }

    /**
     * The selected state is the field's error mark.
     */
    public void setAccountError() {
        account.setSelected(true);
    }

    public void setPwdDefault() {
        password.setSelected(false);
    }

    public void setPwdError() {
        password.setSelected(true);
    }

    /**
     * Returns the code button to NOMAL so that a new code can be asked for.
     */
    public void resetSmsCodeBtn() {
        getSmsCode.setState(CodeButton.State.NOMAL);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("sdk_activity_host");
    }

    @Override
    protected void setupComponent() {
        presenter = new ResetPwdPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
    }
}
