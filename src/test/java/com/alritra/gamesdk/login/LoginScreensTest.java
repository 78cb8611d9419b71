package com.alritra.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraRegistAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.fragment.ResetPwdFragment;
import com.alritra.gamesdk.login.view.CodeButton;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKValid;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

/**
 * The login screens as a player meets them: opened by the game's SDK call, typed into and clicked,
 * against the stand-in server.
 */
public class LoginScreensTest extends SdkTestCase {

    /** Each test starts on a fresh install: the account store of the test's own files. */
    @Before
    public void freshAccountStore() {
        LocalDataManager.getIns().release();
    }

    @Test
    public void phoneAndPasswordLoginScreens() throws Exception {
        String uid = account("13800000601", "secret601")[0];
        // Counted first: input refused on the device must not reach the server.
        int requests = server.received("open/v4/user/checkPassword").size();
        Reply answer = new Reply();
        SDKAPI.getIns().loginByType("tyAccount", sdk(answer));
        Activity login = open(AlriTraLoginAct.class);
        screen(login, "title", "back", "account", "password", "tip_text", "forgot_pwd", "regist", "login_btn");
        // With both fields empty, the phone is checked before the password.
        assertEquals("请输入正确的手机号", click(login, "login_btn"));
        type(login, "account", "13800000601");
        type(login, "password", "123");
        assertEquals("密码须为6-16位字母或数字", click(login, "login_btn"));
        assertEquals(requests, server.received("open/v4/user/checkPassword").size());
        type(login, "password", "secret601");
        click(login, "login_btn");
        assertEquals("success", answer.await("password login").kind);
        assertEquals(uid, AlriTra.getUid());

        // Logged out, the remembered account is chosen on the switch screen and asks for its password.
        SDKAPI.getIns().logout(false);
        AlriTra.switchAccount("tyAccount", answer = new Reply());
        Activity list = open(AlriTraSwitchAccount.class);
        accountButton(list, uid).performClick();
        Activity pwd = open(AlriTraPwdLoginAct.class);
        screen(pwd, "title", "back", "account", "password", "tip_text", "forgot_pwd", "regist", "login_btn");
        // The chosen account's phone is filled in and locked.
        assertEquals("请使用账号 " + uid + " 绑定的手机号登录", text(pwd, "tip_text"));
        assertEquals("13800000601", text(pwd, "account"));
        assertFalse(view(pwd, "account").isEnabled());
        type(pwd, "password", "12345");
        // This screen has its own, shorter message for a bad password.
        assertEquals("密码须为6-16位", click(pwd, "login_btn"));
        // The single extra request is the successful login above; the short password here was
        // refused on the device.
        assertEquals(requests + 1, server.received("open/v4/user/checkPassword").size());
        type(pwd, "password", "secret601");
        click(pwd, "login_btn");
        assertEquals("success", answer.await("password login again").kind);
        assertEquals(uid, AlriTra.getUid());
    }

