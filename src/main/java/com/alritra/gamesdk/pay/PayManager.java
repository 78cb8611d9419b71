/*
 * Runs the payment flow for one purchase request at a time. A "PAY_BEGIN" event reaches pay, which
 * asks the server either to charge directly or to exchange from a balance, then handles the JSON
 * reply. A charge reply becomes product info with a list of pay types. A single type is launched
 * at once; several open a chooser and may also auto-launch the highest-priority type that suits
 * the device, and every launch is published as a "THIRD_SDK_ORDER" event. One shared callback
 * wrapper, registered in SDKCallBacks, receives third-party results and either forwards them to
 * the request's callback or retries with the next type, reading the shared payData and tablet
 * fields that chargeBack sets.
 */
package com.alritra.gamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.dialog.view.AlriTraPayTypeDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.LogManager;
import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.pay.model.response.ConsumeInfoResult;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;

public class PayManager {
    /**
     * Created on the first getIns call and reused afterwards.
     */
    private static PayManager _ins;
    /**
     * Built once and reused for every charge; it replaces the request's own callback in
     * SDKCallBacks so that results pass through the retry logic first.
     */
    private SDKCallBack.Pay payWrapper = null;
    /**
     * Request, product info and launched pay type of the latest charge reply; replaced on each
     * chargeBack and read by the wrapper and dialog callbacks.
     */
    private PayEventData.PayData payData = null;
    private AlriTraPayTypeDialog payTypesDialog = null;
    /**
     * Set only when a charge offers several pay types; types whose name contains "code" may be
     * auto-picked only on tablets, other types only off tablets.
     */
    private boolean tablet;

    public static PayManager getIns() {
        // init runs only when the instance is created, so the PAY_BEGIN handler is subscribed a
        // single time.
        if (_ins == null) {
            _ins = new PayManager();
            _ins.init();
        }
        return _ins;
    }

    private void init() {
        EventBus.subscribe("PAY_BEGIN", new EventHandler<PayEventData.PayReq>() {
            @Override
            public void call(PayEventData.PayReq payReq) {
                pay(payReq);
            }
        });
    }

    /**
     * 创建支付订单
     */
    public void pay(final PayEventData.PayReq payReq) {
        LogManager.getInstance().reportLog("100", SDKWrapper.getInstance().getUid(), "", "",
                payReq.prodId);
        // Registers the caller's callback first; chargeBack later swaps in payWrapper when the
        // reply has pay types, so consume results go straight to the caller.
        SDKCallBacks.getIns().setPayCallback(payReq.pay);
        switch (payReq.productType) {
            case CHARGE_DIRECT:// 充值
                LogManager.getInstance().reportLog("101", SDKWrapper.getInstance().getUid(), "", "",
                        payReq.prodId);
                PayNetMsgCenter.getIns().charge(payReq).subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getMessage(), e);
                        // Network errors go to SDKWrapper only; the request's callback is not
                        // called.
                        SDKWrapper.getInstance().handledNetworkError(e);
                    }

