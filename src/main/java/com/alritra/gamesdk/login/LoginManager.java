/*
 * Runs the SDK's login flows and reports their outcome to the game. login fetches a login
 * configuration from the server, or falls back to locally stored settings. configLogin then starts
 * a forced SDK, replays the last saved login type through the SDK's own account flow, or publishes
 * a third-party login event. Token, guest, SNS and one-key SMS logins end in parseLoginResult or
 * parseLoginResultBySnsInfo, which store the reply in the shared loginResult field and report
 * success through loginSuccess; most failures end in loginFailed. The last login type is kept in
 * SharedPreferences under login_type and is read by the start, switch and success paths. init must
 * run before login, because configLoginWay uses the network center that init stores.
 */
package com.alritra.gamesdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.TyAccountSDK;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.LogManager;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.LoginConfigResult;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.SMSConfigResult;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.model.data.SMSConfigInfo;
import com.alritra.gamesdk.login.model.data.ServerUserInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.network.QuerySMSSend;
import com.alritra.gamesdk.login.v3.LoginManagerV3;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SMSSender;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.Util;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One lazily created instance holds the shared state. loginResult is overwritten by every parsed
 * login reply and cleared on logout. logout and switchAlritra read it to decide whether anyone is
 * logged in.
 */
public class LoginManager {
    /**
     * Separator inside entries of the alritra_login_sdk setting. Only the text before the first
     * separator becomes the SDK name, so an entry foo_1 yields the name foo.
     */
    private static final String LOGIN_TYPE_SPLIT = "_";
    private static LoginManager loginManager;
    /**
     * Set only by init. configLoginWay dereferences it, so login must not run before init; the
     * other network calls fetch LoginNetMsgCenter.getInstance() themselves.
     */
    private LoginNetMsgCenter netMsgCenter = null;
    /**
     * Holds the most recent parsed reply whatever its code, so a failed reply replaces an earlier
     * success. Callers therefore check getCode() as well as null.
     */
    private LoginResult loginResult = null;

    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    /**
     * Prepares local account storage and keeps the network center for configLoginWay. Call it once
     * before any login.
     */
    public void init() {
        LocalDataManager.getIns().init();
        netMsgCenter = LoginNetMsgCenter.getInstance();
        netMsgCenter.init();
    }

    public void login(final Context context) {
        login(context, false);
    }

    /**
     * Requests the server configuration and starts the chosen login on it. A reply that is null,
     * or whose code is not 0, maps to null and is replaced by getLocalConfig. A request error also
     * uses the local config, unless SDKWrapper treats it as a network error, which ends the
     * attempt with code 6. Each path sets the single flag and stores the config in SDKWrapper
     * before configLogin, so switchAccount later finds it.
     */
    public void login(final Context context, boolean single) {
        configLoginWay(context).map(new Func1<LoginConfigResult, LoginConfig>() {
            @Override
            public LoginConfig call(LoginConfigResult loginConfigResult) {
                // Only code 0 counts as a usable server config; anything else becomes null so that
                // onNext falls back to local settings.
                if (loginConfigResult != null && 0 == loginConfigResult.getCode()) {
                    return loginConfigResult.loginConfig;
                }
                return null;
            }
        }).subscribe(new Subscriber<LoginConfig>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.toString(), e);
                // The local config is stored even when the attempt then fails with code 6, so a
                // later switchAccount still has a config to read.
                LoginConfig config = getLocalConfig();
                config.single = single;
                SDKWrapper.getInstance().setLoginConfig(config);
                if (SDKWrapper.getInstance().handledNetworkError(e)) {
                    loginFailed(6);
                } else {
                    configLogin(context, config);
                }
            }

