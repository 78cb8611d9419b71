package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.activity.fragment.AlriTraFragment;
import com.alritra.gamesdk.login.fragment.LoginFragment;
import com.alritra.gamesdk.login.fragment.RegistFragment;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

/**
 * Phone login: by password (LoginFragment, for a remembered account when one is given), or by SMS
 * code when started without password.
 */
public class AlriTraLoginAct extends AlriTraBaseActivity {
    private static final String LOCAL_LOGIN_DATA = "local_login_data";
    private static final String WITHOUT_PWD = "without_pwd";

    public static void start(Context ctx, LocalLoginDataWrapper data) {
        Bundle pars = new Bundle();
        pars.putSerializable(LOCAL_LOGIN_DATA, data);
        start(ctx, pars);
    }

    public static void start(Context ctx, boolean withoutPwd) {
        Bundle pars = new Bundle();
        pars.putBoolean(WITHOUT_PWD, withoutPwd);
        start(ctx, pars);
    }

    private static void start(Context ctx, Bundle pars) {
        Intent intent = new Intent(ctx, AlriTraLoginAct.class);
        intent.putExtras(pars);
        startFrom(ctx, intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) findViewById("title")).setText(getString("sdk_title_login"));
        findViewById("back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This runs only on first creation. After recreation, the restored fragment is kept.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            AlriTraFragment fragment;
            // WITHOUT_PWD wins over LOCAL_LOGIN_DATA, although each start method sets only one of
            // them.
            if (extras != null && extras.getBoolean(WITHOUT_PWD)) {
                fragment = RegistFragment.newInstance();
            } else {
                // With no extras or no remembered account, LoginFragment gets null.
                fragment = LoginFragment.newInstance(extras == null ? null
                        : (LocalLoginDataWrapper) extras.getSerializable(LOCAL_LOGIN_DATA));
            }
            // A plain commit is used because this runs during creation, before any state is saved.
            getFragmentManager().beginTransaction().replace(getId("container"), fragment).commit();
        }
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("sdk_activity_host");
    }

    @Override
    protected void setupComponent() {

    }

    @Override
    protected void freeComponent() {

    }
}
