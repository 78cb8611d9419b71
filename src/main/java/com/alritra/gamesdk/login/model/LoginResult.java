/*
 * Parses a login reply into two top-level flags, a LoginInfo mapped from the whole object, and
 * bindList built from each usable entry of userList.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.model.data.ServerUserInfo;
import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResult extends ResultBase<LoginResult> implements Serializable
{
    public LoginInfo loginInfo = null;
    /**
     * Stays null unless at least one userList entry maps to a non-null ServerUserInfo.
     */
    public ArrayList<ServerUserInfo> bindList = null;
    public String exitSDK = null;
    public boolean disableDuokuAds = false;

    @Override
    protected void parseResult(JSONObject data)
    {
        // optString and optBoolean with a default keep missing keys from throwing; exitSDK becomes
        // an empty string when absent.
        exitSDK = data.optString("exitSDK");
        disableDuokuAds = data.optBoolean("disableDuokuAds", false);

        loginInfo = Util.fromJson(data.toString(), LoginInfo.class);

        JSONArray list = data.optJSONArray("userList");
        if (list != null && list.length() > 0)
        {
            for (int i = 0; i < list.length(); i++)
            {
                JSONObject userInfo = list.optJSONObject(i);
                // Entries that are not objects, or that map to null, are skipped, so bindList can
                // be shorter than userList; three entries with one a plain number give two users.
                if (userInfo != null)
                {
                    ServerUserInfo mServerUserInfo = Util.fromJson(userInfo.toString(), ServerUserInfo.class);
                    if (mServerUserInfo != null)
                    {
                        if (bindList == null)
                        {
                            bindList = new ArrayList<>();
                        }

                        bindList.add(mServerUserInfo);
                    }
                }
            }
        }
    }
}
