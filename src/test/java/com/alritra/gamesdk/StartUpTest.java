package com.alritra.gamesdk;

import static com.alritra.example.ExampleActivity.CLIENT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;
import com.alritra.gamecenter.android.thirdSDK.SDKPlugin;
import com.alritra.gamecenter.android.thirdSDK.TyAccountSDK;
import com.alritra.gamecenter.android.thirdSDK.WeixinWapSDK;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeMoreSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PluginSDKs;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.CrashHandler;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.config.Platform;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.util.SDKBufDir;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start-up and the session values.
 */
public class StartUpTest extends SdkTestCase {

    /** A plug-in that the game's loader hands in; it notes each lifecycle call it gets. */
    static class HostPlugin implements SDKPlugin, SDKLife, SDKLifeMore {
        /**
         * await reads calls while the SDK adds to it; a copy-on-write list gives each read a
         * consistent snapshot.
         */
        final List<String> calls = new CopyOnWriteArrayList<String>();

        public void onApplicationCreate(Application application) { }
        public void onAttachBaseContext(Context base, Application application) { }
        public void onConfigurationChanged(Configuration newConfig) { calls.add("config"); }
        public void onActivityCreate(Activity activity) { calls.add("create"); }
        public void onResume(Activity activity) { calls.add("resume"); }
        public void onPause(Activity activity) { calls.add("pause"); }
        /**
         * The request code is part of the entry, so the 7 passed below shows up as "result7".
         */
        public void onActivityResult(GameEventData.ActivityResult ar) { calls.add("result" + ar.requestCode); }
        public void onNewIntent(Intent intent) { calls.add("newIntent"); }
        public void onStart() { calls.add("start"); }
        public void onStop() { calls.add("stop"); }
        public void onRestart() { calls.add("restart"); }
    }

    /** A host whose package holds none of the SDK's settings. */
    public static class BareHost extends Activity {
        @Override public String getPackageName() { return "com.example.bare"; }
    }

