/*
 * Keeps one process-wide list of final-exit SDKs, created lazily by get(). SDKs are appended with
 * regist, and ThirdSDKWrapper.callFinalExit reads them back through getAll.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKFinalExit;

import java.util.ArrayList;
import java.util.List;

/**
 * Final exit sdk management
 */
public class FinalExitSDKs {

    private static FinalExitSDKs instance;

    private List<SDKFinalExit> sdks =null ;

    private FinalExitSDKs() {
        sdks= new ArrayList<SDKFinalExit>();
    }

    public static FinalExitSDKs get(){
        if (instance == null ){
            instance = new FinalExitSDKs();
        }

        return  instance;
    }

    public void regist(SDKFinalExit sdk){
        sdks.add(sdk);
    }

    public List<SDKFinalExit> getAll() {
        // Returns null rather than an empty list when nothing is registered, so callers must
        // null-check; otherwise it hands out the internal list itself.
        if (sdks.size() > 0) {
            return sdks;
        }
        return null;
    }
}
