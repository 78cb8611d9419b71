/*
 * Drives the account-switch screen. It decides once, in initViews, whether a logged-in session
 * exists and uses that to shape the title bar, the logout button and the account list. A tap on a
 * saved account is routed to password reset, token login, password login or phone binding.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginInfo;

public class SwitchAccountPresenter {

    private AlriTraSwitchAccount activity = null;
    /**
     * True only with a stored login result whose loginInfo has a non-empty token and when the
     * alritra_hide_logou setting is not "true"; it is set in initViews and reused on each resume.
     */
    private boolean isLogin = false;


    public SwitchAccountPresenter(AlriTraSwitchAccount activity) {
        this.activity = activity;
    }

    public void initViews() {
        if (LoginManager.getInstance().getLoginResult() != null) {
            LoginInfo loginInfo = LoginManager.getInstance().getLoginResult().loginInfo;
            if (loginInfo != null && !TextUtils.isEmpty(loginInfo.token)) {
                isLogin = true;
            } else {
                isLogin = false;
            }
        } else {
            isLogin = false;
        }
        // A setting of "true" forces the logged-out layout even while a session exists.
        if (ThirdSDKManager.getString("alritra_hide_logou").equals("true")) {
            isLogin = false;
        }
        activity.initTitle();
        activity.initTitleBar(isLogin);

        if (isLogin) {
            activity.showLogout();
        } else {
            activity.hideLogout();
        }
    }

    public void onResume() {
        activity.refreshList(isLogin);
    }

    public void onAccountItemClick(LocalLoginDataWrapper wrapper) {
        if (!TextUtils.isEmpty(wrapper.getPhone())) {
            // Tapping the account already in use opens password reset for it instead of logging in
            // again; accounts without a phone go to binding.
            if (wrapper.getId().equals(SDKWrapper.getInstance().getUid())) {
                resetPassword(wrapper);
            } else {
                tryLogin(wrapper);
            }
        } else {
            LoginManager.getInstance().showBindActivity(true, wrapper.getId());
        }
    }

    public void tryLogin(LocalLoginDataWrapper wrapper) {
        // A cached token logs in directly; without one the password screen opens for that account.
        if (!TextUtils.isEmpty(wrapper.getToken())) {
            LoginManager.getInstance().loginByToken(activity, wrapper.getToken());
        } else {
            LoginManager.getInstance().showPwdLogin(activity, wrapper);
        }
    }

    public void resetPassword(LocalLoginDataWrapper wrapper) {
        ViewEventData.LoginClick click = new ViewEventData.LoginClick();
        // Only the phone is carried over, as the account.
        click.account = wrapper.getPhone();
        AlriTraResetPwdAct.start(activity, click);
    }

    public void onLogoutClick() {
        SDKAPI.getIns().logout();
        activity.finish();
    }

    public void free() {
        this.activity = null;
    }
}
