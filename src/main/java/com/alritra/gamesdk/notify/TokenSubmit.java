/*
 * Sends a push token to the push service once a logged-in user id is known. tryToFeedToken polls
 * the SDK uid on an RxJava interval. Its takeUntil predicate calls feedPushToken when the uid is
 * set and is not "0", or when the attempt counter passes 18, and that same condition ends the
 * polling. feedPushToken then posts the token together with the login author code and the app
 * identifiers, and only logs the reply.
 */
package com.alritra.gamesdk.notify;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class TokenSubmit
{

    /**
     * Attempt counter shared by the stop predicate and the subscriber; it is reset to 1 on every
     * tryToFeedToken call, so overlapping calls on one instance share the same count.
     */
    private int index = 1;

    public void tryToFeedToken(final String token, final String type, final String accessId)
    {
        // Without both a token and a type, nothing is polled or sent; accessId is not checked and
        // may be empty.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(type))
        {
            return;
        }
        SDKLog.i("try to feed " + type + "'s push token");
        index=1;
        // Poll the uid every 10 seconds until a user is logged in or 18 attempts have passed
        Observable.interval(0, 10, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<String>>()
                {
                    @Override
                    public Observable<String> call(Long aLong)
                    {
                        return Observable.just(SDKWrapper.getInstance().getUid());
                    }
                })
                .takeUntil(new Func1<String, Boolean>()
                {
                    @Override
                    public Boolean call(String s)
                    {
                        // The send happens here as a side effect of the stop test, so it fires at
                        // most once per subscription, because the same condition returning true
                        // completes the stream. On timeout the last uid read is passed on, and
                        // feedPushToken drops it if it is empty.
                        if((!TextUtils.isEmpty(s) && !s.equals("0")) || index>18)
                        {
                            feedPushToken(token, type, accessId, s);
                        }
                        return (!TextUtils.isEmpty(s) && !s.equals("0")) || index>18;
                    }
                })
                .subscribe(new Subscriber<String>()
                {
                    @Override
                    public void onCompleted(){
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        SDKLog.e(e.getMessage(),e);
                    }

                    @Override
                    public void onNext(String s)
                    {
                        // Incrementing here is what moves the counter toward the limit of 18.
                        // Ticks start at once and repeat every 10 seconds, so the limit is reached
                        // after roughly three minutes.
                        SDKLog.i("tryToFeedToken index " + index++);
                    }
                });

    }

    private void feedPushToken(String token, String type, String accessId,String uid)
    {
        if(TextUtils.isEmpty(uid))
        {
            return;
        }
        String authorCode;
        try
        {
            // Any failure while reaching the author code, such as no login result being available
            // yet, skips the request silently.
            authorCode=LoginManager.getInstance().getLoginResult().loginInfo.authorCode;
        }
        catch (Exception e)
        {
            return;
        }
        TYPushManager.getInstance().getPushNetService().feedPushToken(
                type,
                authorCode,
                token,
                uid,
                SDKWrapper.getInstance().getClientId(),
                SDKWrapper.getInstance().getPackageName(),
                accessId,
                SDKWrapper.getInstance().getAppId(),
                ThirdSDKManager.getString("alritra_cloudId"))
                .compose(TyTransformer.<JSONObject>getJsonTransformer(false))
                .subscribe(new Subscriber<JSONObject>()
                {
                    @Override
                    public void onCompleted(){}

                    @Override
                    public void onError(Throwable e)
                    {
                        SDKLog.e(e.getMessage(),e);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject)
                    {
                        JSONObject obj = jsonObject.optJSONObject("result");
                        if(obj!=null)
                        {
                            if(obj.has("code"))
                            {
                                String code = obj.optString("code");
                                // Only a result code of exactly "0" counts as success; a reply
                                // without a result object or without a code logs nothing at all.
                                if (!TextUtils.isEmpty(code) && code.equals("0"))
                                {
                                    SDKLog.i("feed push token success");
                                }
                                else
                                {
                                    SDKLog.e("feed push token failed. code:["+code + "]");
                                }
                            }
                        }
                    }
                });
    }

}
