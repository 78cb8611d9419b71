package com.alritra.gamesdk.login.network;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

public interface UserService {

    /**
     * reportUser
     * @param act
     * @param userid 用户ID
     * @param clientid
     * @param gameid
     * @param accusedId 被举报的用户
     * @param type 举报类型
     * @param sign sign
     */
    @GET("/")
    Observable<JsonObject> reportUser(@Query("act") String act,
                                      @Query("userid") String userid,
                                      @Query("clientid") String clientid,
                                      @Query("gameid") String gameid,
                                      @Query("accused_userid") String accusedId,
                                      @Query("type") String type,
                                      @Query("sign") String sign);

    /**
     * 1.引导后配置检查接口
     *
     * @param appId      应用ID
     * @param deviceId   设备ID
     * @param clientId   客户端ID
     * @param phoneType  手机型号
     * @param deviceName 设备名称
     * @param mac        mac地址
     * @param imei       imei
     * @param imsi       imsi
     * @param androidId  android id
     * @param iccid      iccid
     * @param clientSdk  clientSdk版本
     * @param aPackage   包名
     */
    @GET("open/v4/user/getLoginType")
    Observable<JsonObject> configLoginWay(@Query("appId") String appId,
                                          @Query("deviceId") String deviceId,
                                          @Query("clientId") String clientId,
                                          @Query("phoneType") String phoneType,
                                          @Query("deviceName") String deviceName,
                                          @Query("mac") String mac,
                                          @Query("imei") String imei,
                                          @Query("imsi") String imsi,
                                          @Query("androidId") String androidId,
                                          @Query("iccid") String iccid,
                                          @Query("clientSdk") String clientSdk,
                                          @Query("package") String aPackage
    );

    /**
     * guest用户注册登录接口
     *
     * @param appId
     * @param deviceId
     * @param clientId
     * @param phoneType
     * @param deviceName
     * @param mac
     * @param imei
     * @param imsi
     * @param androidId
     * @param iccid
     */
    @GET("open/v4/user/createGuest")
    Observable<JsonObject> guestLogin(@Query("appId") String appId,
                                      @Query("deviceId") String deviceId,
                                      @Query("clientId") String clientId,
                                      @Query("phoneType") String phoneType,
                                      @Query("deviceName") String deviceName,
                                      @Query("mac") String mac,
                                      @Query("imei") String imei,
                                      @Query("imsi") String imsi,
                                      @Query("androidId") String androidId,
                                      @Query("iccid") String iccid
    );

    /**
     * bindByTyID用户注册登录接口
     *
     * @param appId
     * @param clientId
     * @param mobile 手机号
     * @param alritraId 用户ID
     * @param passwd 密码
     */
    @FormUrlEncoded
    @POST("open/v4/user/bindByTyID")
    Observable<JsonObject> bindByTyId(@Query("appId") String appId,
                                      @Query("clientId") String clientId,
                                      @Query("mobile") String mobile,
                                      @Query("alritraId") String alritraId,
                                      @Field("passwd") String passwd
    );

    /**
     * login with token (account login or sns login)
     *
     * @param appId
     * @param clientId
     * @param token
     * @param phoneType
     * @param deviceName
     * @param mac
     * @param imei
     * @param imsi
     * @param androidId
     * @param iccid
     * @param packageName
     * @param channelName
     * @param buildNumber
     * @param versionCode
     * @param uuidV4
     */
    @GET("open/v4/user/loginByToken")
    Observable<JsonObject> loginByToken(@Query("appId") String appId,
                                        @Query("clientId") String clientId,
                                        @Query("token") String token,
                                        @Query("phoneType") String phoneType,
                                        @Query("deviceName") String deviceName,
                                        @Query("mac") String mac,
                                        @Query("imei") String imei,
                                        @Query("imsi") String imsi,
                                        @Query("androidId") String androidId,
                                        @Query("iccid") String iccid,
                                        @Query("packageName") String packageName,
                                        @Query("channelName") String channelName,
                                        @Query("buildNumber") String buildNumber,
                                        @Query("versionCode") int versionCode,
                                        @Query("uuid_v4") String uuidV4,
                                        @QueryMap HashMap<String, String> extraParams
    );

