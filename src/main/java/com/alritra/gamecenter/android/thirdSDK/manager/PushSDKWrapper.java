/*
 * Starts push on every registered push SDK when a PUSH_START event arrives on the EventBus. init()
 * must run first to subscribe the handler, and ThirdSDKWrapper.init does this. The event's Context
 * is passed unchanged to each SDK's startPush.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.content.Context;

import com.alritra.gamecenter.android.thirdSDK.SDKPush;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;

import java.util.List;

/**
 * Push sdks' wrapper , wrap all push sdk for start push commond
 */
public class PushSDKWrapper {

    private static PushSDKWrapper instance;
    public static PushSDKWrapper get(){
        if (instance == null ){
            instance = new PushSDKWrapper();
        }

        return instance;
    }

    private PushSDKWrapper(){}

    public void init(){
        EventBus.subscribe("PUSH_START", new EventHandler<Context>() {
            @Override
            public void call(Context info) {
                startPushAll(info);
            }
        });
    }

    /**
     * Start push via all push sdks
     * @param context
     */
    private void startPushAll(Context context ){
        // A null result and an empty list are both treated as nothing to start.
        List<SDKPush> sdks = PushSDKs.get().getAll() ;
        if (sdks != null && sdks.size() > 0 ){
            for (SDKPush sdk : sdks){
                sdk.startPush(context);
            }
        }
    }

}
