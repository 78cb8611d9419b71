package com.alritra.gamesdk.activity;

import com.alritra.gamesdk.api.AlritraCallback;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.config.AlriTraInterface;
import com.alritra.gamesdk.gameutil.GameUtil;

/**
 * The friend and rank calls of AlriTra, run by GameUtil: a result code 0 reaches
 * FriendCallback.onSuccess, any other code onFailure.
 */
public class AlriTraFriend {

    /**
     * A null callback is allowed; the result is then dropped. Only code 0 counts as success.
     */
    private static SDKCallBack.UserInfo wrap(final AlriTraInterface.FriendCallback callback) {
        return new SDKCallBack.UserInfo() {
            @Override
            public void callback(int code, String info) {
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess(code, info);
                } else {
                    callback.onFailure(code, info);
                }
            }
        };
    }

    public static void friendAdd(String uid, AlriTraInterface.FriendCallback callback) {
        GameUtil.getIns().addFriend(uid, wrap(callback));
    }

    public static void friendDelete(String uid, AlriTraInterface.FriendCallback callback) {
        GameUtil.getIns().deleteFriend(uid, wrap(callback));
    }

    public static void friendRequestVerify(String uid, int askStatus, AlriTraInterface.FriendCallback callback) {
        GameUtil.getIns().confirmFriendRequest(uid, askStatus, wrap(callback));
    }

    public static void friendList(AlriTraInterface.FriendCallback callback) {
        GameUtil.getIns().getFriendList(wrap(callback));
    }

    public static void friendRequestList(AlriTraInterface.FriendCallback callback) {
        GameUtil.getIns().getFriendRequestList(wrap(callback));
    }

    public static void friendNearby(AlriTraInterface.FriendCallback callback) {
        GameUtil.getIns().getFriendListNearby(wrap(callback));
    }

    public static void friendContact(AlriTraInterface.FriendCallback callback) {
        GameUtil.getIns().getFriendListContact(wrap(callback));
    }

    public static void inviteContact(AlriTraInterface.FriendCallback callback) {
        GameUtil.getIns().inviteContact(wrap(callback));
    }

    /**
     * Unlike the friend calls, every code goes to one onComplete, and the caller checks the code.
     */
    public static void getRank(String rankType, String rankId, String config, final AlritraCallback callback) {
        GameUtil.getIns().getRank(rankType, rankId, config, new SDKCallBack.UserInfo() {
            @Override
            public void callback(int code, String info) {
                if (callback != null) {
                    callback.onComplete(code, info);
                }
            }
        });
    }
}
