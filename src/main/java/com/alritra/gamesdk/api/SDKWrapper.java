/*
 * Central SDK state for a game client, held in one lazily created instance. init records the
 * server, app and client ids and the current Activity, then starts the login, callback, pay,
 * game-util and third-party managers, the image loader and push, and reports the elapsed time.
 * After login, saveLoginInfo stores the user id, auth code and exit setting that the getters read
 * back, and clearLoginInfo wipes them. getRetrofit builds HTTP clients against the stored server,
 * adding a derived code to query strings. updateServer swaps that server and has each network
 * module rebuild its API. Config strings come from ThirdSDKManager, and network errors are
 * classified and shown as toasts.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.gameutil.GameUtilManager;
import com.alritra.gamesdk.log.LogManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.model.PhoneInfo;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.gamesdk.util.AsyncImageLoader;
import com.alritra.gamesdk.util.Http;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Set;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

public class SDKWrapper {

    private static SDKWrapper instance;
    private Activity mAct = null;
    private Dialog curDialog;
    private String mAuthCode = null;
    /**
     * Starts as "0" rather than null; clearLoginInfo sets it to null, and getUid then refills it
     * from loginInfo whenever one is present.
     */
    private String mUid = "0";
    private String mAppId;
    private String mClientId;
    private String mExitSDK = null;
    /**
     * Always ends with "/" because it is only set through setServer; it stays null until init or
     * updateServer runs, so getRetrofit without a URL needs one of them first.
     */
    private String mServer;
    private String topAct;
    private Bundle topData;
    private LoginConfig loginConfig;
    private boolean mLightMode;

    static {
        // Loads the native library when the class is first initialised, before any instance
        // exists; if loading fails, the class cannot be used at all.
        System.loadLibrary("nicai");
    }

    private PhoneInfo phoneInfoInstance;

    private static final String ERROR_MSG_NO_NETWORK = "网络异常，请检查您的网络设置。";

    private static final String ERROR_MSG_NO_SERVICE = "服务器开小差了，请稍后再试。";

    private LoginManager loginManager = null;
    private LoginInfo loginInfo = null;
    /**
     * Cached on the first isNetAvailable call and reused afterwards.
     */
    private ConnectivityManager manager = null;

    private SDKWrapper() {
    }

    public static SDKWrapper getInstance() {

        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return getRetrofit(true);
    }

    public Retrofit getRetrofit(String url) {
        return getRetrofit(true, url);
    }

    public Retrofit getRetrofit(boolean encrypt) {
        return getRetrofit(encrypt, null);
    }

    public Retrofit getRetrofit(final boolean needEncrypt, String baseUrl) {
        if (TextUtils.isEmpty(baseUrl))
            baseUrl = getServer();
        if (!baseUrl.endsWith("/"))
            baseUrl += "/";
        OkHttpClient httpClient = newOkHttpClient();
        httpClient.interceptors().add(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                HttpUrl url;
                // With encryption on, every query parameter is copied into a Bundle and
                // Http.createUrlEncryptCode derives a value that is appended as an extra "code"
                // parameter, keeping the originals: ?a=1&b=2 becomes ?a=1&b=2&code=…. For a
                // repeated name, queryParameter returns only the first value.
                if (needEncrypt) {
                    HttpUrl origin = original.httpUrl();
                    Set<String> params = origin.queryParameterNames();
                    if (params != null && params.size() > 0) {
                        Log.d("Retrofit", params.toString());
                        Bundle bundle = new Bundle();
                        for (String param : params) {
                            String value = origin.queryParameter(param);
                            bundle.putString(param, value);
                        }
                        String code = Http.createUrlEncryptCode(bundle);
                        url = original.httpUrl().newBuilder()
                                .addQueryParameter("code", code).build();
                    } else {
                        // Requests without query parameters get no code; for a POST only the
                        // body's content type and object string are logged, and the body is left
                        // unchanged.
                        if (original.method().equalsIgnoreCase("post")) {
                            SDKLog.i("POST", "type:["
                                    + original.body().contentType() + "]\tbody:"
                                    + original.body().toString());
                        }
                        url = original.httpUrl().newBuilder().build();
                    }
                } else {
                    url = original.httpUrl().newBuilder().build();
                }
                // Rebuilds from the chain's request with only the URL replaced, so headers, method
                // and body carry over.
                Request request = chain.request().newBuilder().url(url).build();
                SDKLog.i("REQUEST", String.format(
                        "Sending request %s on %s%n%s", request.url(),
                        chain.connection(), request.headers()));
                // Timed with nanoTime; dividing by 1e6 gives milliseconds, e.g. 2,500,000 ns is
                // logged as 2.5ms.
                long t1 = System.nanoTime();
                Response response = chain.proceed(request);
                long t2 = System.nanoTime();
                SDKLog.i("RESPONSE", String.format(
                        "Received response for %s in %.1fms%n%s", response
                                .request().url(), (t2 - t1) / 1e6d, response
                                .headers()));
                return response;
            }
        });
        return new Retrofit.Builder().baseUrl(baseUrl).client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private OkHttpClient newOkHttpClient() {
        // Default certificate and hostname checks apply
        return new OkHttpClient();
    }

    /**
     * server must not be null, since setServer calls endsWith on it. mAct has to be assigned
     * before ThirdSDKManager.onActCreate below, because that call reads it back through getAct.
     */
    public void init(final Activity act, int gameId, String clientId,
            String server) {
        SDKLog.e("init SDK!");
        SDKLog.d("init server=====>" + server);
        SDKLog.d("init clientId=====>" + clientId);
        SDKLog.d("init appId=====>" + gameId);

        long time = System.currentTimeMillis();

        // 更新域名
        setServer(server);
        // 初始化基本参数
        mAct = act;
        // The int game id is stored as a string; saveLoginInfo later overwrites it with the app id
        // from the login result.
        mAppId = String.valueOf(gameId);
        mClientId = clientId;

        loginManager = LoginManager.getInstance();
        loginManager.init();

        SDKCallBacks.getIns();
        PayManager.getIns();
        GameUtilManager.getIns();
        ThirdSDKManager.getIns().onActCreate(getAct());

        /**
         * 图片加载器
         * */
        AsyncImageLoader
                .getInstance()
                .init(getContext(), "sdk_header_default");

        /**
         * push
         * */
        TYPushManager.getInstance().init();
        // Push is started with the context from ThirdSDKManager, not with the Activity passed in.
        TYPushManager.getInstance().startPush(getContext());

        // init finish
        LogManager.getInstance().reportLog(
                "7",
                String.valueOf(System.currentTimeMillis() - time));
    }

    /**
     * 存储登录信息
     */
    public void saveLoginInfo(LoginResult loginResult) {

        // Both loginResult and its loginInfo must be non-null; this replaces the app id set by
        // init, along with the auth code and user id.
        loginInfo = loginResult.loginInfo;
        mAppId = loginInfo.appId;
        mAuthCode = loginInfo.authorCode;
        mUid = loginInfo.userId;
        mExitSDK = loginResult.exitSDK;
        // A failure saving the preference is printed and ignored, so the in-memory login state set
        // above still stands; commit writes synchronously.
        try {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("duokuConfig",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("disableDuokuAds",
                    loginResult.disableDuokuAds);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LoginInfo getLoginInfo() {
        // Before any login mUid is "0", so this returns the still-null loginInfo; after
        // clearLoginInfo the uid is null and a fresh empty LoginInfo is returned instead.
        if (TextUtils.isEmpty(getUid())) {
            return new LoginInfo();
        } else {
            return loginInfo;
        }
    }

    /**
     * Leaves the app id and exit setting as they are.
     */
    public void clearLoginInfo() {
        loginInfo = null;
        mAuthCode = null;
        mUid = null;
    }

    public String getForceLoginSDKName() {
        return getInstance().getStringData("alritra_thirdLogin");
    }

    public boolean isShowLoginWays4Third() {
        // Only the text "true", in any letter case, enables this; a missing or any other value
        // gives false.
        String s = getInstance().getStringData("third_with_single");
        if (!TextUtils.isEmpty(s)) {
            return Boolean.parseBoolean(s);
        }
        return false;
    }

    /**
     * Collects the device identifiers once; getPhoneInfo caches the result, so this collection and
     * its timing report run only on first use.
     */
    private void phoneInfoInit() {
        long time = System.currentTimeMillis();

        phoneInfoInstance = new PhoneInfo();

        phoneInfoInstance.setDevice(AlriTraUtil.getDeviceId());
        phoneInfoInstance.setPhoneType(AlriTraUtil.getPhoneType());
        phoneInfoInstance.setCpuId(AlriTraUtil.getCpuId());
        phoneInfoInstance.setDeviceName(Build.MODEL);
        phoneInfoInstance.setPhoneNum(AlriTraUtil.getPhoneNum());
        phoneInfoInstance.setIMEI(AlriTraUtil.getIMEI());
        phoneInfoInstance.setIMSI(AlriTraUtil.getIMSI());
        phoneInfoInstance.setICCID(AlriTraUtil.getICCID());
        phoneInfoInstance.setAndroidId(AlriTraUtil.getAndroidId());
        phoneInfoInstance.setMac(AlriTraUtil.getEncryptMac());

        LogManager.getInstance().reportLog("5",
                String.valueOf((System.currentTimeMillis() - time)),
                AlriTraUtil.getDeviceName());
    }

    private void setServer(String server) {
        if (!server.endsWith("/"))
            server += "/";
        mServer = server;
    }

    /**
     * Setting the server alone would leave each module with an API built on the old base URL, so
     * every one is told to refresh.
     */
    public void updateServer(String server) {
        setServer(server);
        refreshRetrofitApiServices();
    }

    private void refreshRetrofitApiServices() {
        ApiHelper.getInstance().refreshApi();
        LogManager.getInstance().refreshApi();
        LoginNetMsgCenter.getInstance().refreshApi();
        PayNetMsgCenter.getIns().refreshApi();
        TYPushManager.getInstance().refreshApi();
        GameUtilManager.getIns().refreshApi();
    }

    public String getStringData(String key) {
        return ThirdSDKManager.getString(key);
    }

    public Dialog getCurDialog() {
        return curDialog;
    }

    public void setCurDialog(Dialog curDialog) {
        this.curDialog = curDialog;
    }

    public boolean isForCP() {
        // True only for a numeric app id above 9999 other than 10063; an empty id gives false, and
        // a non-numeric one makes parseInt throw NumberFormatException.
        return (!TextUtils.isEmpty(mAppId)
                && Integer.parseInt(mAppId) > 9999 && Integer.parseInt(mAppId) != 10063);
    }

    /*
     * 获取application id
     */
    public String getAppId() {
        return mAppId;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getChannelName() {
        return getStringData("alritra_channelName");
    }

    public String getGameName() {
        return getStringData("alritra_gameName");
    }

    public String getSubGameName() {
        return getStringData("alritra_subGameName");
    }

    public String getPackageName() {
        return getStringData("alritra_packageName");
    }

    public String getVersionName() {
        return getStringData("alritra_versionName");
    }

    public String getCloudId() {
        return getStringData("alritra_cloudId");
    }

    public String getGameId() {
        return getStringData("alritra_gameId");
    }

    /**
     * 使用loginInfo需要先判断loginInfo是否为空
     */
    public String getMobile() {
        if (loginInfo != null) {
            return loginInfo.mobile;
        } else {
            return null;
        }
    }

    /**
     * loginInfo != null 返回 loginInfo.userName, 否则 返回null
     */
    public String getUserName() {
        if (loginInfo != null) {
            return loginInfo.userName;
        } else {
            return null;
        }
    }

    public String getServer() {
        return mServer;
    }

    public PhoneInfo getPhoneInfo() {
        if (phoneInfoInstance == null) {
            phoneInfoInit();
        }
        return phoneInfoInstance;
    }

    public void setCurAct(Activity act) {
        mAct = act;
    }

    public Activity getAct() {
        return mAct;
    }

    public Context getContext() {
        // Comes from ThirdSDKManager rather than from mAct, so it is available even if no Activity
        // has been set.
        return ThirdSDKManager.getIns().getContext();
    }

    public String getUid() {
        // Falls back to the stored login's user id when the cached uid is null or empty, e.g.
        // after setUid(""), and keeps that value for later calls.
        if (TextUtils.isEmpty(mUid) && loginInfo != null) {
            mUid = loginInfo.userId;
        }
        return mUid;
    }

    public String getSnsId() {
        // Returns an empty string rather than null when no login is stored, unlike getMobile and
        // getUserName.
        if (loginInfo != null)
            return loginInfo.snsId;
        else
            return "";
    }

    public String getExitSDK() {
        return mExitSDK;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public String getDBFolderPath(Context context) {
        if (context == null)
            return null;
        String appId = ResourceUtil.getString(context, "alritra_appId");
        // The app id "9999" uses the default account DB path; any other id, including a missing
        // one, gets a per-app path.
        if ("9999".equals(appId)) {
            return SDKBufDir.GetAccountDBFile(context);
        } else {
            return SDKBufDir.GetAccountDBFile(context, appId);
        }
    }

    public String getDBFilePathOld(Context context) {
        return SDKBufDir.GetOldAccountDBFile(context);
    }

    public boolean isNetAvailable() {
        // getContext must already be usable on the first call, since the service is looked up
        // through it once and then cached.
        if (manager == null)
            manager = (ConnectivityManager) getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return !(info == null || !info.isConnected());
    }

    public void setTopAct(String topAct, Bundle topData) {
        this.topAct = topAct;
        this.topData = topData;
    }

    public String getTopAct() {
        return topAct;
    }

    public Bundle getTopData() {
        return topData;
    }

    public void setLoginConfig(LoginConfig config) {
        loginConfig = config;
    }

    public LoginConfig getLoginConfig() {
        // Falls back to LoginManager's locally stored config on first read; a later setLoginConfig
        // replaces it.
        if (loginConfig == null)
            loginConfig = LoginManager.getInstance().getLocalConfig();
        return loginConfig;
    }

    public boolean isNetWorkError(Throwable e) {
        // 超时
        if (e instanceof InterruptedIOException
                // 本地异常
                || e instanceof SocketException
                // URL异常
                || e instanceof URISyntaxException
                || e instanceof MalformedURLException
                // 域名错误
                || e instanceof UnknownHostException) {

            return true;
        }
        return false;
    }

    public boolean handledNetworkError(Throwable t) {
        if (isNetWorkError(t)) {
            // Picks the message by current connectivity: no active connection shows the no-network
            // text, otherwise the server text. Returning true tells the caller a toast was already
            // shown.
            String str = !isNetAvailable() ? ERROR_MSG_NO_NETWORK
                    : ERROR_MSG_NO_SERVICE;
            SDKLog.e(str);
            SDKToast.Toast(str);
            return true;
        } else {
            // Other errors are only logged and left to the caller, which sees false.
            SDKLog.i("not network error" + t.getClass().getSimpleName() + "\t"
                    + t.toString());
            return false;
        }
    }

    public void setLightMode(boolean isLightMode) {
        mLightMode = isLightMode;
    }

    public boolean isLightMode() {
        return mLightMode;
    }

}