    @Test
    public void registerScreen() throws Exception {
        Reply answer = new Reply();
        SDKAPI.getIns().loginByType("tyAccount", sdk(answer));
        click(open(AlriTraLoginAct.class), "regist");
        Activity regist = open(AlriTraRegistAct.class);
        screen(regist, "title", "back", "account", "sms_code", "get_sms_code", "login_btn");
        CodeButton codeButton = (CodeButton) view(regist, "get_sms_code");
        type(regist, "account", "13800000701");
        click(regist, "get_sms_code");
        await("verify code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("register", last("open/v4/user/sendSmsVerifyCode").get("whatfor"));
        // One second on, the button is counting down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CodeButton.State.DELAYING, codeButton.getState());
        // The code the server sent to this phone is read back and typed in.
        type(regist, "sms_code", server.verifyCode("13800000701"));
        click(regist, "login_btn");
        assertEquals("success", answer.await("register").kind);
        assertEquals("13800000701", LocalDataManager.getIns().getLastLoginInfo().getPhone());
        assertEquals(LocalDataManager.getIns().getLastLoginInfo().getId(), AlriTra.getUid());
    }

    @Test
    public void resetPasswordScreen() throws Exception {
        String uid = account("13800000801", "oldpass801")[0];
        Reply answer = new Reply();
        SDKAPI.getIns().loginByType("tyAccount", sdk(answer));
        click(open(AlriTraLoginAct.class), "forgot_pwd");
        Activity reset = open(AlriTraResetPwdAct.class);
        screen(reset, "title", "back", "account", "password", "sms_code", "get_sms_code", "login_btn");
        type(reset, "account", "13800000801");
        click(reset, "get_sms_code");
        await("verify code sent", () -> server.verifyCode("13800000801") != null);
        type(reset, "password", "newpass801");
        type(reset, "sms_code", server.verifyCode("13800000801"));
        click(reset, "login_btn");
        assertEquals("success", answer.await("login with the new password").kind);
        assertEquals(uid, AlriTra.getUid());
        // The login after the reset used the new password.
        assertEquals("newpass801", last("open/v4/user/checkPassword").get("password"));
    }

    @Test
    public void resetPasswordFragmentTakesSmsCodesOnlyUntilDestroyed() throws Exception {
        ResetPwdFragment fragment = ResetPwdFragment.newInstance();
        // commitNow attaches the fragment at once, so its views exist for the lookup below.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView code = (TextView) fragment.findViewById("sms_code");
        // While attached, an incoming code SMS fills the code field.
        smsArrives("10690000000", "111111(通行证验证码)【在线途游】");
        assertEquals("111111", code.getText().toString());
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // After removal the field keeps the first code: the fragment no longer takes SMS.
        smsArrives("10690000000", "222222(通行证验证码)【在线途游】");
        assertEquals("111111", code.getText().toString());
    }

    @Test
    public void switchAccountScreen() throws Exception {
        String[] a = account("13800000901", "pass000901");
        String[] b = account("13800000902", "pass000902");
        // Logged in first: uploadHead takes the current auth code.
        login(a[1]);
        get("open/v3/user/uploadHead?userId=" + a[0] + "&authorCode=" + AlriTra.getAuthCode() + "&head="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(AVATAR), "UTF-8"));
        login(a[1]);
        // b logs in last, so b is the current account.
        login(b[1]);
        Reply answer = new Reply();
        AlriTra.switchAccount("tyAccount", answer);
        final Activity list = open(AlriTraSwitchAccount.class);
        // The avatar loads in the background: a shows the 48-pixel upload, b the 96-pixel
        // placeholder.
        await("avatar", () -> header(list, a[0]).getWidth() == 48);
        assertEquals(96, header(list, b[0]).getWidth());
        screen(list, "title", "back", "account_list", "logout");
        assertEquals("切换账号", text(list, "title"));
        // The current account's button offers a password change instead of a login.
        assertEquals("修改密码", accountButton(list, b[0]).getText().toString());
        accountButton(list, a[0]).performClick();
        assertEquals("success", answer.await("switch").kind);
        assertEquals(a[0], AlriTra.getUid());
    }

    @Test
    public void bindMobileScreen() throws Exception {
        guestLogin();
        String uid = AlriTra.getUid();
        Reply bind = new Reply();
        AlriTra.oneKeyBind(bind);
        Activity screen = open(AlriTraBindMobAct.class);
        screen(screen, "title", "back", "tip_text", "one_key_bind");
        assertEquals("为以下账号绑定手机号，账号：" + uid, text(screen, "tip_text"));
        // Back on the bind screen reaches the listener as back.
        screen.onBackPressed();
        assertEquals("back", bind.kind);

        AlriTra.oneKeyBind(bind = new Reply());
        ShadowSmsManager.TextSmsParams sms = oneKeySms(open(AlriTraBindMobAct.class));
        assertEquals("10690000", sms.getDestinationAddress());
        // The server is told the one-key SMS arrived from this phone; the bind ends only once the
        // sent intent reports RESULT_OK.
        assertTrue(server.smsArrived(sms.getText().substring(2), "13800001001"));
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        assertEquals("success", bind.await("one-key bind").kind);
        assertEquals(uid, AlriTra.getUid());
        assertEquals("13800001001", LocalDataManager.getIns().getUserInfoWrapperById(uid).getPhone());
    }

