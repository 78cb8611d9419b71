/*
 * Public static entry point of the game SDK. It turns the game's listener interfaces into the
 * internal SDKCallBack types and hands the work to SDKAPI, SDKCallBacks, SDKWrapper, GameUtil,
 * AlriTraFriend and the other managers. Each result code that comes back is mapped to one listener
 * method, and codes it does not know are dropped. A few static fields carry state between calls:
 * the activity and app settings kept by init, the user-action listener that onExit reuses, the
 * lazily built log system, and the home-key receiver. init, or the plugin lifecycle hooks, should
 * run before pay, login or friend calls so the delegated SDK is ready.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alritra.gamesdk.activity.AlriTraFriend;
import com.alritra.gamesdk.config.Platform;
import com.alritra.gamesdk.config.AlriTraInterface;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.gameutil.GameUtil;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.gamesdk.util.CAlritraLogSystem;
import com.alritra.gamesdk.util.CUserInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.AlriTraLocation;
import com.alritra.gamesdk.util.Util;

import java.util.HashMap;

/**
 * SDK接口类
 */
public class AlriTra {
    /**
     * Set by setUserActionCallback and read again by onExit, so the exit result reaches the same
     * listener that gets the other user actions; it stays null until that setter runs.
     */
    private static UserActionCallback _userActionListener;
    private static boolean isExit;
    /**
     * Created lazily by setAlritraLogSystemOb; writeClientLog and reportRealLog only log an error
     * and drop the message while it is null.
     */
    private static CAlritraLogSystem _alritraLogSystem;
    /**
     * Written by init only while it is still null, but overwritten unconditionally by onCreate.
     */
    private static Activity _act;
    /**
     * Copied from init's appId argument; read here only when init passes it on to SDKAPI.
     */
    public static int _appId;
    /**
     * Hall server address stored by init; the parameter shadows this field inside init, so the
     * assignment there qualifies it with the class name.
     */
    public static String SERVER;
    /**
     * Wraps the clientId string given to init and is rebuilt on every init call; getClientIdObj
     * returns null before the first one.
     */
    private static AlriTraClientID _clientIdObj;
    public static boolean isNewPay = true;

    public interface StringsProvider{
        public String getStringData(String id);
    }

    /**
     * Receives the code and info string from thirdExtend; the second parameter carries whatever
     * info the SDK returned for that code.
     */
    public interface thirdExtendCallback {
        public void onSucc(int code, String isBindMob);
        public void onFail(int code, String isBindMob);
    }

    /**
     * Used by setPlatformUserInfo and getPlatformUserInfo, which pass the SDK's own code through
     * unchanged along with the info text.
     */
    public interface UserInfoCallback {
        public void onFailure(int code, String error);

        public void onSuccess(int code, String info);
    }

    /**
     * Both single-player purchase methods report back with the product id the game supplied, not
     * the data string from the SDK.
     */
    public interface DanjiPurchaseListener {
        public void onCancel(String cpProductId);
        public void onFail(String cpProductId);
        public void onSuccess(String cpProductId);
    }

    /**
     * Called by oneKeyBind with success, failure or back; alritraAccount accepts one but does not
     * call it.
     */
    public interface guestUpgradeListener {
        public void onBack();

        public void onFailure(int code, String error);

        public void onSuccess(int code, String info);
    }

    /**
     * Declares no members of its own, so a LoginListener can be passed anywhere a TYLoginListener
     * is expected, including switchAccount.
     */
    public interface LoginListener extends TYLoginListener {

    }

    /**
     * Fed through getPayCallBack, which turns SDK pay result codes into these methods; the string
     * each method receives is the SDK's second callback argument.
     */
    public interface PurchaseListener {

        /**
         * 用户点击购买后支付未完成
         *
         * @param cpInfo cp透传的信息
         */
        void onPayInitiated(String cpInfo);

        /**
         * 支付处理中，待回调
         *
         * @param cpInfo cp透传的信息
         */
        void onPayInProcess(String cpInfo);

        /**
         * 支付成功，成功回调
         *
         * @param cpInfo cp透传的信息
         */
        void onSuccess(String cpInfo);

        /**
         * 支付失败
         *
         * @param cpInfo cp透传的信息
         */
        void onFail(String cpInfo);


        /**
         * 取消支付
         *
         * @param cpInfo cp透传的信息
         */
        void onCancel(String cpInfo);

        /**
         * 控制返回
         *
         * @param resultCode 结果码
         * @param error      错误信息
         */
        void onComplete(int resultCode, String error);

    }


    /**
     * showDdzForum calls onBack once the service callback returns, whatever its code.
     */
    public interface showForumListener {
        public void onBack();
    }


    /**
     * Installed by setUserActionCallback. onClickExit can fire both from an SDK user-action event
     * and from a finished onExit.
     */
    public interface UserActionCallback {
        public void onClickExit();

        public void onOpenServiceView();

        public void onEnterThirdAPK();

        public void onExitThirdAPK();

        public void bindMobileSuccess();

        public void onCloseMusic();

        public void onWeiXinCallback(int code);
    }

    /**
     * Handed unchanged to AlriTraDiamond by requestDiamondList.
     */
    public interface DiamondCallback {
        void onSuccess(int code, String diamdInfo);

        void onFailure(int code, String error);
    }

    public interface userEditPasswordListener {
        /**
         * 修改密码成功或者跳过
         */
        public void onSuccess(int code, String info);

        /**
         * 修改密码失败
         */
        public void onFailure(int code, String info);

