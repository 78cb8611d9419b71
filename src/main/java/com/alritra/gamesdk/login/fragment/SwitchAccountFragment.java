/*
 * Lists the locally stored accounts and acts on the one tapped. An account with a phone number
 * either opens the password reset activity, if its id equals the uid from SDKWrapper, or is handed
 * to LoginManager.tryLogin. An account without a phone number opens the bind screen for its id.
 * The isLogin argument decides whether an underlined logout link is shown, and it is passed to the
 * list as its data type on every resume.
 */
package com.alritra.gamesdk.login.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.fragment.AlriTraFragment;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.view.AccountListView;

import java.util.ArrayList;

public class SwitchAccountFragment extends AlriTraFragment {
    private AccountListView accountList;
    private TextView logout;
    private static final String KEY_IS_LOGIN = "is_login";
    /**
     * Read from the arguments in onCreate; stays false when no argument was given.
     */
    private boolean isLogin = false;
    private static final String LOGIN_DATA_MODEL = "login_data_model";

    /**
     * Filled from LocalDataManager's local list at the end of initView.
     */
    private ArrayList<LocalLoginDataWrapper> data;
    public SwitchAccountFragment(){

    }

    public static SwitchAccountFragment newInstance(boolean isLogin){
        SwitchAccountFragment fragment = new SwitchAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_LOGIN, isLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey(KEY_IS_LOGIN)){
            isLogin = bundle.getBoolean(KEY_IS_LOGIN);
        }
    }

    @Override
    protected void initView(View view) {
        accountList = (AccountListView) findViewById("account_list");
        logout = (TextView) findViewById("logout");
        if(isLogin){
            drawUnderLine(logout, getString("sdk_logout"));
            this.setOnClickListener(logout);
            logout.setVisibility(View.VISIBLE);
        }else{
            logout.setVisibility(View.GONE);
        }
        accountList.setOnItemClickListener(new AccountListView.AccountListener() {
            @Override
            public void onItemClick(LocalLoginDataWrapper data, int position) {
                // For example, an entry that has a phone and whose id equals the current uid opens
                // the reset screen; one with a phone and a different id is logged into; one with
                // an empty phone opens the bind screen whatever its id is.
                if(!TextUtils.isEmpty(data.getPhone())){
                    if(data.getId().equals(SDKWrapper.getInstance().getUid())){
                        resetPassword(data);
                    }else {
                        tryLogin(data);
                    }
                }else{
                    LoginManager.getInstance().showBindActivity(true, data.getId());
                }
            }
        });
        data = LocalDataManager.getIns()
                .getLocalList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(accountList != null) {
            // setDataType runs on every resume, not only when the view is built, and is skipped if
            // the view was never set up.
            accountList.setDataType(isLogin);
        }
    }

    private void tryLogin(LocalLoginDataWrapper data){
        LoginManager.getInstance().tryLogin(getActivity(), data);
    }

    private void resetPassword(LocalLoginDataWrapper data){
        ViewEventData.LoginClick click = new ViewEventData.LoginClick();
        // Only the phone number is carried over, as the account of the reset request.
        click.account = data.getPhone();
        AlriTraResetPwdAct.start(getActivity(), click);
    }

    private void drawUnderLine(TextView tv, String txt){
        SpannableString ss = new SpannableString(txt);
        // The underline covers the whole text, from index 0 to its length, with no span flags.
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        tv.setText(ss);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("fragment_switch_accounts");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("logout")) {
            // Logs out through SDKAPI and then closes the hosting activity, so the list does not
            // stay open after logout.
            SDKAPI.getIns().logout();
            getActivity().finish();
        }
    }

}
