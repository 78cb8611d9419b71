/*
 * Shows a one-key bind screen for a locally stored login record passed in at creation, and
 * forwards a tap on its bind button to the login manager together with that record. The record
 * travels as a Serializable fragment argument. It is read back when the view is built and supplies
 * the id shown in the tip text.
 */
package com.alritra.gamesdk.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alritra.gamesdk.activity.fragment.AlriTraFragment;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

import io.realm.Realm;

public class BindMobileFragment extends AlriTraFragment {

    private static final String LOCAL_LOGIN_DATA = "local_login_data";

    private Realm realm = null;
    
    private Button oneKeyBind;
    private TextView tipText;
    
    private LocalLoginDataWrapper data = null;

    /**
     * Arguments are set only for a non-null record, so a null input leaves getArguments() null and
     * initView skips the read.
     */
    public static BindMobileFragment newInstance(LocalLoginDataWrapper localLoginData) {
        BindMobileFragment fragment = new BindMobileFragment();
        if (localLoginData != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(LOCAL_LOGIN_DATA, localLoginData);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("fragment_one_key_bind");
    }

    @Override
    protected void initView(View rootView) {
        if ((getArguments() != null) && getArguments().containsKey(LOCAL_LOGIN_DATA)) {
            data = (LocalLoginDataWrapper) getArguments().getSerializable(LOCAL_LOGIN_DATA);
        }
        oneKeyBind = (Button) findViewById("one_key_bind");
        tipText = (TextView) findViewById("tip_text");
        
        // The tip keeps its layout default unless the record has a non-empty id, in which case the
        // id is appended to the localized prefix.
        if(data != null && !TextUtils.isEmpty(data.getId())) {
            tipText.setText(getString("sdk_login_tips_02") + data.getId());
        } 
        
        setOnClickListener(oneKeyBind);
    }
    
    @Override
    public void onStop() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onStop();
    }
    

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("one_key_bind")) {
            // data may be null here when the fragment was created without a record; it is passed
            // through unchanged.
            LoginManager.getInstance().oneKeyBindMobile(getActivity(), data);
        }
    }
    
}
