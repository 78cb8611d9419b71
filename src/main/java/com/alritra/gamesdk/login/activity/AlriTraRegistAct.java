package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.activity.presenter.RegistPresenter;
import com.alritra.gamesdk.login.view.CodeButton;

/**
 * Register (or log in) with a phone and an SMS code; RegistPresenter handles the input.
 */
public class AlriTraRegistAct extends AlriTraBaseActivity implements View.OnClickListener {
    private RegistPresenter presenter;
    private EditText account;
    private EditText smsCode;
    private CodeButton getSmsCode;
    private Button loginBtn;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AlriTraRegistAct.class);
        startFrom(ctx, intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The registration form goes into the host's container, so its views can be found only
        // after this.
        getLayoutInflater().inflate(getLayoutId("fragment_regist"), (ViewGroup) findViewById("container"), true);
        account = (EditText) findViewById("account");
        smsCode = (EditText) findViewById("sms_code");
        getSmsCode = (CodeButton) findViewById("get_sms_code");
        loginBtn = (Button) findViewById("login_btn");
        findViewById("back").setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        account.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.onAccountTextChanged(s);
            }
        });
        // The code button asks this before each request, so the phone is validated before any code
        // is sent.
        getSmsCode.setConditioner(new CodeButton.Conditioner() {
            @Override
            public boolean condition() {
                return presenter.validateAcc(true);
            }
        });
        getSmsCode.setListener(new CodeButton.CodeListener() {
            @Override
            public void onGetCode(int type) {
                // Only SMS requests are passed to the presenter. Other types are ignored here.
                if (type == TYPE_SMS) {
                    presenter.onGetSmsCodeClick();
                }
            }
        });
        // The listeners are attached first, so anything initViews sets also reaches the presenter.
        presenter.initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("back")) {
            onBackPressed();
        } else if (v.getId() == getId("login_btn")) {
            // The code is trimmed here. The phone reaches the presenter through the text listener.
            presenter.onSubmitClick(smsCode.getText().toString().trim());
        }
    }

    public void initTitle() {
        ((TextView) findViewById("title")).setText(getString("sdk_regist"));
    }

    public void setDefaultState() {
        account.setSelected(false);
        smsCode.setSelected(false);
        account.clearFocus();
        smsCode.clearFocus();
    }

    public void setSubmitText(String text) {
        loginBtn.setText(text);
    }

    /**
     * Returns the code button to NOMAL so that a new code can be asked for.
     */
    public void resetCodeBtn() {
        getSmsCode.setState(CodeButton.State.NOMAL);
    }

    public void setAccountDefault() {
        account.setSelected(false);
    }

    public void setAccountError() {
        account.setSelected(true);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("sdk_activity_host");
    }

    @Override
    protected void setupComponent() {
        presenter = new RegistPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
    }
}