    /**
     * V6 检查账号是否已存在
     *
     * @param appId
     * @param deviceId
     * @param clientId
     * @param phoneType
     * @param deviceName
     * @param mac
     * @param imei
     * @param imsi
     * @param androidId
     * @param iccid
     * @param snsId
     */
    @GET("open/v6/user/accountExistCheck")
    Observable<JsonObject> v6accountExistCheck(@Query("appId") String appId,
                                               @Query("deviceId") String deviceId,
                                               @Query("clientId") String clientId,
                                               @Query("phoneType") String phoneType,
                                               @Query("deviceName") String deviceName,
                                               @Query("mac") String mac,
                                               @Query("imei") String imei,
                                               @Query("imsi") String imsi,
                                               @Query("androidId") String androidId,
                                               @Query("iccid") String iccid,
                                               @Query("snsId") String snsId);

    /**
     * sdk6用户信息校验逻辑
     *
     * @param appId      应用ID
     * @param deviceId   设备ID
     * @param clientId   客户端ID
     * @param phoneType  手机型号
     * @param deviceName 设备名称
     * @param mac        mac地址
     * @param imei       imei
     * @param imsi       imsi
     * @param androidId  android id
     * @param iccid      iccid
     */
    @GET("open/v6/user/deviceAccountExistCheck")
    Observable<JsonObject> v6deviceAccountExistCheck(@Query("appId") String appId,
                                                     @Query("deviceId") String deviceId,
                                                     @Query("clientId") String clientId,
                                                     @Query("phoneType") String phoneType,
                                                     @Query("deviceName") String deviceName,
                                                     @Query("mac") String mac,
                                                     @Query("imei") String imei,
                                                     @Query("imsi") String imsi,
                                                     @Query("androidId") String androidId,
                                                     @Query("iccid") String iccid
    );

    /**
     * sdk6用户绑定第三方的接口
     *
     * @param appId      应用ID
     * @param deviceId   设备ID
     * @param clientId   客户端ID
     * @param phoneType  手机型号
     * @param deviceName 设备名称
     * @param mac        mac地址
     * @param imei       imei
     * @param imsi       imsi
     * @param androidId  android id
     * @param iccid      iccid
     * @param snsId
     * @param snsToken
     * @param userId
     * @param passwd
     * @param extraParams
     */
    @FormUrlEncoded
    @POST("open/v6/user/bindBySnsId")
    Observable<JsonObject> v6BindBySnsId(@Query("appId") String appId,
                                         @Query("deviceId") String deviceId,
                                         @Query("clientId") String clientId,
                                         @Query("phoneType") String phoneType,
                                         @Query("deviceName") String deviceName,
                                         @Query("mac") String mac,
                                         @Query("imei") String imei,
                                         @Query("imsi") String imsi,
                                         @Query("androidId") String androidId,
                                         @Query("iccid") String iccid,
                                         @Query("snsId") String snsId,
                                         @Query("snsToken") String snsToken,
                                         @Query("userId") String userId,
                                         @Field("passwd") String passwd,
                                         @QueryMap HashMap<String, String> extraParams
    );

    /**
     * 查询用户所拥有的账号列表信息
     *
     * @param appId
     * @param clientId
     * @param token(guest或者snsid)
     */
    @GET("open/v4/user/listUser")
    Observable<JsonObject> listSamePhoneUser(@Query("appId") String appId,
                                             @Query("clientId") String clientId,
                                             @Query("token") String token
    );


    /**
     * 发送验证码
     *
     * @param appId
     * @param clientId
     * @param mobile
     * @param whatfor  验证理由
     * @param userId
     */
    @GET("open/v4/user/sendSmsVerifyCode")
    Observable<JsonObject> getSmsLoginVerifyCode(@Query("appId") String appId,
                                                 @Query("clientId") String clientId,
                                                 @Query("mobile") String mobile,
                                                 @Query("whatfor") String whatfor,
                                                 @Query("userId") String userId
    );

