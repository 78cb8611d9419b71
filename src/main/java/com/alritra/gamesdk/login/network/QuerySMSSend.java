/*
 * Drives the polling described on the class: query() starts a one-second interval whose ticks each
 * raise querynums and call checkSmsBind, parseQueryInfo judges every reply and returns true to
 * stop, and onFailed routes a failure back to LoginManager. The loading dialog is shared state
 * opened on subscribe and closed from several paths.
 */
package com.alritra.gamesdk.login.network;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.SMSConfigInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * Polls the SMS bind status once per second until a token arrives, a final error occurs, a poll
 * fails, or five polls have run; all but a token end the one-key login or bind as failed.
 */
public class QuerySMSSend
{
    private static final int INTERVAL = 1;
    private Context context;
    private SMSConfigInfo configInfo;
    private boolean isLogin;
    private boolean forV3;
    private String id;
    /**
     * Counts requests sent; doQuery raises it before each call, so after the first request it is
     * 2.
     */
    private int querynums = 1;
    private long start = 0;
    private Dialog loading = null;

    public QuerySMSSend(Context context, SMSConfigInfo configInfo, boolean isLogin, boolean forV3, String id)
    {
        this.context = context;
        this.configInfo = configInfo;
        this.isLogin = isLogin;
        this.forV3 = forV3;
        this.id = id;
    }

    public void query()
    {

        // Resetting the counter lets the same instance be queried again from a fresh start.
        querynums = 1;
        start = System.currentTimeMillis();
        // An initial delay of 0 fires the first tick at once, then one per INTERVAL seconds; ticks
        // keep coming while earlier requests are still pending.
        Observable.interval(0, INTERVAL, TimeUnit.SECONDS)
                .doOnSubscribe(new Action0()
                {
                    // doOnSubscribe runs on the thread that calls query(), so the loading dialog
                    // is created there.
                    @Override
                    public void call()
                    {
                        SDKLog.i("doOnSubscribe");
                        loading = DialogFactory.loading(context);
                    }
                })
                .flatMap(new Func1<Long, Observable<JSONObject>>()
                {
                    @Override
                    public Observable<JSONObject> call(Long t)
                    {
                        return doQuery(configInfo.bindOrderId);
                    }
                })
                .takeUntil(new Func1<JSONObject, Boolean>()
                {
                    // Returning true lets this reply through and then completes the stream, which
                    // unsubscribes the interval and ends polling.
                    @Override
                    public Boolean call(JSONObject json)
                    {
                        return parseQueryInfo(json);
                    }
                })
                .onBackpressureDrop()
                .subscribe(new Subscriber<JSONObject>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed poll ends polling as a failed login or bind.
                        SDKLog.e(e.getMessage(), e);
                        closeLoading();
                        onFailed();
                    }

                    @Override
                    public void onNext(JSONObject s)
                    {
                        SDKLog.i("查询短信发送状态第:[" + querynums + "]次");
                    }
                });
    }

    private Boolean parseQueryInfo(JSONObject json)
    {
        SDKLog.i(json.toString());
        TokenResult tokenResult = new TokenResult().parse(json);
        // A non-zero code means no token yet; only code 1 with the bind-limit message ends polling
        // at once, other codes are logged and polling goes on.
        if (tokenResult.getCode() != 0)
        {
            String info = tokenResult.getInfo();
            SDKLog.e("数据异常! code:[" + tokenResult.getCode() + "]  info:[" + (TextUtils.isEmpty(info) ? "null" : info) + "]");
            if (tokenResult.getCode() == 1 && "手机号绑定账号已超过上限".equals(info))
            {
                SDKToast.Toast(tokenResult.getInfo());
                onFailed();
                closeLoading();
                return true;
            } else
            {
                SDKLog.i("JSON  " + json.toString());
            }
        } else
        {
            // Code 0 hands the token to LoginManager.loginByToken and stops polling.
            closeLoading();
            LoginManager.getInstance().loginByToken(context, tokenResult.token);
            return true;
        }
        closeLoading();
        // The reply to the fifth request, or a later one, without a token ends polling.
        if (querynums > 5)
        {
            onFailed();
            return true;
        }
        return false;
    }

    private void onFailed()
    {
        // isLogin picks the path: a login falls back to the mobile login without password, a bind
        // reports failure with the stored id and forV3 flag.
        if (isLogin)
        {
            SDKToast.Toast("一键登录失败，请输入手机号");
            LoginManager.getInstance().showMobileLoginWithOutPwd(context);
        } else
        {
            LoginManager.getInstance().onekeyBindFailed(id, forV3);
        }
    }

    private void closeLoading()
    {
        // Checks for null and isShowing so it can be called from several paths, more than once,
        // without error.
        if (loading != null && loading.isShowing())
        {
            loading.dismiss();
        }
    }

    private Observable<JSONObject> doQuery(String bindOrderId)
    {
        querynums++;
        return LoginNetMsgCenter.getInstance().checkSmsBind(bindOrderId);
    }
}
