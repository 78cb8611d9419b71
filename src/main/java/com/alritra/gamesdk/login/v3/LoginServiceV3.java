package com.alritra.gamesdk.login.v3;

import com.google.gson.JsonObject;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface LoginServiceV3 {

    /**
     * 老账号登录接口
     *
     * @param userId     用户ID(DES)
     * @param passwd     密码(DES)
     * @param newAccount 新账号
     * @param newPwd     新密码
     */
    @FormUrlEncoded
    @POST("open/v3/user/accountLogin")
    Observable<JsonObject> accountLogin(@Query("iccid") String iccid,
                                        @Query("imsi") String imsi,
                                        @Query("appId") String appId,
                                        @Query("clientId") String clientId,
                                        @Query("deviceName") String deviceName,
                                        @Query("phoneType") String phoneType,
                                        @Query("mac") String mac,
                                        @Query("androidId") String androidId,
                                        @Query("phoneNum") String phoneNum,
                                        @Query("userId") String userId,
                                        @Field("passwd") String passwd,
                                        @Query("newAccount") String newAccount,
                                        @Field("newPwd") String newPwd
    );

    /**
     * guest用户注册登录接口
     */
    @GET("open/v3/user/createGuest")
    Observable<JsonObject> guestLogin(@Query("appId") String appId,
                                      @Query("deviceId") String deviceId,
                                      @Query("clientId") String clientId,
                                      @Query("phoneType") String phoneType,
                                      @Query("deviceName") String deviceName,
                                      @Query("mac") String mac,
                                      @Query("imei") String imei,
                                      @Query("androidId") String androidId,
                                      @Query("iccid") String iccid,
                                      @Query("imsi") String imsi
    );
}
