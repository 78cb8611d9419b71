package com.alritra.gamesdk.login.model;

/**
 * Reply of the password reset (changePassword), read through Gson from the whole reply.
 */
public class PwdResetResult {
    /**
     * Gson leaves this null when the reply has no "result" object, so check it before reading code
     * or info.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int code;
        private String info;

        public int getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }
    }
}
