/*
 * Builds payment requests for DiamondService and turns each Retrofit response into an Observable
 * of org.json JSONObject through TyTransformer. One lazily created instance holds the service
 * proxy plus a snapshot of package, game, channel, version, appId and clientId read from
 * SDKWrapper; charge, consume and getOrderInfo send that snapshot, while queryOrder, cancelOrder
 * and getDiamondList read identity straight from SDKWrapper on each call. The user id is always
 * fetched fresh. refreshApi must be called after the SDKWrapper's Retrofit or identity changes, or
 * requests keep the old proxy and values.
 */
package com.alritra.gamesdk.pay.network;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;

public class PayNetMsgCenter {

    /**
     * Cached copies filled by initBaseParams; they go stale until refreshApi runs.
     */
    private String tyPackageName;
    private String tyGameName;
    private String tySubGameName;
    private String tyChannelName;
    private String tyVersionName;
    private String appId;
    private String clientId;
    private static PayNetMsgCenter ins;
    private DiamondService diamondService = null;
    /**
     * Captured when the instance is built.
     */
    private SDKWrapper sdkWrapper = SDKWrapper.getInstance();

    /**
     * The first call creates the instance and runs init, so the SDKWrapper's Retrofit must already
     * be available by then.
     */
    public static PayNetMsgCenter getIns()
    {
        if (ins == null ) {
            ins = new PayNetMsgCenter();
            ins.init();
        }
        return ins;
    }

    public void init(){
        diamondService = sdkWrapper.getRetrofit().create(DiamondService.class);

        initBaseParams();
    }

    /**
     * Same steps as init: a fresh proxy from the current Retrofit, then a new snapshot of base
     * parameters.
     */
    public void refreshApi(){
        diamondService = sdkWrapper.getRetrofit().create(DiamondService.class);

        initBaseParams();
    }

    private void initBaseParams(){
        tyPackageName = SDKWrapper.getInstance().getPackageName();
        tyGameName = SDKWrapper.getInstance().getGameName();
        tySubGameName = SDKWrapper.getInstance().getSubGameName();
        tyChannelName = SDKWrapper.getInstance().getChannelName();
        tyVersionName = SDKWrapper.getInstance().getVersionName();

        appId = SDKWrapper.getInstance().getAppId();
        clientId = SDKWrapper.getInstance().getClientId();
    }

    private String getUID() {
        return SDKWrapper.getInstance().getUid();
    }

    public Observable<JSONObject> queryOrder(String orderId,String payType)
    {
        // querynums is fixed at "1", and getJsonTransformer(false) is used here instead of the
        // no-argument form used by the charge calls.
        return diamondService.queryOrder(orderId,getUID(),sdkWrapper.getAuthCode(),sdkWrapper.getAppId(),sdkWrapper.getClientId(),payType,"1")
                .compose(TyTransformer.<JsonObject,JSONObject>getJsonTransformer(false));
    }

    /**
     * Forwards the ChargeCancel fields unchanged; the order id, pay type, error info and reason
     * all come from the caller.
     */
    public Observable<JSONObject> cancelOrder(PayEventData.ChargeCancel reason)
    {
        return diamondService.cancelOrder(
                sdkWrapper.getAuthCode(),
                getUID(),
                sdkWrapper.getClientId(),
                sdkWrapper.getAppId(),
                reason.orderId,
                reason.payType,
                reason.errInfo,
                reason.reson
        ).compose(TyTransformer.<JsonObject,JSONObject>getJsonTransformer(false));
    }

    public Observable<JSONObject> charge(PayEventData.PayReq reason)
    {
        // An appId in the request's extra map overrides the cached one: extra {appId="A1"} sends
        // A1, while a null extra, a missing key or an empty string falls back to the appId
        // snapshot.
        String appId4Login = reason.extra == null? null :(String) reason.extra.get("appId");
                if(!TextUtils.isEmpty(appId4Login))
                {
                    // Only appId differs between the two branches; appInfo is sent as prodOrderId.
                    return diamondService.getPaytype(
                            reason.prodId,
                            reason.prodName,
                            getUID(),
                            (String) reason.extra.get("appId"),
                            reason.gameId,
                            reason.prodCount,
                            reason.appInfo,
                            clientId,
                            tyPackageName,
                            tyGameName,
                            tySubGameName,
                            tyChannelName,
                            tyVersionName
                    ).compose(TyTransformer.<JsonObject, JSONObject>getJsonTransformer());

                }
        return diamondService.getPaytype(
                reason.prodId,
                reason.prodName,
                getUID(),
                appId,
                reason.gameId,
                reason.prodCount,
                reason.appInfo,
                clientId,
                tyPackageName,
                tyGameName,
                tySubGameName,
                tyChannelName,
                tyVersionName
        ).compose(TyTransformer.<JsonObject, JSONObject>getJsonTransformer());
    }