    /**
     * getSmsConfig
     *
     * @param clientId
     * @param appId
     */
    @GET("open/v4/user/getSmsBindCode")
    Observable<JsonObject> getSmsConfig(@Query("clientId") String clientId,
                                        @Query("appId") String appId
    );


    /**
     * checkSmsVerifyCode
     *
     * @param appId
     * @param clientId
     * @param mobile
     * @param vcode
     */
    @GET("open/v4/user/checkSmsVerifyCode")
    Observable<JsonObject> checkSmsVerifyCode(@Query("appId") String appId,
                                              @Query("clientId") String clientId,
                                              @Query("mobile") String mobile,
                                              @Query("vcode") String vcode
    );


    /**
     * checkSmsBind
     *
     * @param appId
     * @param clientId
     * @param bindOrderId
     */
    @GET("open/v4/user/checkSmsBindCode")
    Observable<JsonObject> checkSmsBind(@Query("appId") String appId,
                                        @Query("clientId") String clientId,
                                        @Query("bindOrderId") String bindOrderId
    );

    /**
     * 验证账号密码是否匹配
     *
     * @param appId     应用ID
     * @param clientId  客户端ID
     * @param mobile    手机号
     * @param password  密码
     * @param userId    账号
     */
    @FormUrlEncoded
    @POST("open/v4/user/checkPassword")
    Observable<JsonObject> checkPassword(@Query("appId") String appId,
                                         @Query("clientId") String clientId,
                                         @Query("mobile") String mobile,
                                         @Field("password") String password,
                                         @Query("userId") String userId
    );

    /**
     * 修改密码
     *
     * @param appId
     * @param clientId
     * @param mobile
     * @param password
     * @param vcode
     */
    @FormUrlEncoded
    @POST("open/v4/user/changePassword")
    Observable<JsonObject> changePassword(@Query("appId") String appId,
                                          @Query("clientId") String clientId,
                                          @Query("mobile") String mobile,
                                          @Field("password") String password,
                                          @Query("vcode") String vcode
    );


    /**
     * 获取360的账号信息
     *
     * @param token accessToken
     */
    @GET("open/v4/360user/info")
    Observable<JsonObject> get360UserInfo(@Query("access_token") String token);

    /**
     * guest条件下 请求bindCode
     *
     * @param clientId
     * @param appId
     * @param token
     * @param userId
     * @param passwd
     */
    @FormUrlEncoded
    @POST("open/v4/user/getGuestBindCode")
    Observable<JsonObject> getGuestBindCode(@Query("clientId") String clientId,
                                            @Query("appId") String appId,
                                            @Query("token") String token,
                                            @Query("userId") String userId,
                                            @Field("passwd") String passwd
    );


    // ----------------------SDK 6.0接口---------------------

    /**
     * 1.验证码接口
     *
     * @param appId
     * @param clientId
     * @param imei
     * @param androidId
     * @param mac
     * @param uuid
     * @param mobile
     * @param type      验证码类型
     */
    @GET("/open/v6/user/sendSmsCode")
    Observable<JsonObject> getVerifyCode(@Query("appId") String appId,
                                         @Query("clientId") String clientId,
                                         @Query("imei") String imei,
                                         @Query("androidId") String androidId,
                                         @Query("mac") String mac,
                                         @Query("uuid") String uuid,
                                         @Query("mobile") String mobile,
                                         @Query("type") String type
    );

    /**
     * 2.换绑手机接口
     *
     * @param appId
     * @param clientId
     * @param imei
     * @param androidId
     * @param mac
     * @param uuid
     * @param userId
     * @param passwd
     * @param vcode
     * @param mobile
     * @param extra     额外参数
     */
    @FormUrlEncoded
    @POST("/open/v6/user/unbindMobile")
    Observable<JsonObject> exchangeMobile(@Query("appId") String appId,
                                          @Query("clientId") String clientId,
                                          @Query("imei") String imei,
                                          @Query("androidId") String androidId,
                                          @Query("mac") String mac,
                                          @Query("uuid") String uuid,
                                          @Query("userId") String userId,
                                          @Field("passwd") String passwd,
                                          @Query("vcode") String vcode,
                                          @Query("mobile") String mobile,
                                          @Query("extra") String extra
    );

