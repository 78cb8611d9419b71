package com.alritra.gamesdk.gameutil.model;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Requests that GameUtil publishes on EventBus for GameUtilManager and GameUtilCallBack.
 */
public class GameUtilModel {

    /**
     * An avatar or photo upload: a preset avatar address (headURL) or a local image file
     * (headPath).
     */
    public static class PIC {
        public String headURL;
        public String headPath;
        public SDKCallBack.UserInfo uploadCallBack;
    }

    /**
     * Opening the customer-service page.
     */
    public static class SERVICE {
        public String url;
        public SDKCallBack.UserInfo callback;
    }

    /**
     * The player's profile to store on the server.
     */
    public static class USERINFO {
        public String platform;
        public String name;
        public String trueName;
        public String address;
        public String idcardno;
        public String phoneNumber;
        public String sex;
        public String headurl;
        /**
         * When set, added to the server reply as "openId".
         */
        public String openId;
        public SDKCallBack.UserInfo callback;
    }

    /**
     * A plain HTTP request: sendParams go to url with httpMethod ("GET" when empty), signed when
     * isEncrty is set; callback gets the transport code and the reply text.
     */
    public static class NETWORK {
        public Bundle sendParams;
        public String url;
        public String httpMethod;
        /**
         * False unless set, so requests go unsigned by default.
         */
        public boolean isEncrty;
        public SDKCallBack.Base1 callback;
    }
}
