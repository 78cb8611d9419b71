/*
 * Routes a game's calls to the SDK through one process-wide singleton facade: setup, login,
 * payment, exit and the Android lifecycle hooks. Most methods either publish a named event with a
 * payload on the EventBus, or forward to LoginManager, PayManager or ThirdSDKManager. Shared state
 * lives in SDKWrapper, which holds the current activity, configured strings, the logged-in uid and
 * the server. Login-style calls register their callback with SDKCallBacks before starting the
 * flow. onApplicationCreate is meant to run first; init then runs onActivityCreate itself before
 * SDKWrapper.init, and the other lifecycle hooks are expected to be called from the matching host
 * callbacks.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKWrapper;
import com.alritra.gamesdk.android.GetSnsInfoImp;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.LogManager;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.notify.TyNotifyReceiver;
import com.alritra.gamesdk.notify.model.PushMessage;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.util.AntiEmulatorUtil;
import com.alritra.gamesdk.util.PermissionsHelper;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SMSSender;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SDKAPI {

    /**
     * Holder idiom: the JVM builds the single SDKAPI only when getIns first touches this class,
     * and class initialisation makes that creation thread-safe without locking.
     */
    private static final class CREATOR {
        private static final SDKAPI ins = new SDKAPI();
    }

    public static SDKAPI getIns() {
        return CREATOR.ins;
    }

    /**
     * Reads appId and clientId from the SDKWrapper string config after setting the current
     * activity. It stops with only an error log when either value is empty. appId must be a
     * decimal integer string, or Integer.parseInt throws NumberFormatException before any SDK
     * state is set up.
     */
    public void init(Activity act) {
        SDKLog.i("init");
        SDKWrapper.getInstance().setCurAct(act);
        String appId = SDKWrapper.getInstance().getStringData("alritra_appId");
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");


        SDKLog.i("init-appId : " + appId);
        SDKLog.i(clientId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(clientId)) {
            SDKLog.e("sdk init illegal");
            return;
        }

        // A configured "ty_server_url" wins; only an empty or absent one falls back to the cached
        // or default server.
        String server = getStringServer();
        if (TextUtils.isEmpty(server)) {
            server = getCachedServer();
        }
        this.init(act,Integer.parseInt(appId),clientId,server);

        SDKLog.i("init success");
    }

    /**
     * 初始化SDK-指定appId
     *
     * @param act
     * @param newAppId
     */
    public void init(Activity act, int newAppId) {
        // Same flow as init(Activity), but the app id comes from the caller and is spliced into
        // the configured client id. The current activity is not set here before init;
        // onActivityCreate inside the four-argument init sets it.
        SDKLog.i("init appId=" + newAppId);
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        // Only the exact text "0-hall6." is rewritten, for example "x0-hall6.y" with appId 7
        // becomes "x0-hall7.y"; a client id without that text is used unchanged. A null
        // "alritra_clientId" throws here, because this overload does no empty check.
        clientId = clientId.replace("0-hall6.", "0-hall" + newAppId + ".");
        SDKLog.e(clientId);

        String server = getStringServer();
        if (TextUtils.isEmpty(server)) {
            server = getCachedServer();
        }
        this.init(act, newAppId, clientId, server);

        SDKLog.i("init appId=" + newAppId + " success");
    }

    /**
     * Returns the "ty_server_url" config string, which may be null or empty; callers test it with
     * TextUtils.isEmpty.
     */
    private String getStringServer() {
        return SDKWrapper.getInstance().getStringData("ty_server_url");
    }

    /**
     * 获取缓存中的server
     *
     * @return
     */
    private String getCachedServer() {
        // Default returned whenever the cache file is missing, empty, unparsable or has no usable
        // "loginurl".
        String server = "http://sdk-login.example/";
        String rootDir = SDKBufDir.GetBufDir("tuyooddz");

        // The config file sits in a fixed sub-folder of the SDK buffer dir, so every install and
        // user reads the same path.
        String userCacheDir = rootDir + File.separator + "tuyoodanjidoudizhu_123456";
        String configFilePath = userCacheDir + File.separator + "config.txt";

        File configFile = new File(configFilePath);
        if (!configFile.exists()) {
            return server;
        }

        String config = SDKBufDir.readFile(configFilePath);
        if (TextUtils.isEmpty(config)) {//本地缓存的config无内容时
            return server;
        }

        // A parse error is only printed and the default is kept. A present but empty "loginurl"
        // also keeps the default, so only a non-empty value overrides it.
        try {
            JSONObject jObject = new JSONObject(config);
            if (!TextUtils.isEmpty(jObject.optString("loginurl"))) {
                server = jObject.optString("loginurl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return server;
    }

    /**
     * 初始化SDK
     *
     * @param act
     */
    public void init(Activity act, int appid, String clientid, String server) {
        // Runs onActivityCreate before SDKWrapper.init, so the wrapper already has this activity
        // when it initialises. The elapsed milliseconds of both steps go to LogManager with report
        // type "1"; for example, a start of 1000 and an end of 1250 report "250".
        SDKLog.i("init appId=" + appid + " clientId=" + clientid + "server=" + server);
        long start = System.currentTimeMillis();
        // If the activity was started with the ExitGame extra, this call kills the process, and
        // SDKWrapper.init is never reached.
        onActivityCreate(act);
        SDKWrapper.getInstance().init(act, appid, clientid, server);
        long end = System.currentTimeMillis();
        LogManager.getInstance().reportLog("1", String.valueOf(end - start));
        SDKLog.i("init appId=" + appid + " clientId=" + clientid + "server=" + server + " success");
    }


    /**
     * 初始化后更换server
     *
     * @param server
     */
    public void updateServer(String server) {
        // Null or empty input is ignored with an error log, and the current server stays in place.
        if (TextUtils.isEmpty(server)) {
            SDKLog.e("empty server");
            return;
        }
        SDKWrapper.getInstance().updateServer(server);
        SDKLog.i("update server : " + server);
    }

    /**
     * 轻量模式
     */
    public void lightModeEnable() {
        SDKLog.i("Enable Light Mode");
        // Only sets the flag on SDKWrapper; code that checks the light-mode flag reads it there.
        SDKWrapper.getInstance().setLightMode(true);
    }

    /**
     * 通过接入方传入的loginType进行登录
     *
     * @param loginType
     * @param _l
     */
    public void loginByType(String loginType, SDKCallBack.Login _l) {
        // The listener is registered before the third-party login starts, so the login flow can
        // find it.
        SDKLog.i("login begin" + loginType);
        SDKCallBacks.getIns().addLoginListener(_l);
        thirdLogin(SDKWrapper.getInstance().getContext(), loginType);
        SDKLog.i("login end");
    }

    /**
     * 返回接入方注册的登入方式列表
     */
    public List<String> getRegistLoginTypes() {
        SDKLog.i("get Regist Login Types:");
        // Returns the login types known to ThirdSDKManager after its init in onApplicationCreate.
        return ThirdSDKManager.getIns().getAllLoginTypes();
    }

    /**
     * 本地账户管理
     */
    public void showLocalAccount(SDKCallBack.Login _l) {
        SDKLog.i("show local account.");
        // Registers the listener before the local account UI opens, so a login started from that
        // UI can report back to it.
        SDKCallBacks.getIns().addLoginListener(_l);
        LoginManager.getInstance().showLocalAccount(SDKWrapper.getInstance().getContext());
    }

    /**
     * 登录操作
     *
     * @param _l
     */
    public void login(SDKCallBack.Login _l) {
        // The listener is added to SDKCallBacks, not passed to LoginManager; the login flow finds
        // it through SDKCallBacks.
        SDKLog.i("login begin");
        SDKCallBacks.getIns().addLoginListener(_l);
        LoginManager.getInstance().login(SDKWrapper.getInstance().getContext());
        SDKLog.i("login end");
    }

    /**
     * 登录操作
     *
     * @param isManual
     * @param _l
     */
    public void login(boolean isManual, SDKCallBack.Login _l) {
        SDKLog.i("login begin");
        SDKCallBacks.getIns().addLoginListener(_l);
        // isManual is passed through unchanged; the no-flag overload calls LoginManager's
        // one-argument login instead.
        LoginManager.getInstance().login(SDKWrapper.getInstance().getContext(), isManual);
        SDKLog.i("login end");
    }


    /**
     * 默认为三方登录的方式
     *
     * @param loginType
     */
    public void thirdLogin(Context context, String loginType) {
        // When LoginManager refuses the login type, the failure goes through loginFailed with a
        // message saying third-party authorisation could not start.
        if (!LoginManager.getInstance().thirdLogin(context, loginType)) {
            LoginManager.getInstance().loginFailed("拉起三方授权失败，登录方式不合法");
        }
    }

    /**
     * 切换用户
     */
    public void switchAccount(SDKCallBack.Login _l) {
        SDKLog.i("switchAccount");
        SDKCallBacks.getIns().addLoginListener(_l);
        // Uses the listener registered just before; LoginManager.switchAccount takes no arguments.
        LoginManager.getInstance().switchAccount();
    }

    /**
     * 切换用户
     *
     * @param loginTypeKey
     */
    public void switchAccount(String loginTypeKey, SDKCallBack.Login _l) {
        SDKLog.i("switchAccount sdkName=" + loginTypeKey);
        // loginTypeKey is only written to the log; the switch itself is the same as
        // switchAccount(_l).
        switchAccount(_l);
    }

    /**
     * 绑定手机
     */
    public void bindAccountByMobile(SDKCallBack.Login _l) {
        SDKCallBacks.getIns().addLoginListener(_l);
        // With a logged-in uid, the bind screen opens in its uid mode with that uid; otherwise it
        // opens with no arguments.
        if (!TextUtils.isEmpty(SDKWrapper.getInstance().getUid())) {
            LoginManager.getInstance().showBindActivity(true, SDKWrapper.getInstance().getUid());
        } else {
            LoginManager.getInstance().showBindActivity();
        }
    }

    /**
     * 注销账号
     */
    public void logout() {
        // Defaults isChangeAccount to true.
        logout(true);
    }

    /**
     * 注销账号
     *
     * @param isChangeAccount
     */
    public void logout(boolean isChangeAccount) {
        SDKLog.i("logout");
        LoginManager.getInstance().logout(isChangeAccount);
    }

    /**
     * 支付接口
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _pay
     * @param _appInfo
     */
    public void pay(String _prodId, String _prodName, String _prodCount, SDKCallBack.Pay _pay, String _appInfo) {
        // Public pay overloads differ only in product type, game id and extras. Here the type is
        // CHARGE_DIRECT and -1 means no game id.
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CHARGE_DIRECT, _appInfo, -1, _pay);
    }

    /**
     * 支付接口，可指定游戏id
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _gameId
     * @param _pay
     * @param _appInfo
     */
    public void pay(String _prodId, String _prodName, String _prodCount, int _gameId, SDKCallBack.Pay _pay, String _appInfo) {
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CHARGE_DIRECT, _appInfo, _gameId, _pay);
    }

    /**
     * 支付接口，可指定游戏id
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _gameId
     * @param _pay
     * @param _appInfo
     */
    public void pay(String _prodId, String _prodName, String _prodCount, int _gameId, SDKCallBack.Pay _pay, String _appInfo, HashMap extraParams) {
        // Passes the caller's extraParams map through as-is; the overloads without extras pass a
        // new empty HashMap instead.
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CHARGE_DIRECT, _appInfo, _gameId, _pay, extraParams);
    }

    /**
     * 支付接口
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _pay
     * @param _appInfo
     */
    public void consumeDiamond(String _prodId, String _prodName, String _prodCount, SDKCallBack.Pay _pay, String _appInfo) {
        // Same path as pay but with product type CONSUME_DIAMOND and no game id (-1).
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CONSUME_DIAMOND,
                _appInfo, -1, _pay);
    }

    /**
     * 支付接口，可指定游戏id
     *
     * @param _prodId
     * @param _prodName
     * @param _gameId        游戏在服务器配置的id
     * @param _prodCount
     * @param _pay
     * @param _appInfo
     */
    public void consumeDiamond(String _prodId, String _prodName, String _prodCount, int _gameId, SDKCallBack.Pay _pay, String _appInfo) {
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CONSUME_DIAMOND,
                _appInfo, _gameId, _pay);
    }

    /**
     * 支付接口，可指定游戏id
     *
     * @param _prodId
     * @param _prodName
     * @param _gameId        游戏在服务器配置的id
     * @param _prodCount
     * @param _pay
     * @param _appInfo
     * @param extraParams    拓展参数
     */
    public void consumeDiamond(String _prodId, String _prodName, String _prodCount, int _gameId, SDKCallBack.Pay _pay, String _appInfo, HashMap extraParams) {
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CONSUME_DIAMOND,
                _appInfo, _gameId, _pay, extraParams);
    }

    private void pay(String _prodId, String _prodName, String _prodCount, PayEventData.ProductType _type,
                     String _appInfo, int _gameId, SDKCallBack.Pay _pay) {
        // Supplies a new empty HashMap, so req.extra is never null on this path.
        pay(_prodId, _prodName, _prodCount, _type, _appInfo, _gameId, _pay, new HashMap());
    }

    private void pay(String _prodId, String _prodName, String _prodCount, PayEventData.ProductType _type,
                     String _appInfo, int _gameId, SDKCallBack.Pay _pay, HashMap extraParams) {
        SDKLog.i("pay");
        // Network is checked first. When it is offline, the caller sees a toast and callback code
        // -2 with null data, and no request is published.
        if (SDKWrapper.getInstance().isNetAvailable()) {
            PayEventData.PayReq req = new PayEventData.PayReq();
            req.prodId = _prodId;
            req.prodName = _prodName;
            req.pay = _pay;
            req.productType = _type;
            req.appInfo = _appInfo;
            // -1 is the "no game id" sentinel and becomes an empty string; for example, 12 becomes
            // "12" and -1 becomes "".
            req.gameId = _gameId == -1 ? "" : String.valueOf(_gameId);
            req.prodCount = _prodCount;
            req.extra = extraParams;
            // The request travels on the EventBus under "PAY_BEGIN". The method returns without a
            // result, and the callback rides along in req.pay for the receiver.
            EventBus.publish("PAY_BEGIN", req);
        } else {
            SDKToast.Toast("网络异常");
            _pay.callback(-2, null);
        }
    }

    /**
     * 支付接口
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _pay
     * @param _appInfo
     * @param _tyUid
     */
    public void pay(String _prodId, String _prodName, String _prodCount, String _appInfo, String _tyUid, SDKCallBack.Pay _pay) {
        // tyUid overloads check that the caller's uid matches the logged-in one before paying.
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CHARGE_DIRECT, _appInfo, -1, _tyUid, _pay);
    }

    /**
     * 支付接口
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _appInfo
     * @param _gameId
     * @param _tyUid
     * @param _pay
     */
    public void pay(String _prodId, String _prodName, String _prodCount, String _appInfo, int _gameId, String _tyUid, SDKCallBack.Pay _pay) {
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CHARGE_DIRECT, _appInfo, _gameId, _tyUid, _pay);
    }

    /**
     * 支付接口
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _pay
     * @param _appInfo
     * @param _tyUid
     */
    public void consumeDiamond(String _prodId, String _prodName, String _prodCount, String _appInfo, String _tyUid, SDKCallBack.Pay _pay) {
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CONSUME_DIAMOND,
                _appInfo, -1, _tyUid, _pay);
    }

    /**
     * 支付接口
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _appInfo
     * @param _gameId
     * @param _tyUid
     * @param _pay
     */
    public void consumeDiamond(String _prodId, String _prodName, String _prodCount, String _appInfo, int _gameId, String _tyUid, SDKCallBack.Pay _pay) {
        pay(_prodId, _prodName, _prodCount, PayEventData.ProductType.CONSUME_DIAMOND,
                _appInfo, _gameId, _tyUid, _pay);
    }

    /**
     * 内部支付实现方法
     *
     * @param _prodId
     * @param _prodName
     * @param _prodCount
     * @param _type
     * @param _tyUid
     */
    private void pay(String _prodId, String _prodName, String _prodCount, PayEventData.ProductType _type,
                     String _appInfo, int _gameId, String _tyUid, SDKCallBack.Pay _pay) {
        // Order of checks: network first (-2 when offline), then the uid match (3), then
        // publishing. So a uid mismatch while offline still reports -2.
        SDKLog.i("pay");
        if (SDKWrapper.getInstance().isNetAvailable()) {
            // A null, empty or different uid rejects the payment. For example, a tyUid of "100"
            // while SDKWrapper holds "200" calls back code 3 with a JSON body asking for a
            // re-login.
            if (TextUtils.isEmpty(_tyUid) || !TextUtils.equals(_tyUid, SDKWrapper.getInstance().getUid())) {
                _pay.callback(3, "{\"result\":{\"code\": 1,\"info\":\"tyUid dose not match! need relogin!\"}}");
                return;
            }
            // Unlike the other internal pay, this request leaves req.extra unset.
            PayEventData.PayReq req = new PayEventData.PayReq();
            req.prodId = _prodId;
            req.prodName = _prodName;
            req.pay = _pay;
            req.productType = _type;
            req.appInfo = _appInfo;
            req.gameId = _gameId == -1 ? "" : String.valueOf(_gameId);
            req.prodCount = _prodCount;
            EventBus.publish("PAY_BEGIN", req);
        } else {
            SDKToast.Toast("网络异常");
            _pay.callback(-2, null);
        }
    }

    /**
     * 拓展接口，用于传递三方的数据
     *
     * @param thirdExtendInfo
     * @param _e
     */
    public void thirdExtend(String thirdExtendInfo, SDKCallBack.Extend _e) {
        // Wraps the raw string and callback in a LoginEventData.Login and publishes it as
        // "THIRD_EXTEND_INTERFACE"; nothing is parsed here.
        SDKLog.i("third extend : " + thirdExtendInfo);
        LoginEventData.Login login = new LoginEventData.Login();
        login.thirdExtendInfo = thirdExtendInfo;
        login.extend = _e;
        EventBus.publish("THIRD_EXTEND_INTERFACE", login);
    }

    /**
     * 拓展接口，用于退出三方界面
     *
     * @param loginType
     * @param _e
     */
    public void exit(String loginType, SDKCallBack.Exit _e) {
        SDKLog.w("exit : " + loginType);
        LoginEventData.Login login = new LoginEventData.Login();

        // A recorded exit SDK in SDKWrapper takes priority; the loginType argument is used only
        // when that record is null or empty.
        String _loginType = SDKWrapper.getInstance().getExitSDK();
        if (_loginType == null || "".equals(_loginType)) {
            _loginType = loginType;
        }

        login.exit = _e;
        login.sdkName = _loginType;
        EventBus.publish("THIRD_SDK_EXIT", login);
    }

    /**
     * 拓展接口，用于退出三方界面
     *
     * @param _e
     */
    public void exit(SDKCallBack.Exit _e) {
        // Same as exit(loginType, _e), with the config value "alritra_third_exit" as the fallback
        // name instead of an argument.
        SDKLog.w("AlriTra exit without name");
        LoginEventData.Login login = new LoginEventData.Login();
        login.exit = _e;
        String _loginType = SDKWrapper.getInstance().getExitSDK();
        if (_loginType == null || "".equals(_loginType)) {
            // With no recorded exit SDK, the name comes from the "alritra_third_exit" config value.
            login.sdkName = SDKWrapper.getInstance().getStringData("alritra_third_exit");
        } else {
            login.sdkName = _loginType;
        }
        EventBus.publish("THIRD_SDK_EXIT", login);
    }

    /**
     * 游戏最终退出时调用的接口
     *
     * @param sdkName
     */
    public void finalExit(String sdkName) {
        // Publishes an empty Login as "THIRD_SDK_EXIT_FINALLY"; the sdkName argument is not read.
        SDKLog.i("finalExit");
        LoginEventData.Login login = new LoginEventData.Login();
        EventBus.publish("THIRD_SDK_EXIT_FINALLY", login);
    }

    /**
     * 显示浮标
     */
    public void showFloatWin() {
        // Both float-window events carry a null payload; the event name alone selects show or
        // hide.
        EventBus.publish("VIEW_FLOAT_WIN_SHOW", null);
    }

    /**
     * 隐藏浮标
     */
    public void hideFloatWin() {
        EventBus.publish("VIEW_FLOAT_WIN_HIDE", null);
    }

    /**
     * "APPLICATION_CREATE" is published before CrashHandler, DataManager and ThirdSDKManager are
     * initialised, so subscribers run ahead of that setup.
     */
    public void onApplicationCreate(Application app) {
        SDKLog.i("onApplicationCreate");
        EventBus.publish("APPLICATION_CREATE", app);
        CrashHandler.get().init();
        DataManager.getInstance().init(app);

        ThirdSDKManager.getIns().init(app);

        SDKLog.i("onApplicationCreate success");
    }

    public boolean onPluginCreate(Application app) {
        SDKLog.i("onPluginCreate");
        // Returns ThirdSDKManager's answer unchanged.
        return ThirdSDKManager.getIns().onPluginCreate(app);
    }

    public void onAttachBaseContext(Context base, Application application) {
        SDKLog.i("onAttachBaseContext");
        ThirdSDKManager.getIns().onAttachBaseContext(base, application);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SDKLog.i("onConfigurationChanged");
        ThirdSDKManager.getIns().onConfigurationChanged(newConfig);
    }

    /**
     * True only when this process's pid matches a running process whose name equals the package
     * name, which is the app's main process. For example, a secondary process named "pkg:remote"
     * returns false.
     */
    private boolean shouldInit(Application app) {
        ActivityManager am = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainPackageName = app.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainPackageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An intent carrying ExitGame=true tells the user-action callback (if one is set) that the
     * user exited, then finishes the activity and kills the process. None of the setup below runs
     * in that case.
     */
    public void onActivityCreate(Activity act) {
        SDKLog.i("onActivityCreate");
        if (act.getIntent().getBooleanExtra("ExitGame", false)) {
            SDKLog.i("exitGame", "handle GameActivity with ExitGame");
            if (SDKCallBacks.getIns().getUserAction() != null) {
                SDKCallBacks.getIns().getUserAction().callback(SDKCallBack.UserAction.USER_ACTION_CODE_EXIT);
            }
            act.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        // Publishes "ACTIVITY_CREATE", then sets up the emulator check, the current activity, the
        // third-party wrapper and the SMS sender, in that order.
        EventBus.publish("ACTIVITY_CREATE", act);
        AntiEmulatorUtil.getInstance().init(act);
        SDKWrapper.getInstance().setCurAct(act);

        ThirdSDKWrapper.get().init();

        SMSSender.getIns().init(act);
        SDKLog.i("onActivityCreate success");
    }

    public void onLauncherActivityCreate(Activity activity) {
        // Logs with android.util.Log under its own tag rather than through SDKLog, then publishes
        // the launcher event.
        Log.w("xoxo", "onLauncherActivityCreate");
        EventBus.publish("LAUNCHER_ACTIVITY_CREATE", activity);
    }

    /**
     * When SDKWrapper has recorded a top activity class name, restarts it in this activity's
     * package with the saved extras. The start goes through SDKWrapper.getAct(), not the act
     * argument.
     */
    private void recoverState(Activity act) {
        if (!TextUtils.isEmpty(SDKWrapper.getInstance().getTopAct())) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(act.getPackageName(), SDKWrapper.getInstance().getTopAct()));
            it.putExtras(SDKWrapper.getInstance().getTopData());
            SDKWrapper.getInstance().getAct().startActivity(it);
        }
    }

    public void onBackPressed(Activity act) {
        SDKLog.i("onBackPressed");
        EventBus.publish("ACTIVITY_BACK_PRESSED", act);
    }

    /**
     * "ACTIVITY_DESTROY" is published before the data managers, SMS sender and ThirdSDKManager are
     * released.
     */
    public void onActivityDestroy(Activity act) {
        SDKLog.i("onActivityDestroy");
        EventBus.publish("ACTIVITY_DESTROY", act);
        DataManager.getInstance().release();
        LocalDataManager.getIns().release();
        SMSSender.getIns().destroy(act);
        ThirdSDKManager.getIns().onDestory();
    }

    public void onActivityStop(Activity act) {
        SDKLog.i("onActivityStop");
        EventBus.publish("ACTIVITY_STOP", act);
    }

    public void onActivityPause(Activity act) {
        SDKLog.i("onActivityPause");
        EventBus.publish("ACTIVITY_PAUSE", act);
    }

    /**
     * Restores any recorded top activity, then stores a push message found in the launching
     * intent.
     */
    public void onActivityRestart(Activity act) {
        SDKLog.i("onActivityRestart");
        EventBus.publish("ACTIVITY_RESTART", act);
        recoverState(act);

        // 处理推送
        Bundle extra = act.getIntent().getExtras();
        // A push needs both "alert" and "payload" extras. "typushid" may be absent and then stays
        // null, and a missing "state" defaults to 3.
        if (extra != null && extra.containsKey("alert") && extra.containsKey("payload")) {
            PushMessage message = new PushMessage();
            message.alert = extra.getString("alert");
            message.typushid = extra.getString("typushid");
            message.payload = extra.getString("payload");
            message.state = extra.getInt("state", 3);
            TyNotifyReceiver.persistPushMsg(act, message);
        }
    }

    public void onActivityStart(Activity act) {
        SDKLog.i("onActivityStart");
        EventBus.publish("ACTIVITY_START", act);
    }

    public void onNewIntent(Intent intent) {
        SDKLog.i("onNewIntent");
        EventBus.publish("ACTIVITY_NEW_INTENT", intent);
    }

    public void onLauncherNewIntent(Intent intent) {
        SDKLog.i("onLauncherNewIntent");
        EventBus.publish("LAUNCHER_ACTIVITY_NEW_INTENT", intent);
    }

    public void onLauncherResume(Activity activity) {
        SDKLog.i("onLauncherResume");
        EventBus.publish("LAUNCHER_RESUME", activity);
    }

    /**
     * Besides publishing, PayManager and AlriTraUtil get their own onResume calls with the resumed
     * activity.
     */
    public void onActivityResume(Activity act) {
        SDKLog.i("onActivityResume");
        EventBus.publish("ACTIVITY_RESUME", act);
        PayManager.getIns().onResume(act);
        AlriTraUtil.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLog.i("onActivityResult");
        // Bundles the three result values into one GameEventData.ActivityResult, because the event
        // carries a single payload object.
        EventBus.publish("ACTIVITY_RESULT", new GameEventData.ActivityResult(requestCode, resultCode, data));
    }

    public void getV6VerfyCode(String mobile, String _type, SDKCallBack.Base1 _l) {
        // Verification code, mobile exchange and the account calls below forward their arguments
        // unchanged to LoginManager, with no logging or checks here.
        LoginManager.getInstance().getV6VerfyCode(mobile, _type, _l);
    }

    public void exchangeMobile(String mobile, String newMobile, String _vfcode, String _userId, String _newVfcode, SDKCallBack.Base1 _l) {
        LoginManager.getInstance().exchangeMobile(mobile, newMobile, _vfcode, _userId, _newVfcode, _l);
    }

    /**
     * 获取三方信息，用于是否注册
     *
     * @param loginType
     * @param _l
     */
    public void getSnsInfo(String loginType, SDKCallBack<SnsInfo> _l) {
        SDKLog.i("login begin" + loginType);
        // The hook is installed before authorisation starts, so the third-party result reaches
        // GetSnsInfoImp with this loginType and callback.
        SDKSnsLogin.getIns().setSnsCallbackHook(new GetSnsInfoImp(loginType, _l));
        // Passes false as the third argument to thirdLogin, unlike loginByType. When the login
        // type is refused, the caller gets code 1 with an empty SnsInfo and a failure message.
        boolean isNotAuth = !LoginManager.getInstance().thirdLogin(SDKWrapper.getInstance().getContext(), loginType, false);
        if (isNotAuth) {
            _l.call(1, new SnsInfo(), "拉起三方授权失败，登录方式不合法");
        }

        SDKLog.i("login end");
    }

    /**
     * 通过三方信息进行登录
     *
     * @param snsInfo
     */
    public void loginBySnsInfo(SnsInfo snsInfo, SDKCallBack.Login _l) {
        // The listener is both registered in SDKCallBacks and handed directly to LoginManager.
        SDKCallBacks.getIns().addLoginListener(_l);
        LoginManager.getInstance().loginBySnsInfo(snsInfo, _l);
    }

    /**
     * 通过三方数据确定是否注册过
     */
    public void checkSnsInfo(SnsInfo snsInfo, SDKCallBack.Base1 _c) {
        LoginManager.getInstance().checkSnsInfo(snsInfo, _c);
    }

    /**
     * 通过三方账号进行绑定
     *
     * @param snsInfo
     * @param _userId
     * @param _c
     */
    public void bindBySnsId(SnsInfo snsInfo, String _userId, SDKCallBack.Base1 _c) {
        LoginManager.getInstance().bindBySnsId(snsInfo, _userId, _c);
    }

    /**
     * 获取设备对应sdk账号信息
     *
     * @param _l
     */
    public void checkDevice(SDKCallBack.Base1 _l) {
        LoginManager.getInstance().checkDevice(_l);
    }

    /**
     * 通过token登录
     *
     * @param token
     * @param _l
     */
    public void loginByToken(String token, SDKCallBack.Login _l) {
        // Same double hand-off as loginBySnsInfo: registered, then passed with the token.
        SDKCallBacks.getIns().addLoginListener(_l);
        LoginManager.getInstance().loginByToken(token, _l);
    }

    /**
     * 检查是否能创建的用户名
     *
     * @param username
     * @param _l
     */
    public void checkUserName(String username, SDKCallBack.Base1 _l) {
        // Logs the name before the availability check in LoginManager.
        SDKLog.i("checkUserName nickName=" + username);

        LoginManager.getInstance().checkUserName(username, _l);
    }

    /**
     * 发送验证短信（验证码短信）接口
     */
    public void sendSmsCode(String mobile, String _type, String _nickName, final SDKCallBack.Base1 _l) {
        LoginManager.getInstance().sendSmsCode(mobile, _type, _nickName, _l);
    }

    /**
     * 创建帐号接口
     */
    public void createUserByName(String _mobile, String _nickName, String _vfcode,
                                 String _passWord, SDKCallBack.Base1 _l) {
        LoginManager.getInstance().createUserByName(_mobile, _nickName, _vfcode, _passWord, _l);
    }

    /**
     * 用户登录接口
     */
    public void loginByUserName(String _userName, String _passWord, final SDKCallBack.Base1 _l) {
        LoginManager.getInstance().loginByUserName(_userName, _passWord, _l);
    }

    /**
     * 修改账号密码公共接口
     */
    public void changePassword(String _mobile, String _vfcode, String _nickName,
                               String _passWord, final SDKCallBack.Base1 _l) {
        LoginManager.getInstance().changePassword(_mobile, _vfcode, _nickName, _passWord, _l);
    }

    /**
     * 推送接口
     *
     * @param _t
     */
    public void checkPushPre(SDKCallBack.Cpp _t) {
        SDKLog.i("check1");
        // Logs a short marker and forwards the callback to AlriTraUtil.
        AlriTraUtil.checkPushPre(_t);
    }

    public void jumpSetting(final SDKCallBack.Successful s) {
        AlriTraUtil.jumpSetting(s);
    }

    public boolean checkPermissions(Context context, String[] permissions, String callback) {
        // Passes the fixed request code 98 and the caller's callback name to PermissionsHelper,
        // and returns its boolean unchanged.
        return PermissionsHelper.checkAndRequestPermissions(context, permissions, callback, 98);
    }
}