    @Test
    public void logoutScreen() throws Exception {
        String[] a = account("13800001101", "pass001101");
        login(a[1]);
        Reply answer = new Reply();
        AlriTra.switchAccount("tyAccount", answer);
        Activity account = open(AlriTraLogoutAct.class);
        screen(account, "title", "back", "tip_text", "tip_text_sub", "logout", "change_password");
        // The middle four digits are hidden: 13800001101 shows as 138****1101.
        assertEquals("当前手机号：138****1101\n当前账号：" + a[0], text(account, "tip_text"));
        click(account, "change_password");
        Activity reset = open(AlriTraResetPwdAct.class);
        assertEquals("13800001101", text(reset, "account"));
        // The reset screen gets the current phone, locked.
        assertFalse(view(reset, "account").isEnabled());
        click(account, "logout");
        // Logout from this screen is the extend event with code 3 and closes the screen.
        assertEquals(3, answer.await("logout").code);
        assertTrue(account.isFinishing());
        assertNull(AlriTra.getUid());
        // The logged-out account keeps its entry but loses its token.
        assertNull(LocalDataManager.getIns().getUserInfoWrapperById(a[0]).getToken());
        Activity ways = open(AlriTraPreLoginAct.class);
        screen(ways, "back", "tip_text", "ways", "local_accounts", "local_login", "account_login", "account_list");
        // no login config came from the server: the setting's label
        assertEquals("手机号登录", SDKWrapper.getInstance().getLoginConfig().sdks.get(0).label);
        // Cleared so only the login below can set it.
        answer.kind = null;
        accountButton(ways, a[0]).performClick();
        Activity login = open(AlriTraLoginAct.class);
        assertEquals("13800001101", text(login, "account"));
        type(login, "password", "pass001101");
        click(login, "login_btn");
        assertEquals("success", answer.await("login from the ways screen").kind);
        assertEquals(a[0], AlriTra.getUid());
    }

    // ---- the rules the screens rest on ----

