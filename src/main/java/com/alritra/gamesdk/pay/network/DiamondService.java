/*
 * Declares the Retrofit GET endpoints of the payment server, each returning an RxJava Observable
 * of the raw Gson JsonObject body; PayNetMsgCenter wraps several of them and converts the result.
 * Every argument becomes a URL query parameter under the name in its annotation. The v3 calls
 * carry an authorCode alongside userId, appId and clientId, while the v4 calls send no authorCode
 * and instead add gameId and ty* client descriptors.
 */
package com.alritra.gamesdk.pay.network;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

public interface DiamondService {

    /**
     * Same path as cardPay, differing only in the parameter set; chargeType carries the pay type
     * for the platformOrderId order.
     */
    @GET("open/v3/pay/request")
    Observable<JsonObject> alipay_360(
            @Query("userId") String userId,
            @Query("platformOrderId") String orderId,
            @Query("authorCode") String authorCode,
            @Query("chargeType") String paytype,
            @Query("appId") String appId,
            @Query("clientId") String clientId
    );

    /**
     * payInfo is marked encoded, so Retrofit inserts its value as given without URL-encoding it;
     * the caller must pass an already encoded string.
     */
    @GET("open/v3/pay/consume")
    Observable<JsonObject> buyCoinDirect(
            @Query("userId") String userId,
            @Query("appId") String appId,
            @Query("authorCode") String authorCode,
            @Query("clientId") String clientId,
            @Query("appInfo") String appInfo,
            @Query("prodId") String prodId,
            @Query("prodName") String prodName,
            @Query("prodCount") String prodCount,
            @Query("prodPrice") String prodPrice,
            @Query("prodOrderId") String prodOrderId,
            @Query("mustcharge") String mustcharge,
            @Query(value = "payInfo", encoded = true) String payInfo
    );

    /**
     * Numbers here, like diamondCount and diamondPrice, travel as strings, so the caller decides
     * their format.
     */
    @GET("/open/v3/pay/buyDiamond")
    Observable<JsonObject> buyDiamond(
            @Query("userId") String userId,
            @Query("authorCode") String authorCode,
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("diamondId") String diamondId,
            @Query("diamondCount") String diamondCount,
            @Query("diamondName") String diamondName,
            @Query("diamondPrice") String diamondPrice
    );

    /**
     * payType, errInfo and reason describe the platformOrderId order being cancelled;
     * PayNetMsgCenter fills them from a ChargeCancel.
     */
    @GET("open/v3/pay/cancelorder")
    Observable<JsonObject> cancelOrder(
            @Query("authorCode") String authorCode,
            @Query("userId") String userId,
            @Query("clientId") String clientId,
            @Query("appId") String appId,
            @Query("platformOrderId") String platformOrderId,
            @Query("payType") String payType,
            @Query("errInfo") String errInfo,
            @Query("reason") String reason
    );

    /**
     * Card number and password travel as URL query parameters of a GET request.
     */
    @GET("open/v3/pay/request")
    Observable<JsonObject> cardPay(
            @Query("card_amount") String cardAmount,
            @Query("card_number") String cardNumber,
            @Query("card_pwd") String cardPassword,
            @Query("card_code") String cardCode,
            @Query("platformOrderId") String orderId,
            @Query("chargeType") String paytype,
            @Query("authorCode") String authorCode,
            @Query("userId") String userId,
            @Query("appId") String appId,
            @Query("clientId") String clientId
    );

    /**
     * Uses the v3 identity set of userId, authorCode, appId and clientId; PayNetMsgCenter reads
     * these live from SDKWrapper.
     */
    @GET("/open/v3/pay/diamondlist")
    Observable<JsonObject> getDiamondList(
            @Query("userId") String userId,
            @Query("authorCode") String authorCode,
            @Query("appId") String appId,
            @Query("clientId") String clientId
    );

    /**
     * Sends only userId; no app or client identity is attached.
     */
    @GET("/open/ve/pay/query_order_relationship")
    Observable<JsonObject> checkOrderRelation(
            @Query("userId") String userId
    );

    /**
     * PayNetMsgCenter fills prodOrderId with the request's appInfo.
     */
    @GET("/open/v4/pay/charge")
    Observable<JsonObject> getPaytype(
            @Query("prodId") String prodId,
            @Query("prodName") String prodName,
            @Query("userId") String userId,
            @Query("appId") String appId,
            @Query("gameId") String gameId,
            @Query("prodCount") String prodCount,
            @Query("prodOrderId") String prodOrderId,
            @Query("clientId") String clientId,
            @Query("tyPackageName") String tyPackageName,
            @Query("tyGameName") String tyGameName,
            @Query("tySubGameName") String tySubGameName,
            @Query("tyChannelName") String tyChannelName,
            @Query("tyVersionName") String tyVersionName
    );

    /**
     * The QueryMap adds caller-chosen parameters such as mustcharge, prodOrderId and wxAppId on
     * top of the fixed ones.
     */
    @GET("/open/v4/pay/order")
    Observable<JsonObject> getOrderInfo(
            @Query("prodId") String prodId,
            @Query("chargeType") String chargeType,
            @Query("userId") String userId,
            @Query("appId") String appId,
            @Query("gameId") String gameId,
            @Query("clientId") String clientId,
            @Query("tyPackageName") String tyPackageName,
            @Query("tyGameName") String tyGameName,
            @Query("tySubGameName") String tySubGameName,
            @Query("tyChannelName") String tyChannelName,
            @Query("tyVersionName") String tyVersionName,
            @QueryMap HashMap<String,String> map
    );

    /**
     * Fixed parameters cover identity and product; prodCount, prodOrderId, tySubGameName and
     * tyVersionName come through the QueryMap.
     */
    @GET("/open/v4/pay/consume")
    Observable<JsonObject> consumeDiamond(
            @Query("userId") String userId,
            @Query("appId") String appId,
            @Query("gameId") String gameId,
            @Query("tyGameName") String tyGameName,
            @Query("prodId") String prodId,
            @Query("clientId") String clientId,
            @QueryMap HashMap<String,String> map
    );

    /**
     * querynums is sent as a string; PayNetMsgCenter always passes "1".
     */
    @GET("open/v3/pay/querystatus")
    Observable<JsonObject> queryOrder(
            @Query("platformOrderId") String orderId,
            @Query("userId") String userId,
            @Query("authorCode") String authorCode,
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("payType") String payType,
            @Query("querynums") String querynums
    );



}
