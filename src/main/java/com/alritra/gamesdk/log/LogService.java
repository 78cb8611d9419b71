package com.alritra.gamesdk.log;

import com.google.gson.JsonObject;

import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;

/**
 * The log calls of LogManager.
 */
public interface LogService {

    /**
     * params holds the event's values joined by ",".
     */
    @GET("open/v4/log/report")
    Observable<JsonObject> report(
            @Query("eventId") String eventId,
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("userId") String userId,
            @Query("deviceId") String deviceId,
            @Query("params") String params
    );

    /**
     * A push message clicked ("602") or deleted ("601").
     */
    @GET("open/v4/log/feedback")
    Observable<JsonObject> feedBack(
            @Query("action") String action,
            @Query("typushid") String typushid,
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("userId") String userId
    );
}
