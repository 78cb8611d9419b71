/*
 * Keeps one static JSON object for the process whose "appid" member maps each third-party pay
 * channel name to its app id, and returns it as text.
 */
package com.alritra.gamesdk.android;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPay
{
    // 第三方支付渠道app_id
    private static JSONObject payinfojson = new JSONObject();

    public static String getPayInfo()
    {
        return payinfojson.toString();
    }

    /**
     * Setting a name again replaces its id; setPayInfo("a", "1") makes getPayInfo return
     * {"appid":{"a":"1"}}.
     */
    public static void setPayInfo(String name, String appid)
    {
        JSONObject appidobj = null;
        if(payinfojson.optJSONObject("appid")!=null){
            appidobj = payinfojson.optJSONObject("appid");
        }else{
            appidobj = new JSONObject();
        }
        
        try
        {
            appidobj.put(name, appid);
            payinfojson.put("appid", appidobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
