package com.alritra.gamesdk.gameutil.model;

/**
 * Reply of the friend calls: {"result":{"code":0,"info":"..."}}; code 0 means success.
 */
public class FriendResult {

    /**
     * Null when the reply has no "result" object, so check it before calling getCode.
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
