package com.alritra.gamesdk.login.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.fragment.BindMobileFragment;
import com.alritra.gamesdk.login.fragment.RegistFragment;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

import rx.Subscription;

/**
 * Binds a phone to an account: first by one-key SMS (BindMobileFragment), then, when that fails,
 * by phone and SMS code (RegistFragment).
 */
public class AlriTraBindMobAct extends AlriTraBaseActivity {
    /**
     * Keys of the intent extras that start writes and init reads.
     */
    private static final String IS_GO_BACK_LOGIN = "is_go_back_login";
    private static final String USER_ID = "user_id";

    private LocalLoginDataWrapper data;
    private Subscription bindFailed;

    /**
     * @param isGoBackLogin false when the bind interrupts a login that is not reported yet: leaving
     *                      then completes that login instead of cancelling
     * @param userId        the account to bind, may be null
     */
    public static void start(Context ctx, boolean isGoBackLogin, String userId) {
        Bundle pars = new Bundle();
        pars.putBoolean(IS_GO_BACK_LOGIN, isGoBackLogin);
        pars.putString(USER_ID, userId);
        Intent intent = new Intent(ctx, AlriTraBindMobAct.class);
        intent.putExtras(pars);
        startFrom(ctx, intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) findViewById("title")).setText(getString("sdk_bind_acc"));
        findViewById("back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the id travels in the intent, so the account is looked up again on each creation.
        data = LocalDataManager.getIns().getUserInfoWrapperById(getIntent().getStringExtra(USER_ID));
        // This runs only on first creation. After recreation, the FragmentManager restores
        // whichever fragment was shown.
        if (savedInstanceState == null) {
            show(BindMobileFragment.newInstance(data));
        }
        // Published by LoginManager.onekeyBindFailed.
        bindFailed = EventBus.subscribe("NET_ONEKEY_BIND_FAILED", new EventHandler<String>() {
            @Override
            public void call(String id) {
                // Every failure event switches to RegistFragment for the same account, whatever id
                // it carries.
                show(RegistFragment.newInstance(data));
            }
        });
    }

    /**
     * The event may come while the screen is not in front, after its state was saved.
     */
    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(getId("container"), fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Without the extra, leaving cancels. Completing needs both a not-yet-reported login
        // (false) and a login result.
        if (!getIntent().getBooleanExtra(IS_GO_BACK_LOGIN, true) && LoginManager.getInstance().getLoginResult() != null) {
            LoginManager.getInstance().loginSuccessV3();
        } else {
            // 5 reaches the game's login listener as LOGIN_CODE_CANCEL.
            SDKCallBacks.getIns().loginCallback(5, "取消绑定");
            finish();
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
        // Unsubscribing keeps the handler from replacing fragments once the screen is freed.
        if (bindFailed != null) {
            bindFailed.unsubscribe();
        }
    }
}
