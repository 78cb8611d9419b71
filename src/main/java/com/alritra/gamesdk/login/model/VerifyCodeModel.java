package com.alritra.gamesdk.login.model;

/**
 * Reply of the SMS verify code request, read through Gson from the whole reply; mobile is the
 * phone the code was sent to.
 */
public class VerifyCodeModel {
    /**
     * Gson leaves this null when the reply has no "result" object, so check it before reading
     * code, info or mobile.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int code;
        private String info;
        private String mobile;

        public int getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
