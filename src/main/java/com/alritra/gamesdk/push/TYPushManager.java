/*
 * Handles push messages for the SDK through one shared instance that holds the PushNetService
 * built from SDKWrapper's Retrofit and an optional observer. An incoming message goes straight to
 * the observer when one is set. Otherwise it is persisted through TyNotifyReceiver, and
 * setObserver replays it later and then removes the stored copy. Push tokens and the last seen app
 * version live in the "com.alritra.sdk" SharedPreferences file, and feedback actions for a push id
 * are passed on to LogManager.
 */
package com.alritra.gamesdk.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.log.LogManager;
import com.alritra.gamesdk.notify.TokenSubmit;
import com.alritra.gamesdk.notify.TyNotifyReceiver;
import com.alritra.gamesdk.notify.model.PushMessage;
import com.alritra.gamesdk.notify.network.PushNetService;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.List;

public class TYPushManager {

    public static final String NOTIFICATION_ACTION_DELETE = "android.intent.action.alritra.notify.delete";

    public static final String NOTIFICATION_ACTION_CLICK = "android.intent.action.alritra.notify.click";

    private static TYPushManager ins = null;

    /**
     * Preferences file that checkNeedStartWork and savePushToken both read and write.
     */
    private static String PUSH_CONF_FILE = "com.alritra.sdk";

    private PushNetService pushNetService = null;

    private TYPushObserver observer = null;

    private TYPushManager() {}

    public static TYPushManager getInstance() {
        if (ins == null) {
            ins = new TYPushManager();
        }
        return ins;
    }

    /**
     * Until this runs, getPushNetService returns null.
     */
    public void init() {
        pushNetService = SDKWrapper.getInstance().getRetrofit(true)
                .create(PushNetService.class);
    }

    /**
     * Builds the service again from whatever Retrofit instance SDKWrapper returns now, replacing
     * the previous one.
     */
    public void refreshApi() {
        init();
    }

    public void startPush(Context ctx) {
        // Publishes the application context rather than the caller's context, so subscribers are
        // not handed an Activity.
        EventBus.publish("PUSH_START", ctx.getApplicationContext());
    }

    /**
     * 点击提交统计
     */
    public void feedback(String typushid, String action) {
        // A null or empty id is only logged. Any exception from LogManager is caught and logged,
        // so feedback never throws to its caller.
        if (!TextUtils.isEmpty(typushid)) {
            try {
                SDKLog.i("log feed back action:[" + action
                        + "]\t" + "typushid:[" + typushid + "]");
                LogManager.getInstance().feedBack(action, typushid);
            } catch (Exception e) {
                SDKLog.e("feedback ERROR" + e.getLocalizedMessage(), e);
            }
        } else {
            SDKLog.i("typushid is empty");
        }
    }

    public static void initPushService(Application Application) {

    }

    /**
     * Returns true once per app version and records that version. Example: stored "1.0" and
     * current "1.1" stores "1.1" and returns true, and the next call returns false until the
     * version changes again.
     */
    public static boolean checkNeedStartWork(Context context) {
        SharedPreferences shf = context.getSharedPreferences(PUSH_CONF_FILE,
                Context.MODE_PRIVATE);

        String versionInfo = AlriTraUtil.getVersion(context);
        boolean needInit = true;
        if (versionInfo.equals(shf.getString("push.appver", ""))) {
            needInit = false;
        } else {
            needInit = true;
            SharedPreferences.Editor editor = shf.edit();
            editor.putString("push.appver", versionInfo);
            editor.apply();
        }
        return needInit;
    }

    /**
     * 存储获取到的各推送token,k-v 形式存储
     * 进行了 key=push.token.pushAgentName
     *
     * @param ctx 上下文
     * @param token 各推送的token
     * @param pushAgentName 各推送的名字
     */
    public void savePushToken(Context ctx, String token, String pushAgentName,
            String pushAgentVersion) {
        SharedPreferences shf = ctx.getSharedPreferences(PUSH_CONF_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shf.edit();
        SDKLog.i(pushAgentName + " token is :" + token);

        // The token is submitted on every call, whether or not it changed, before the local copy
        // is overwritten.
        TokenSubmit submit = new TokenSubmit();
        submit.tryToFeedToken(token, pushAgentName, pushAgentVersion);

        editor.putString("push.token." + pushAgentName, token);
        editor.apply();
    }

    public PushNetService getPushNetService() {
        return pushNetService;
    }

    public TYPushObserver getObserver() {
        return observer;
    }

    /**
     * Replays a message that was persisted while no observer was set, but only when its payload is
     * non-empty. The stored copy is then removed so the message is not delivered twice.
     */
    public void setObserver(TYPushObserver observer) {
        this.observer = observer;
        PushMessage pushMessage = TyNotifyReceiver
                .getPersistedMsg(SDKWrapper.getInstance().getContext());
        if (pushMessage != null && !TextUtils.isEmpty(pushMessage.payload)) {
            observer.onReceivePushMsg(pushMessage.alert, pushMessage.typushid,
                    pushMessage.payload, pushMessage.state);
            SDKLog.e("SDK PUSH CALLBACK at setObserver" + " \n" + "alert="
                    + pushMessage.alert + "\n" + "typushid="
                    + pushMessage.typushid + "\n" + "payload="
                    + pushMessage.payload + "\n" + "state=" + pushMessage.state);
            TyNotifyReceiver
                    .removePersisterMsg(SDKWrapper.getInstance().getContext());
        }
    }

    /**
     * With an observer, the message is delivered at once and any persisted copy is cleared.
     * Without one, the message is persisted for setObserver to replay.
     */
    public void onReceivePushMsg(PushMessage msg) {
        if (observer != null) {
            observer.onReceivePushMsg(msg.alert, msg.typushid, msg.payload,
                    msg.state);
            SDKLog.e("SDK PUSH CALLBACK at onReceivePushMsg" + " \n" + "alert="
                    + msg.alert + "\n" + "typushid=" + msg.typushid + "\n"
                    + "payload=" + msg.payload + "\n" + "state=" + msg.state);
            TyNotifyReceiver
                    .removePersisterMsg(SDKWrapper.getInstance().getContext());
        } else {
            TyNotifyReceiver.persistPushMsg(SDKWrapper.getInstance()
                    .getContext(), msg);
        }
    }

    /**
     * Scans up to 99 running tasks in order. Returns 0 when this package owns the first task, 2
     * when it owns a later one, and 3 when it owns none or ActivityManager is unavailable.
     * Example: tasks [other app, this app] give 2.
     */
    private int getAppState(Context ctx) {
        ActivityManager activityManager = (ActivityManager) (ctx
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
        if (activityManager != null) {
            runningTaskInfos = activityManager.getRunningTasks(99);
        }

        int length = runningTaskInfos != null ? runningTaskInfos.size() : 0;

        for (int i = 0; i < length; i++) {
            String pkgname = runningTaskInfos.get(i).topActivity
                    .getPackageName();
            if (!TextUtils.isEmpty(pkgname)
                    && pkgname.equals(ctx.getPackageName())) {
                if (i == 0) {
                    return 0; // 前台运行
                } else {
                    return 2; // 在其他应用内进程中
                }
            }
        }

        return 3; // 关闭状态
    }

    /**
     * Receives the PushMessage fields unchanged, for both live and replayed messages.
     */
    public interface TYPushObserver {
        void onReceivePushMsg(String alert, String typushid, String payload,
                int state);
    }
}