    @Test
    public void inputRulesShowTheirToastsAndSendNothing() throws Exception {
        // Counted first: no refused input may send a request.
        int codes = server.received("open/v4/user/sendSmsVerifyCode").size();
        int checks = server.received("open/v4/user/checkSmsVerifyCode").size();
        int resets = server.received("open/v4/user/changePassword").size();
        SDKAPI.getIns().loginByType("tyAccount", sdk(new Reply()));
        Activity login = open(AlriTraLoginAct.class);
        click(login, "regist");
        Activity regist = open(AlriTraRegistAct.class);
        assertEquals("请输入正确的手机号", click(regist, "get_sms_code"));
        // Ten digits are refused as a phone number.
        type(regist, "account", "1380000070");
        assertEquals("请输入正确的手机号", click(regist, "login_btn"));
        type(regist, "account", "13800000702");
        assertEquals("请输入验证码", click(regist, "login_btn"));
        assertEquals(codes, server.received("open/v4/user/sendSmsVerifyCode").size());
        assertEquals(checks, server.received("open/v4/user/checkSmsVerifyCode").size());
        // A well-formed but wrong code does reach the server, and its refusal is shown.
        type(regist, "sms_code", "000000");
        click(regist, "login_btn");
        await("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        click(login, "forgot_pwd");
        Activity reset = open(AlriTraResetPwdAct.class);
        type(reset, "account", "13800000702");
        type(reset, "sms_code", "123456");
        // The reset screen takes letters and digits only, so the '!' is refused although the
        // length fits.
        type(reset, "password", "abc!1234");
        assertEquals("密码须为6-16位字母或数字", click(reset, "login_btn"));
        type(reset, "password", "abc1234");
        type(reset, "sms_code", "");
        assertEquals("请输入验证码", click(reset, "login_btn"));
        assertEquals(resets, server.received("open/v4/user/changePassword").size());
    }

    @Test
    public void sdkValidRules() {
        assertTrue(SDKValid.validatePho("13800138000"));
        // Exactly 11 digits; null is refused, not thrown on.
        for (String phone : new String[]{null, "1380013800", "138001380001", "1380013800a"}) {
            assertFalse(phone, SDKValid.validatePho(phone));
        }
        // The simple rule checks only length, 6 to 16, so '!' passes.
        assertTrue(SDKValid.validatePwdSimple("12345!"));
        for (String pwd : new String[]{null, "12345", "12345678901234567"}) {
            assertFalse(pwd, SDKValid.validatePwdSimple(pwd));
        }
        assertTrue(SDKValid.validatePwd("abc123"));
        // The last one is 17 characters, one over the limit.
        for (String pwd : new String[]{null, "abc12", "abc!123", "ABCdef12345678901"}) {
            assertFalse(pwd, SDKValid.validatePwd(pwd));
        }
    }

    @Test
    public void codeButtonCountsDownOncePerRequest() throws Exception {
        account("13800000711", "pass000711");
        SDKAPI.getIns().loginByType("tyAccount", sdk(new Reply()));
        click(open(AlriTraLoginAct.class), "forgot_pwd");
        Activity reset = open(AlriTraResetPwdAct.class);
        CodeButton button = (CodeButton) view(reset, "get_sms_code");
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        // Refused by the server (no such account): ready again at once.
        type(reset, "account", "13800000712");
        click(reset, "get_sms_code");
        await("refused", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // A refused request starts no countdown: two seconds on, the button is ready and enabled.
        main.idleFor(Duration.ofSeconds(2));
        assertEquals(CodeButton.State.NOMAL, button.getState());
        assertTrue(button.isEnabled());

        int sent = server.received("open/v4/user/sendSmsVerifyCode").size();
        type(reset, "account", "13800000711");
        click(reset, "get_sms_code");
        // The second tap comes before the reply and sends nothing; one request in all.
        click(reset, "get_sms_code"); // a second tap at once asks for nothing
        await("code sent", () -> server.verifyCode("13800000711") != null);
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(CodeButton.State.DELAYING, button.getState());
        assertFalse(button.isEnabled());
        // The countdown is 60 seconds: 59 after one, 1 after 59, ready after 60.
        assertEquals("59秒后重新获取", button.getText().toString());
        // Taps during the countdown are ignored.
        click(reset, "get_sms_code");
        main.idleFor(Duration.ofSeconds(58));
        assertEquals("1秒后重新获取", button.getText().toString());
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(CodeButton.State.NOMAL, button.getState());
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        assertEquals(sent + 1, server.received("open/v4/user/sendSmsVerifyCode").size());
    }

    @Test
    public void bindFallsBackToTheSmsCodeWhenTheOneKeySmsFails() throws Exception {
        guestLogin();
        String uid = AlriTra.getUid();
        Reply bind = new Reply();
        AlriTra.oneKeyBind(bind);
        Activity screen = open(AlriTraBindMobAct.class);
        ShadowSmsManager.TextSmsParams sms = oneKeySms(screen);
        // Reset so the toast read below comes from the failure.
        ShadowToast.reset();
        // A failed send switches the same screen to phone and code entry.
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        await("code screen", () -> view(screen, "sms_code") != null);
        assertEquals("一键绑定失败!", ShadowToast.getTextOfLatestToast());
        screen(screen, "title", "back", "tip_text", "tip", "account", "sms_code", "get_sms_code", "login_btn");
        assertEquals("为以下账号绑定手机号，账号：" + uid, text(screen, "tip_text"));
        assertEquals("绑定并登录", text(screen, "login_btn"));

        type(screen, "account", "13800001002");
        click(screen, "get_sms_code");
        await("verify code", () -> server.verifyCode("13800001002") != null);
        String code = server.verifyCode("13800001002");
        // The code SMS fills the field, as on the reset screen.
        smsArrives("106900000000", code + "(通行证验证码)【在线途游】");
        assertEquals(code, text(screen, "sms_code"));
        click(screen, "login_btn");
        assertEquals("success", bind.await("bound by code").kind);
        assertEquals(uid, AlriTra.getUid());
        assertEquals("13800001002", LocalDataManager.getIns().getUserInfoWrapperById(uid).getPhone());
    }

    // ---- helpers ----

    /** An Answer that also serves as AlriTra's bind listener. */
    static class Reply extends Answer implements AlriTra.guestUpgradeListener {
    }

    /** A 48 x 48 picture, half the placeholder's size, for an avatar. */
    static final byte[] AVATAR = read("src/main/res/drawable/sdk_close.png");

    /**
     * A phone account with this password on the server, made as a player makes one (code,
     * register, reset); returns its user id and token.
     */
    static String[] account(String mobile, String pwd) throws Exception {
        get("open/v4/user/sendSmsVerifyCode?whatfor=register&mobile=" + mobile);
        // Checking the register code creates the account; its result holds userId and token.
        JSONObject made = new JSONObject(get("open/v4/user/checkSmsVerifyCode?mobile=" + mobile + "&vcode="
                + server.verifyCode(mobile))).getJSONObject("result");
        get("open/v4/user/sendSmsVerifyCode?whatfor=set_password&mobile=" + mobile);
        // The mobile and code go in the query, the password in the POST body.
        URLConnection post = new URL(server.url() + "open/v4/user/changePassword?mobile=" + mobile + "&vcode="
                + server.verifyCode(mobile)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("password=" + pwd).getBytes("UTF-8"));
        // Reading the response is what sends the request.
        post.getInputStream().close();
        return new String[]{made.getString("userId"), made.getString("token")};
    }

    private static byte[] read(String file) {
        try {
            return Files.readAllBytes(Paths.get(file));
        } catch (Exception e) {
            // Unchecked, so it can set a static field.
            throw new IllegalStateException(e);
        }
    }

    /** Logs the account with this token in (the game's SDKAPI.loginByToken). */
    static void login(String token) throws Exception {
        Reply answer = new Reply();
        SDKAPI.getIns().loginByToken(token, sdk(answer));
        assertEquals("success", answer.await("token login").kind);
    }

    /** Clicks one-key bind and returns the SMS the SDK sends for it. */
    static ShadowSmsManager.TextSmsParams oneKeySms(Activity bindScreen) throws Exception {
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Cleared so the wait cannot see an SMS sent earlier.
        sms.clearLastSentTextMessageParams();
        click(bindScreen, "one_key_bind");
        await("one-key SMS", () -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams();
    }

    /** An SMS arrives from this number: a GSM deliver PDU (UCS-2 text) broadcast as the radio does. */
    static void smsArrives(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Then the sender: digit count, number type, then digits two to a byte.
        pdu.write(new byte[]{0, 0x04, (byte) from.length(), (byte) 0x81});
        for (int i = 0; i < from.length(); i += 2) {
            // The second digit goes in the high nibble; an odd count pads with F, so "10690000000"
            // ends with 0xF0.
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | from.charAt(i) - '0');
        }
        byte[] body = text.getBytes("UTF-16BE");
        // The last byte is the body length in bytes; UTF-16BE takes two per character, so the
        // 20-character code texts are 40 bytes, and a body over 255 bytes does not fit.
        pdu.write(new byte[]{0, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) body.length});
        pdu.write(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Receivers run only once the main looper is idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SDKAPI's login callback into an Answer: 0 success, -1 back, other codes failure. */
    static SDKCallBack.Login sdk(final Answer a) {
        // 0 is success and -1 is back; every other code is a failure.
        return (code, info) -> {
            if (code == 0) {
                a.onSuccess(code, info);
            } else if (code == -1) {
                a.onBack();
            } else {
                a.onFailure(code, info);
            }
        };
    }

    static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getId(a, id));
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The login / change-password button of an account in the screen's account list. */
    static TextView accountButton(Activity a, String uid) {
        return (TextView) accountItem(a, uid).findViewById(ResourceUtil.getId(a, "btn"));
    }

    /** The avatar bitmap shown for an account in the screen's account list. */
    static Bitmap header(Activity a, String uid) {
        Drawable d = ((ImageView) accountItem(a, uid).findViewById(ResourceUtil.getId(a, "header"))).getDrawable();
        // A 1 x 1 bitmap stands for no bitmap, so a width check fails instead of throwing.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap()
                : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    private static View accountItem(Activity a, String uid) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        // The list labels each account "账号:" plus its id; exactly one label must match.
        a.getWindow().getDecorView().findViewsWithText(found, "账号:" + uid, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("account " + uid + " listed", 1, found.size());
        // The item row is the label's grandparent.
        return (View) found.get(0).getParent().getParent();
    }

    static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** Clicks the view and returns the toast it shows at once, or null. */
    static String click(Activity a, String id) {
        // Reset so that null means this click showed no toast.
        ShadowToast.reset();
        view(a, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every view the screen's code looks up is there; every shown text is readable on its background
     * and every clickable text has one; no shown image view is empty.
     */
    static void screen(Activity a, String... ids) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String id : ids) {
            assertNotNull(a.getClass().getSimpleName() + " has no " + id, view(a, id));
        }
        check(a.getWindow().getDecorView());
    }

    private static void check(View v) {
        // Hidden or gone views, and all their children, are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id is named by its toString.
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            // A drawable with no width counts as no image.
            assertTrue(name + " shows no image", d != null && d.getIntrinsicWidth() > 0);
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field is judged by its hint and hint colour.
            boolean hint = t.getText().length() == 0;
            CharSequence shown = hint ? t.getHint() : t.getText();
            // Only clickable text must show something.
            assertTrue(name + " has no text", !v.isClickable() || shown != null && shown.length() > 0);
            Integer bg = background(v);
            if (shown != null && shown.length() > 0 && bg != null) {
                int fg = hint ? t.getCurrentHintTextColor() : t.getCurrentTextColor();
                // Foreground alpha over 0x80, luminance apart by more than 0.3, size at least 8:
                // black on white differs by 1.0.
                assertTrue(name + " unreadable: " + shown, Color.alpha(fg) > 0x80
                        && Math.abs(luminance(fg) - luminance(bg)) > 0.3 && t.getTextSize() >= 8);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The colour behind a view: the first solid background up its parents (null when not a plain colour). */
    private static Integer background(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable d = v.getBackground();
            if (d != null) {
                // getCurrent picks the state-list drawable shown now.
                d = d.getCurrent();
                if (d instanceof ColorDrawable) {
                    return ((ColorDrawable) d).getColor();
                }
                if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
                    return ((GradientDrawable) d).getColor().getColorForState(v.getDrawableState(), 0);
                }
                // An image or other drawable behind the text gives null, and contrast is not
                // checked.
                return null;
            }
        }
        // With no background anywhere up the tree, white is assumed.
        return Color.WHITE;
    }

    private static double luminance(int c) {
        // Weighted channels scaled to 0..1: pure green gives 0.587.
        return (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
    }
}
