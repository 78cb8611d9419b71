package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.fragment.LocalAccountFragment;
import com.alritra.gamesdk.login.model.data.LoginConfig;

/**
 * The login ways of the login config: one button per login type, phone login, the local accounts
 * and single-player. Leaving it cancels the login.
 */
public class AlriTraPreLoginAct extends AlriTraBaseActivity implements View.OnClickListener {

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AlriTraPreLoginAct.class);
        startFrom(ctx, intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        findViewById("back").setOnClickListener(this);
        LoginConfig config = SDKWrapper.getInstance().getLoginConfig();

        // The tip stays hidden when the config has no tips.
        if (!TextUtils.isEmpty(config.tips)) {
            TextView tipText = (TextView) findViewById("tip_text");
            tipText.setText(config.tips);
            tipText.setVisibility(View.VISIBLE);
        }

        // Local accounts are offered only when the config allows them and at least one is stored.
        if (config.local && !LocalDataManager.getIns().getLocalList().isEmpty()) {
            // The fragment is added only once. The button is shown on every creation.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction()
                        .replace(getId("local_accounts"), LocalAccountFragment.newInstance()).commit();
            }
            showButton("local_login");
        }

        LinearLayout ways = (LinearLayout) findViewById("ways");
        if (config.sdks != null) {
            // One button per login type, in config order.
            for (final LoginConfig.SdkInfo sdkInfo : config.sdks) {
                // Phone login has its own button below.
                if (config.account && "tyAccount".equals(sdkInfo.name)) {
                    continue;
                }
                Button button = new Button(this);
                // The label falls back to the login type name.
                button.setText(TextUtils.isEmpty(sdkInfo.label) ? sdkInfo.name : sdkInfo.label);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginManager.getInstance().thirdLogin(AlriTraPreLoginAct.this, sdkInfo.name);
                    }
                });
                ways.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        if (config.account) {
            showButton("account_login");
        }
        if (config.single) {
            showButton("single_login");
        }
    }

    private void showButton(String idName) {
        View button = findViewById(idName);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared one by one.
        if (v.getId() == getId("back")) {
            onBackPressed();
        } else if (v.getId() == getId("account_login")) {
            // Through the tyAccount login type, so that it is remembered for the next auto login.
            if (!LoginManager.getInstance().thirdLogin(this, "tyAccount")) {
                // When thirdLogin returns false, this falls back to phone login with no remembered
                // account.
                LoginManager.getInstance().showMobileLogin(null);
            }
        } else if (v.getId() == getId("local_login")) {
            LoginManager.getInstance().showLocalAccount(this);
        } else if (v.getId() == getId("single_login")) {
            LoginManager.getInstance().singleLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // 5 reaches the game's login listener as LOGIN_CODE_CANCEL.
        SDKCallBacks.getIns().loginCallback(5, "取消登录");
        // The game is told of the cancel before the screen closes.
        finish();
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("sdk_activity_pre_login");
    }

    @Override
    protected void setupComponent() {

    }

    @Override
    protected void freeComponent() {

    }
}
