package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.SDKPlugin;
import com.alritra.gamecenter.android.thirdSDK.TyAccountSDK;
import com.alritra.gamecenter.android.thirdSDK.WeixinWapSDK;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the plug-in SDKs and hands them the application and activity lifecycle; answers the
 * settings (string resources by name) and the login types with their labels.
 */
public class ThirdSDKManager {
    /**
     * Separates a login name from its label in alritra_login_sdk; "tyGuest_Guest" has name tyGuest
     * and label Guest.
     */
    private static final String LOGIN_TYPE_SPLIT = "_";

    /**
     * The account types that LoginManager.configLogin logs in and switchAccount switches by itself.
     */
    public static final List<String> TY_LOGIN_TYPES = Arrays.asList("tyAccount", "tyGuest",
            "tyOneKey", "tyId", "tyOld");

    private static ThirdSDKManager instance;

    private Application app = null;
    private Context base = null;
    private boolean isInit = false;
    private Map<String, String> labels = new HashMap<String, String>();

    public static ThirdSDKManager getIns() {
        if (instance == null) {
            instance = new ThirdSDKManager();
        }
        return instance;
    }

    /**
     * The plug-ins are created here, before onAttachBaseContext reaches them; they register by
     * name from onApplicationCreate.
     */
    private ThirdSDKManager() {
        // The plug-ins are created on the first getIns() call, which may come before any context
        // is known.
        PluginSDKs.get().regist(new TyAccountSDK());
        PluginSDKs.get().regist(new WeixinWapSDK());
    }

    /**
     * The string resource named key, "" when absent or before any context is known.
     */
    public static String getString(String key) {
        // Before onAttachBaseContext, init or any activity, every fallback in getContext can be
        // null.
        Context ctx = getIns().getContext();
        if (ctx == null) {
            return "";
        }
        String s = ResourceUtil.getString(ctx, key);
        // getSDKLabel splits this result directly, so this method never returns null.
        return s == null ? "" : s;
    }

    /**
     * The current Activity, which can also host the SDK's dialogs; before there is one, the
     * Application from onAttachBaseContext / init.
     */
    public Context getContext() {
        // An Activity comes first because only it can show dialogs. app and base still serve
        // resource lookups.
        Activity act = SDKWrapper.getInstance().getAct();
        if (act != null) {
            return act;
        }
        if (app != null) {
            return app;
        }
        return base;
    }

    private List<SDKPlugin> plugins() {
        List<SDKPlugin> sdks = PluginSDKs.get().getAll();
        // Gives an empty list instead of null, so every loop below runs zero times when no plug-in
        // is registered.
        return sdks == null ? new ArrayList<SDKPlugin>() : sdks;
    }

    public void onAttachBaseContext(Context base, Application application) {
        // Kept so getContext has a context before init or any activity.
        this.base = base;
        this.app = application;
        for (SDKPlugin sdk : plugins()) {
            sdk.onAttachBaseContext(base, application);
        }
    }

    /**
     * Runs once: the plug-ins get onApplicationCreate, and from then on every activity creation.
     */
    public void init(Application application) {
        if (isInit) {
            return;
        }
        // Set before the plug-ins run, so a call to init from within onApplicationCreate returns
        // at once instead of repeating.
        isInit = true;
        app = application;
        for (SDKPlugin sdk : plugins()) {
            sdk.onApplicationCreate(application);
        }
        // Subscribed only once because of isInit, so each ACTIVITY_CREATE reaches the plug-ins
        // once.
        EventBus.subscribe("ACTIVITY_CREATE", new EventHandler<Activity>() {
            @Override
            public void call(Activity act) {
                activityCreate(act);
            }
        });
    }

    public boolean onPluginCreate(Application application) {
        // Fills app only when neither onAttachBaseContext nor init has set it.
        if (app == null) {
            app = application;
        }
        // True only when PluginSDKs holds plug-ins. This method neither creates nor starts them.
        return PluginSDKs.get().getAll() != null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKPlugin sdk : plugins()) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    /**
     * When the host skipped onApplicationCreate, the first activity does that part.
     */
    public void onActCreate(Activity act) {
        // init subscribes to ACTIVITY_CREATE, but this activity is already created, so it is
        // passed on directly below.
        if (!isInit) {
            init(act.getApplication());
        }
        activityCreate(act);
    }

    private void activityCreate(Activity act) {
        for (SDKPlugin sdk : plugins()) {
            sdk.onActivityCreate(act);
        }
    }

    /**
     * The registries stay: a recreated activity only runs onActCreate again. Plug-ins with a
     * destroy step get ACTIVITY_DESTROY through ThirdSDKWrapper.
     */
    public void onDestory() {
    }

    /**
     * The names in setting alritra_login_sdk ("name_label,name2"), null when it is empty.
     */
    public List<String> getSdkNames() {
        // "tyAccount_Account,wxwap" gives [tyAccount, wxwap]; an entry with no "_" is kept whole.
        String sdks = getString("alritra_login_sdk");
        if (TextUtils.isEmpty(sdks)) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (String s : sdks.split(",")) {
            // Keeps the text before the first "_" only.
            names.add(s.split(LOGIN_TYPE_SPLIT)[0]);
        }
        return names;
    }

    public List<String> getAllLoginTypes() {
        return LoginSDKs.get().getNames();
    }

    public boolean validateLoginType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        List<String> names = getSdkNames();
        // Any one of these is enough: a built-in account type, a registered login SDK, or a name
        // in alritra_login_sdk.
        return TY_LOGIN_TYPES.contains(type) || LoginSDKs.get().getSDK(type) != null
                || (names != null && names.contains(type));
    }

    /**
     * A label set here takes precedence over the one in alritra_login_sdk in getSDKLabel.
     */
    public void putLoginLabel(String name, String label) {
        labels.put(name, label);
    }

    /**
     * The label from the server's login config, else the one after "_" in alritra_login_sdk,
     * else the name itself.
     */
    public String getSDKLabel(String name) {
        String label = labels.get(name);
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        for (String s : getString("alritra_login_sdk").split(",")) {
            int i = s.indexOf(LOGIN_TYPE_SPLIT);
            // i > 0 skips entries with no "_" (-1) or an empty name (0). For "tyGuest_Guest" and
            // name tyGuest this returns "Guest".
            if (i > 0 && s.substring(0, i).equals(name)) {
                return s.substring(i + 1);
            }
        }
        return name;
    }
}
