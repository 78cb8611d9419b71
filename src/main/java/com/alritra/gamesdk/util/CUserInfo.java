/*
 * Builds request signatures from key/value pairs sorted by key and offers entry points for
 * uploading user pictures. Upload results are reported through IUploadHeadOb. A signature covers
 * the SDK's app id, client id, auth code and user id plus one field supplied by the caller.
 */
package com.alritra.gamesdk.util;

import android.util.Log;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.gameutil.GameUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CUserInfo {
    static String TAG = "CUserInfo";

    public interface IUploadHeadOb {
        void onUploadSucc(String imgUrl);
        void onUploadFail(int errCode, String error);
    }

    private static String getEncrptyCode(String urlKey, String url) {
        Map<String, String> map = new HashMap<String, String>();
        // Values are appended to "" so they become String and are not skipped by the instanceof
        // check in the signing method.
        map.put("appId", SDKWrapper.getInstance().getAppId() + "");
        map.put("clientId", SDKWrapper.getInstance().getClientId());
        map.put("authorCode", SDKWrapper.getInstance().getAuthCode());
        map.put("userId", SDKWrapper.getInstance().getUid() + "");
        map.put(urlKey, url);
        return getEncrptyCode(map);
    }

    /**
     * Sorts the keys, joins the String values as k=v with "&", DES-encodes that text and returns
     * its MD5; Http.createUrlEncryptCode signs requests with it too.
     */
    static String getEncrptyCode(Map<String, String> map) {
        Object[] key = map.keySet().toArray();
        Arrays.sort(key);
        StringBuilder buff = new StringBuilder();
        boolean flag = true;
        for (Object element : key) {
            // A null value fails instanceof, so keys with null values are left out of the signed
            // text rather than written as "null".
            if (map.get(element) instanceof String) {
                String value = map.get(element);
                // flag puts "&" only between pairs. Example: {b=2, a=1} is sorted and joined as
                // "a=1&b=2".
                if (flag) {
                    flag = false;
                } else {
                    buff.append("&");
                }
                buff.append(element + "=" + value);
            }
        }
        SDKLog.d("AlriTra", "加密前 " + buff.toString());
        String strRet = MD5Util.MD5(AlriTraUtil.desEncodeString(buff
                .toString()));
        SDKLog.d("AlriTra", "加密后" + strRet);
        return strRet;
    }

    // ---------上传用户头像与生活照片对外接口------//
    public static void uploadHead(String codeHead, IUploadHeadOb ob) {

    }

    public static void uploadLifePic(String codeLife, IUploadHeadOb ob) {
        GameUtil.getIns().upLoadLifePic(codeLife, new SDKCallBack.UserInfo() {
            @Override
            public void callback(int code, String info) {
                // Code 0 means success, and info is passed on as the image URL. Any other code
                // goes to onUploadFail with its message.
                if (code == 0) {
                    ob.onUploadSucc(info);
                } else {
                    ob.onUploadFail(code, info);
                }
            }
        });
    }

    public static void uploadPreHead(String codePreHead, IUploadHeadOb ob) {
        // An invalid string is rejected with code -1 before anything else happens.
        if (!SDKValid.IsValidString(codePreHead)) {
            Log.e(TAG, "Pic Url is Invalid");
            ob.onUploadFail(-1, "图片URL有误，请重试");
            return;
        }
    }
}
