package com.alritra.gamesdk.gameutil;

import com.google.gson.JsonObject;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * Player profile and picture calls on the SDK server; the replies are handed on as JSON text.
 */
public interface GameUtilService {

    /**
     * A GET, so all profile fields travel in the query string; Retrofit leaves out a parameter
     * whose value is null. Like every call here, the request is made only when the returned
     * Observable is subscribed.
     */
    @GET("open/v3/user/setUserInfo")
    Observable<JsonObject> setUserInfo(@Query("userId") String userId,
                                       @Query("authorCode") String authorCode,
                                       @Query("clientId") String clientId,
                                       @Query("appId") String appId,
                                       @Query("platform") String platform,
                                       @Query("name") String name,
                                       @Query("sex") String sex,
                                       @Query("trueName") String trueName,
                                       @Query("phoneNumber") String phoneNumber,
                                       @Query("idcardno") String idcardno,
                                       @Query("address") String address,
                                       @Query("headUrl") String headUrl);

    /**
     * Takes the same identifying parameters as setUserInfo, without the profile fields.
     */
    @GET("open/v3/user/getUserInfo")
    Observable<JsonObject> getUserInfo(@Query("userId") String userId,
                                       @Query("authorCode") String authorCode,
                                       @Query("clientId") String clientId,
                                       @Query("appId") String appId);

    /**
     * Sets a preset avatar by its address.
     */
    @GET("open/v3/user/uploadPreHead")
    Observable<JsonObject> uploadPreHead(@Query("appId") String appId,
                                         @Query("clientId") String clientId,
                                         @Query("authorCode") String authorCode,
                                         @Query("userId") String userId,
                                         @Query("headUrl") String headUrl);

    /**
     * Uploads a custom avatar, a base64 JPEG.
     */
    @FormUrlEncoded
    @POST("open/v3/user/uploadHead")
    Observable<JsonObject> uploadHead(@Field("appId") String appId,
                                      @Field("clientId") String clientId,
                                      @Field("authorCode") String authorCode,
                                      @Field("userId") String userId,
                                      @Field("head") String head);

    /**
     * Uploads a life picture, a base64 JPEG.
     */
    @FormUrlEncoded
    @POST("open/v3/user/uploadLifePic")
    Observable<JsonObject> upLoadLifePic(@Field("appId") String appId,
                                         @Field("clientId") String clientId,
                                         @Field("authorCode") String authorCode,
                                         @Field("userId") String userId,
                                         @Field("pic") String pic);
}
