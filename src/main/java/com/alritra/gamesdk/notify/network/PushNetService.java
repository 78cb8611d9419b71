package com.alritra.gamesdk.notify.network;

import com.google.gson.JsonObject;

import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;

/**
 * All parameters, authorCode and token included, go in the URL query of the GET; a null value
 * drops its parameter. The reply code arrives as the string "0", not a number.
 */
public interface PushNetService {

    /**
     * Registers the push token of one push agent for the user; the reply is
     * {"result":{"code":"0"}} on success.
     */
    @GET("open/v3/push/feedPushToken")
    Observable<JsonObject> feedPushToken(@Query("type") String type,
                                         @Query("authorCode") String authorCode,
                                         @Query("token") String token,
                                         @Query("userId") String userId,
                                         @Query("clientId") String clientId,
                                         @Query("packageName") String packageName,
                                         @Query("accessId") String accessId,
                                         @Query("appId") String appId,
                                         @Query("cloudId") String cloudId);
}