        /**
         * 用户放弃修改密码，直接返回游戏登陆界面
         */
        public void onBack();

    }

    /**
     * reportUser calls onReportSuccess only for code 1 and onReportFail for every other code, zero
     * included.
     */
    public interface ReportUserListener {
        //举报成功
        public void onReportSuccess(int code, String info);
        //举报失败
        public void onReportFail(int code, String info);
    }

    /**
     * Builds the adapter used by every pay, consumeDiamond, payDiamond and buyCoinDirect overload.
     * Codes -2 and 2 both go to onPayInitiated, 0 to onSuccess, 1 to onFail and -1 to onCancel,
     * and any other code is ignored. For example, a callback with code 2 and text "order7" calls
     * onPayInitiated("order7"). This mapping never calls onPayInProcess or onComplete, and the
     * listener is used without a null check, so it must not be null.
     */
    private static SDKCallBack.Pay getPayCallBack(final PurchaseListener callback) {
        SDKCallBack.Pay pay = new SDKCallBack.Pay() {
            @Override
            public void callback(int code, String error) {
                switch (code) {
                    case -2:
                        callback.onPayInitiated(error);
                        break;
                    case 2:
                        callback.onPayInitiated(error);
                        break;
                    case 0:
                        callback.onSuccess(error);
                        break;
                    case 1:
                        callback.onFail(error);
                        break;
                    case -1:
                        callback.onCancel(error);
                        break;
                    default:
                        break;
                }
            }
        };

        return pay;
    }

