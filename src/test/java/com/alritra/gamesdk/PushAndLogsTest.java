package com.alritra.gamesdk;

import static com.alritra.example.ExampleActivity.CLIENT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.alritra.gamecenter.android.thirdSDK.manager.PushSDKs;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.log.LogManager;
import com.alritra.gamesdk.notify.model.PushMessage;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.gamesdk.util.CAlritraLogSystem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push, client logs, user actions, the float window and home key, the notification permission.
 */
public class PushAndLogsTest extends SdkTestCase {

    /** Notes what reaches the game's observers and listeners. */
    static class Heard implements TYPushManager.TYPushObserver, CAlritraLogSystem.IAlritraLogSystemOb,
            AlriTra.UserActionCallback {
        /**
         * A copy-on-write list because the test reads it while callbacks on other threads may add
         * to it.
         */
        final List<String> all = new CopyOnWriteArrayList<String>();

        public void onReceivePushMsg(String alert, String typushid, String payload, int state) {
            all.add("push " + alert + " " + typushid + " " + payload + " " + state);
        }
        public void onWriteLog(String log) { all.add("log " + log); }
        public void onReportSucc(String log) { all.add("reported " + log); }
        public void onReportErr(String log) { all.add("not reported " + log); }
        public void onClickExit() { all.add("exit"); }
        public void onOpenServiceView() { all.add("service"); }
        public void onEnterThirdAPK() { all.add("enterThird"); }
        public void onExitThirdAPK() { all.add("exitThird"); }
        public void bindMobileSuccess() { all.add("bindMobile"); }
        public void onCloseMusic() { all.add("closeMusic"); }
        public void onWeiXinCallback(int code) { all.add("weixin " + code); }
    }

