/*
 * Wraps each login and account request of the Retrofit UserService in an RxJava Observable of
 * JSON, filling in the app id and client id from SDKWrapper and, for many calls, device
 * identifiers from AlriTraUtil. A lazily created shared instance holds the service; init() must
 * run before the request methods that use sdkWrapper and userService, since both stay null until
 * then. Every request passes through TyTransformer's JSON transformer, and a few map the result
 * further into SMSConfigResult or TokenResult.
 */
package com.alritra.gamesdk.login.network;

import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.model.SMSConfigResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.model.PhoneInfo;
import com.alritra.gamesdk.util.AntiEmulatorUtil;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.MD5Util;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Retrofit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginNetMsgCenter
{
    private Retrofit _retrofit = SDKWrapper.getInstance().getRetrofit();
    private UserService userService = null;
    private static LoginNetMsgCenter instance;
    private SDKWrapper sdkWrapper = null;

    /**
     * Takes the Retrofit current at call time from SDKWrapper and builds UserService from it;
     * later changes to SDKWrapper's Retrofit are seen only after init or refreshApi runs again.
     */
    public void init()
    {
        sdkWrapper = SDKWrapper.getInstance();
        userService = SDKWrapper.getInstance().getRetrofit().create(UserService.class);
    }

    public void refreshApi()
    {
        init();
    }

    /**
     * Lazily creates the shared instance on first call; it does not call init(), so the caller
     * must.
     */
    public static LoginNetMsgCenter getInstance()
    {
        if (instance == null)
        {
            instance = new LoginNetMsgCenter();
        }

        return instance;
    }


    /**
     * Sends the full device profile with forceLoginWay and the package name read from the
     * alritra_packageName resource; no scheduler is set here, unlike the calls that add
     * subscribeOn(Schedulers.io()).
     */
    public Observable<JSONObject> configLoginWay(Context context, String forceLoginWay) {
        return userService.configLoginWay(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId(), sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(), AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac(), AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(), AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID(), forceLoginWay,
                ResourceUtil.getString(context, "alritra_packageName"))
                .compose(TyTransformer.getJsonTransformer(context));
    }

    /**
     * Forwards only the code; no app or client id is added.
     */
    public Observable<JSONObject> get360UserInfo(Context context, String code) {
        return userService.get360UserInfo(code)
                .compose(TyTransformer.getJsonTransformer(context));
    }

    public Observable<JSONObject> requestBindTyIDCode(Context context, String mobile, String userId, String pwd)
    {
        return userService.bindByTyId(sdkWrapper.getAppId(), sdkWrapper.getClientId(), mobile, userId, pwd)
                .compose(TyTransformer.getJsonTransformer(context));
    }

    /**
     * Calls listSamePhoneUser with the token after the app and client ids.
     */
    public Observable<JSONObject> listUserByToken(Context context, String token) {
        return userService.listSamePhoneUser(sdkWrapper.getAppId(), sdkWrapper.getClientId(), token)
                .compose(TyTransformer.getJsonTransformer(context));
    }


    /**
     * 验证手机验证码
     */
    public Observable<JSONObject> checkSmsVerifyCode(Context context, ViewEventData.LoginClick result) {
        // Reads account and smsCode from the click event, so result must be non-null.
        return userService.checkSmsVerifyCode(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                result.account, result.smsCode)
                .compose(TyTransformer.getJsonTransformer(context));
    }

    /**
     * 请求验证码
     */
    public Observable<JSONObject> requestVerifyCode(Context context, ViewEventData.LoginClick result) {
        // When no local login record id is present, "0" is sent here, while loginNormal sends an
        // empty string for the same case.
        String loginRecordId = "0";
        if (result != null && result.localLoginData != null && !TextUtils.isEmpty(result.localLoginData.getId())) {
            loginRecordId = result.localLoginData.getId();
        }
        return userService.getSmsLoginVerifyCode(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                result.account, result.typeVerifyCode, loginRecordId)
                .compose(TyTransformer.getJsonTransformer(context));
    }


    /**
     * 检查短信发送状态
     *
     * @param bindOrderId 监听需要的id
     */
    public Observable<JSONObject> checkSmsBind(String bindOrderId)
    {
        // Takes no Context, so it uses the transformer overload without one; QuerySMSSend calls it
        // once per polling tick with configInfo.bindOrderId.
        return userService.checkSmsBind(sdkWrapper.getAppId(), sdkWrapper.getClientId(), bindOrderId)
                .compose(TyTransformer.getJsonTransformer());
    }


    /**
     * 通过token获取用户信息
     */
    public Observable<JSONObject> loginByToken(Context context, String token) {
        // Device fields come from the cached PhoneInfo instead of AlriTraUtil, so they match what
        // the SDK recorded.
        PhoneInfo phoneInfo = sdkWrapper.getPhoneInfo();
        // Besides the PhoneInfo fields it sends the package, channel and build resources, the
        // package version code, the CMacAddr2 uuid and the AntiEmulatorUtil map;
        // subscribeOn(Schedulers.io()) runs the request on the IO scheduler.
        return userService.loginByToken(sdkWrapper.getAppId(), sdkWrapper.getClientId(), token,
                phoneInfo.getPhoneType(), phoneInfo.getDeviceName(), phoneInfo.getMac(), phoneInfo.getIMEI(), phoneInfo.getIMSI(), phoneInfo.getAndroidId(), phoneInfo.getICCID(),
                ResourceUtil.getString(context, "alritra_packageName"),
                ResourceUtil.getString(context, "alritra_channelName"),
                ResourceUtil.getString(context, "alritra_build_number"),
                AlriTraUtil.getPackageVersionCode(),
                CMacAddr2.getins().getUuid(),
                AntiEmulatorUtil.getInstance().getAntiMap()
        )
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer(context));
    }

    /**
     * 游客短信绑定获取验证码
     *
     * @param token  账号的token
     */
    public Observable<SMSConfigResult> smsConfigBind(Context context, String token, String userId, String pwd)
    {
       // Client id precedes app id here and in smsConfigLogin, the reverse of the other calls; the
       // second compose maps each JSON reply to a new SMSConfigResult through parse.
       return userService.getGuestBindCode(sdkWrapper.getClientId(), sdkWrapper.getAppId(), token, userId, pwd)
                .compose(TyTransformer.getJsonTransformer(context))
                .compose(new Observable.Transformer<JSONObject, SMSConfigResult>()
                {
                    @Override
                    public Observable<SMSConfigResult> call(Observable<JSONObject> observable)
                    {
                        return observable
                                .map(new Func1<JSONObject, SMSConfigResult>()
                                {
                                    @Override
                                    public SMSConfigResult call(JSONObject json)
                                    {
                                        return new SMSConfigResult().parse(json);
                                    }
                                });
                    }
                });
    }

    public Observable<SMSConfigResult> smsConfigLogin(Context context)
    {
        // Same mapping as smsConfigBind but without token or account fields; only client and app
        // ids are sent.
        return userService.getSmsConfig(sdkWrapper.getClientId(), sdkWrapper.getAppId())
                .compose(TyTransformer.getJsonTransformer(context))
                .compose(new Observable.Transformer<JSONObject, SMSConfigResult>()
                {
                    @Override
                    public Observable<SMSConfigResult> call(Observable<JSONObject> observable)
                    {
                        return observable.
                                map(new Func1<JSONObject, SMSConfigResult>()
                                {
                                    @Override
                                    public SMSConfigResult call(JSONObject json)
                                    {
                                        return new SMSConfigResult().parse(json);
                                    }
                                });
                    }
                });
    }

    public Observable<JSONObject> loginGuest(Context context) {
        // Guest login sends the device profile only, with no account data, on the IO scheduler.
        return userService.guestLogin(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId(), sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(), AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac(), AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(), AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID())
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer(context));
    }

    /**
     * 账户密码登录请求
     */
    public Observable<TokenResult> loginNormal(Context context, ViewEventData.LoginClick result) {
        String loginRecordId = "";
        if (result.localLoginData != null && !TextUtils.isEmpty(result.localLoginData.getId())) {
            loginRecordId = result.localLoginData.getId();
        }
        // The second compose maps the JSON reply into a TokenResult through parse, so callers read
        // token instead of raw JSON.
        return userService.checkPassword(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(), result.account, result.password, loginRecordId)
                .compose(TyTransformer.getJsonTransformer(context))
                .compose(new Observable.Transformer<JSONObject, TokenResult>() {
                    @Override
                    public Observable<TokenResult> call(Observable<JSONObject> observable) {
                        return observable
                                .map(new Func1<JSONObject, TokenResult>() {
                                    @Override
                                    public TokenResult call(JSONObject json) {
                                        return new TokenResult().parse(json);
                                    }
                                });
                    }
                });
    }


    public Observable<JSONObject> setPwdByVerifyCode(Context context, ViewEventData.LoginClick result) {
        // Calls the five-argument changePassword with app and client ids, account, new password
        // and SMS code; the public changePassword below uses a four-argument variant without the
        // ids.
        return userService.changePassword(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                result.account, result.password, result.smsCode)
                .compose(TyTransformer.getJsonTransformer(context));
    }

    /**
     * 用户举报
     *
     * @param accusedId
     */
    public Observable<JSONObject> reportUser(Context context, String accusedId) {
        // Builds a separate UserService on its own Retrofit base for this call instead of the
        // shared userService, so it does not depend on init().
        UserService reportService = SDKWrapper.getInstance().getRetrofit("http://reports.example").create(UserService.class);

        StringBuilder sb = new StringBuilder();
        // The signed string is the fixed prefix, then the key=value pairs joined with no
        // separator, then the fixed suffix; with uid 7, accused id 9, client id c and app id a the
        // middle reads userid=7accused_userid=9clientid=cgameid=atype=1.
        sb.append("reports.example")
                .append("-")
                .append("api")
                .append("-")
                .append("userid=").append(SDKWrapper.getInstance().getUid())
                .append("accused_userid=").append(accusedId)
                .append("clientid=").append(SDKWrapper.getInstance().getClientId())
                .append("gameid=").append(SDKWrapper.getInstance().getAppId())
                .append("type=").append("1")
                .append("-")
                .append("reports.example")
                .append("-")
                .append("api");
        // The uid, client id, app id, accused id and type sent below are the same values that were
        // signed, so a change to one side must be made on the other.
        String _sign = MD5Util.MD5(sb.toString());
        return reportService.reportUser("api.reportUser",
                SDKWrapper.getInstance().getUid(),
                SDKWrapper.getInstance().getClientId(),
                SDKWrapper.getInstance().getAppId(),
                accusedId,
                "1",
                _sign
        )
                .compose(TyTransformer.getJsonTransformer(context));
    }

    public Observable<JSONObject> getV6VerfyCode(String cellNum, String type) {

        // Sends IMEI, Android ID, encrypted MAC and CMacAddr2 uuid with the number and type, using
        // SDKWrapper's context for the transformer since no Context is passed in.
        return userService.getVerifyCode(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getEncryptMac(),
                CMacAddr2.getins().getUuid(),
                cellNum, type)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer(sdkWrapper.getContext()));
    }


    /**
     * Runs on the IO scheduler and uses SDKWrapper's context for the transformer, since no Context
     * is passed in.
     */
    public Observable<JSONObject> exchangeMobile(String mobile, String newMobile, String pwd, String userId, String newVcode) {

        // Takes the raw MAC from CMacAddr2 instead of the encrypted MAC used by other calls; the
        // service takes the new phone as vcode and its verify code as extra.
        return userService.exchangeMobile(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getAndroidId(),
                CMacAddr2.getins().GetMac(),
                CMacAddr2.getins().getUuid(),
                userId, pwd, newMobile, mobile, newVcode)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer(sdkWrapper.getContext()));
    }

    public Observable<JSONObject> accountExistCheck(Context context, String snsId) {

        // Sends snsId together with the full device profile, on the IO scheduler.
        return userService.v6accountExistCheck(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId(), sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(), AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac(), AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(), AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID(), snsId)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer(context));
    }


    /**
     * extraParams is passed through to the service as given.
     */
    public Observable<JSONObject> bindBySnsId(String snsId, String snsToken, String userId, String pwd, HashMap<String, String> extraParams) {

        // Sends the device profile, the sns id and token, user id and password, then extraParams
        // last; the transformer uses SDKWrapper's context since none is passed.
        return userService.v6BindBySnsId(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId(), sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(), AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac(), AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(), AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID(), snsId, snsToken, userId, pwd, extraParams)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer(SDKWrapper.getInstance().getContext()));
    }

    public Observable<JSONObject> deviceAccountExistCheck(Context context) {
        // Same device profile as loginGuest, with no account field.
        return userService.v6deviceAccountExistCheck(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId(), sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(), AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac(), AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(), AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID())
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer(context));
    }

    public Observable<JSONObject> accountInfoCheck(String mobile, String userId) {
        // Sends IMSI rather than IMEI among its device fields, along with Android ID, encrypted
        // MAC, uuid, mobile and userId; the transformer is the context-free overload.
        return userService.v6AccountInfoCheck(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getEncryptMac(),
                CMacAddr2.getins().getUuid(),
                mobile, userId)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer());
    }

    public Observable<JSONObject> checkUserName(String username) {
        // Sends only the user name, without app or client id.
        return userService.check_user_name(username).subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer());
    }

    /**
     * nickName is forwarded unchanged with the SMS request.
     */
    public Observable<JSONObject> sendSmsCode(String mobile, String typeVerifyCode, String nickName) {
        // Sends mobile, verify-code type and nickName with the app and client ids, on the IO
        // scheduler.
        return userService.sendSmsCode(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                mobile, typeVerifyCode, nickName).subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer());
    }

    public Observable<JSONObject> createUserByName(String mobile, String nickName,
                                                   String vcode, String password) {
        // Creates the account with the full device profile, then mobile, vcode, nickName and
        // password; vcode precedes nickName in the service call though not in this method's
        // parameters.
        return userService.createUserByName(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId(), sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(), AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac(), AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(), AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID(), mobile, vcode, nickName, password)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer());
    }

    public Observable<JSONObject> loginByUserName(String username, String password) {

        // Logs in with user name and password plus the full device profile.
        return userService.loginByUserName(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId(), sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(), AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac(), AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(), AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID(), username, password)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer());
    }

    public Observable<JSONObject> changePassword(String mobile,
                                                 String vcode,
                                                 String nickName,
                                                 String password) {

        // Forwards the four values without app or client id, through the four-argument
        // changePassword.
        return userService.changePassword(mobile, vcode, nickName, password)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.getJsonTransformer());
    }

}
