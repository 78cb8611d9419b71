package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

import java.io.Serializable;

/**
 * Data the login screens collect from the user.
 */
public class ViewEventData {

    /**
     * What the user typed on a login screen; it travels in Intents and Bundles, hence Serializable.
     */
    public static class LoginClick implements Serializable {
        /**
         * Phone number, sent as mobile.
         */
        public String account;
        /**
         * Like every field here it must stay Serializable, localLoginData's type included, or
         * writing the object into an Intent or Bundle fails.
         */
        public String password;
        /**
         * SMS verify code, sent as vcode.
         */
        public String smsCode;
        /**
         * What the verify code is for: "register" or "set_password".
         */
        public String typeVerifyCode;
        /**
         * The remembered local account, if one was chosen.
         */
        public LocalLoginDataWrapper localLoginData;
    }
}
