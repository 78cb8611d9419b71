package com.alritra.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamesdk.R;
import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraTwoBtnDialog;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.v3.LoginManagerV3;
import com.alritra.gamesdk.util.AlriTraUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LoginJobsTest extends SdkTestCase {

    /** Each test has new app folders: the store the SDK held open for the last test is let go. */
    @Before
    public void openTheStoreOfThisTest() {
        // The SDK keeps its local store open between tests; releasing it makes the next use open
        // the store in this test's folders.
        LocalDataManager.getIns().release();
    }

    /** A login / base callback keeping its last code and info. */
    static class Reply implements SDKCallBack.Login {
        /**
         * Integer rather than int, so null means no answer yet.
         */
        volatile Integer code;
        volatile String info;

        public void callback(int code, String info) {
            // info is written before code, since await polls only code.
            this.info = info;
            this.code = code;
        }

        Reply await(String what) throws Exception {
            SdkTestCase.await(what, new Callable<Boolean>() {
                public Boolean call() { return code != null; }
            });
            return this;
        }
    }

    /**
     * Throws JSONException when result or key is missing.
     */
    static String result(String json, String key) throws Exception {
        return new JSONObject(json).getJSONObject("result").getString(key);
    }

    /** Registers a user by name on mobile with password pw through SDKAPI; returns the server's login json. */
    static String createAccount(final String mobile, String name, String pw) throws Exception {
        // The code is waited for on the server, as the SDK's own answer to this call is not
        // needed.
        SDKAPI.getIns().sendSmsCode(mobile, "register", name, new Reply());
        await("verify code", new Callable<Boolean>() {
            public Boolean call() { return server.verifyCode(mobile) != null; }
        });
        Reply r = new Reply();
        // the wire names: mobile, nickName, vcode, password
        SDKAPI.getIns().createUserByName(mobile, name, server.verifyCode(mobile), pw, r);
        // The server's reply is the failure message, so a failed assert shows why.
        assertEquals(r.await("createUserByName").info, 0, (int) r.code);
        return r.info;
    }

    @Test
    public void autoLoginOpensLoginWaysForANewPlayerThenLogsTheStoredAccountInByToken() throws Exception {
        // Answer's implicit constructor is protected and this class is in another package, so an
        // anonymous subclass is needed.
        AlriTra.autoLogin(new Answer() { });
        AlriTraPreLoginAct ways = open(AlriTraPreLoginAct.class);
        assertEquals("tyAccount", last("open/v4/user/getLoginType").get("clientSdk"));
        // phone login is remembered as the login type; the player then plays as guest
        ways.findViewById(R.id.account_login).performClick();
        started(AlriTraLoginAct.class);
        // This guest's token is what the auto login below must send.
        String token = result(guestLogin().info, "token");
        String uid = AlriTra.getUid();

        Answer next = new Answer() { };
        AlriTra.autoLogin(next);
        next.await("auto login");
        assertEquals("success", next.kind);
        assertEquals(0, next.code);
        assertEquals(uid, result(next.info, "userId"));
        // The token of the stored guest session is sent, with no login screen in between.
        assertEquals(token, last("open/v4/user/loginByToken").get("token"));

        // the auto login was saved as the SDK's own type tyId: switching opens the SDK's account
        // screens, here binding for the guest
        AlriTra.switchAccount("tyAccount", new Answer() { });
        assertEquals(uid, started(AlriTraBindMobAct.class).getStringExtra("user_id"));
    }

    @Test
    public void guestLoginCreatesAGuestLogsInByTokenAndStoresTheSession() throws Exception {
        Answer a = guestLogin();
        assertEquals("success", a.kind);
        assertEquals(0, a.code);
        String uid = result(a.info, "userId");
        // A new guest is created for this device's id.
        assertEquals(AlriTraUtil.getDeviceId(), last("open/v4/user/createGuest").get("deviceId"));
        assertEquals(result(a.info, "token"), last("open/v4/user/loginByToken").get("token"));
        assertEquals(uid, AlriTra.getUid());
        assertNotNull(AlriTra.getAuthCode());
        LocalLoginDataWrapper stored = LocalDataManager.getIns().getLastLoginInfo();
        assertEquals(uid, stored.getId());
        assertEquals(result(a.info, "token"), stored.getToken());
    }

    /** Starts a one-key register and returns the SMS the SDK sends for it. */
    static ShadowSmsManager.TextSmsParams oneKeySms(Answer a) throws Exception {
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Cleared so the wait below sees only the SMS of this register.
        sms.clearLastSentTextMessageParams();
        AlriTra.oneKeyRegister(a);
        await("SMS sent", new Callable<Boolean>() {
            public Boolean call() { return sms.getLastSentTextMessageParams() != null; }
        });
        return sms.getLastSentTextMessageParams();
    }

    /** The radio reports the SMS sent; the SDK then polls the bind order. Returns the order. */
    String reportSent(ShadowSmsManager.TextSmsParams sent) {
        // The sent PendingIntent wraps the broadcast the SDK listens for. Sending it with
        // RESULT_OK reports the SMS as sent.
        Intent report = shadowOf(sent.getSentIntent()).getSavedIntent();
        activity.getApplication().sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
        // Drops the first two characters of the SMS text; the rest is taken as the bind order id.
        return sent.getText().substring(2);
    }

    @Test
    public void oneKeyRegisterSendsTheSmsAndPollsUntilTheServerHasIt() throws Exception {
        Answer a = new Answer() { };
        ShadowSmsManager.TextSmsParams sent = oneKeySms(a);
        assertNotNull(last("open/v4/user/getSmsBindCode"));
        // The SMS goes to this fixed number.
        assertEquals("10690000", sent.getDestinationAddress());
        final String order = reportSent(sent);
        await("poll", new Callable<Boolean>() {
            public Boolean call() throws Exception { return order.equals(last("open/v4/user/checkSmsBindCode").get("bindOrderId")); }
        });
        assertTrue(server.smsArrived(order, "13900000005"));
        a.await("one-key login");
        assertEquals("success", a.kind);
        assertEquals("13900000005", SDKWrapper.getInstance().getMobile());
        assertEquals(result(a.info, "userId"), AlriTra.getUid());
    }

    @Test
    public void oneKeyPollingTakesTheFifthReplyAndEndsOnAFailedPoll() throws Exception {
        // The server's list is shared with earlier tests, so polls are counted from the size here.
        final int polls = server.received("open/v4/user/checkSmsBindCode").size();
        Answer a = new Answer() { };
        String order = reportSent(oneKeySms(a));
        // Exactly four polls must have found nothing before the SMS is marked arrived, so the
        // fifth poll's reply is the first that succeeds.
        await("four polls", new Callable<Boolean>() {
            public Boolean call() { return server.received("open/v4/user/checkSmsBindCode").size() == polls + 4; }
        });
        assertTrue(server.smsArrived(order, "13900000015"));
        assertEquals("success", a.await("login by the fifth poll").kind);
        // Exactly five polls: polling stops once one succeeds.
        assertEquals(polls + 5, server.received("open/v4/user/checkSmsBindCode").size());

        ShadowSmsManager.TextSmsParams sent = oneKeySms(new Answer() { });
        // With the server unreachable the next poll fails. One-key login then ends: phone login
        // opens without a password, a toast shows and no dialog stays open.
        SDKAPI.getIns().updateServer(deadServer());
        try {
            reportSent(sent);
            assertTrue(started(AlriTraLoginAct.class).getBooleanExtra("without_pwd", false));
            assertEquals("一键登录失败，请输入手机号", ShadowToast.getTextOfLatestToast());
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        } finally {
            // Puts the shared server back for later tests.
            SDKAPI.getIns().updateServer(server.url());
        }
    }

    @Test
    public void oneKeyRegisterFallsBackToPhoneLoginWhenTheSmsIsNeverReported() throws Exception {
        int polls = server.received("open/v4/user/checkSmsBindCode").size();
        oneKeySms(new Answer() { });
        // Moves the main looper's clock on 10 s with no sent report. Without the report the SDK
        // never starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("一键登录失败，请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(started(AlriTraLoginAct.class).getBooleanExtra("without_pwd", false));
        // No poll was made.
        assertEquals(polls, server.received("open/v4/user/checkSmsBindCode").size());
    }

    @Test
    public void thirdPartyLoginRunsThroughTheRegisteredLoginSdkAndSnsCalls() throws Exception {
        assertTrue(SDKAPI.getIns().getRegistLoginTypes().contains("tyAccount"));
        SDKAPI.getIns().loginByType("tyAccount", new Reply());
        started(AlriTraLoginAct.class);
        // The last login type is recorded as soon as loginByType runs, before any login answers.
        assertEquals("tyAccount", LoginManager.getInstance().getLastLoginType());
        // An unknown SDK name opens the login ways screen.
        SDKAPI.getIns().thirdLogin(activity, "noSuchSdk");
        started(AlriTraPreLoginAct.class);

        final SnsInfo[] info = new SnsInfo[1];
        SDKAPI.getIns().getSnsInfo("tyAccount", new SDKCallBack<SnsInfo>() {
            public void call(int code, SnsInfo data, String msg) { info[0] = data; }
        });
        started(AlriTraLoginAct.class);
        // the authorising plugin hands the identity to the SDK
        SDKSnsLogin.getIns().snsLogin("wx:o1", "snsToken1");
        // indentity is the field's own spelling. The type before the colon becomes snsType:
        // "wx:o1" gives "wx".
        assertEquals("wx:o1", info[0].indentity);
        assertEquals("wx", info[0].snsType);
        assertEquals("tyAccount", info[0].type);

        Reply login = new Reply();
        SDKAPI.getIns().loginBySnsInfo(info[0], login);
        assertEquals(login.await("sns login").info, 0, (int) login.code);
        Map<String, String> sent = last("open/v6/user/LoginBySnsId");
        // The SNS id is sent DES-encoded; the token goes as snsOthers unchanged.
        assertEquals(AlriTraUtil.desEncodeString("wx:o1"), sent.get("snsId"));
        assertEquals("snsToken1", sent.get("snsOthers"));
        String uid = AlriTra.getUid();
        assertEquals(uid, result(login.info, "userId"));

        SDKSnsLogin.getIns().snsLogin("qq:o2", "snsToken2");
        Reply check = new Reply();
        SDKAPI.getIns().checkSnsInfo(info[0], check);
        assertFalse(new JSONObject(check.await("check").info).getJSONObject("result").getBoolean("exist"));
        Reply bind = new Reply();
        SDKAPI.getIns().bindBySnsId(info[0], uid, bind);
        assertEquals(bind.await("bind").info, 0, (int) bind.code);
        check = new Reply();
        SDKAPI.getIns().checkSnsInfo(info[0], check);
        JSONObject exist = new JSONObject(check.await("check").info).getJSONObject("result");
        assertEquals(0, (int) check.code);
        assertTrue(exist.getBoolean("exist"));
        assertEquals(uid, exist.getString("userId"));
    }

    @Test
    public void accountCallsAnswerWithTheServersCodes() throws Exception {
        Reply r = new Reply();
        SDKAPI.getIns().checkUserName("hero", r);
        // Code 0 means the name is free.
        assertEquals(r.await("name free").info, 0, (int) r.code);
        // Each test uses its own phone numbers and names, as the shared server keeps accounts from
        // earlier tests.
        createAccount("13700000001", "hero", "pw111111");

        r = new Reply();
        SDKAPI.getIns().loginByUserName("hero", "pw111111", r);
        assertEquals(r.await("login by name").info, 0, (int) r.code);
        assertEquals("13700000001", result(r.info, "mobile"));
        r = new Reply();
        SDKAPI.getIns().loginByUserName("hero", "wrong", r);
        // A wrong password answers code 1.
        assertEquals(1, (int) r.await("wrong password").code);

        r = new Reply();
        SDKAPI.getIns().getV6VerfyCode("13700000001", "changePwd", r);
        assertEquals(0, (int) r.await("verify code").code);
        r = new Reply();
        // the wire names: mobile, vcode, nickName, passWord
        SDKAPI.getIns().changePassword("13700000001", server.verifyCode("13700000001"), "hero", "pw222222", r);
        assertEquals(r.await("change password").info, 0, (int) r.code);
        r = new Reply();
        SDKAPI.getIns().loginByUserName("hero", "pw222222", r);
        assertEquals(0, (int) r.await("new password").code);
    }

    @Test
    public void exchangeMobileMovesTheLoggedInAccountToTheNewPhone() throws Exception {
        String created = createAccount("13700000002", "swap", "pw333333");
        Reply login = new Reply();
        SDKAPI.getIns().loginByToken(result(created, "token"), login);
        assertEquals(login.await("token login").info, 0, (int) login.code);
        String uid = result(created, "userId");
        assertEquals(uid, AlriTra.getUid());
        assertEquals("13700000002", LocalDataManager.getIns().getUserInfoWrapperById(uid).getPhone());

        Reply code = new Reply();
        SDKAPI.getIns().getV6VerfyCode("13700000003", "exchange", code);
        assertEquals(0, (int) code.await("new phone's code").code);
        Reply r = new Reply();
        SDKAPI.getIns().exchangeMobile("13700000002", "13700000003", "", uid, server.verifyCode("13700000003"), r);
        assertEquals(r.await("exchange").info, 0, (int) r.code);
        // After the exchange the locally stored phone of this user is cleared.
        assertEquals(null, LocalDataManager.getIns().getUserInfoWrapperById(uid).getPhone());
        r = new Reply();
        // The new phone number works as a user name with the old password.
        SDKAPI.getIns().loginByUserName("13700000003", "pw333333", r);
        assertEquals(uid, result(r.await("login by new phone").info, "userId"));
    }

    @Test
    public void checkDeviceListsTheAccountsOfThisDevice() throws Exception {
        String uid = result(guestLogin().info, "userId");
        Reply r = new Reply();
        SDKAPI.getIns().checkDevice(r);
        assertEquals(0, (int) r.await("check device").code);
        assertTrue(r.info, new JSONObject(r.info).getBoolean("exist"));
        assertTrue(r.info, r.info.contains("\"userId\":\"" + uid + "\""));
        SDKAPI.getIns().updateServer(deadServer());
        try {
            Reply down = new Reply();
            SDKAPI.getIns().checkDevice(down);
            // An unreachable server answers code 1.
            assertEquals(1, (int) down.await("no server").code);
        } finally {
            SDKAPI.getIns().updateServer(server.url());
        }
    }

    @Test
    public void v3AccountLogsInFromTheOldDatabase() throws Exception {
        // The v3 database lives at the old path; its folder may not exist yet.
        File old = new File(SDKWrapper.getInstance().getDBFilePathOld(activity.getApplication()));
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        // The table and columns the v3 login reads.
        db.execSQL("CREATE TABLE accounts (userId TEXT, passwd TEXT, lastLogin INTEGER)");
        // Two rows: the one with the higher lastLogin (2) is picked, so v3last and pw2 are sent.
        db.execSQL("INSERT INTO accounts VALUES ('v3first', 'pw1', 1), ('v3last', 'pw2', 2)");
        db.close();
        // a game id below the CP range reads the old accounts
        AlriTra.init(activity, 6, "Android_1.0_tyGuest,tyAccount.wxwap.0-hall6.example", server.url(), null);
        Reply r = new Reply();
        // tyAccount() takes no callback, so the answer is caught through the shared login
        // listeners.
        SDKCallBacks.getIns().addLoginListener(r);
        LoginManagerV3.getInstance().tyAccount();
        Map<String, String> sent = last("open/v3/user/accountLogin");
        assertEquals(AlriTraUtil.desEncodeString("v3last"), sent.get("userId"));
        assertEquals(AlriTraUtil.desEncodeString("pw2"), sent.get("passwd"));
        // no phone bound: the SDK offers binding; the player goes on without
        await("bind offer", new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() instanceof AlriTraTwoBtnDialog; }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals(r.await("V3 login").info, 0, (int) r.code);
        String uid = result(r.info, "userId");
        assertEquals(uid, AlriTra.getUid());
        assertTrue(LocalDataManager.getIns().getUserInfoWrapperById(uid).isOldData());
    }

    @Test
    public void aLoginSdksCancelReopensTheLoginWaysAndSnsLoadingShowsOnTheCurrentScreen() throws Exception {
        // a login plug-in of the game's build whose player cancels
        LoginSDKs.get().regist("hostLogin",
                new SDKLogin() {
            public void login(LoginEventData.Login login) {
                // Answers at once with the cancel code, so no screen of the plug-in is needed.
                login.login.callback(SDKCallBack.Login.LOGIN_CODE_CANCEL, "cancel");
            }
            public void switchLogin(LoginEventData.Login login) { }
            public void onApplicationCreate(Application application) { }
            public void onAttachBaseContext(Context base, Application application) { }
            public void onConfigurationChanged(Configuration newConfig) { }
            public void onActivityCreate(Activity activity) { }
        });
        SDKAPI.getIns().loginByType("hostLogin", new Reply());
        // The cancel reopens the login ways screen.
        started(AlriTraPreLoginAct.class);

        // each SNS login shows its loading on the screen current when it starts
        SDKSnsLogin.getIns().setSnsCallbackHook(null);
        final int[] answers = {0};
        SDKCallBack.Sns sns = (code, json) -> {
            answers[0]++;
            return SDKCallBack.Sns.RESULT_CODE_STOP;
        };
        SDKSnsLogin.getIns().snsLogin("wx:o3", sns);
        await("first sns login", () -> answers[0] == 1);
        // Finishing the old screen and reporting the new one created makes the new one the SDK's
        // current screen.
        activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        SDKAPI.getIns().onActivityCreate(next);
        SDKSnsLogin.getIns().snsLogin("wx:o3", sns);
        shadowOf(Looper.getMainLooper()).idle();
        // A Dialog wraps its Context in a ContextThemeWrapper, so the activity is its base
        // context.
        ContextWrapper shownOn = (ContextWrapper) ShadowDialog.getLatestDialog().getContext();
        // Identity, not equals: it must be the very screen created above.
        assertTrue(shownOn.getBaseContext() == next);
        await("second sns login", () -> answers[0] == 2);
    }
}