                    @Override
                    public void onNext(JSONObject jo) {
                        chargeBack(jo, payReq);
                    }
                });
                break;

            case CONSUME_DIAMOND:// 元兑换
                PayNetMsgCenter.getIns().consume(payReq).subscribe(new Subscriber<JSONObject>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getMessage(), e);
                        SDKWrapper.getInstance().handledNetworkError(e);
                    }

                    @Override
                    public void onNext(JSONObject jo) {
                        // The consume endpoint may answer with a "consume" result, with a "charge"
                        // result (handled like a direct charge), or with anything else, which is
                        // read as an error.
                        String cmd = jo.optString("cmd");
                        // 兑换
                        if (cmd.equals("consume")) {
                            consumeBack(jo, payReq);
                        }
                        // 充值
                        else if (cmd.equals("charge")) {
                            LogManager.getInstance().reportLog("102", SDKWrapper.getInstance().getUid(),
                                    "", "", payReq.prodId);
                            chargeBack(jo, payReq);
                        }
                        // 错误信息
                        else {
                            try {
                                // Empty parseResult, so only the common fields of the error reply,
                                // such as its info text, are read.
                                ResultBase errorMsg = new ResultBase() {

                                    @Override
                                    protected void parseResult(JSONObject json) {
                                    }
                                };
                                errorMsg.parse(jo.toString());
                                // A dialog appears only when the reply has a message; otherwise
                                // the error is silent.
                                if (!TextUtils.isEmpty(errorMsg.getInfo())) {
                                    showErrorMsgDialog(errorMsg.getInfo());
                                }
                            } catch (Exception e) {
                                SDKToast.Toast(e.getLocalizedMessage());
                            }
                        }

                    }
                });
                break;
        }

    }

    /**
     * 充值返回后
     */
    private void chargeBack(JSONObject jo, PayEventData.PayReq payReq) {
        ProductInfoResult productInfoResult = new ProductInfoResult().parse(jo.toString());
        ProductInfo productInfo = productInfoResult.productInfo;
        // Rebuilt on every charge reply, even a failed one, so results tied to an older payData
        // stop matching in payNoDefaultAgain.
        payData = new PayEventData.PayData();
        payData.payReq = payReq;
        payData.productInfo = productInfo;
        if (productInfoResult.getCode() == 0 && productInfo != null && productInfo.types != null
                && productInfo.types.size() > 0) {
            // The wrapper is installed only when there are types to try; an error reply leaves the
            // caller's callback registered.
            addPayListenerWrapper();
            final ArrayList<PayType> payTypes = productInfo.types;
            int size = payTypes.size();
            // 有多种支付方式时，弹出选择框并尝试默认支付方式
            if (size > 1) {
                showPayTypesDialog();
                LogManager.getInstance().reportLog("104", SDKWrapper.getInstance().getUid());
                tablet = Util.isTablet(AlriTra.getAct());
                SDKLog.i("payManager pay is tablet " + tablet);
                // Picks the type with the largest positive isDefault that suits the device, and
                // ties keep the earlier index because the test is strictly greater. Example on a
                // phone with isDefault 0, 2, 2 and a "code" type with 5: index 1 is chosen and the
                // code type is skipped.
                int defaultNum = 0;
                int defPosition = -1;
                for (int i = 0; i < size; i++) {
                    PayType payType1 = payTypes.get(i);
                    if (payType1.isDefault > defaultNum) {
                        if (payType1.paytype.contains("code") && !tablet) {
                            continue;
                        }
                        if (tablet && payType1.paytype.contains("code")) {
                            defPosition = i;
                            defaultNum = payType1.isDefault;
                        } else if (!tablet) {
                            defPosition = i;
                            defaultNum = payType1.isDefault;
                        }
                    }
                }
                //弹出第三方支付
                if (defPosition > -1) {
                    //尝试自动支付
                    PayType payType1 = payTypes.get(defPosition);
                    // Auto-launch runs with the chooser already open; if no SDK is registered
                    // under that name, only an error is logged and the user picks from the dialog.
                    if (thirdSDKPayAuto(payData, payType1)) {
                        LogManager.getInstance().reportLog("103",
                                SDKWrapper.getInstance().getUid(), "", payType1.paytype, payReq.prodId);
                    } else {
                        SDKLog.e("try auto pay, but failed, cause no pay type named : " + payType1.paytype);
                    }
                }
            }
            // 如果只有一种支付方式，则直接请求
            else {
                // A single type skips the chooser and the device check, so tablet keeps whatever
                // value an earlier charge left.
                PayType payType = payTypes.get(0);
                //如果成功执行了自动支付，就等待结果返回
                if (!thirdSDKPayAuto(payData, payType)) {
                    // If no SDK is registered for the only type, no dialog appears and no callback
                    // is called.
                    SDKLog.e("try auto pay, but failed, cause no pay type named : " + payType.paytype);
                }
            }
        } else {
            // A non-zero code or an empty type list shows only the message dialog, and the caller
            // is not called back.
            showErrorMsgDialog(productInfoResult.getInfo());
        }

    }

    //添加支付监听器
    private void addPayListenerWrapper() {
        // Built once, but its body reads the payData field at call time, so it always acts on the
        // latest charge.
        if (payWrapper == null) {

            payWrapper = new SDKCallBack.Pay() {
                @Override
                public void callback(int statusCode, String msg) {
                    String orderId = "";
                    String chargeType = "";
                    String pid = "";
                    // Any non-zero status is logged with the order id, charge type and product id
                    // when they are known; success instead closes the chooser.
                    if (statusCode != 0) {
                        if (payData != null) {
                            if (payData.orderInfo != null) {
                                orderId = payData.orderInfo.platformOrderId;
                                chargeType = payData.orderInfo.chargeType;
                            }
                            if (payData.payReq != null) {
                                pid = payData.payReq.prodId;
                            }
                        }
                        LogManager.getInstance().reportLog("108", SDKWrapper.getInstance().getUid(),
                                orderId, chargeType, pid);
                    } else {
                        closePayTypesDialog();
                    }
                    switch (statusCode) {
                        // Statuses -2, 0 and 2 pass unchanged to the request's callback; other
                        // values fall through the switch and are not reported.
                        case -2:
                        case 0:// 成功
                        case 2:

                            payData.payReq.pay.callback(statusCode, msg);
                            break;
                        // On cancel, the wrapper retries with another type when the current one
                        // allows switching. Otherwise it reports -1 only for a single-type charge
                        // and leaves the chooser open otherwise.
                        case -1:// 取消
                            if (needAutoPayAgain(payData)) {
                                SDKLog.i("自动拉起的支付方式：" + payData.payType.paytype);
                                autoPayAgain(payData, msg);
                            } else {
                                payCancel(msg);
                            }
                            break;
                        // On failure the same retry rule applies, but without a retry it reports
                        // -1, not 1, to the caller whatever the type count.
                        case 1:// 失败
                            if (needAutoPayAgain(payData)) {
                                autoPayAgain(payData, msg);
                            } else {
                                payData.payReq.pay.callback(-1, msg);
                            }
                            break;
                    }
                }
            };
        }
        SDKCallBacks.getIns().setPayCallback(payWrapper);
    }

    /**
     * 恢复时刷新支付方式界面
     */
    private void refreshPayTypesDialog() {
        if (payTypesDialog != null && payTypesDialog.isShowing()) {
            payTypesDialog.refreshLayout();
        }
    }

    private void closePayTypesDialog() {
        if (payTypesDialog != null && payTypesDialog.isShowing()) {
            payTypesDialog.dismiss();
        }
    }

    /**
     * Returns the switchPay flag of the type whose name equals the order's chargeType, under the
     * same device rule for "code" types. Returns false if payData, its order or product is
     * missing, if there is at most one type, or if nothing matches.
     */
    private boolean needAutoPayAgain(PayEventData.PayData payData) {
        if (payData != null && payData.orderInfo != null && payData.productInfo != null) {
            ProductInfo productInfo = payData.productInfo;
            OrderInfo orderInfo = payData.orderInfo;
            ArrayList<PayType> listdata = productInfo.types;
            if (listdata != null && listdata.size() > 1) {
                int size = listdata.size();
                for (int i = 0; i < size; ++i) {
                    PayType payType = listdata.get(i);
                    if (orderInfo.chargeType.equals(payType.paytype) && !orderInfo.chargeType.contains("code") && !tablet) {
                        return payType.switchPay;
                    } else if (orderInfo.chargeType.equals(payType.paytype) && orderInfo.chargeType.contains("code") && tablet) {
                        return payType.switchPay;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 尝试第三方SDK自动支付
     */
    private boolean thirdSDKPayAuto(PayEventData.PayData payData, PayType payType) {
        // The registry result is cast, so the SDK registered under this name must be an
        // SDKPayImpl.
        SDKPayImpl paySDK = (SDKPayImpl) PaySDKs.get().getSDK(payType.paytype);
        if (paySDK != null) {
            SDKLog.i("third SDK Pay Auto : " + payType.paytype);
            // Stored before publishing so that the wrapper and autoPayAgain know which type was
            // launched.
            payData.payType = payType;
            EventBus.publish("THIRD_SDK_ORDER", payData);
            return true;
        } else {
            SDKLog.i("try third SDK Pay Auto failed, cause pay type [" + payType.paytype + "] not exist");
            return false;
        }
    }


    /**
     * 元兑换返回后
     */
    private void consumeBack(JSONObject jo, PayEventData.PayReq payReq) {
        ConsumeInfoResult consumeInfoResult = new ConsumeInfoResult().parse(jo.toString());
        if (consumeInfoResult.getCode() == 0 && consumeInfoResult.consumeInfo != null) {
            // 判断兑换信息是否相同
            if (consumeInfoResult.consumeInfo.prodId.equals(payReq.prodId)) {
                payReq.pay.callback(0, jo.toString());
                return;
            } else {
                showErrorMsgDialog(consumeInfoResult.getInfo());
            }
        } else {
            showErrorMsgDialog(consumeInfoResult.getInfo());
        }
        // Reached by every failed or mismatched reply, since a matching success returns early.
        payReq.pay.callback(1, jo.toString());
    }

    /**
     * 弹框选择支付方式
     */
    private void showPayTypesDialog() {
        // Closing the chooser reports -1 "cancel". A button publishes the dialog's PayData,
        // carrying the picked type, as the same THIRD_SDK_ORDER event used for auto-launch.
        payTypesDialog = DialogFactory.createPayTypesDialog(payData,
                new SDKDialog.More() {

                    @Override
                    public void onClose() {
                        payData.payReq.pay.callback(-1, "cancel");
                    }

                    @Override
                    public void onButtonClick(Dialog dlg, PayEventData.PayData data) {
                        PayType payType = data.payType;
                        LogManager.getInstance().reportLog("105", SDKWrapper.getInstance().getUid(), "",
                                payType.paytype, payData.payReq.prodId);
                        EventBus.publish("THIRD_SDK_ORDER", data);
                    }
                });
    }

    /**
     * 充值失败
     */
    public void payFailed(PayEventData.PayData payData, String msg) {
        // Uses status 1 and is subject to the same current-payData and single-type checks as
        // cancel.
        payNoDefaultAgain(payData, msg, 1);
    }

    /**
     * 充值取消
     */
    private void payCancel(String msg) {
        payNoDefaultAgain(payData, msg, -1);
    }

    //当取消支付或者支付失败，且只有一种支付方式时，回调支付结果
    private void payNoDefaultAgain(PayEventData.PayData payData, String msg, int statusCode) {
        try {
            // Ignores results for a payData that is no longer current; a null argument throws here
            // and is caught, which also returns.
            if (!payData.equals(this.payData)) {
                return;
            }
        } catch (NullPointerException e) {
            SDKLog.e(e.getMessage(), e);
            return;
        }
        // With several types the chooser is still open, so nothing is reported; only a single-type
        // charge gets a result here.
        if (this.payData.productInfo.types.size() <= 1) {
            this.payData.payReq.pay.callback(statusCode, msg);
        }
    }

    /**
     * 自动再支付
     */
    public void autoPayAgain(PayEventData.PayData payData, String msg) {
        SDKLog.i("auto pay again with msg:" + msg);
        PayType payType = payData.payType;
        ProductInfo productInfo = payData.productInfo;
        // Without a launched type or product types, the message is shown instead of retrying.
        if (payType == null || productInfo == null || productInfo.types == null || productInfo.types.size() <= 0) {
            showErrorMsgDialog(msg);
        } else {
            if (productInfo.types.size() > 1) {
                int defaultNum = 0;
                int position = -1;
                int listSize = productInfo.types.size();
                for (int i = 0; i < listSize; ++i) {
                    PayType type = productInfo.types.get(i);
                    // Falls back to the next-best type: a different name whose isDefault is
                    // positive and below the current one's, or equal to it further down the list,
                    // taking the highest such value. For example, if the current type has 3 and
                    // the others have 3, 2 and 1, the other type with 3 is picked when it comes
                    // later, else the one with 2. The same tablet and "code" rule applies.
                    if ((!payType.paytype.equals(type.paytype) && type.isDefault > defaultNum
                            && (payType.isDefault > type.isDefault || payType.isDefault == type.isDefault
                            && i > productInfo.types.indexOf(payType)))) {
                        if (type.paytype.contains("code") && !tablet) {
                            continue;
                        }
                        if (tablet && type.paytype.contains("code")) {
                            defaultNum = type.isDefault;
                            position = i;
                        } else if (!tablet) {
                            defaultNum = type.isDefault;
                            position = i;
                        }
                    }
                }
                // When no fallback type is found, or its SDK is missing, the message is only
                // logged and the caller gets no result.
                if (position > -1) {
                    //尝试自动支付
                    PayType currentPayType = productInfo.types.get(position);
                    if (!thirdSDKPayAuto(payData, currentPayType)) {
                        SDKLog.i(msg);
                    }
                } else {
                    SDKLog.i(msg);
                }
            } else {
                SDKLog.i(msg);
            }

        }
    }

    /**
     * 充值失败窗口
     */
    private void showPayFailedDialog(PayEventData.PayData payData, String msg) {
        // The button dismisses the dialog and reports -1 through the pay callback currently
        // registered in SDKCallBacks; closing the dialog reports nothing.
        SDKLog.i("show pay failed dialog for pay type:" + payData.payType.paytype + "\tmsg:" + msg);
        DialogFactory.createPayFailDialog(payData, msg, new SDKDialog.Fail() {

            @Override
            public void onClose() {

            }

            @Override
            public void onButtonClick(Dialog dlg) {
                dlg.dismiss();
                // 失败回调
                SDKCallBacks.getIns().getPayCallBack()
                        .callback(-1, "pay failed");
            }
        });
    }

    private void showErrorMsgDialog(String info) {
        DialogFactory.createOneButtonDialog(info, null);
    }

    /**
     * Refreshes the chooser's layout if it is still showing when the activity resumes.
     */
    public void onResume(Activity act) {
        refreshPayTypesDialog();
    }
}
