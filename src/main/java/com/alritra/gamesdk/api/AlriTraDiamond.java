package com.alritra.gamesdk.api;

import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * The user's diamonds on the server.
 */
public class AlriTraDiamond {

    private static AlriTraDiamond ins;

    public static synchronized AlriTraDiamond getIns() {
        if (ins == null) {
            ins = new AlriTraDiamond();
        }
        return ins;
    }

    /**
     * Fetches the diamond list: code 0 gives onSuccess with the server's JSON; another code gives
     * onFailure with the server's info, and a failed request onFailure(1, its error).
     */
    public void requestDiamondList(final AlriTra.DiamondCallback callback) {
        // callback is used without a null check, so it must not be null.
        PayNetMsgCenter.getIns().getDiamondList().subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request gives code 1 (CODE_FAILED) and the error's text.
                callback.onFailure(SDKCallBack.CODE_FAILED, String.valueOf(e));
            }

            @Override
            public void onNext(JSONObject json) {
                // Success depends on the code inside the answer; a completed request alone is not
                // enough.
                ApiResult result = new ApiResult().parse(json);
                if (result.getCode() == 0) {
                    callback.onSuccess(result.getCode(), result.getJson());
                } else {
                    callback.onFailure(result.getCode(), result.getInfo());
                }
            }
        });
    }
}