    /**
     * 5.1用户登录接口
     *
     * @param appId
     * @param deviceId
     * @param clientId
     * @param phoneType
     * @param deviceName
     * @param mac
     * @param imei
     * @param imsi
     * @param androidId
     * @param iccid
     * @param nickName
     * @param passWord
     */
    @FormUrlEncoded
    @POST("/open/v6/user/login/loginByUserName")
    Observable<JsonObject> loginByUserName(@Query("appId") String appId,
                                           @Query("deviceId") String deviceId,
                                           @Query("clientId") String clientId,
                                           @Query("phoneType") String phoneType,
                                           @Query("deviceName") String deviceName,
                                           @Query("mac") String mac,
                                           @Query("imei") String imei,
                                           @Query("imsi") String imsi,
                                           @Query("androidId") String androidId,
                                           @Query("iccid") String iccid,
                                           @Query("nickName") String nickName,
                                           @Field("passWord") String passWord
    );

    /**
     * 5.2用户注册接口
     *
     * @param appId
     * @param deviceId
     * @param clientId
     * @param phoneType
     * @param deviceName
     * @param mac
     * @param imei
     * @param imsi
     * @param androidId
     * @param iccid
     * @param mobile      手机号
     * @param vcode       验证码
     * @param nickName    昵称
     * @param password    密码
     */
    @FormUrlEncoded
    @POST("/open/v6/user/regist/createUserByName")
    Observable<JsonObject> createUserByName(@Query("appId") String appId,
                                            @Query("deviceId") String deviceId,
                                            @Query("clientId") String clientId,
                                            @Query("phoneType") String phoneType,
                                            @Query("deviceName") String deviceName,
                                            @Query("mac") String mac,
                                            @Query("imei") String imei,
                                            @Query("imsi") String imsi,
                                            @Query("androidId") String androidId,
                                            @Query("iccid") String iccid,
                                            @Query("mobile") String mobile,
                                            @Query("vcode") String vcode,
                                            @Query("nickName") String nickName,
                                            @Field("password") String password
    );

    /**
     * 5.3检测用户名是否存在
     *
     * @param nickName
     */
    @GET("/open/v6/user/regist/checkUserName")
    Observable<JsonObject> check_user_name(@Query("nickName") String nickName);

    /**
     * 5.3发送验证码
     *
     * @param appId
     * @param clientId
     * @param mobile
     * @param type
     * @param nickName
     */
    @GET("/open/v6/user/sendSmsCode")
    Observable<JsonObject> sendSmsCode(@Query("appId") String appId,
                                       @Query("clientId") String clientId,
                                       @Query("mobile") String mobile,
                                       @Query("type") String type,
                                       @Query("nickName") String nickName
    );

    /**
     * 5.4重置密码
     *
     * @param mobile   手机号
     * @param vcode    验证码
     * @param nickName 昵称
     * @param passWord 密码
     */
    @FormUrlEncoded
    @POST("/open/v6/user/regist/changePassword")
    Observable<JsonObject> changePassword(@Query("mobile") String mobile,
                                          @Query("vcode") String vcode,
                                          @Query("nickName") String nickName,
                                          @Field("passWord") String passWord);

    /**
     * 5.5 account info check
     *
     * @param appId
     * @param clientId
     * @param imei
     * @param androidId
     * @param mac
     * @param uuid
     * @param mobile
     * @param userId
     */
    @GET("/open/v6/user/accountInfoCheck")
    Observable<JsonObject> v6AccountInfoCheck(@Query("appId") String appId,
                                              @Query("clientId") String clientId,
                                              @Query("imei") String imei,
                                              @Query("androidId") String androidId,
                                              @Query("mac") String mac,
                                              @Query("uuid") String uuid,
                                              @Query("mobile") String mobile,
                                              @Query("userId") String userId
    );
}
