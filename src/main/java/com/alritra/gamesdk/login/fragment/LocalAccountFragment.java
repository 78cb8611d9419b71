/*
 * Presents the stored local accounts in a list view and turns a tap on an entry into a login
 * attempt for that entry through the login manager.
 */
package com.alritra.gamesdk.login.fragment;

import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.fragment.AlriTraFragment;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.view.AccountListView;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

/**
 * Lists local accounts; tapping one logs in with it.
 */
public class LocalAccountFragment extends AlriTraFragment {

    private TextView tipText;
    private AccountListView accountListView;

    public static LocalAccountFragment newInstance() {
        return new LocalAccountFragment();
    }

    @Override
    protected void initView(View rootView) {
        tipText = (TextView) findViewById("tip_text");
        accountListView = (AccountListView) findViewById("account_list");
        // The listener receives the tapped entry and its position; the position is only logged,
        // and the entry itself is handed to tryLogin with the hosting activity.
        accountListView.setOnItemClickListener(new AccountListView.AccountListener() {
            @Override
            public void onItemClick(LocalLoginDataWrapper clickItem, int position) {
                SDKLog.d("position:["+position+"]");
                LoginManager.getInstance().tryLogin(getActivity(), clickItem);
            }
        });
        accountListView.setDataType(false);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("fragment_local_accounts");
    }

    @Override
    public void onClick(View v) {
        SDKToast.Toast("");
    }
}