    public Observable<JSONObject> consume(PayEventData.PayReq reason)
    {
        // These four values go through the QueryMap; prodOrderId carries the request's appInfo,
        // and no package or channel name is sent.
        HashMap<String,String> map = new HashMap<>();
        map.put("prodCount",reason.prodCount);
        map.put("prodOrderId",reason.appInfo);
        map.put("tySubGameName",tySubGameName);
        map.put("tyVersionName",tyVersionName);

        // Same appId override as charge: a non-empty extra appId wins, otherwise the cached appId
        // is used.
        String appId4Login = reason.extra == null? null :(String) reason.extra.get("appId");

        if(!TextUtils.isEmpty(appId4Login))
        {
            return diamondService.consumeDiamond(
                    getUID(),
                    (String)reason.extra.get("appId"),
                    reason.gameId,
                    tyGameName,
                    reason.prodId,
                    clientId,
                    map
            ).compose(TyTransformer.<JsonObject,JSONObject>getJsonTransformer());
        }

       return diamondService.consumeDiamond(
                getUID(),
                appId,
                reason.gameId,
                tyGameName,
                reason.prodId,
                clientId,
                map
        ).compose(TyTransformer.<JsonObject,JSONObject>getJsonTransformer());
    }

    public Observable<JSONObject> getOrderInfo(PayEventData.PayData reason)
    {
        // reason.productInfo, payType and payReq must be non-null, and extraMap must exist, since
        // all are dereferenced without checks.
        String prodId = reason.productInfo.prodId;
        String paytype = reason.payType.paytype;
        HashMap<String,String> extraMap = reason.extraMap;
        // This writes into the caller's extraMap, so the added keys stay in that map after the
        // call.
        if(reason.payReq.productType == PayEventData.ProductType.CONSUME_DIAMOND)
        {
            // Only diamond-consuming purchases set mustcharge=1; other product types add no
            // mustcharge key.
            extraMap.put("mustcharge","1");
        }
        extraMap.put("prodOrderId",reason.payReq.appInfo);
        // wxAppId is put even when no extra map exists, in which case its value is null.
        extraMap.put("wxAppId",reason.payReq.extra==null?null:(String)reason.payReq.extra.get("wxAppId"));
        String appId4Login = reason.payReq.extra  == null? null :(String) reason.payReq.extra .get("appId");
        if(!TextUtils.isEmpty(appId4Login))
        {
            // appId 由请求的 extra 提供时优先使用
            return diamondService.getOrderInfo(
                    prodId,
                    paytype,
                    getUID(),
                    (String) reason.payReq.extra.get("appId"),
                    reason.payReq.gameId,
                    clientId,
                    tyPackageName,
                    tyGameName,
                    tySubGameName,
                    tyChannelName,
                    tyVersionName,
                    extraMap
            ).compose(TyTransformer.<JsonObject, JSONObject>getJsonTransformer());
        }
        return diamondService.getOrderInfo(
                prodId,
                paytype,
                getUID(),
                appId,
                reason.payReq.gameId,
                clientId,
                tyPackageName,
                tyGameName,
                tySubGameName,
                tyChannelName,
                tyVersionName,
                extraMap
        ).compose(TyTransformer.<JsonObject, JSONObject>getJsonTransformer());
    }



    public Observable<JSONObject> getDiamondList() {
        // Identity is read live from SDKWrapper instead of the cached snapshot.
        return diamondService.getDiamondList(getUID(), sdkWrapper.getAuthCode(), sdkWrapper.getAppId(), sdkWrapper.getClientId())
                .compose(TyTransformer.<JsonObject, JSONObject>getJsonTransformer(false));
    }

    public Observable<JSONObject> checkOrderRelation() {
        // Logs the user id before sending it as the only query parameter.
        SDKLog.i("userId====" + getUID());
        return diamondService.checkOrderRelation(
                getUID()
        ).compose(TyTransformer.<JsonObject,JSONObject>getJsonTransformer());
    }
}