    /**
     * Robolectric delivers receivers on the main looper, so it is idled right after sending.
     */
    private void broadcast(Intent intent) {
        activity.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any request received on path had key equal to value; earlier requests count too.
     */
    private static boolean sent(String path, String key, String value) {
        for (Map<String, String> p : server.received(path)) {
            if (value.equals(p.get(key))) return true;
        }
        return false;
    }

    @Test
    public void pushStartsWithInitAndItsTokenReachesTheServerOnceLoggedIn() throws Exception {
        // Cleared so the first init runs logged out.
        SDKWrapper.getInstance().clearLoginInfo();
        final List<Context> started = new CopyOnWriteArrayList<Context>();
        final String[] token = {"token-1"};
        // A push agent that the game's build hands in: started by init, it saves its token.
        PushSDKs.get().regist(context -> {
            started.add(context);
            TYPushManager.getInstance().savePushToken(context, token[0], "agent", "1.0");
        });
        AlriTra.init(activity, 20001, CLIENT_ID, server.url(), null);
        await("push start", () -> !started.isEmpty());
        // Gives a stray token send time to arrive before checking that none was made while logged
        // out.
        run(500);
        assertTrue(server.received("open/v3/push/feedPushToken").isEmpty());

        // Logged in, the game's next start hands the new token on at once.
        guestLogin();
        // A changed token: the second init saves token-2 and, now logged in, sends it.
        token[0] = "token-2";
        AlriTra.init(activity, 20001, CLIENT_ID, server.url(), null);
        // Waits for token-2 itself, so an earlier send of token-1 cannot satisfy it.
        await("push token", () -> sent("open/v3/push/feedPushToken", "token", "token-2"));
        Map<String, String> p = last("open/v3/push/feedPushToken");
        assertEquals("token-2", p.get("token"));
        assertEquals(AlriTra.getUid(), p.get("userId"));
        assertEquals("agent", p.get("type"));
    }

    @Test
    public void notificationClicksOpenTheGameOrReachTheObserver() throws Exception {
        Application app = activity.getApplication();
        // A launcher Activity in this package is what a click opens while the game is not running.
        ComponentName game = new ComponentName(app, "com.example.GameActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        PushMessage msg = new PushMessage();
        msg.alert = "gift";
        msg.typushid = "p1";
        msg.payload = "{\"gift\":1}";
        msg.packageName = app.getPackageName();

        // The game is not running: the click opens it with the message.
        broadcast(new Intent(TYPushManager.NOTIFICATION_ACTION_CLICK).putExtra("msg", msg));
        // The opened game gets the message's payload as an extra, and the click is reported as
        // feedback action 602.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(game, opened.getComponent());
        assertEquals("{\"gift\":1}", opened.getStringExtra("payload"));
        await("click feedback", () -> sent("open/v4/log/feedback", "action", "602"));

        // The opened game restarts: the message waits until the game sets its observer.
        Activity restarted = Robolectric.buildActivity(Activity.class, opened).setup().get();
        // The message held since the click arrives with state 3 as soon as the observer is set.
        SDKAPI.getIns().onActivityRestart(restarted);
        Heard heard = new Heard();
        AlriTra.setPushObserver(heard);
        assertSame(heard, AlriTra.getPushObserver());
        assertEquals(Collections.singletonList("push gift p1 {\"gift\":1} 3"), heard.all);

        // The game in front: a click hands the message to the observer at once.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // With the game's task on top, a click reaches the observer at once with state 0.
        task.topActivity = game;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        broadcast(new Intent(TYPushManager.NOTIFICATION_ACTION_CLICK).putExtra("msg", msg));
        assertEquals("push gift p1 {\"gift\":1} 0", heard.all.get(1));
        // Its task alone is listed (Android 5 on) while it is in the background: the click opens it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // A cached process counts as background even though its task is listed, so the click opens
        // the game with state 2.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        broadcast(new Intent(TYPushManager.NOTIFICATION_ACTION_CLICK).putExtra("msg", msg));
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("state", -1));

        broadcast(new Intent(TYPushManager.NOTIFICATION_ACTION_DELETE).putExtra("msg", msg));
        // Dismissing the notification is reported as feedback action 601.
        await("delete feedback", () -> sent("open/v4/log/feedback", "action", "601"));
    }

    @Test
    public void clientLogsReachTheObserverAndTheServer() throws Exception {
        final Heard heard = new Heard();
        AlriTra.setAlritraLogSystemOb(heard);
        AlriTra.writeClientLog("[game]level=3");
        // The SDK wraps the game's text: a prefix before it and a [time=digits] suffix after it.
        assertTrue(heard.all.get(0).matches("log \\[AndroidSDK\\]\\[game\\]level=3\\[time=\\d+\\]"));

        Bundle values = new Bundle();
        values.putString("level", "4");
        AlriTra.reportRealLog("levelUp", values);
        await("real log", () -> heard.all.contains("reported levelUp"));
        // Bundle values are sent as key=value in params.
        assertTrue(sent("open/v4/log/report", "params", "level=4"));

        LogManager.getInstance().reportLog("104", "10001", "order-1");
        // reportLog's second and third arguments reach params joined by a comma.
        await("report", () -> sent("open/v4/log/report", "params", "10001,order-1"));
    }

    @Test
    public void userActionsAndWeixinCodesReachTheListener() throws Exception {
        final Heard heard = new Heard();
        AlriTra.setUserActionCallback(heard);
        // Actions 0 to 5 map in order to exit, service, enterThird, exitThird, bindMobile and
        // closeMusic.
        for (int action = 0; action <= 5; action++) {
            SDKCallBacks.getIns().getUserAction().callback(action);
        }
        SDKCallBacks.getIns().onWeixinCallback(-2);
        assertEquals(Arrays.asList("exit", "service", "enterThird", "exitThird", "bindMobile",
                "closeMusic", "weixin -2"), heard.all);
    }

    @Test
    public void floatWindowEventsAndTheHomeKey() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<String>();
        EventBus.subscribe("VIEW_FLOAT_WIN_SHOW", (EventHandler<Object>) o -> events.add("show"));
        EventBus.subscribe("VIEW_FLOAT_WIN_HIDE", (EventHandler<Object>) o -> events.add("hide"));
        AlriTra.OpenFloatCrossWnd();
        AlriTra.HideFloatCrossWnd();
        // Float-window events are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show", "hide"), events);

        AlriTra.registerHomeKeyReceiver();
        // Only reason "homekey" hides the float window; "recentapps" adds nothing.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(Arrays.asList("show", "hide", "hide"), events);
        AlriTra.unregisterHomeKeyReceiver();
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // After unregistering, a homekey broadcast adds nothing.
        assertEquals(3, events.size());
    }

    @Test
    public void notificationPermissionAndSettings() throws Exception {
        Application app = activity.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Boolean[] answer = new Boolean[1];
        shadowOf(nm).setNotificationsEnabled(false);
        // With notifications off, the check answers false before returning.
        SDKAPI.getIns().checkPushPre(ok -> answer[0] = ok);
        assertFalse(answer[0]);

        answer[0] = null;
        SDKAPI.getIns().jumpSetting(ok -> answer[0] = ok);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // jumpSetting answers only when the game resumes, with whether notifications are now on.
        assertNull(answer[0]);
        shadowOf(nm).setNotificationsEnabled(true);
        AlriTra.onResume("game");
        assertTrue(answer[0]);

        String[] contacts = {Manifest.permission.READ_CONTACTS};
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertFalse(SDKAPI.getIns().checkPermissions(activity, contacts, "onContacts"));
        // A denied permission starts a request with code 98 and the check returns false.
        assertEquals(98, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Once granted, the check returns true.
        assertTrue(SDKAPI.getIns().checkPermissions(activity, contacts, "onContacts"));
    }
}
