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
import com.alritra.gamesdk.login.activity.presenter.PwdLoginPresenter;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

/**
 * Phone and password login for a remembered account; PwdLoginPresenter handles the input.
 */
public class AlriTraPwdLoginAct extends AlriTraBaseActivity implements View.OnClickListener {
    private static final String LOCAL_LOGIN_DATA = "local_login_data";

    private PwdLoginPresenter presenter;
    private EditText account;
    private EditText password;
    private TextView tipText;
    private TextView regist;

    public static void start(Context ctx, LocalLoginDataWrapper data) {
        Bundle pars = new Bundle();
        pars.putSerializable(LOCAL_LOGIN_DATA, data);
        Intent intent = new Intent(ctx, AlriTraPwdLoginAct.class);
        intent.putExtras(pars);
        startFrom(ctx, intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The login form goes into the host's container, so its views can be found only after
        // this.
        getLayoutInflater().inflate(getLayoutId("fragment_login"), (ViewGroup) findViewById("container"), true);
        account = (EditText) findViewById("account");
        password = (EditText) findViewById("password");
        tipText = (TextView) findViewById("tip_text");
        regist = (TextView) findViewById("regist");
        findViewById("back").setOnClickListener(this);
        findViewById("login_btn").setOnClickListener(this);
        findViewById("forgot_pwd").setOnClickListener(this);
        regist.setOnClickListener(this);

        // Attached before initViews, so that a fixed account also reaches the presenter.
        account.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                // The presenter must already exist when init runs: setupComponent creates it, and
                // initViews below uses it.
                presenter.onAccountTextChanged(s);
            }
        });
        password.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.onPwdTextChanged(s);
            }
        });
        // The text listeners are attached first, so text that initViews sets also reaches the
        // presenter.
        presenter.initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("back")) {
            onBackPressed();
        } else if (v.getId() == getId("login_btn")) {
            presenter.loginClick();
        } else if (v.getId() == getId("forgot_pwd")) {
            presenter.onForgotPwdClick();
        } else if (v.getId() == getId("regist")) {
            presenter.onRegistClick();
        }
    }

    public void initTitle() {
        ((TextView) findViewById("title")).setText(getString("sdk_title_login"));
    }

    /**
     * Clears the error marks and focus of both fields.
     */
    public void setDefaultState() {
        account.setSelected(false);
        password.setSelected(false);
        account.clearFocus();
        password.clearFocus();
    }

    public void showTip(String tip) {
        tipText.setText(tip);
        tipText.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        tipText.setVisibility(View.GONE);
    }

    /**
     * The account's phone is fixed, and registering is not offered for it.
     */
    public void setStaticAccount(String phone) {
        // setText fires the account listener, so the presenter sees the phone even though the
        // field is disabled.
        account.setText(phone);
        account.setEnabled(false);
        // INVISIBLE rather than GONE keeps the link's space, so the layout does not shift.
        regist.setVisibility(View.INVISIBLE);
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

    @Override
    public int getContentLayoutId() {
        return getLayoutId("sdk_activity_host");
    }

    @Override
    protected void setupComponent() {
        presenter = new PwdLoginPresenter(this);
    }

    @Override
    protected void freeComponent() {
        // Lets the presenter release what it holds when the screen is freed.
        presenter.free();
    }
}
