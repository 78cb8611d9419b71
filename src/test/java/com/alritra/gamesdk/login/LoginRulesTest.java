package com.alritra.gamesdk.login;

import static com.alritra.gamesdk.login.LoginJobsTest.createAccount;
import static com.alritra.gamesdk.login.LoginJobsTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alritra.gamesdk.R;
import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.dialog.view.AlriTraTwoBtnDialog;
import com.alritra.gamesdk.login.LoginJobsTest.Reply;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Login rules checked end to end: how results are parsed, which callback each outcome reaches, the
 * stale-token retry, the forced password change, and the order of the local account store.
 */
public class LoginRulesTest extends SdkTestCase {

    /** Each test has new app folders: the store the SDK held open for the last test is let go. */
    @Before
    public void openTheStoreOfThisTest() {
        LocalDataManager.getIns().release();
    }

    /** The two-button dialog the SDK shows next. */
    static AlriTraTwoBtnDialog twoButtons() throws Exception {
        // Both checks are needed: a dialog of another type, or one built but not yet showing,
        // keeps the wait going.
        await("dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlriTraTwoBtnDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlriTraTwoBtnDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void resultBaseReadsResultThenErrorAndMarksBadJson() throws Exception {
        LoginResult ok = new LoginResult().parse("{\"cmd\":\"login\",\"result\":{\"code\":0,\"info\":\"ok\",\"userId\":\"7\","
                + "\"userList\":[{\"userId\":\"8\"},1]}}");
        assertEquals(0, ok.getCode());
        assertEquals("ok", ok.getInfo());
        assertEquals("login", ok.getCmd());
        assertEquals("7", ok.loginInfo.userId);
        // The bare 1 in userList is not an object and is dropped, so two entries give one bind.
        assertEquals(1, ok.bindList.size());
        assertEquals("8", ok.bindList.get(0).userId);
        // When both result and error are present, the error's code and info win: 17, not 0.
        ApiResult error = new ApiResult().parse("{\"result\":{\"code\":0},\"error\":{\"code\":17,\"info\":\"token失效\"}}");
        assertEquals(17, error.getCode());
        assertEquals("token失效", error.getInfo());
        // neither result nor error: the code stays 0
        ApiResult neither = new ApiResult().parse("{}");
        assertEquals(0, neither.getCode());
        assertNull(neither.getInfo());
        // Null or empty input gives -2, text that is not JSON gives -1 and keeps the raw text, so
        // the two cases stay apart.
        assertEquals(-2, new ApiResult().parse((JSONObject) null).getCode());
        assertEquals(-2, new ApiResult().parse("").getCode());
        ApiResult bad = new ApiResult().parse("<html>");
        assertEquals(-1, bad.getCode());
        assertEquals("<html>", bad.getJson());
    }

    @Test
    public void loginOutcomesReachTheGameAsAlriTraMapsTheirCodes() throws Exception {
        Answer a = new Answer() { };
        AlriTra.autoLogin(a);
        open(AlriTraPreLoginAct.class).findViewById(R.id.back).performClick();
        assertEquals("back", a.kind);
        // a login that offers single-player
        SDKAPI.getIns().login(true, null);
        open(AlriTraPreLoginAct.class).findViewById(R.id.single_login).performClick();
        // Choosing single-player is not a failure: the game gets an extend event with code 2.
        assertEquals("extend", a.kind);
        assertEquals(2, a.code);
        assertEquals("tySingle", LoginManager.getInstance().getLastLoginType());

        guestLogin();
        assertEquals("success", a.kind);
        // Logging out a logged-in player is an extend event with code 3, and the uid is cleared.
        SDKAPI.getIns().logout();
        assertEquals("extend", a.kind);
        assertEquals(3, a.code);
        assertNull(AlriTra.getUid());
        open(AlriTraPreLoginAct.class);
        // Cleared so the next check proves the second logout calls nothing back.
        a.kind = null;
        SDKAPI.getIns().logout();
        // The toast is posted to the main looper and shows only after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("账号未登录!", ShadowToast.getTextOfLatestToast());
        assertNull(a.kind);
    }

    @Test
    public void aStaleTokenIsRetriedWithTheOldAccountsIdAndPassword() throws Exception {
        guestLogin();
        String uid = AlriTra.getUid(), pwd = SDKWrapper.getInstance().getLoginInfo().userPwd;
        // the account came from the V3 data, and the server has since dropped its token
        LoginManager.getInstance().saveLoginType("tyOld");
        LocalDataManager.getIns().saveLoginInfo(new LoginResult().parse("{\"result\":{\"code\":0,\"userId\":\"" + uid
                + "\",\"token\":\"stale\",\"userPwd\":\"" + pwd + "\",\"mobile\":\"\"}}"));
        Answer a = new Answer() { };
        AlriTra.autoLogin(a);
        assertEquals("success", a.await("login after 17").kind);
        List<Map<String, String>> tokens = server.received("open/v4/user/loginByToken");
        // The second-to-last token login is the refused stale one; the last uses the token the
        // bindByTyID retry returned, which is what the store keeps.
        assertEquals("stale", tokens.get(tokens.size() - 2).get("token"));
        Map<String, String> retry = last("open/v4/user/bindByTyID");
        assertEquals(uid, retry.get("alritraId"));
        assertEquals(pwd, retry.get("passwd"));
        assertEquals(uid, AlriTra.getUid());
        assertEquals(tokens.get(tokens.size() - 1).get("token"), LocalDataManager.getIns().getUserInfoWrapperById(uid).getToken());

        // an account of the new kind can't be retried: the login ways open
        LoginManager.getInstance().saveLoginType("tyAccount");
        LocalDataManager.getIns().saveLoginInfo(new LoginResult().parse("{\"result\":{\"code\":0,\"userId\":\"4242\",\"token\":\"stale2\"}}"));
        AlriTra.autoLogin(a);
        open(AlriTraPreLoginAct.class);
        assertEquals("stale2", last("open/v4/user/loginByToken").get("token"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token失效", ShadowToast.getTextOfLatestToast());
        Reply r = new Reply();
        SDKAPI.getIns().loginByToken("stale2", r);
        // A refused token comes back as code 1 with the server's text.
        assertEquals(1, (int) r.await("token login").code);
        assertEquals("token失效", r.info);
    }

    @Test
    public void anAccountThatMustChangeItsPasswordIsSentToResetIt() throws Exception {
        String created = createAccount("13600000001", "pwchange", "pw444444");
        String token = result(created, "token");
        Reply r = new Reply();
        SDKAPI.getIns().loginByToken(token, r);
        assertEquals(0, (int) r.await("token login").code);
        server.requirePasswordChange(result(created, "userId"));
        r = new Reply();
        SDKAPI.getIns().loginByToken(token, r);
        // The forced change comes back as code 1 with the server's text, as a stale token does.
        assertEquals(1, (int) r.await("19").code);
        assertEquals("请修改密码后再登录", r.info);

        LoginManager.getInstance().saveLoginType("tyAccount");
        AlriTra.autoLogin(new Answer() { });
        AlriTraTwoBtnDialog dialog = twoButtons();
        assertEquals("请修改密码后再登录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // Submit opens the reset-password screen; cancel, below, falls back to the login ways.
        dialog.findViewById(R.id.submit).performClick();
        started(AlriTraResetPwdAct.class);
        AlriTra.autoLogin(new Answer() { });
        twoButtons().findViewById(R.id.cancel).performClick();
        open(AlriTraPreLoginAct.class);
    }

    @Test
    public void theLocalStoreKeepsLoginsMostRecentFirstAndLogoutForgetsTheToken() throws Exception {
        String guest = result(guestLogin().info, "userId");
        String created = createAccount("13600000002", "store", "pw666666");
        String uid = result(created, "userId");
        Reply r = new Reply();
        SDKAPI.getIns().loginByToken(result(created, "token"), r);
        r.await("token login");
        List<LocalLoginDataWrapper> list = LocalDataManager.getIns().getLocalList();
        assertEquals(2, list.size());
        assertEquals(uid, list.get(0).getId());
        assertEquals("13600000002", list.get(0).getPhone());
        assertEquals("pw666666", list.get(0).getPwd());
        assertEquals(guest, list.get(1).getId());
        // A repeat login moves the account to the front without adding it again: still two
        // entries.
        guestLogin();
        list = LocalDataManager.getIns().getLocalList();
        assertEquals(2, list.size());
        assertEquals(guest, list.get(0).getId());

        SDKAPI.getIns().logout();
        open(AlriTraPreLoginAct.class);
        // Logout clears only the current account's token; the other account keeps its own.
        assertNull(LocalDataManager.getIns().getUserInfoWrapperById(guest).getToken());
        assertNotNull(LocalDataManager.getIns().getUserInfoWrapperById(uid).getToken());
        // the next auto login finds the account but no token to log in with
        int tokenLogins = server.received("open/v4/user/loginByToken").size();
        LoginManager.getInstance().saveLoginType("tyAccount");
        AlriTra.autoLogin(new Answer() { });
        open(AlriTraPreLoginAct.class);
        assertEquals(tokenLogins, server.received("open/v4/user/loginByToken").size());
    }
}
