/*
 * Starts WeChat payments and handles their outcome as a process-wide singleton. weixinWeb sends
 * the order's "deeplink" and weixinH5 sends its "mweb_url" and "h5Host" to AlriTraWvActivity. Each
 * first stores the payData and a new WxActResume, so only the latest payment's data and callback
 * are kept. The activity calls that callback: onResume starts an order-status query, and
 * onException shows a toast and cancels the order. init(Activity) must run first, because _act is
 * the context used to start the activity.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinWap {
    private static final long TIMEOUT = 1500;
    private static final String TIMEOUT_ERROR_MSG = "wx wap pay query timeout";

    public static WeixinWap weixin = null;

    /**
     * Created on the first call and returned from then on.
     */
    public static WeixinWap getIns() {
        if(weixin == null) {
            weixin = new WeixinWap();
        }
        return weixin;
    }

    private Activity _act = null;
    private String paytype = null;
    private WxActResume actResume;
    private PayEventData.PayData payData;

    public interface WxActResume extends Serializable {
        void onResume();

        void onException(Exception e);
    }

    public void init(Activity act) {
        this._act = act;
    }

    public void weixinWeb(PayEventData.PayData payData) {
        this.paytype = "wxwap";
        this.payData = payData;
        String url = getUrl(payData);
        SDKLog.i("weixin web url :[" + url + "]");
        // The activity fetches this callback through getResumeCallback, so it acts on the payData
        // stored just above.
        actResume = new WxActResume() {
            @Override
            public void onResume() {
                queryOnResume();
            }

            @Override
            public void onException(Exception e) {
                handlePayException(e);
            }
        };
        // Passing a null host is harmless here, because with pay type "wxwap" the activity takes
        // the ACTION_VIEW branch, which does not read it.
        AlriTraWvActivity.pay(_act, url, this.paytype, null);
    }


    public void weixinH5(PayEventData.PayData payData) {
        this.paytype = "wxh5";
        this.payData = payData;
        actResume = new WxActResume() {
            @Override
            public void onResume() {
                queryOnResume();
            }

            @Override
            public void onException(Exception e) {
                handlePayException(e);
            }
        };
        try {
            // optString returns "" for a missing key, so a missing mweb_url reaches the activity
            // as an empty url, which it only logs.
            String url = payData.orderInfo.chargeData.optString("mweb_url");
            SDKLog.i("weixin web url :[" + url + "]");
            String h5Host = payData.orderInfo.chargeData.optString("h5Host");
            AlriTraWvActivity.pay(_act, url, this.paytype, h5Host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePayException(Exception e) {
        String msg = "支付异常";
        // This is the exception thrown when no installed app handles the deeplink scheme; any
        // other exception gets the generic message.
        if (e instanceof ActivityNotFoundException) {
            msg = "未安装微信客户端";
            SDKLog.e("wx not install");
        }
        SDKToast.Toast(msg);
        OrderInfo data = payData.orderInfo;
        JSONObject orderInfo = data.chargeData;
        String orderId = data.platformOrderId;
        String payChannel = data.chargeType;
        ActionRecord.cancelOrder(orderId, payChannel, "wxwap charge failure", 1);
    }

    public WxActResume getResumeCallback() {
        return actResume;
    }

    private void queryOnResume() {
        QueryOrder queryOrder = new QueryOrder();
        // Caps the status query at 1500, the same figure as TIMEOUT. If that runs out, the query
        // is aborted and the order is cancelled with the same reason text as handlePayException.
        queryOrder.setMaxtime(1500L);
        queryOrder.setOrderListener(new QueryOrder.OrderListener() {
            @Override
            public void onTimeOut(PayEventData.PayData data) {
                OrderInfo orderInfo = data.orderInfo;
                JSONObject chargeData = orderInfo.chargeData;
                String orderId = orderInfo.platformOrderId;
                String payChannel = orderInfo.chargeType;
                queryOrder.abortQuery();
                ActionRecord.cancelOrder(orderId, payChannel, "wxwap charge failure", 1);
            }
        });
        queryOrder.queryOrderStatus(payData);
    }


    /**
     * getString throws JSONException when "deeplink" is absent; that is caught and "" is returned,
     * which the activity then only logs.
     */
    private String getUrl(PayEventData.PayData data) {
        String url = "";
        try {
            JSONObject jsonObject = data.orderInfo.chargeData;
            url = jsonObject.getString("deeplink");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }
}
