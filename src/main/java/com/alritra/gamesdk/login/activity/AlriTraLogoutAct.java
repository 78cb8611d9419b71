package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.fragment.LogoutFragment;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

/**
 * The logged-in account, with logout and change password (LogoutFragment).
 */
public class AlriTraLogoutAct extends AlriTraBaseActivity {
    private static final String LOGIN_DATA_MODEL = "login_data_model";

    /**
     * The account travels as a Serializable extra and is read back in init.
     */
    public static void start(Context ctx, LocalLoginDataWrapper data) {
        Bundle pars = new Bundle();
        pars.putSerializable(LOGIN_DATA_MODEL, data);
        Intent intent = new Intent(ctx, AlriTraLogoutAct.class);
        intent.putExtras(pars);
        startFrom(ctx, intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) findViewById("title")).setText(getString("sdk_title_logout"));
        findViewById("back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This runs only on first creation. After recreation, the restored LogoutFragment keeps
        // its data.
        if (savedInstanceState == null) {
            LocalLoginDataWrapper data = (LocalLoginDataWrapper) getIntent().getSerializableExtra(LOGIN_DATA_MODEL);
            getFragmentManager().beginTransaction().replace(getId("container"), LogoutFragment.newInstance(data)).commit();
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