            @Override
            public void onNext(LoginConfig loginConfig) {
                if (loginConfig == null) {
                    loginConfig = getLocalConfig();
                }
                loginConfig.single = single;
                SDKWrapper.getInstance().setLoginConfig(loginConfig);
                configLogin(context, loginConfig);
            }
        });
    }

    /**
     * Registers each configured SDK's display label with ThirdSDKManager, then decides how to log
     * in. A non-empty forceLogin takes priority over everything else. Otherwise the saved last
     * login type is replayed: the SDK's own account types go to tyAutoLogin and other valid types
     * go to thirdLogin. A type that validateLoginType rejects, including one that was never saved,
     * fails with code -1.
     */
    private void configLogin(Context context, LoginConfig loginConfig) {
        if (loginConfig.sdks != null && loginConfig.sdks.size() > 0) {
            int size = loginConfig.sdks.size();
            for (int i = 0; i < size; i++) {
                LoginConfig.SdkInfo sdkInfo = loginConfig.sdks.get(i);
                ThirdSDKManager.getIns().putLoginLabel(sdkInfo.name, sdkInfo.label);
            }
        }

        // A forced SDK is started through thirdLogin with tySdk true, so it also becomes the saved
        // last login type.
        if (!TextUtils.isEmpty(loginConfig.forceLogin)) {
            thirdLogin(context, loginConfig.forceLogin);
        } else {
            String lastLoginType = getLastLoginType();
            if (ThirdSDKManager.getIns().validateLoginType(lastLoginType)) {
                // Compared ignoring case, so a stored TyGuest also takes the auto-login path.
                if (lastLoginType.equalsIgnoreCase("tyAccount") || lastLoginType.equalsIgnoreCase("tyGuest")
                        || lastLoginType.equalsIgnoreCase("tyOneKey") || lastLoginType.equalsIgnoreCase("tyId")
                        || lastLoginType.equalsIgnoreCase("tyOld")) {
                    tyAutoLogin();
                } else {
                    thirdLogin(context, lastLoginType);
                }
            } else {
                loginFailed("本地记录中上次使用的登录方式（" + lastLoginType + "）无效");
            }
        }
    }

    /**
     * Builds the fallback config from string data in SDKWrapper; the only fields set are account,
     * lotteries, local, forceLogin, tips and sdks.
     */
    public LoginConfig getLocalConfig() {
        LoginConfig ret = new LoginConfig();
        String sdks = SDKWrapper.getInstance().getStringData("alritra_login_sdk");
        String hideAlriTraAccount = SDKWrapper.getInstance().getStringData("hideLocalAccount");
        String forceLoginSdkName = SDKWrapper.getInstance().getForceLoginSDKName();
        String tipsLogin = SDKWrapper.getInstance().getStringData("alritra_login_tips");
        String loginAccount = SDKWrapper.getInstance().getStringData("alritra_passwd_login");
        String loginLotteries = SDKWrapper.getInstance().getStringData("alritra_login_lotteries");

        // An explicit true or false wins. With neither, CP builds default to false and all other
        // builds to true.
        if (loginAccount != null && loginAccount.equals("true")) {
            ret.account = true;
        } else if (loginAccount != null && loginAccount.equals("false")) {
            ret.account = false;
        } else if (SDKWrapper.getInstance().isForCP()) {
            ret.account = false;
        } else {
            ret.account = true;
        }

        // Empty means enabled. Otherwise parseBoolean applies, so any value except true (in any
        // case) gives false; for example yes gives false.
        if (TextUtils.isEmpty(loginLotteries)) {
            ret.lotteries = true;
        } else {
            ret.lotteries = Boolean.parseBoolean(loginLotteries);
        }

        // The local flag is false only for the exact text true; any other value keeps the local
        // account visible.
        if (hideAlriTraAccount.equals("true")) {
            ret.local = false;
        } else {
            ret.local = true;
        }

        if (!TextUtils.isEmpty(forceLoginSdkName)) {
            ret.forceLogin = forceLoginSdkName;
        }
        if (!TextUtils.isEmpty(tipsLogin)) {
            ret.tips = tipsLogin;
        }

        if (!TextUtils.isEmpty(sdks)) {
            // Entries are comma separated. For a value a_2,b the names become a and b, in that
            // order.
            String[] sdksarr = sdks.split(",");
            ret.sdks = new ArrayList<>();
            for (String s : sdksarr) {
                LoginConfig.SdkInfo sdkInfo = new LoginConfig.SdkInfo();
                if (s.contains(LOGIN_TYPE_SPLIT)) {
                    sdkInfo.name = s.split(LOGIN_TYPE_SPLIT)[0];
                } else {
                    sdkInfo.name = s;
                }
                sdkInfo.label = ThirdSDKManager.getIns().getSDKLabel(sdkInfo.name);
                // Every listed SDK must have a label registered in ThirdSDKManager. A missing one
                // aborts the whole build with an exception instead of skipping that entry.
                if (TextUtils.isEmpty(sdkInfo.label)) {
                    throw new NullPointerException("sdk:" + sdkInfo.name + ".label == null");
                }
                // Locally built entries are never marked forced; forcing comes only from
                // forceLogin.
                sdkInfo.force = false;
                ret.sdks.add(sdkInfo);
            }
        }

        return ret;
    }

    /**
     * Joins the registered SDK names with commas, so names a and b are sent as a,b and an empty
     * list sends an empty string. The server JSON is then mapped into a LoginConfigResult. The
     * request goes out only when the returned Observable is subscribed.
     */
    public Observable<LoginConfigResult> configLoginWay(Context context) {
        List<String> sdkNames = ThirdSDKManager.getIns().getSdkNames();
        StringBuilder buffer = new StringBuilder("");
        if (sdkNames != null && sdkNames.size() > 0) {
            for (String s : sdkNames) {
                buffer.append(s).append(",");
            }
            // Removes the trailing comma that the loop leaves after the last name.
            buffer.deleteCharAt(buffer.lastIndexOf(","));
        }
        return netMsgCenter.configLoginWay(context, buffer.toString())
                .map(new Func1<JSONObject, LoginConfigResult>() {
                    @Override
                    public LoginConfigResult call(JSONObject jsonObject) {
                        return new LoginConfigResult().parse(jsonObject);
                    }
                });
    }

    /**
     * Checks on the io scheduler whether any account is stored locally, then picks the next step
     * on the main thread.
     */
    private void tyAutoLogin() {
        Observable.create(new Observable.OnSubscribe<ArrayList<LocalLoginData>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LocalLoginData>> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                final RealmResults<LocalLoginData> datas = realm.allObjects(LocalLoginData.class);
                // Makes the query complete before its size is read.
                datas.load();
                if (datas.size() > 0) {
                    // Copies the results into a plain list before the Realm is closed below;
                    // downstream only its size is examined.
                    subscriber.onNext(new ArrayList<>(datas));
                } else {
                    subscriber.onNext(null);
                }
                realm.close();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<LocalLoginData>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                // A failed read is treated like having no stored data on a non-CP build: the V3
                // account flow opens.
                LoginManagerV3.getInstance().tyAccount();
            }

            @Override
            public void onNext(ArrayList<LocalLoginData> localLoginDatas) {
                // Stored accounts lead to alritraLogin. With none, CP builds fail with code -1 and
                // other builds open the V3 account flow.
                if (localLoginDatas != null && localLoginDatas.size() > 0) {
                    alritraLogin(SDKWrapper.getInstance().getContext());
                } else if (SDKWrapper.getInstance().isForCP()) {
                    loginFailed("无本地数据，自动登录失败");
                } else {
                    LoginManagerV3.getInstance().tyAccount();
                }
            }
        });
    }

    /**
     * Saves the SDK as the last login type when it is valid.
     */
    public boolean thirdLogin(Context context, String sdk) {
        return thirdLogin(context, sdk, true);
    }

    /**
     * Returns whether the package contains sdk. For a valid sdk it optionally saves it as the last
     * type, then publishes THIRD_LOGIN with the game's login listener and context; the subscriber
     * of that event performs the actual login. For an invalid sdk nothing is saved or published.
     */
    public boolean thirdLogin(Context context, String sdk, boolean tySdk) {
        boolean flag = ThirdSDKManager.getIns().validateLoginType(sdk);
        if (flag) {
            if (tySdk) {
                // With tySdk false the previous last type stays, so the next login replays that
                // type instead.
                saveLoginType(sdk);
            }
            LoginEventData.Login data = new LoginEventData.Login();
            data.login = SDKCallBacks.getIns().getLoginListener();
            data.sdkName = sdk;
            data.context = context;
            EventBus.publish("THIRD_LOGIN", data);
            SDKLog.i("third SDK Login:[" + sdk + "]");
        } else {
            SDKLog.e("本包不存在SDK:" + sdk);
        }
        return flag;
    }

    /**
     * Opens the phone-binding screen with return-to-login enabled and no user id.
     */
    public void showBindActivity() {
        showBindActivity(true, null);
    }

    public void showBindActivity(boolean isGoBackLogin, String userId) {
        AlriTraBindMobAct.start(SDKWrapper.getInstance().getContext(), isGoBackLogin, userId);
    }

    /**
     * Works only for a stored successful login, meaning loginInfo is present and the code is 0;
     * otherwise a toast shows and loginFailed reports code 7. The field is cleared before the
     * asynchronous local logout starts, so a repeated call during it already sees no login. The
     * callback runs whatever code LocalDataManager passes.
     */
    public void logout(final boolean cancelLastLoginType) {
        if (loginResult == null || loginResult.loginInfo == null || loginResult.getCode() != 0) {
            SDKToast.Toast("账号未登录!");
            // Outside light mode code 7 logs kind 2 and reopens the login-ways screen. In light
            // mode the game receives code 7.
            loginFailed(7, "账号未登录!");
            return;
        }
        loginResult = null;
        LocalDataManager.getIns().logout(new SDKCallBack.Base() {
            @Override
            public void callback(int code) {
                SDKWrapper.getInstance().clearLoginInfo();
                if (cancelLastLoginType) {
                    // An empty type overwrites the saved one and sends no report, because
                    // saveLoginType reports only non-empty types. getLastLoginType then returns an
                    // empty string, which validateLoginType is expected to reject.
                    saveLoginType("");
                }
                // Removes the SNS callback hook so that a late SNS reply cannot act on the
                // logged-out session.
                SDKSnsLogin.getIns().setSnsCallbackHook(null);
                // Code 4 tells the game about the logout before the login-ways screen opens again.
                SDKCallBacks.getIns().getLoginListener().callback(4, null);
                if (!SDKWrapper.getInstance().isLightMode()) {
                    LoginManager.getInstance().showLoginWays();
                }
            }
        });
    }

    /**
     * Picks the login to switch within: the config's forceLogin if it validates, otherwise the
     * saved last type. If neither validates, the SDK's own switch screens run through
     * switchAlritra. In light mode without a config, only the last type is tried, and an invalid
     * one fails with code -1. Outside light mode a missing config fails with code -1.
     */
    public void switchAccount() {
        SDKLog.i("switchAccount()");
        LoginConfig config = SDKWrapper.getInstance().getLoginConfig();
        if (config != null) {
            String sdk = config.forceLogin;
            if (!ThirdSDKManager.getIns().validateLoginType(sdk)) {
                sdk = getLastLoginType();
            }
            if (!ThirdSDKManager.getIns().validateLoginType(sdk)) {
                switchAlritra();
            } else {
                switchAccount(sdk);
            }
        } else if (SDKWrapper.getInstance().isLightMode()) {
            String sdk = getLastLoginType();
            if (ThirdSDKManager.getIns().validateLoginType(sdk)) {
                switchAccount(sdk);
            } else {
                loginFailed("登录方式错误:[" + sdk + "]");
            }
        } else {
            loginFailed("登录配置异常");
        }
    }

    /**
     * Publishes THIRD_SWITCH_ACCOUNT with the game's login listener; the subscriber of that event
     * performs the switch.
     */
    private void switchAccount(String sdk) {
        SDKLog.i("switchAccount(" + sdk + ")");
        LoginEventData.Login data = new LoginEventData.Login();
        data.login = SDKCallBacks.getIns().getLoginListener();
        // The SDK's own account types have no login plug-in of their own; TyAccountSDK switches them.
        data.sdkName = ThirdSDKManager.TY_LOGIN_TYPES.contains(sdk) ? TyAccountSDK.sdkName : sdk;
        EventBus.publish("THIRD_SWITCH_ACCOUNT", data);
        SDKLog.i("switchAccount end:[" + sdk + "]");
    }

    /**
     * With no current login, the account list opens. Otherwise at least one stored account is
     * needed, or the call fails with code -1. With exactly one stored account, a current login
     * lacking a mobile number is sent to binding with its user id, and one with a mobile gets the
     * logout screen for the stored account. More than one stored account shows the list.
     */
    public void switchAlritra() {
        SDKLog.i("switchAlritra");
        if (loginResult == null || loginResult.loginInfo == null) {
            AlriTraSwitchAccount.start(SDKWrapper.getInstance().getContext());
            return;
        }
        if (LocalDataManager.getIns().getLocalList() == null || LocalDataManager.getIns().getLocalList().size() <= 0) {
            loginFailed("无本地数据，切换途游账号失败");
            return;
        }

        if (LocalDataManager.getIns().getLocalList().size() == 1) {
            LocalLoginDataWrapper dataWrapper = LocalDataManager.getIns().getLocalList().get(0);
            // The mobile checked belongs to the current login, while the screen opened afterwards
            // receives the stored account.
            if (TextUtils.isEmpty(loginResult.loginInfo.mobile)) {
                showBindActivity(true, loginResult.loginInfo.userId);
            } else {
                AlriTraLogoutAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
            }
        } else {
            AlriTraSwitchAccount.start(SDKWrapper.getInstance().getContext());
        }
    }

    /**
     * Shows a failure toast, then either reopens binding for the id without returning to login, or
     * publishes NET_ONEKEY_BIND_FAILED with the id for whichever screen listens.
     */
    public void onekeyBindFailed(String id, boolean showBind) {
        SDKToast.Toast("一键绑定失败!");
        if (showBind) {
            showBindActivity(false, id);
        } else {
            EventBus.publish("NET_ONEKEY_BIND_FAILED", id);
        }
    }

    /**
     * In light mode, a saved last login with a token is first tried silently. A reply with code 0
     * completes the login, and a network error that SDKWrapper handles fails with code 6. Every
     * other outcome opens the phone login screen for dataWrapper. Outside light mode, or without a
     * saved token, the screen opens at once. dataWrapper may be null, as onekeyLogin passes it.
     */
    public void showMobileLogin(final LocalLoginDataWrapper dataWrapper) {
        if (SDKWrapper.getInstance().isLightMode()) {
            final LocalLoginDataWrapper loginDataWrapper = LocalDataManager.getIns().getLastLoginInfo();
            if (loginDataWrapper == null || TextUtils.isEmpty(loginDataWrapper.getToken())) {
                AlriTraLoginAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
            } else {
                getTokenLoginObservable(SDKWrapper.getInstance().getContext(), loginDataWrapper.getToken())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (SDKWrapper.getInstance().handledNetworkError(e)) {
                                    loginFailed(6);
                                } else {
                                    AlriTraLoginAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
                                }
                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                SDKLog.i("JSON", "token login response received");
                                // Parsed only to read the code; this local variable hides the
                                // field, which parseLoginResult sets from the same JSON.
                                LoginResult loginResult = new LoginResult().parse(jsonObject);
                                int code = loginResult.getCode();
                                if (code == 0) {
                                    // The code was already 0, so parseLoginResult takes its
                                    // success branch, saving the login, reporting it and closing
                                    // the screens.
                                    parseLoginResult(SDKWrapper.getInstance().getContext(), jsonObject.toString(), loginDataWrapper.getToken());
                                } else {
                                    SDKToast.Toast(loginResult.getInfo());
                                    AlriTraLoginAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
                                }
                            }
                        });
            }
        } else {
            AlriTraLoginAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
        }
    }

    /**
     * Logs a local account in: by its stored token, else on the phone login screen for that account.
     */
    public void tryLogin(Context context, LocalLoginDataWrapper dataWrapper) {
        if (!TextUtils.isEmpty(dataWrapper.getToken())) {
            loginByToken(context, dataWrapper.getToken());
        } else {
            showMobileLogin(dataWrapper);
        }
    }

    public void showMobileLoginWithOutPwd(Context context) {
        AlriTraLoginAct.start(context, true);
    }

    public void showPwdLogin(Context context, LocalLoginDataWrapper dataWrapper) {
        AlriTraPwdLoginAct.start(context, dataWrapper);
    }

    /**
     * Saves the type, and for a non-empty type also sends a log of kind 3 with it. updateLoginType
     * saves without logging.
     */
    public void saveLoginType(String loginType) {
        updateLoginType(loginType);
        if (!TextUtils.isEmpty(loginType)) {
            LogManager.getInstance().reportLog("3", loginType);
        }
    }

    public void updateLoginType(String loginType) {
        Context context = SDKWrapper.getInstance().getContext();
        // Uses the preferences file named after the app package in mode 0 (private). apply writes
        // to disk in the background, but getLastLoginType sees the new value immediately.
        SharedPreferences sb = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = sb.edit();
        editor.putString("login_type", loginType);
        editor.apply();
    }

    /**
     * Returns null if no type was ever saved, and an empty string after a logout that cleared it.
     */
    public String getLastLoginType() {
        Context context = SDKWrapper.getInstance().getContext();
        SharedPreferences sb = context.getSharedPreferences(context.getPackageName(), 0);
        return sb.getString("login_type", null);
    }

    /**
     * Saves tySingle as the last type, passes code 3 with an empty message to the game's listener,
     * and closes every activity in ActivityStack.
     */
    public void singleLogin() {
        saveLoginType("tySingle");
        SDKCallBacks.getIns().getLoginListener().callback(3, "");
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Chooses the saved login type for an SDK account login, then logs in with the most recent
     * stored account. Without tyGuestPro in the package, a last type matching tyOneKey is kept and
     * any other is replaced by tyId. With tyGuestPro, a last type that is empty, equals tyGuestPro
     * or is not in the package becomes tyGuestPro; any other last type is replayed through
     * SDKAPI.thirdLogin instead. A null SDK list fails with code -1.
     */
    public void alritraLogin(Context context) {
        List<String> sdks = ThirdSDKManager.getIns().getSdkNames();
        if (sdks != null) {
            boolean isGuestPro = sdks.contains("tyGuestPro");
            if (!isGuestPro) {
                String sdk = getLastLoginType();
                boolean valid = !TextUtils.isEmpty(sdk) && ("tyOneKey".equalsIgnoreCase(sdk) || "tyOneKey".equalsIgnoreCase(sdk) || "tyOneKey".equalsIgnoreCase(sdk));
                // Example: a last type of tyAccount is saved as tyId, while TYONEKEY stays as it
                // is because the match ignores case.
                saveLoginType(valid ? sdk : "tyId");
                loginByLocalData(context);
            } else {
                String sdk = getLastLoginType();
                //存在历史登录记录（非游客），直接用该方式取登录
                if (TextUtils.isEmpty(sdk) || sdk.equals("tyGuestPro") || !sdks.contains(sdk)) {
                    saveLoginType("tyGuestPro");
                    loginByLocalData(context);
                } else {
                    SDKAPI.getIns().thirdLogin(context, sdk);
                }
            }
        } else {
            loginFailed("三方SDK配置错误");
        }
    }

    /**
     * Logs in with the most recent stored account's token. A stored account without a token fails
     * with code -1. With no stored account at all, a tyGuest login starts through SDKAPI.
     */
    public void loginByLocalData(Context context) {
        LocalLoginDataWrapper dataWrapper = LocalDataManager.getIns().getLastLoginInfo();
        if (dataWrapper != null) {
            if (!TextUtils.isEmpty(dataWrapper.getToken())) {
                loginByToken(context, dataWrapper.getToken());
            } else {
                loginFailed("本地用户数据的Token为空");
            }
        } else {
            SDKAPI.getIns().thirdLogin(context, "tyGuest");
        }
    }

    /**
     * A guest login takes two server calls: one for a guest token, then loginByToken with it. A
     * reply code other than 0 shows the server's info and fails with code -1. A network error that
     * SDKWrapper handles fails with code 6, and any other error with code -1.
     */
    public void guestLogin(final Context context) {
        LoginNetMsgCenter.getInstance().loginGuest(context).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                if (SDKWrapper.getInstance().handledNetworkError(e)) {
                    loginFailed(6);
                } else {
                    loginFailed("游客登录失败");
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                TokenResult result = new TokenResult().parse(jsonObject);
                int code = result.getCode();
                if (code != 0) {
                    SDKToast.Toast(result.getInfo());
                    loginFailed("游客登录失败");
                } else {
                    loginByToken(context, result.token);
                }
            }
        });
    }

    /**
     * The request is made on the io scheduler and delivered on the main thread, so subscriber code
     * may touch UI. Each caller subscribes on its own.
     */
    public Observable<JSONObject> getTokenLoginObservable(Context context, String token) {
        return LoginNetMsgCenter.getInstance().loginByToken(context, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Variant that reports to a callback instead of the default flow. Errors pass code 1 with a
     * message that depends on whether SDKWrapper treated the error as a network one. A reply goes
     * to parseLoginResultBySnsInfo. A null reply, or a null callback, makes onNext do nothing.
     */
    public void loginByToken(String token, final SDKCallBack.Login callback) {
        getTokenLoginObservable(SDKWrapper.getInstance().getContext(), token).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (SDKWrapper.getInstance().handledNetworkError(e)) {
                    callback.callback(1, "网络异常，请稍后再试");
                } else {
                    callback.callback(1, "登录失败，请稍后再试");
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.i("loginByToken success：" + this.toString());
                if (jsonObject != null && callback != null) {
                    parseLoginResultBySnsInfo(jsonObject.toString(), callback);
                }
            }
        });
    }

    /**
     * Default token login. A network error that SDKWrapper handles fails with code 6, and any
     * other error with code -1. Each reply goes to parseLoginResult with the token, which is
     * needed there to recover from reply code 17.
     */
    public void loginByToken(final Context context, final String token) {
        getTokenLoginObservable(context, token).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (SDKWrapper.getInstance().handledNetworkError(e)) {
                    loginFailed(6);
                } else {
                    loginFailed("用户Token鉴定失败");
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.i("JSON", "token login response received");
                parseLoginResult(context, jsonObject.toString(), token);
            }
        });
    }

    /**
     * Recovery for reply code 17. The stored account holding the rejected token is retried only if
     * it is old data with both an id and a password, through tryLoginAgainWithOldData. Any other
     * case fails with code -1. An empty token returns without a callback, leaving the flow with
     * only the toast shown earlier.
     */
    private void tokenInvalidate(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        final LocalLoginDataWrapper dataWrapper = LocalDataManager.getIns().getUserInfoWrapperByToken(token);
        if (dataWrapper != null) {
            if (dataWrapper.isOldData()) {
                if (!TextUtils.isEmpty(dataWrapper.getId()) && !TextUtils.isEmpty(dataWrapper.getPwd())) {
                    tryLoginAgainWithOldData(context, dataWrapper);
                } else {
                    loginFailed("没有能够尝试登录的老账号数据");
                }
            } else {
                loginFailed("不是老账号");
            }
        } else {
            loginFailed("本地数据没有找到与此token匹配的账号信息");
        }
    }

    /**
     * Sends the stored phone, id and password to obtain a fresh token; parseTokenResult then logs
     * in with it. A network error that SDKWrapper handles fails with code 6, and any other error
     * with code -1.
     */
    private void tryLoginAgainWithOldData(final Context context, LocalLoginDataWrapper dataWrapper) {
        LoginNetMsgCenter.getInstance().requestBindTyIDCode(context, dataWrapper.getPhone(), dataWrapper.getId(), dataWrapper.getPwd())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            loginFailed(6);
                        } else {
                            loginFailed("使用老账号ID和密码登录失败");
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        parseTokenResult(jsonObject, context);
                    }
                });
    }

    /**
     * Code 0 starts a token login with the returned token. Any other code only shows the server's
     * info as a toast; loginFailed is not called.
     */
    private void parseTokenResult(JSONObject jsonObject, Context context) {
        TokenResult result = new TokenResult().parse(jsonObject);
        int code = result.getCode();
        if (code != 0) {
            SDKToast.Toast(result.getInfo());
        } else {
            loginByToken(context, result.token);
        }
    }

    /**
     * Stores the parsed reply in loginResult whatever its code. On code 0 the login is saved to
     * SDKWrapper and to local storage before loginSuccess runs, so both already hold the new login
     * when the game's listener fires; then every activity closes. On other codes listener gets 1
     * with fixed text for 17 and 19, or with the server's info otherwise.
     */
    public void parseLoginResultBySnsInfo(String json, SDKCallBack.Login listener) {
        loginResult = new LoginResult().parse(json);
        int code = loginResult.getCode();
        if (code == 0) {
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            LocalDataManager.getIns().saveLoginInfo(loginResult);
            loginSuccess(loginResult);
            ActivityStack.getInstance().finishAll();
        } else {
            SDKToast.Toast(loginResult.getInfo());
            switch (code) {
                case 17:
                    listener.callback(1, "token失效");
                    break;

                case 19:
                    listener.callback(1, "请修改密码后再登录");
                    break;

                default:
                    listener.callback(1, loginResult.getInfo());
            }
        }
    }

    /**
     * Same success path as parseLoginResultBySnsInfo. Failures follow the default flow instead:
     * code 17 tries recovery with the given token, code 19 suggests a password change, and
     * anything else fails with code 2 and the server's info.
     */
    public void parseLoginResult(Context context, String json, String token) {
        loginResult = new LoginResult().parse(json);
        int code = loginResult.getCode();
        if (code == 0) {
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            LocalDataManager.getIns().saveLoginInfo(loginResult);
            loginSuccess(loginResult);
            ActivityStack.getInstance().finishAll();
        } else {
            SDKToast.Toast(loginResult.getInfo());
            switch (code) {
                case 17:
                    tokenInvalidate(context, token);
                    break;

                case 19:
                    recommendChangPassword(context, loginResult);
                    break;

                default:
                    loginFailed(2, loginResult.getInfo());
            }
        }
    }

    /**
     * Shows the server's message in a two-button dialog. Button 0 opens the reset-password screen,
     * and button 1 fails with code 2; both dismiss it. Closing the dialog also fails with code 2.
     * The reset path ends no login, so the reset screen takes over.
     */
    private void recommendChangPassword(final Context context, LoginResult result) {
        DialogFactory.createTwoButtonsDialog(context, "提示", result.getInfo(), "确定", "取消", new SDKDialog.Two() {
            @Override
            public void onButtonClick(Dialog dialog, int clickWhich) {
                switch (clickWhich) {
                    case 0:
                        AlriTraResetPwdAct.start(context);
                        break;

                    case 1:
                        loginFailed(2);
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onClose() {
                loginFailed(2);
            }
        });
    }

    /**
     * Saves a successful login like parseLoginResult but neither reports it nor closes screens. It
     * returns a wrapper built from the stored record so that the V3 flow can continue before
     * calling loginSuccessV3. A non-zero code returns null; loginResult is replaced either way.
     */
    public LocalLoginDataWrapper parseLoginResultForV3(String json) {
        loginResult = new LoginResult().parse(json);
        LocalLoginData data;
        LocalLoginDataWrapper wrapper;
        if (loginResult != null && loginResult.getCode() == 0) {
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            data = LocalDataManager.getIns().saveLoginInfo(loginResult);
            wrapper = new LocalLoginDataWrapper();
            wrapper.read(data);
            return wrapper;
        } else {
            return null;
        }
    }

    /**
     * Reports whatever parseLoginResultForV3 last stored, so call it only after that method has
     * returned a non-null wrapper.
     */
    public void loginSuccessV3() {
        loginSuccess(loginResult);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Without a message the error text comes from the configured text for the code.
     */
    public void loginFailed(int code) {
        loginFailed(code, null);
    }

    /**
     * -1 marks a failure with no server code; light mode turns it into 2 before the game sees it.
     */
    public void loginFailed(String msg) {
        loginFailed(-1, msg);
    }

    /**
     * Common failure exit. Every activity in ActivityStack closes first. Outside light mode only
     * code 4 reaches the game; other codes log kind 2, and in every case the login-ways screen
     * reopens for another try. In light mode the code goes to the game, with negative codes turned
     * into 2 after the JSON is built. Example: loginFailed with text x gives the game code 2 and
     * {"error":{"code":-1,"info":"x"}}.
     */
    public void loginFailed(int code, String msg) {
        ActivityStack.getInstance().finishAll();
        if (!TextUtils.isEmpty(msg)) {
            SDKLog.e("login failed called: " + "code=" + code + "\tmsg=" + msg);
        }
        String errorjson = TextUtils.isEmpty(msg) ? getLoginCallbackFailedMessage(code) : getLoginCallbackFailedMessage(code, msg);
        if (!SDKWrapper.getInstance().isLightMode()) {
            if (code == 4) {
                SDKCallBacks.getIns().loginCallback(4, errorjson);
            } else {
                LogManager.getInstance().reportLog("2");
            }
            showLoginWays();
        } else {
            if (code < 0) {
                code = 2;
            }
            SDKCallBacks.getIns().loginCallback(code, errorjson);
        }
    }

    /**
     * get result for callback
     */
    private String getLoginCallbackFailedMessage(int code, String msg) {
        // A msg that is already JSON holding an error object with both code and info passes
        // through unchanged. Any other JSON, and plain text such as timeout (which throws
        // JSONException), is wrapped as {"error":{"code":code,"info":msg}}. If even the wrapping
        // throws, the configured text for the code is used instead.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.optJSONObject("error") != null && jsonObject.optJSONObject("error").has("code") && jsonObject.optJSONObject("error").has("info")) {
                return msg;
            } else {
                return getFormatLoginCallbackData(code, msg).toString();
            }
        } catch (JSONException e) {
            try {
                SDKLog.e("getLoginCallbackFailedMessage(" + code + ", " + msg + ") failed, try wrap it");
                return getFormatLoginCallbackData(code, msg).toString();
            } catch (JSONException e1) {
                SDKLog.e("getFormatLoginCallbackData(" + code + ", " + msg + ") exception, try with code only", e1);
                return getLoginCallbackFailedMessage(code);
            }
        }
    }

    /**
     * Looks up the setting alritra_login_error_msg_ followed by the code, for example
     * alritra_login_error_msg_6 for code 6. An empty one falls back to the setting for code 0, and
     * the text is wrapped with the original code. Any exception makes it return null, so the game
     * can receive a null error message.
     */
    private String getLoginCallbackFailedMessage(int code) {
        try {
            String failedInfo = SDKWrapper.getInstance().getStringData("alritra_login_error_msg_" + code);
            if (TextUtils.isEmpty(failedInfo)) {
                failedInfo = SDKWrapper.getInstance().getStringData("alritra_login_error_msg_0");
            }
            return getFormatLoginCallbackData(code, failedInfo).toString();
        } catch (Exception e) {
            SDKLog.e(e.toString());
            return null;
        }
    }

    /**
     * Builds {"error":{"code":code,"info":info}}. A null info leaves the info key out, because
     * JSONObject.put with a null value removes the key.
     */
    private JSONObject getFormatLoginCallbackData(int code, String info) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("info", info);
        result.put("error", error);
        return result;
    }

    /**
     * Opens AlriTraPreLoginAct with the wrapper's stored context.
     */
    public void showLoginWays() {
        AlriTraPreLoginAct.start(SDKWrapper.getInstance().getContext());
    }

    /**
     * CP builds get {"result":{...}} holding only userName, userId, appId, token, snsId, snsName,
     * snsPic and snsSex; other builds get the full server JSON. Both use code 1. A JSON error
     * while building the reduced form is only logged, so in that case no success callback is sent.
     * Afterwards kind 4 is logged with the saved last login type.
     */
    public void loginSuccess(LoginResult result) {
        if (SDKWrapper.getInstance().isForCP()) {
            try {
                JSONObject resultJsonObject = new JSONObject();
                resultJsonObject.put("userName", result.loginInfo.userName);
                resultJsonObject.put("userId", result.loginInfo.userId);
                resultJsonObject.put("appId", result.loginInfo.appId);
                resultJsonObject.put("token", result.loginInfo.token);
                resultJsonObject.put("snsId", result.loginInfo.snsId);
                resultJsonObject.put("snsName", result.loginInfo.snsName);
                resultJsonObject.put("snsPic", result.loginInfo.snsPic);
                resultJsonObject.put("snsSex", result.loginInfo.snsSex);
                SDKCallBacks.getIns().getLoginListener().callback(1, new JSONObject().put("result", resultJsonObject).toString());
            } catch (JSONException e) {
                SDKLog.e(e.toString(), e);
            }
        } else {
            SDKCallBacks.getIns().getLoginListener().callback(1, result.getJson());
        }
        LogManager.getInstance().reportLog("4", getLastLoginType());
    }

    /**
     * Fetches the SMS configuration for one-key login. With code 0 and a configInfo, the SMS is
     * sent in login mode. A request error, another code or a missing config opens the phone login
     * screen with no preset account.
     */
    public void onekeyLogin(final Context context) {
        LoginNetMsgCenter.getInstance().smsConfigLogin(context)
                .subscribe(new Subscriber<SMSConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        // The result is ignored; the call is made only for whatever error handling
                        // SDKWrapper applies.
                        SDKWrapper.getInstance().handledNetworkError(e);
                        showMobileLogin(null);
                    }

                    @Override
                    public void onNext(SMSConfigResult smsConfigResult) {
                        if (null == smsConfigResult || 0 != smsConfigResult.getCode()) {
                            showMobileLogin(null);
                            return;
                        }
                        SMSConfigInfo configInfo = smsConfigResult.configInfo;
                        if (configInfo != null) {
                            onSMSConfigBack(context, configInfo, true);
                        } else {
                            showMobileLogin(null);
                        }
                    }
                });
    }

    public void oneKeyBindMobile(final Context context, final LocalLoginDataWrapper dataWrapper) {
        oneKeyBindMobile(context, dataWrapper, false);
    }

    /**
     * A null account opens binding at once. Otherwise the SMS configuration for binding is fetched
     * with the account's token, id and password, and the SMS is sent in bind mode. Every failure
     * goes to onekeyBindFailed with the account id. With showBind false, that publishes
     * NET_ONEKEY_BIND_FAILED instead of opening the binding screen.
     */
    public void oneKeyBindMobile(final Context context, final LocalLoginDataWrapper dataWrapper, final boolean showBind) {
        if (dataWrapper == null) {
            showBindActivity(false, null);
            return;
        }
        final String id = dataWrapper.getId();
        LoginNetMsgCenter.getInstance().smsConfigBind(context, dataWrapper.getToken(), dataWrapper.getId(), dataWrapper.getPwd())
                .subscribe(new Subscriber<SMSConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        SDKWrapper.getInstance().handledNetworkError(e);
                        onekeyBindFailed(id, showBind);
                    }

                    @Override
                    public void onNext(SMSConfigResult smsConfigResult) {
                        if (null == smsConfigResult || 0 != smsConfigResult.getCode()) {
                            onekeyBindFailed(id, showBind);
                            return;
                        }
                        SMSConfigInfo configInfo = smsConfigResult.configInfo;
                        if (configInfo != null) {
                            onSMSConfigBack(context, configInfo, false, showBind, id);
                        } else {
                            onekeyBindFailed(id, showBind);
                        }
                    }
                });
    }

    /**
     * Login-mode or bind-mode shortcut, with showBind false and no account id.
     */
    public void onSMSConfigBack(final Context context, final SMSConfigInfo configInfo, final boolean isLogin) {
        onSMSConfigBack(context, configInfo, isLogin, false, null);
    }

    /**
     * Sends configInfo.sms to configInfo.port. Result 1 hands off to QuerySMSSend with the same
     * mode, showBind and id, and returns early. Results 0, 2 and 3 are logged. Any result other
     * than 1 then falls back: login mode shows a toast and the phone login screen without a preset
     * account, and bind mode goes to onekeyBindFailed.
     */
    private void onSMSConfigBack(final Context context, final SMSConfigInfo configInfo, final boolean isLogin, final boolean showBind, final String id) {
        SMSSender.getIns().sendSMS(configInfo.port, configInfo.sms, new SMSSender.OnSMSEventListener() {
            @Override
            public void onResult(int result) {
                switch (result) {
                    case 0:
                        SDKLog.e("短信发送失败!");
                        break;
                    case 1:
                        SDKLog.i("短信发送成功!");
                        new QuerySMSSend(context, configInfo, isLogin, showBind, id).query();
                        return;
                    case 2:
                        SDKLog.e("短信发送超时!");
                        break;
                    case 3:
                        SDKLog.e("服务当前不可用!");
                        break;
                }
                if (result != 1) {
                    if (isLogin) {
                        SDKToast.Toast("一键登录失败，请输入手机号");
                        showMobileLoginWithOutPwd(context);
                    } else {
                        onekeyBindFailed(id, showBind);
                    }
                }
            }
        });
    }

    public void showLocalAccount(final Context context) {
        AlriTraSwitchAccount.start(context);
    }

    /**
     * Reads result.code from the reply as text and converts it to an int. Code 0 passes 0 with
     * result.info; other codes pass 1 with result.info. A reply without a result object produces
     * no callback. On error the message depends on whether the network is available.
     */
    public void getV6VerfyCode(String mobile, String type, final SDKCallBack.Base1 listener) {
        LoginNetMsgCenter.getInstance().getV6VerfyCode(mobile, type).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (SDKWrapper.getInstance().isNetAvailable()) {
                    listener.callback(1, "发送失败，请稍后再试");
                } else {
                    listener.callback(1, "网络异常，请稍后再试");
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                JSONObject resultObj = jsonObject.optJSONObject("result");
                if (resultObj != null) {
                    int code = Integer.valueOf(resultObj.optString("code")).intValue();
                    if (code == 0) {// 成功
                        listener.callback(0, resultObj.optString("info"));
                    } else {
                        listener.callback(1, resultObj.optString("info"));
                    }
                }
            }
        });
    }

    /**
     * Sends the logged-in user's password from SDKWrapper along with the new mobile and the new
     * code, so a current login is needed.
     */
    public void exchangeMobile(final String mobile, String newMobile, String vcode, String userId, String newVcode,
                               final SDKCallBack.Base1 listener) {
        String pwd = SDKWrapper.getInstance().getLoginInfo().userPwd;
        LoginNetMsgCenter.getInstance().exchangeMobile(mobile, newMobile, pwd, userId, newVcode).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (SDKWrapper.getInstance().isNetAvailable()) {
                    listener.callback(1, "解绑失败，请稍后再试");
                } else {
                    listener.callback(1, "网络异常，请稍后再试");
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // Entries of userList that are missing or fail to parse into ServerUserInfo are
                // skipped. ulist stays null when the array is empty or nothing parses.
                JSONObject resultObj = jsonObject.optJSONObject("result");
                ArrayList<ServerUserInfo> ulist = null;
                JSONArray userList = resultObj != null ? resultObj.optJSONArray("userList") : null;
                if (userList != null && userList.length() > 0) {
                    int len = userList.length();
                    ulist = null;
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = userList.optJSONObject(i);
                        if (obj != null) {
                            ServerUserInfo info = Util.fromJson(obj.toString(), ServerUserInfo.class);
                            if (info != null) {
                                if (ulist == null) {
                                    ulist = new ArrayList<>();
                                }
                                ulist.add(info);
                            }
                        }
                    }
                }

                // Only code 0 passes the user list to LocalDataManager, keyed by the old mobile,
                // after the callback has run.
                if (resultObj != null) {
                    int code = Integer.valueOf(resultObj.optString("code")).intValue();
                    if (code == 0) {// 成功
                        listener.callback(0, resultObj.optString("info"));
                        LocalDataManager.getIns().updateUserList(mobile, ulist);
                    } else {
                        listener.callback(1, resultObj.optString("info"));
                    }
                }
            }
        });
    }

    /**
     * 根据sns_id登录
     */
    public void loginBySnsInfo(SnsInfo snsInfo, final SDKCallBack.Login listener) {
        // Collects app, client and device identifiers, the SNS identity passed through
        // AlriTraUtil.desEncodeString, the SDK uid, a UUID and the package name. snsOthers is
        // added when present. Every string in snsInfo.extras is added last, so an extra with the
        // same key as a standard field replaces it.
        Bundle bundle = new Bundle();
        bundle.putString("appId", SDKWrapper.getInstance().getAppId());
        bundle.putString("clientId", SDKWrapper.getInstance().getClientId());
        bundle.putString("deviceId", SDKWrapper.getInstance().getPhoneInfo().getDevice());
        bundle.putString("mac", SDKWrapper.getInstance().getPhoneInfo().getMac());
        bundle.putString("imei", SDKWrapper.getInstance().getPhoneInfo().getIMEI());
        bundle.putString("androidId", SDKWrapper.getInstance().getPhoneInfo().getAndroidId());
        bundle.putString("snsId", AlriTraUtil.desEncodeString(snsInfo.indentity));
        bundle.putString("phoneType", SDKWrapper.getInstance().getPhoneInfo().getPhoneType());
        bundle.putString("iccid", SDKWrapper.getInstance().getPhoneInfo().getICCID());
        bundle.putString("imsi", SDKWrapper.getInstance().getPhoneInfo().getIMSI());
        bundle.putString("deviceName", SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
        bundle.putString("ty_uid", SDKWrapper.getInstance().getUid());
        bundle.putString("uuid_v4", CMacAddr2.getins().getUuid());
        bundle.putString("packageName", SDKWrapper.getInstance().getPackageName());
        if (snsInfo.ids.get("snsOthers") != null) {
            bundle.putString("snsOthers", snsInfo.ids.get("snsOthers"));
        }
        // Read now so the reply handler can save it as the last login type.
        final String snsSdkName = snsInfo.ids.get("sdkName");
        Bundle extras = snsInfo.extras;
        if (extras != null) {
            for (String key : extras.keySet()) {
                bundle.putString(key, extras.getString(key));
            }
        }
        // The endpoint path is appended to the configured server base.
        String url = SDKWrapper.getInstance().getServer() + "open/v6/user/LoginBySnsId";
        ApiHelper.getInstance().get(url, bundle,
                true, null).subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKWrapper.getInstance().handledNetworkError(e);
                        if (listener != null) {
                            listener.callback(1, e.toString());
                        }
                    }

                    // A null reply is ignored with no callback. The reply is parsed and
                    // re-serialized through getJson. Without a listener nothing is saved or
                    // reported.
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return;
                        }
                        LoginResult loginResult = new LoginResult().parse(jsonObject);
                        String json = loginResult.getJson();
                        if (listener != null) {
                            // Saved before parsing, whatever the reply code, so the kind 4 log
                            // inside loginSuccess carries this SNS SDK name.
                            saveLoginType(snsSdkName);
                            parseLoginResultBySnsInfo(json, listener);
                        }
                    }
                }
        );
    }

    /**
     * Passes the raw reply JSON with 0, or the error text with 1. The server's own result code is
     * not read here, so the caller must check it.
     */
    public void checkSnsInfo(SnsInfo snsInfo, final SDKCallBack.Base1 listener) {
        LoginNetMsgCenter.getInstance().accountExistCheck(SDKWrapper.getInstance().getContext(), snsInfo.indentity).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                listener.callback(1, e.toString());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                listener.callback(0, jsonObject.toString());
            }
        });
    }

    public void bindBySnsId(SnsInfo snsInfo, String userId, final SDKCallBack.Base1 listener) {
        // snsInfo.extras must be non-null, because getString is called on it directly. Its userPwd
        // wins when non-empty; otherwise the current login's password is used.
        String userPwd = TextUtils.isEmpty(snsInfo.extras.getString("userPwd")) ? SDKWrapper.getInstance().getLoginInfo().userPwd : snsInfo.extras.getString("userPwd");
        // The extras are also sent as a map, which is null when the bundle is empty. The callback
        // gets 0 or 1 according to the reply code, with the reply JSON either way.
        LoginNetMsgCenter.getInstance().bindBySnsId(snsInfo.indentity, snsInfo.ids.get("snsOthers"), userId, userPwd, bundle2Map(snsInfo.extras))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.callback(1, e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            LoginResult result = new LoginResult().parse(jsonObject);
                            String json = result.getJson();
                            if (result.getCode() == 0) {
                                listener.callback(0, json);
                            } else {
                                listener.callback(1, json);
                            }
                        } else {
                            listener.callback(1, "result json is null");
                        }
                    }
                });
    }

    /**
     * Passes the reply's top-level code (0 when absent, because of optInt) together with the whole
     * JSON; errors pass 1. Results are observed on the io scheduler, so the callback does not run
     * on the main thread.
     */
    public void checkDevice(final SDKCallBack.Base1 callback) {
        LoginNetMsgCenter.getInstance().deviceAccountExistCheck(SDKWrapper.getInstance().getContext())
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.callback(1, e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        callback.callback(jsonObject.optInt("code"), jsonObject.toString());
                    }
                });
    }

    /**
     * Copies each key's string value. A null or empty bundle yields null rather than an empty map.
     * A key holding a non-string value maps to null, since Bundle.getString returns null for it.
     */
    private HashMap<String, String> bundle2Map(Bundle bundle) {
        if (bundle != null && bundle.size() > 0) {
            Set<String> keys = bundle.keySet();
            HashMap<String, String> params = new HashMap<>();
            for (String key : keys) {
                params.put(key, bundle.getString(key));
            }
            return params;
        }
        return null;
    }

    /**
     * The callback gets 0 only when result.code reads as the text 0. A reply without a result
     * object makes getJSONObject throw, which gives 1, as does a request error.
     */
    public void accountInfoCheck(final SDKCallBack.Base listener, String mobile, String userId) {
        LoginNetMsgCenter.getInstance().accountInfoCheck(mobile, userId).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
                SDKLog.i("loginManager accountInfoCheck：onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i("loginManager accountInfoCheck：onError");
                listener.callback(1);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.i("loginManager accountInfoCheck：onNext");
                try {
                    // optString turns a numeric 0 into the text 0, so both forms of the code
                    // match.
                    if (jsonObject.getJSONObject("result").optString("code").equals("0")) {
                        listener.callback(0);
                    } else {
                        listener.callback(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.callback(1);
                }
            }
        });
    }


    /**
     * Passes 0 or 1 with the full reply JSON in every case, so the caller can show the server's
     * info. A missing result object counts as failure.
     */
    public void checkUserName(String username, final SDKCallBack.Base1 listener) {
        LoginNetMsgCenter.getInstance().checkUserName(username).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i("loginManager checkUserName：onError");
                listener.callback(1, e.getLocalizedMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    if (jsonObject.getJSONObject("result").optString("code").equals("0")) {
                        listener.callback(0, jsonObject.toString());
                    } else {
                        listener.callback(1, jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.callback(1, jsonObject.toString());
                }
            }
        });
    }


    /**
     * Same result handling as checkUserName. The code request is sent with the number, SMS type
     * and nickname unchanged.
     */
    public void sendSmsCode(String inputNumber, String smsType, String nickName, final SDKCallBack.Base1 listener) {
        LoginNetMsgCenter.getInstance().sendSmsCode(inputNumber, smsType, nickName).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i("loginManager sendSmsCode：onError");
                listener.callback(1, e.getLocalizedMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    if (jsonObject.getJSONObject("result").optString("code").equals("0")) {
                        listener.callback(0, jsonObject.toString());
                    } else {
                        listener.callback(1, jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.callback(1, jsonObject.toString());
                }
            }
        });
    }

    /**
     * Passes 0 only when result.code is the text 0, and the full reply JSON either way. Errors
     * pass 1 with the error's message.
     */
    public void createUserByName(String mobile, String nickName, String vcode, String password, final SDKCallBack.Base1 listener) {
        LoginNetMsgCenter.getInstance().createUserByName(mobile, nickName, vcode, password).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i("loginManager createUserByName：onError");
                listener.callback(1, e.getLocalizedMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    if (jsonObject.getJSONObject("result").optString("code").equals("0")) {
                        listener.callback(0, jsonObject.toString());
                    } else {
                        listener.callback(1, jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.callback(1, jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reports success only through the callback. Unlike the token and SNS paths, this method
     * neither saves the login nor notifies the game's login listener.
     */
    public void loginByUserName(String username, String password, final SDKCallBack.Base1 listener) {
        LoginNetMsgCenter.getInstance().loginByUserName(username, password).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i("loginManager loginByUserName：onError");
                listener.callback(1, e.getLocalizedMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    if (jsonObject.getJSONObject("result").optString("code").equals("0")) {
                        listener.callback(0, jsonObject.toString());
                    } else {
                        listener.callback(1, jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.callback(1, jsonObject.toString());
                }
            }
        });
    }


    /**
     * Uses the same 0 or 1 mapping of result.code as the other account helpers, with the full
     * reply JSON for the caller to read.
     */
    public void changePassword(String mobile, String vcode, String nickName, String password, final SDKCallBack.Base1 listener) {
        LoginNetMsgCenter.getInstance().changePassword(mobile, vcode, nickName, password).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i("loginManager changePassword：onError");
                listener.callback(1, e.getLocalizedMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    if (jsonObject.getJSONObject("result").optString("code").equals("0")) {
                        listener.callback(0, jsonObject.toString());
                    } else {
                        listener.callback(1, jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.callback(1, jsonObject.toString());
                }
            }
        });
    }


    /**
     * 获取用户中心登录返回码对应的SDKCallBack code
     *
     * @param loginCode 用户中心登录返回的返回码
     * @return 返回SDKCallBack中的code
     */
    public int getLoginCallbackCode(int loginCode) {
        // Codes outside 1 to 7 pass through unchanged; for example 9 returns 9. Inside that range
        // each user-center code maps to its SDKCallBack.Login constant.
        int callBackCode = loginCode;
        switch (loginCode) {
            case 1:
                callBackCode = SDKCallBack.Login.LOGIN_CODE_SUCCESS;
                break;
            case 2:
                callBackCode = SDKCallBack.Login.LOGIN_CODE_FAILED;
                break;
            case 3:
                callBackCode = SDKCallBack.Login.LOGIN_CODE_SINGLE;
                break;
            case 4:
                callBackCode = SDKCallBack.Login.LOGIN_CODE_LOGOUT;
                break;
            case 5:
                callBackCode = SDKCallBack.Login.LOGIN_CODE_CANCEL;
                break;
            case 6:
                callBackCode = SDKCallBack.Login.LOGIN_CODE_CONNECT_FAILED;
                break;
            case 7:
                callBackCode = SDKCallBack.Login.LOGIN_CODE_LOGOUT_FAILED;
                break;
        }
        return callBackCode;
    }
}
