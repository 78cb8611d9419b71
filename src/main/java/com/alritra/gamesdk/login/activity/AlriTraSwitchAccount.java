package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.activity.presenter.SwitchAccountPresenter;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.view.AccountListView;

/**
 * The local accounts to switch to, and logout while logged in; SwitchAccountPresenter handles the
 * choices.
 */
public class AlriTraSwitchAccount extends AlriTraBaseActivity implements View.OnClickListener {
    private SwitchAccountPresenter presenter;
    private AccountListView accountList;
    private TextView logout;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AlriTraSwitchAccount.class);
        startFrom(ctx, intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        getLayoutInflater().inflate(getLayoutId("fragment_switch_accounts"), (ViewGroup) findViewById("container"), true);
        accountList = (AccountListView) findViewById("account_list");
        logout = (TextView) findViewById("logout");
        logout.setOnClickListener(this);
        // The position is dropped. Only the chosen account reaches the presenter.
        accountList.setOnItemClickListener(new AccountListView.AccountListener() {
            @Override
            public void onItemClick(LocalLoginDataWrapper data, int position) {
                presenter.onAccountItemClick(data);
            }
        });
        presenter.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter runs again on every return to the front, not only on creation.
        presenter.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("back")) {
            onBackPressed();
        } else if (v.getId() == getId("logout")) {
            presenter.onLogoutClick();
        }
    }

    /**
     * The back button has no listener until the presenter calls this.
     */
    public void initTitle() {
        findViewById("back").setOnClickListener(this);
    }

    /**
     * The title depends on whether someone is logged in.
     */
    public void initTitleBar(boolean isLogin) {
        ((TextView) findViewById("title")).setText(getString(isLogin ? "sdk_title_switch_account" : "sdk_title_local_account"));
    }

    public void showLogout() {
        logout.setVisibility(View.VISIBLE);
    }

    public void hideLogout() {
        logout.setVisibility(View.GONE);
    }

    /**
     * The login state picks which data the list shows.
     */
    public void refreshList(boolean isLogin) {
        accountList.setDataType(isLogin);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("sdk_activity_host");
    }

    @Override
    protected void setupComponent() {
        presenter = new SwitchAccountPresenter(this);
    }

    @Override
    protected void freeComponent() {
        // Lets the presenter release what it holds when the screen is freed.
        presenter.free();
    }
}