    @Test
    public void initStartsTheSdkWithItsPluginsAndCrashHandler() throws Exception {
        assertEquals(server.url(), SDKWrapper.getInstance().getServer());
        assertEquals("20001", AlriTra.getAppId());
        assertTrue(LoginSDKs.get().getSDK("tyAccount") instanceof TyAccountSDK);
        assertTrue(PaySDKs.get().getSDK("wxwap") instanceof WeixinWapSDK);
        // Both pay names give the same instance.
        assertSame(PaySDKs.get().getSDK("wxwap"), PaySDKs.get().getSDK("wxh5"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The init time is reported to the given server.
        await("init report", () -> {
            // The server's list holds reports from every test; only one carrying this app id
            // counts.
            for (Map<String, String> p : server.received("open/v4/log/report")) {
                if ("7".equals(p.get("eventId")) && "20001".equals(p.get("appId"))) return true;
            }
            return false;
        });
    }

    @Test
    public void lifecycleReachesThePlugins() throws Exception {
        final HostPlugin plugin = new HostPlugin();
        // The same object goes to all three managers. The containsAll below needs entries from
        // each of the interfaces it implements.
        PluginSDKs.get().regist(plugin);
        LifeSDKs.get().regist(plugin);
        LifeMoreSDKs.get().regist(plugin);
        // startGame created and inited the SDK before the plugin was registered, so both are
        // repeated here for the plugin to see them.
        AlriTra.onCreate("game", activity);
        AlriTra.init(activity, 20001, CLIENT_ID, server.url(), null);
        AlriTra.onResume("game");
        AlriTra.onPause("game");
        SDKAPI api = SDKAPI.getIns();
        api.onActivityStart(activity);
        api.onActivityStop(activity);
        api.onActivityRestart(activity);
        api.onNewIntent(new Intent());
        api.onActivityResult(7, Activity.RESULT_OK, null);
        api.onConfigurationChanged(new Configuration());
        // containsAll ignores order and repeats, so calls delivered late or twice still pass.
        await("lifecycle calls", () -> plugin.calls.containsAll(Arrays.asList("create", "resume", "pause",
                "start", "stop", "restart", "newIntent", "result7", "config")));
        // the Application's create, published before anyone listened, still reaches a late subscriber
        final Object[] created = new Object[1];
        EventBus.subscribe(EventConsts.APPLICATION_CREATE, (EventHandler<Object>) app -> created[0] = app);
        await("application create", () -> created[0] == activity.getApplication());
    }

    @Test
    public void initFromSettingsFallsBackToTheCachedServer() throws Exception {
        SDKAPI.getIns().updateServer(server.url() + "other");
        // The stored server gains a trailing slash.
        assertEquals(server.url() + "other/", SDKWrapper.getInstance().getServer());
        // An empty server is ignored and the previous one stays.
        SDKAPI.getIns().updateServer("");
        assertEquals(server.url() + "other/", SDKWrapper.getInstance().getServer());

        // ty_server_url is "" in res, so the loginurl of the cached config is used.
        File config = new File(SDKBufDir.GetBufDir("tuyooddz") + "/tuyoodanjidoudizhu_123456/config.txt");
        config.getParentFile().mkdirs();
        FileWriter w = new FileWriter(config);
        w.write("{\"loginurl\":\"" + server.url() + "\"}");
        w.close();
        try {
            // Without an app id, init reads app id and client id from the host's settings: 20001
            // and CLIENT_ID.
            SDKAPI.getIns().init(activity);
            assertEquals(server.url(), SDKWrapper.getInstance().getServer());
            assertEquals("20001", AlriTra.getAppId());
            assertEquals(CLIENT_ID, AlriTra.getClientId());

            // A given app id replaces the one from settings, and the client id is rebuilt around
            // it, e.g. 7 gives "...0-hall7.example".
            SDKAPI.getIns().init(activity, 7);
            assertEquals("7", AlriTra.getAppId());
            assertEquals("Android_1.0_tyGuest,tyAccount.wxwap.0-hall7.example", AlriTra.getClientId());
        } finally {
            // Removes the cached config so later tests don't read its loginurl.
            config.delete();
            // init keeps the services built on the first server; updateServer rebuilds them.
            SDKAPI.getIns().updateServer(server.url());
        }
    }

    @Test
    public void initWithoutAppIdOrClientIdIsRefused() throws Exception {
        Activity bare = Robolectric.buildActivity(BareHost.class).setup().get();
        try {
            SDKAPI.getIns().updateServer(server.url() + "before");
            // BareHost's package has no settings, so init is refused and the server set just
            // before stays.
            SDKAPI.getIns().init(bare);
            assertEquals(server.url() + "before/", SDKWrapper.getInstance().getServer());
        } finally {
            // Makes this test's activity the SDK's current one again for whatever runs after.
            SDKWrapper.getInstance().setCurAct(activity);
            SDKAPI.getIns().updateServer(server.url());
        }
        boolean logged = false;
        // Any single log entry with this exact message is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logged |= "sdk init illegal".equals(item.msg);
        assertTrue(logged);
    }

    @Test
    public void sessionValuesAfterALogin() throws Exception {
        Answer answer = guestLogin();
        assertEquals("success", answer.kind);
        // answer.info is the server's login json; the user id sits under result.
        JSONObject result = new JSONObject(answer.info).getJSONObject("result");
        assertEquals(result.getString("userId"), AlriTra.getUid());
        assertTrue(AlriTra.getAuthCode().length() > 0);
        assertEquals("20001", AlriTra.getAppId());
        assertEquals(CLIENT_ID, AlriTra.getClientId());
        assertTrue(AlriTra.getClientIdObj() != null);
        assertSame(Platform.getIns(), AlriTra.getPf());
        Dialog dialog = new Dialog(activity);
        AlriTra.setCurrentDialog(dialog);
        assertSame(dialog, AlriTra.getCurrentDialog());
    }
}
