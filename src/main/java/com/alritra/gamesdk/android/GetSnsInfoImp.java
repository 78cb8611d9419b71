/*
 * Turns a third-party login request into a SnsInfo record and passes it to the callback given at
 * construction, with code 0 and an empty message, without making any request. The account id
 * becomes the identity, and the token and the type name go into the ids map. Nothing happens when
 * that callback is null.
 */
package com.alritra.gamesdk.android;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.login.model.SnsInfo;

import java.util.HashMap;

public class GetSnsInfoImp implements SnsCallbackHook {

    private SDKCallBack<SnsInfo> callback;

    private String typeName;

    public GetSnsInfoImp(String typeName, SDKCallBack<SnsInfo> callback) {
        this.typeName = typeName;
        this.callback = callback;
    }

    @Override public void snsLogin(String snsId, String snsToken, Bundle data, SDKCallBack.Sns snsCallback) {
        if (callback != null) {
            SnsInfo info = new SnsInfo();

            info.indentity = snsId;
            HashMap<String, String> ids = new HashMap<String, String>();
            ids.put("snsOthers", snsToken);
            ids.put("sdkName", typeName);
            info.ids = ids;

            info.extras = data;
            // The type is the text before the first colon, so "wx:123" gives "wx"; an id with no
            // colon is used whole.
            info.snsType = snsId.split(":")[0];
            info.type = typeName;
            callback.call(0, info, "");
        }
    }
}
