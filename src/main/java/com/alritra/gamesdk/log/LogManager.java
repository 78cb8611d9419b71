package com.alritra.gamesdk.log;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.CAlritraLogSystem;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Reports the SDK's events and push feedback to the server, fire and forget, and holds the BI
 * values and the log folder of crash reports.
 */
public class LogManager {

    private static LogManager instance;

    private LogService logService;

    /**
     * Synchronized, so callers on different threads share one instance.
     */
    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Rebuilds the service on the current server.
     */
    public void refreshApi() {
        // Call after the server changes; a service built earlier stays on the server it was built
        // with.
        logService = SDKWrapper.getInstance().getRetrofit().create(LogService.class);
    }

    /**
     * The service, built on first use; null while the SDK has no server.
     */
    private LogService getService() {
        // Nothing is built while the server is empty, so a later call tries again.
        if (logService == null && !TextUtils.isEmpty(SDKWrapper.getInstance().getServer())) {
            refreshApi();
        }
        return logService;
    }

    /**
     * Reports event eventId with its values, e.g. ("7", "350") for an init of 350 ms.
     */
    public void reportLog(String eventId, String... args) {
        report(eventId, null, args);
    }

    /**
     * Reports a client event with dict's values as key=value; ob hears onReportSucc or
     * onReportErr with the event name.
     */
    public void reportRealLog(String eventName, Bundle dict, CAlritraLogSystem.IAlritraLogSystemOb ob) {
        List<String> values = new ArrayList<String>();
        // A null dict reports the event with no values. Each key adds "key=value", e.g. level 3
        // gives "level=3", and a null value gives "key=null". Values come in the Bundle's key-set
        // order.
        for (String key : dict == null ? new ArrayList<String>() : dict.keySet()) {
            values.add(key + "=" + dict.get(key));
        }
        report(eventName, ob, values.toArray(new String[values.size()]));
    }

    private void report(String eventId, CAlritraLogSystem.IAlritraLogSystemOb ob, String... args) {
        LogService service = getService();
        if (service == null) {
            SDKLog.w("no server, log " + eventId + " dropped");
            if (ob != null) {
                // ob still gets an answer, so it hears exactly one of onReportSucc or onReportErr
                // either way.
                ob.onReportErr(eventId);
            }
            return;
        }
        SDKWrapper sdk = SDKWrapper.getInstance();
        // The values are joined with ",", e.g. ("7", "350") gives params "7,350", and no values
        // give "".
        send(service.report(eventId, sdk.getAppId(), sdk.getClientId(), sdk.getUid(),
                sdk.getPhoneInfo().getDevice(), TextUtils.join(",", args)), eventId, ob);
    }

    public void feedBack(String action, String typushid) {
        LogService service = getService();
        if (service == null) {
            SDKLog.w("no server, feedback " + action + " dropped");
            return;
        }
        SDKWrapper sdk = SDKWrapper.getInstance();
        // Feedback has no observer; the action in the name identifies it in the log.
        send(service.feedBack(action, typushid, sdk.getAppId(), sdk.getClientId(), sdk.getUid()),
                "feedback " + action, null);
    }

    private void send(Observable<JsonObject> call, final String what,
                      final CAlritraLogSystem.IAlritraLogSystemOb ob) {
        // Returns at once; without observeOn, both callbacks also run on the io thread, not on the
        // caller's.
        call.subscribeOn(Schedulers.io()).subscribe(new Action1<JsonObject>() {
            @Override
            public void call(JsonObject json) {
                SDKLog.d(what + " : " + json);
                if (ob != null) {
                    ob.onReportSucc(what);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                SDKLog.w(what + " failed : " + t);
                if (ob != null) {
                    ob.onReportErr(what);
                }
            }
        });
    }

    public String getLogDir() {
        return SDKBufDir.GetBufDir("log");
    }

    /**
     * The values every BI record carries: cloud_id, game_id, device_id, phone_maker,
     * phone_model and phone_carrier.
     */
    public HashMap<String, String> getStaticBiInfo() {
        SDKWrapper sdk = SDKWrapper.getInstance();
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("cloud_id", sdk.getCloudId());
        info.put("game_id", sdk.getGameId());
        info.put("device_id", sdk.getPhoneInfo().getDevice());
        info.put("phone_maker", Build.MANUFACTURER);
        info.put("phone_model", Build.MODEL);
        Context ctx = sdk.getContext();
        // With no context or no telephony service, phone_carrier is "".
        TelephonyManager tm = ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        info.put("phone_carrier", tm == null ? "" : tm.getNetworkOperatorName());
        return info;
    }
}