    /**
     * 调用支付接口(无手机支付模式)<br>
     *
     * @param payData       payData计费代码,由SDK方提供对应的计费点数据
     * @param cpName        道具名称
     * @param price         道具价格,format:"600"
     * @param payNoticeCallback 计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void pay(String payData, String cpName,  String price, PurchaseListener payNoticeCallback) {
        // Forwards payData and cpName with the fixed string "1" in the third position and an empty
        // cpInfo; the price argument is not passed on.
        SDKAPI.getIns().pay(payData, cpName, "1", getPayCallBack(payNoticeCallback), "");
    }

    /**
     * 调用支付接口(无手机支付模式)<br>
     *
     * @param payData       payData计费代码,由SDK方提供对应的计费点数据
     * @param cpName        道具名称
     * @param count         道具数量
     * @param payNoticeCallback 计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void pay(String payData, String cpName, int count, PurchaseListener payNoticeCallback) {
        // Same call as the string-price overload, but with a quantity, which SDKAPI's count
        // overload receives unchanged.
        SDKAPI.getIns().pay(payData, cpName, "1", count, getPayCallBack(payNoticeCallback), "");
    }

    /**
     * 消耗钻石接口(无手机支付模式)<br>
     *
     * @param payData       PayData 由SDK方提供对应的计费点数据,eg:hdcoins(309031)
     * @param appName       购买钻石的商品描述,eg:给公主买一次性就给钻石(实际扣费时显示的信息为 消耗钻石数+商品描述 eg:消耗50个钻石购买给公主买一次...)
     * @param price         购买消耗的钻石数,eg:50
     * @param cpInfo        CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param payNoticeCallback 计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void consumeDiamond(String payData, String appName, String price, String on, String cpInfo,
                                      final PurchaseListener payNoticeCallback) {
        // The on argument is accepted but not forwarded; cpInfo goes last so the SDK can hand it
        // back in the result callback.
        SDKAPI.getIns().consumeDiamond(payData, appName, price, getPayCallBack(payNoticeCallback), cpInfo);
    }

    /**
     * 消耗钻石接口(无手机支付模式)<br>
     *
     * @param payData       PayData 由SDK方提供对应的计费点数据,eg:hdcoins(309031)
     * @param appName       购买钻石的商品描述,eg:给公主买一次性就给钻石(实际扣费时显示的信息为 消耗钻石数+商品描述 eg:消耗50个钻石购买给公主买一次...)
     * @param price         购买消耗的钻石数,eg:50
     * @param cpInfo        CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param payNoticeCallback 计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void consumeDiamond(String payData, String appName, String price, String on, String cpInfo, int count,
                                      final PurchaseListener payNoticeCallback) {
        // Adds the purchase count between price and the callback; everything else matches the
        // overload above.
        SDKAPI.getIns().consumeDiamond(payData, appName, price, count, getPayCallBack(payNoticeCallback), cpInfo);
    }

    /**
     * 消耗钻石接口(无手机支付模式)<br>
     *
     * @param payData       PayData 由SDK方提供对应的计费点数据,eg:hdcoins(309031)
     * @param appName       购买钻石的商品描述,eg:给公主买一次性就给钻石(实际扣费时显示的信息为 消耗钻石数+商品描述 eg:消耗50个钻石购买给公主买一次...)
     * @param price         购买消耗的钻石数,eg:50
     * @param cpInfo        CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param payNoticeCallback 计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void consumeDiamond(String payData, String appName, String price, String on, String cpInfo, int count,
                                      final PurchaseListener payNoticeCallback, HashMap<String, String> userData) {
        // Also forwards the userData map as the final argument to SDKAPI's extended
        // consumeDiamond.
        SDKAPI.getIns().consumeDiamond(payData, appName, price, count, getPayCallBack(payNoticeCallback), cpInfo, userData);
    }

    /**
     * 消耗钻石购买接口(无手机支付模式)<br>
     *
     * @param diamondId     无手机计费点
     * @param diamondCount  钻石数
     * @param diamondName   道具名称
     * @param diamondPrice  道具价格，弃用
     * @param diamondInfo   CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param payCallback   计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void payDiamond(String diamondId, String diamondCount,
                                  String diamondName, String diamondPrice, String diamondInfo,
                                  PurchaseListener payCallback) {
        // Reuses the plain pay path. diamondCount takes the third position, where buyCoinDirect
        // passes a price, and diamondPrice is not forwarded.
        SDKAPI.getIns().pay(diamondId, diamondName, diamondCount, getPayCallBack(payCallback), diamondInfo);
    }

    /**
     * 消耗钻石购买接口(无手机支付模式)<br>
     *
     * @param diamondId     无手机计费点
     * @param diamondCount  钻石数
     * @param diamondName   道具名称
     * @param diamondPrice  道具价格，弃用
     * @param diamondInfo   CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param count         道具数量
     * @param payCallback   计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void payDiamond(String diamondId, String diamondCount,
                                  String diamondName, String diamondPrice, String diamondInfo, int count,
                                  PurchaseListener payCallback) {
        // Same as the overload above, with count forwarded to SDKAPI's quantity overload.
        SDKAPI.getIns().pay(diamondId, diamondName, diamondCount, count, getPayCallBack(payCallback), diamondInfo);
    }

    /**
     * Asks for confirmation before spending diamonds. Cancel only lets the dialog close, while
     * confirm starts the purchase through the payDiamond overload that takes both count and
     * showDialog. The dialog is built on SDKWrapper's context, so that context must be able to
     * host a dialog and the call has to run on the UI thread.
     */
    public static void showPayDiamondDialog(String dialogContext , final String diamondId, final String diamondCount,
                                  final String diamondName, final String diamondPrice, final String diamondInfo,
                                  final boolean showDialog,
                                            final int purchaseCount,
                                  final PurchaseListener buyListener) {
        // Nothing is charged until the positive button is tapped; dismissing the dialog any other
        // way leaves buyListener uncalled.
        new AlertDialog.Builder(SDKWrapper.getInstance().getContext()).
                setMessage(dialogContext).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //取消
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                payDiamond(diamondId, diamondCount, diamondName, diamondPrice, diamondInfo, purchaseCount, showDialog, buyListener);
            }
        }).show();
    }

    /**
     * 消耗钻石购买接口(无手机支付模式)<br>
     *
     * @param diamondId     无手机计费点
     * @param diamondCount  钻石数
     * @param diamondName   道具名称
     * @param diamondPrice  道具价格，弃用
     * @param diamondInfo   CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param showDialog    是否显示对话框，弃用
     * @param payCallback   计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void payDiamond(String diamondId, String diamondCount,
                                  String diamondName, String diamondPrice, String diamondInfo,
                                  boolean showDialog,
                                  PurchaseListener payCallback) {
        // showDialog is accepted for compatibility but not forwarded, so this behaves like the
        // six-argument overload.
        SDKAPI.getIns().pay(diamondId, diamondName, diamondCount, getPayCallBack(payCallback), diamondInfo);
    }

    /**
     * 消耗钻石购买接口(无手机支付模式)<br>
     *
     * @param diamondId     无手机计费点
     * @param diamondCount  钻石数
     * @param diamondName   道具名称
     * @param diamondPrice  道具价格，弃用
     * @param diamondInfo   CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param count         道具数量
     * @param showDialog    是否显示对话框，弃用
     * @param payCallback   计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void payDiamond(String diamondId, String diamondCount,
                                  String diamondName, String diamondPrice, String diamondInfo, int count,
                                  boolean showDialog,
                                  PurchaseListener payCallback) {
        // Reached from the confirm button of showPayDiamondDialog; showDialog and diamondPrice are
        // not forwarded.
        SDKAPI.getIns().pay(diamondId, diamondName, diamondCount, count, getPayCallBack(payCallback), diamondInfo);
    }

    /**
     * 普通购买接口<br>
     *
     * @param payData       计费点
     * @param appName       仅用于本SDK登录,渠道登录不使用见描述
     * @param price         仅渠道SDK登录使用,本SDK登录不使用见描述
     * @param on            仅渠道SDK登录使用,本SDK登录不使用见描述
     * @param cpInfo        CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param payNoticeCallback 计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void buyCoinDirect(String payData, String appName, String price, String on, String cpInfo,
                                     PurchaseListener payNoticeCallback) {
        // Passes price in the third position and cpInfo last. The on argument is not forwarded.
        SDKAPI.getIns().pay(payData, appName, price, getPayCallBack(payNoticeCallback), cpInfo);
    }

    /**
     * 普通购买接口<br>
     *
     * @param payData       计费点
     * @param appName       仅用于本SDK登录,渠道登录不使用见描述
     * @param price         仅渠道SDK登录使用,本SDK登录不使用见描述
     * @param on            仅渠道SDK登录使用,本SDK登录不使用见描述
     * @param cpInfo        CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param count         道具数量
     * @param payNoticeCallback 计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void buyCoinDirect(String payData, String appName, String price, String on, String cpInfo,
                                     int count,
                                     PurchaseListener payNoticeCallback) {
        // Adds the quantity; the argument order otherwise matches the six-argument buyCoinDirect.
        SDKAPI.getIns().pay(payData, appName, price, count, getPayCallBack(payNoticeCallback), cpInfo);
    }

    /**
     * 普通购买接口<br>
     * @param payDataString     计费点
     * @param cpProductNameStr  仅用于本SDK登录，渠道登录不使用见描述
     * @param cpProductPrice    仅渠道SDK登录使用，本SDK登录不使用见描述
     * @param on                仅渠道SDK登录使用，本SDK登录不使用见描述
     * @param cpInfo            CP自定义字段，在支付结果回调中原样带回，可用作区分是哪笔订单
     * @param cpProductNum      道具数量
     * @param payNoticeCallback 计费过程回调，包括支付请求，无手机支付等类型反馈。
     */
    public static void buyCoinDirect(String payDataString, String cpProductNameStr, String cpProductPrice, String on,
                                     String cpInfo, int cpProductNum,
                                     PurchaseListener payNoticeCallback, HashMap<String, String> userData) {
        // The only buyCoinDirect that also hands the userData map to SDKAPI.
        SDKAPI.getIns().pay(payDataString, cpProductNameStr, cpProductPrice, cpProductNum,
                getPayCallBack(payNoticeCallback), cpInfo, userData);
    }

    /**
     * 单机计费接口
     */
    public static void buyDanJiProds(final String cpProductIdStr, String cpProductNameStr, String cpProductPrice, final DanjiPurchaseListener callback) {
        // The price argument is not used: "1" is sent in its place and cpInfo is null. Unlike
        // getPayCallBack, this adapter checks for a null listener and does nothing for codes -2
        // and 2.
        SDKAPI.getIns().pay(cpProductIdStr, cpProductNameStr, "1", new SDKCallBack.Pay() {
            @Override
            public void callback(int code, String data) {
                // With no listener the purchase still runs; only the result is discarded.
                if (callback != null) {
                    switch (code) {
                        case 0:
                            callback.onSuccess(cpProductIdStr);
                            break;
                        case 1:
                            callback.onFail(cpProductIdStr);
                            break;
                        case -1:
                            callback.onCancel(cpProductIdStr);
                            break;
                        default:
                            break;
                    }
                }
            }
        }, null);
    }

    /**
     * Count variant of buyDanJiProds with the same code mapping; the product id captured from the
     * call is what each listener method receives.
     */
    public static void buyDanJiProds(final String cpProductIdStr, String cpProductNameStr, String cpProductPrice, int cpProductNum, final DanjiPurchaseListener callback) {
        SDKAPI.getIns().pay(cpProductIdStr, cpProductNameStr, "1", cpProductNum, new SDKCallBack.Pay() {
            @Override
            public void callback(int code, String data) {
                if (callback != null) {
                    switch (code) {
                        case 0:
                            callback.onSuccess(cpProductIdStr);
                            break;
                        case 1:
                            callback.onFail(cpProductIdStr);
                            break;
                        case -1:
                            callback.onCancel(cpProductIdStr);
                            break;
                        default:
                            break;
                    }
                }
            }
        }, null);
    }

    /**
     * 自动登录
     * 登录结果回调接口
     */
    public static void autoLogin(final TYLoginListener listener) {
        // Starts SDK login with a one-off adapter. Success and single-mode results first publish
        // the float-window show event and only then notify the listener, so the float window is
        // requested before game code reacts.
        SDKAPI.getIns().login(new SDKCallBack.Login() {

            @Override
            public void callback(int code, String info) {
                switch (code) {
                    // Success and single-mode are the two results that show the float window;
                    // failure, cancel and logout do not.
                    case LOGIN_CODE_SUCCESS:
                        OpenFloatCrossWnd();
                        listener.onSuccess(code, info);
                        break;
                    case LOGIN_CODE_FAILED:
                        listener.onFailure(code, info);
                        break;
                    case LOGIN_CODE_CANCEL:
                        listener.onBack();
                        break;
                    case LOGIN_CODE_SINGLE:
                        OpenFloatCrossWnd();
                        // Single-mode and logout results reach onExtend with a null info string;
                        // the SDK's info for them is not passed on.
                        listener.onExtend(code, null);
                        break;
                    case LOGIN_CODE_LOGOUT:
                        listener.onExtend(code, null);
                        break;
                }
            }
        });
    }

    /**
     * 一键注册
     */
    public static void oneKeyRegister(final TYLoginListener listener) {
        // The adapter is registered before onekeyLogin runs. Reversing the order could let a quick
        // result arrive with no listener in place. Its code mapping matches autoLogin.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String info) {
                switch (code) {
                    case LOGIN_CODE_SUCCESS:
                        OpenFloatCrossWnd();
                        listener.onSuccess(code, info);
                        break;
                    case LOGIN_CODE_FAILED:
                        listener.onFailure(code, info);
                        break;
                    case LOGIN_CODE_CANCEL:
                        listener.onBack();
                        break;
                    case LOGIN_CODE_SINGLE:
                        OpenFloatCrossWnd();
                        listener.onExtend(code, null);
                        break;
                    case LOGIN_CODE_LOGOUT:
                        listener.onExtend(code, null);
                        break;
                }
            }
        });
        // Starts the one-key flow on SDKWrapper's context; the outcome arrives only through the
        // listener added above.
        LoginManager.getInstance().onekeyLogin(SDKWrapper.getInstance().getContext());
    }

    /**
     * 游客登录
     */
    public static void guestLogin(final TYLoginListener listener) {
        // Same pattern as oneKeyRegister: register the login adapter first, then start guest
        // login, so the result is not missed.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String info) {
                switch (code) {
                    case LOGIN_CODE_SUCCESS:
                        OpenFloatCrossWnd();
                        listener.onSuccess(code, info);
                        break;
                    case LOGIN_CODE_FAILED:
                        listener.onFailure(code, info);
                        break;
                    case LOGIN_CODE_CANCEL:
                        listener.onBack();
                        break;
                    case LOGIN_CODE_SINGLE:
                        OpenFloatCrossWnd();
                        listener.onExtend(code, null);
                        break;
                    case LOGIN_CODE_LOGOUT:
                        listener.onExtend(code, null);
                        break;
                }
            }
        });
        LoginManager.getInstance().guestLogin(SDKWrapper.getInstance().getContext());
    }

    /**
     * 账号登录，切换到"tyGuest"账号
     */
    public static void alritraAccount(final guestUpgradeListener upgradeListener, final LoginListener loginListener) {
        // upgradeListener is not used; the result goes only to loginListener through switchAccount
        // with the fixed account tag "tyGuest".
        switchAccount("tyGuest", loginListener);
    }

    public static void oneKeyBind(final guestUpgradeListener listener)
    {
        // Binding reports only success, failure and cancel. It does not show the float window, and
        // any other code is ignored.
        SDKAPI.getIns().bindAccountByMobile(new SDKCallBack.Login() {

            @Override
            public void callback(int code, String info) {
                switch (code) {
                    case LOGIN_CODE_SUCCESS:
                        listener.onSuccess(code, info);
                        break;
                    case LOGIN_CODE_FAILED:
                        listener.onFailure(code, info);
                        break;
                    case LOGIN_CODE_CANCEL:
                        listener.onBack();
                        break;
                }
            }
        });
    }

    /**
     * The listener must not be null. It is stored for onExit and also wrapped twice, once for
     * numbered user actions and once for WeChat results, and both wrappers call it without a null
     * check.
     */
    public static void setUserActionCallback(final UserActionCallback listener) {
        _userActionListener = listener;
        // Each action code maps to one listener method; codes outside the six listed are dropped.
        SDKCallBacks.getIns().setUserAction(new SDKCallBack.UserAction() {
            @Override
            public void callback(int action) {
                switch (action) {
                    case USER_ACTION_CODE_EXIT:
                        listener.onClickExit();
                        break;
                    case USER_ACTION_CODE_SERVICE:
                        listener.onOpenServiceView();
                        break;
                    case USER_ACTION_CODE_THIRD_IN:
                        listener.onEnterThirdAPK();
                        break;
                    case USER_ACTION_CODE_THIRD_OUT:
                        listener.onExitThirdAPK();
                        break;
                    case USER_ACTION_CODE_BIND_MOBILE:
                        listener.bindMobileSuccess();
                        break;
                    case USER_ACTION_CODE_CLOSE_MUSIC:
                        listener.onCloseMusic();
                        break;
                }
            }
        });
        // The WeChat result code is passed through as is, with no mapping.
        SDKCallBacks.getIns().setWeixin(new SDKCallBack.Weixin() {
            @Override
            public void callback(int code) {
                listener.onWeiXinCallback(code);
            }
        });
    }

    /**
     * 设置日志监听
     */
    public static void setAlritraLogSystemOb(CAlritraLogSystem.IAlritraLogSystemOb observer) {
        // Creates the log system on first use, so later calls keep the same instance and only
        // replace its observer.
        if(_alritraLogSystem == null) {
            _alritraLogSystem = new CAlritraLogSystem();
        }
        _alritraLogSystem.setOb(observer);
    }

    /**
     * 输出客户端日志
     * eg:[AndroidSDK]
     * @param legString msg format: [ClientIden]xxx[orderid=xxxx][time=xxxxx]
     */
    public static void writeClientLog(String legString) {
        // Messages are dropped with an error log until setAlritraLogSystemOb has run at least
        // once.
        if (_alritraLogSystem != null) {
            // Builds tag, content and timestamp in that order. For example, "[orderid=42]" becomes
            // "[AndroidSDK][orderid=42][time=<current millis>]".
            StringBuilder msg = new StringBuilder();
            //iden
            msg.append("[AndroidSDK]");
            //content
            msg.append(legString);
            //time
            msg.append("[time=").append(System.currentTimeMillis()).append("]");
            //write
            _alritraLogSystem.writeLog(msg.toString());
        } else {
            SDKLog.e("_alritraLogSystem is null...");
        }
    }

    /**
     * 输出客户端关键事件
     */
    public static void reportRealLog(String eventName, Bundle bundle) {
        if (_alritraLogSystem != null) {
            // Passes the current observer along with the event, so the observer set by
            // setAlritraLogSystemOb is the one that receives it.
            _alritraLogSystem.reportRealLog(eventName, bundle, _alritraLogSystem.getOb());
        } else {
            SDKLog.e("_alritraLogSysem is null...");
        }
    }

    /**
     * 举报用户
     * @param otherID  被举报人ID
     * @param reason   举报原因
     */
    public static void reportUser(String otherID, String reason, final ReportUserListener reportUserListener) {
        // The report result uses 1 for success, while the pay adapters treat 0 as success. The
        // listener is called without a null check.
        GameUtil.getIns().reportUser(otherID, reason, new SDKCallBack.UserInfo() {
            @Override
            public void callback(int code, String info) {
                if (code == 1){
                    reportUserListener.onReportSuccess(code, info);
                }else {
                    reportUserListener.onReportFail(code, info);
                }
            }
        });
    }

    /**
     * 切换账号
     *
     * @param account     渠道Login账号标识
     */
    public static void switchAccount(String account, final TYLoginListener loginListener)
    {

        // Login adapter shared in form with autoLogin. alritraAccount also routes here, so its
        // listener gets the same float-window and onExtend behaviour.
        SDKAPI.getIns().switchAccount(account, new SDKCallBack.Login() {
            @Override
            public void callback(int code, String info) {
                switch (code) {
                    case LOGIN_CODE_SUCCESS:
                        OpenFloatCrossWnd();
                        loginListener.onSuccess(code, info);
                        break;
                    case LOGIN_CODE_FAILED:
                        loginListener.onFailure(code, info);
                        break;
                    case LOGIN_CODE_CANCEL:
                        loginListener.onBack();
                        break;
                    case LOGIN_CODE_SINGLE:
                        OpenFloatCrossWnd();
                        loginListener.onExtend(code, null);
                        break;
                    case LOGIN_CODE_LOGOUT:
                        loginListener.onExtend(code, null);
                        break;
                }
            }
        });
    }

    /**
     * 获取appid
     */
    public static String getAppId() {
        return SDKWrapper.getInstance().getAppId();
    }

    /**
     * 获取clientid
     */
    public static String getClientId()
    {
        return SDKWrapper.getInstance().getClientId();
    }

    /**
     * 获取dialog
     */
    public static Dialog getCurrentDialog() {
        return SDKWrapper.getInstance().getCurDialog();
    }

    /**
     * 设置dialog
     */
    public static void setCurrentDialog(Dialog dialog) {
        SDKWrapper.getInstance().setCurDialog(dialog);
    }

    /**
     * Returns whatever pay callback SDKCallBacks holds; this is not an adapter built by
     * getPayCallBack.
     */
    public static SDKCallBack.Pay getPayCallBack() {
        return SDKCallBacks.getIns().getPayCallBack();
    }

    /**
     * Returns the login callback held by SDKCallBacks.
     */
    public static SDKCallBack.Login getLoginListener() {
        return SDKCallBacks.getIns().getLoginListener();
    }

    /**
     * 获取鉴权码
     *
     * @return 鉴权码
     */
    public static String getAuthCode() {
        return SDKWrapper.getInstance().getAuthCode();
    }

    /**
     * 获取用户用户唯一id<br>
     */
    public static String getUid()
    {
        return SDKWrapper.getInstance().getUid();
    }

    public static Platform getPf() {
        return Platform.getIns();
    }

    public static AlriTraDiamond getDiamond(){
        return AlriTraDiamond.getIns();
    }

    /**
     * 初始化<br>
     *
     * @param act      当前Activity
     * @param appId    游戏AppID
     * @param clientId 游戏clientyId
     * @param SERVER   HALL server address
     */
    public static void init(Activity act, int appId, String clientId, String SERVER, StringsProvider stringsProvider) {
        // Stores appId, SERVER and the client id before initialising the SDK, so these fields are
        // filled even when act is null and the SDK itself is skipped.
        SDKLog.i("AlriTra", "AlriTra.init");
        _appId = appId;
        AlriTra.SERVER = SERVER;
        _clientIdObj = new AlriTraClientID(clientId);
        // Keeps the first non-null activity. A later init with another activity does not replace
        // _act, but that new activity is still the one given to onActivityCreate below.
        if ((_act == null) && (act != null)) {
            _act = act;
        }
        if (act != null) {
            // SDKAPI is initialised with the stored _act and then gets a create call for the
            // activity just passed; both are skipped when act is null.
            SDKAPI.getIns().init(_act, _appId, clientId, SERVER);
            SDKAPI.getIns().onActivityCreate(act);
        } else {
            SDKLog.e("onCreate--->act== null");
        }
    }

    /**
     * Null until init has run at least once.
     */
    public static AlriTraClientID getClientIdObj() {
        return _clientIdObj;
    }

    /**
     * 退出<br>
     *
     * @param defaultExitDlg 是否显示默认Dialog
     */
    public static void onExit(String defaultExitDlg) {
        // Only EXIT_CODE_DONE reaches the game, and only through the listener saved by
        // setUserActionCallback; other exit results are ignored.
        SDKAPI.getIns().exit(defaultExitDlg, new SDKCallBack.Exit() {
            @Override
            public void callback(int reuslt) {
                switch (reuslt) {
                    case EXIT_CODE_DONE:
                        if (_userActionListener != null) {
                            _userActionListener.onClickExit();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 上传头像<br>
     * 默认头像（用户在相册没选择自定义头像）： 上传默认头像地址（按SDK提供的标准上传此地址）,type传1<br>
     * 自定义头像： 图片存储后的路径，type传0
     * @param type 值传0为代表自定义头像，传1代表默认头像
     */
    public static void uploadHead(String head, int type , CUserInfo.IUploadHeadOb observer) {
        // Type 0 uploads a local image path, type 1 sends a preset head address, and any other
        // type fails at once with -1 without calling GameUtil.
        if (type == 0) {
            GameUtil.getIns().upLoadNativeHead(head, new SDKCallBack.UserInfo() {
                @Override
                public void callback(int code, String info) {
                    // Codes other than success and failure produce no observer call.
                    switch (code) {
                        case USERINFO_CODE_SUCCESS:
                            observer.onUploadSucc(info);
                            break;
                        case USERINFO_CODE_FAILED:
                            observer.onUploadFail(code, info);
                    }
                }
            });
        } else if (1 == type) {
            GameUtil.getIns().upLoadPreHead(head, new SDKCallBack.UserInfo() {
                @Override
                public void callback(int code, String info) {
                    switch (code) {
                        case USERINFO_CODE_SUCCESS:
                            observer.onUploadSucc(info);
                            break;
                        case USERINFO_CODE_FAILED:
                            observer.onUploadFail(code, info);
                    }
                }
            });
        } else {
            // This failure is reported synchronously, before uploadHead returns, unlike the upload
            // results, which arrive through GameUtil's callback.
            observer.onUploadFail(-1, "不支持的自定义头像方式");
        }
    }

    /**
     * 上传本地生活图片
     */
    public static void uploadLifePic(String path, CUserInfo.IUploadHeadOb observer) {
        CUserInfo.uploadLifePic(path, observer);
    }

    /**
     * 设置玩家个人信息<br>
     * @param setUserInfoCallBack  回调返回信息
     */
    public static void setPlatformUserInfo(String nickname, String sex, String birthday, String province, String city, String qQid, final UserInfoCallback setUserInfoCallBack) {
        // Delegates with an empty WeChat id, so both overloads share one request path.
        setPlatformUserInfo(nickname, sex, birthday, province, city, qQid, "", setUserInfoCallBack);
    }

    public static void setPlatformUserInfo(String nickname, String sex, String birthday, String province, String city, String qQid, String weChatid, final UserInfoCallback setUserInfoCallBack) {
        // Sends all seven profile fields in one request; the callback object must not be null
        // because it is called without a check.
        GameUtil.getIns().setUserInfo(nickname, sex, birthday, province, city, qQid, weChatid, new SDKCallBack.UserInfo() {
            @Override
            public void callback(int code, String info) {
                switch (code) {
                    case USERINFO_CODE_SUCCESS:
                        setUserInfoCallBack.onSuccess(code, info);
                        break;
                    case USERINFO_CODE_FAILED:
                        setUserInfoCallBack.onFailure(code, info);
                        break;
                }
            }
        });
    }

    /**
     * 获取玩家个人信息<br>
     * @param userInfoCallback  成功失败返回个人信息
     */
    public static void getPlatformUserInfo(final UserInfoCallback userInfoCallback) {
        // Only the success and failure codes reach the callback; any other code is dropped.
        GameUtil.getIns().getUserInfo(new SDKCallBack.UserInfo() {
            @Override
            public void callback(int code, String info) {
                switch (code) {
                    case USERINFO_CODE_SUCCESS:
                        userInfoCallback.onSuccess(code, info);
                        break;
                    case USERINFO_CODE_FAILED:
                        userInfoCallback.onFailure(code, info);
                        break;
                }
            }
        });
    }

    public static boolean hasAlritraDB(Context context) {
        // Returns true regardless of context; context is not read.
        return true;
    }

    /**
     * 用户保护重置密码接口，暂无实现
     */
    public static void setPassword(final userEditPasswordListener listener) {

    }


    /**
     * 第三方扩展接口
     *
     * @param extendData json串
     * @param thirdExtendCallback 设置成功回调接口
     */
    public static void thirdExtend(String extendData, final thirdExtendCallback thirdExtendCallback) {
        // Maps only the two extend codes; any other result from SDKAPI is ignored.
        SDKAPI.getIns().thirdExtend(extendData, new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String info) {
                switch (code) {
                    case EXTEND_CODE_SUCCESS:
                        thirdExtendCallback.onSucc(code, info);
                        break;
                    case EXTEND_CODE_FAILED:
                        thirdExtendCallback.onFail(code, info);
                        break;
                }
            }
        });
    }

    public static void inviteFriend() {

    }

    public static void requestDiamondList(DiamondCallback callback) {
        // Pure delegation to the AlriTraDiamond singleton, the same object getDiamond returns.
        AlriTraDiamond.getIns().requestDiamondList(callback);
    }
    
     /*加好友添加 friend_add
      *@param halluserid    好友ID
     * @param callback 成功失败调用
    */
    public static void friendAdd(String halluserid,AlriTraInterface.FriendCallback callback) {
        // The friend methods below are thin static forwards to AlriTraFriend, and results come
        // back through the FriendCallback they pass.
        AlriTraFriend.friendAdd(halluserid, callback);
    }

    /**
     * 删好友
     * @param callback 成功失败调用
     */
    public static void friendDel (String halluserid,AlriTraInterface.FriendCallback callback){
        AlriTraFriend.friendDelete(halluserid, callback);
    }

    /**
     * 请求验证接口
     * @param halluserid 好友ID
     */
    public static void friendRequestVerify (String halluserid,int ask_status,AlriTraInterface.FriendCallback callback){
        // ask_status is passed through unchanged; its meaning is defined by AlriTraFriend.
        AlriTraFriend.friendRequestVerify(halluserid, ask_status, callback);
    }

    /**
     * 获取好友列表接口
     */
    public static  void friendList(AlriTraInterface.FriendCallback callback){
        AlriTraFriend.friendList(callback);
    }

    /**
     * 获取好友请求接口
     */
    public static void friendRequestList(AlriTraInterface.FriendCallback callback){
        AlriTraFriend.friendRequestList(callback);
    }

    /**
     * 附近的人接口
     */
    public static void friendNearby(AlriTraInterface.FriendCallback callback){
        AlriTraFriend.friendNearby(callback);
    }

    /**
     * 通讯录接口
     */
    public static void friendContact(AlriTraInterface.FriendCallback callback){
        AlriTraFriend.friendContact(callback);
    }
    
     /**
     * 邀请联系人，无SIM卡时提示并返回
     */
    public static void inviteContact(AlriTraInterface.FriendCallback callback) {
        // With no SIM card only a toast is shown and the callback is not called, so callers should
        // not wait for it in that case.
        if(Util.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
            SDKToast.Toast("未检测到SIM卡");
        }else{
            AlriTraFriend.inviteContact(callback);
        }

    }


    /**
     * 获取排行榜数据
     */
   public static void getRank(
         String rankType,
         String rankId,
         String config,
         AlritraCallback callback){
       // The rank type, id and config strings are passed on unchanged, and the result arrives
       // through the AlritraCallback.
       AlriTraFriend.getRank(rankType,rankId,config,callback);
   }

    public static void reportLBS(final AlritraCallback callback){
        // Asks AlriTraLocation for the position and relays its code and info; a null callback
        // makes the result be dropped rather than fail.
        AlriTraLocation.getLocation(new SDKCallBack.Base1() {
            @Override
            public void callback(int code , String info) {
                if(callback != null){
                    callback.onComplete(code, info);
                }
            }
        });
    }

    // *****************************************************************
    // Plugin 信息
    // *****************************************************************
    public static void onCreate(String nativeObjName, Activity act) {
        SDKLog.i("AlriTra", "AlriTra.onCreate");
        // Replaces _act unconditionally, unlike init, which keeps the first activity;
        // nativeObjName is not used.
        _act = act;
    }
    public static boolean onPluginCreate(Application app) {
      // Returns SDKAPI's own result for the plugin application hook.
      return SDKAPI.getIns().onPluginCreate(app);
    }

    public static void onApplicationCreate(String nativeObjName, Application app) {
        SDKAPI.getIns().onApplicationCreate(app);
    }

    public static void onAttachBaseContext(Context base, Application app) {
        SDKAPI.getIns().onAttachBaseContext(base, app);
    }

    public static void onPause(String nativeObjName){
        // Pause and resume are sent for SDKWrapper's activity, not for _act, so the two may differ
        // if init and onCreate got different activities.
        SDKAPI.getIns().onActivityPause(SDKWrapper.getInstance().getAct());
    }

    public static void onResume(String nativeObjName){
        SDKAPI.getIns().onActivityResume(SDKWrapper.getInstance().getAct());
    }
    
    /**
     * 显示浮点
     */
    public static void OpenFloatCrossWnd() {
    	// Publishes the show event with no payload; the login adapters call this on success and
    	// single-mode results.
    	EventBus.publish("VIEW_FLOAT_WIN_SHOW", null);
    }

    /**
     * 隐藏浮点
     * Home键退出时调用
     */
    public static void HideFloatCrossWnd() {
    	// Counterpart of OpenFloatCrossWnd; the home-key receiver calls it when the home key is
    	// pressed.
    	EventBus.publish("VIEW_FLOAT_WIN_HIDE", null);
    }

    public static void registerHomeKeyReceiver(){
    	// Each call creates a new receiver and stores it in homeKeyReceiver, so
    	// unregisterHomeKeyReceiver only removes the one from the latest call.
    	homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
    	// Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which carries the reason extra this receiver
    	// reads.
    	SDKWrapper.getInstance().getContext().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
    
    public static void unregisterHomeKeyReceiver(){
    	// The null check and reset make a second unregister call a no-op instead of an unregister
    	// of a receiver that is no longer registered.
    	if(homeKeyReceiver != null){
    		SDKWrapper.getInstance().getContext().unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
    	}
    }

    public static Activity getAct(){
    	// Reads the activity held by SDKWrapper, not the _act field kept in this class.
    	return SDKWrapper.getInstance().getAct();

    }

    /**
     * Holds the receiver from the latest register call; it is cleared on unregister.
     */
    static AlriTra.HomeKeyEventBroadCastReceiver homeKeyReceiver;
    public static class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

        /**
         * Name of the intent extra that explains why system dialogs were closed.
         */
        static final String SYSTEM_REASON =  "reason"   ;
        static final String SYSTEM_HOME_KEY =   "homekey"   ;   //home key
        static final String SYSTEM_RECENT_APPS =  "recentapps"  ;  //long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the close-system-dialogs action is handled; intents without a reason extra are
            // ignored.
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if(reason != null)
                {
                    // A plain home press hides the float window, while the recent-apps reason only
                    // writes a log line.
                    if(reason.equals(SYSTEM_HOME_KEY))
                    {
                        HideFloatCrossWnd();
                        Log.e("homekey","home键被点击");
                    }
                    else if(reason.equals(SYSTEM_RECENT_APPS))
                    {
                        Log.e("homekey","长按home键");
                    }
                }
            }
        }

    }
    
    public static void showCSWithParent(final showForumListener listener) {

    }

    public static void showForum(final showForumListener listener){

    }

    public static void showDdzForum(String mobile, final showForumListener listener) {
        // The listener's onBack is called for any result code, so callers cannot tell from it
        // whether the service view opened.
        GameUtil.getIns().showService(mobile, new SDKCallBack.UserInfo() {
            @Override
            public void callback(int i, String s) {
                listener.onBack();
            }
        });
    }
    
    public static void setPushObserver(TYPushManager.TYPushObserver observer) {
        // Delegates to the TYPushManager singleton, which getPushObserver reads back.
        TYPushManager.getInstance().setObserver(observer);
    }

    public static TYPushManager.TYPushObserver getPushObserver() {
        return TYPushManager.getInstance().getObserver();
    }
    
}
