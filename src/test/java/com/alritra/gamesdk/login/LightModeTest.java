package com.alritra.gamesdk.login;

import static com.alritra.gamesdk.login.LoginJobsTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.LightModeHelper;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.login.LoginJobsTest.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Light mode stays on for the JVM, so it has a class of its own. */
public class LightModeTest extends SdkTestCase {

    @Test
    public void lightModeAnswersTheGameItselfAndHandsItLoginTypesAndLocalAccounts() throws Exception {
        SDKAPI.getIns().lightModeEnable();
        // Answer's implicit constructor is protected and this class is in another package, so only
        // an anonymous subclass can create one.
        Answer a = new Answer() { };
        AlriTra.autoLogin(a);
        // In light mode, auto login answers the game itself with failure code 1 and opens no
        // screen.
        assertEquals("failure", a.await("auto login").kind);
        assertEquals(1, a.code);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        Reply config = new Reply();
        LightModeHelper.getInstance().getLoginConfig(config);
        assertEquals(0, (int) config.await("login config").code);
        assertEquals("tyAccount", new JSONObject(config.info).getJSONObject("result").getJSONArray("sdks")
                .getJSONObject(0).getString("name"));
        // The login-type request carries the host's package name.
        assertEquals(activity.getPackageName(), last("open/v4/sdk/util/login/getLoginType").get("packageName"));
        assertEquals("手机号登录", LightModeHelper.getInstance().getTypeName("tyAccount"));

        // The guest login stores a local account that getLoginData then lists with its id and
        // token.
        String uid = result(guestLogin().info, "userId");
        JSONObject account = new JSONArray(LightModeHelper.getInstance().getLoginData()).getJSONObject(0);
        assertEquals(uid, account.getString("id"));
        assertFalse(account.getString("token").isEmpty());
        // Visibility for this uid is false before any phone login and true after the one below.
        assertFalse(LightModeHelper.getInstance().getTyUidDefaultVisibility(uid));
        // logging in with phone login takes the stored account by token, with no screen
        Reply login = new Reply();
        // With a stored account, phone login logs in by that account's token and shows no screen.
        SDKAPI.getIns().loginByType("tyAccount", login);
        assertEquals(0, (int) login.await("phone login").code);
        assertEquals(account.getString("token"), last("open/v4/user/loginByToken").get("token"));
        assertEquals("tyAccount", LightModeHelper.getInstance().getLastLoginType());
        assertTrue(LightModeHelper.getInstance().getTyUidDefaultVisibility(uid));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
