/*
 * Turns the login-config JSON into a LoginConfig holding the local, snsIdVisible and account
 * flags, the tips text and the list of SDK entries, and records the name of the first entry marked
 * force in forceLogin.
 */
package com.alritra.gamesdk.login.model;

import android.text.TextUtils;

import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declaration：获取登录配置信息对应的返回数据
 *
 */
public class LoginConfigResult extends ResultBase<LoginConfigResult>
{
    public LoginConfig loginConfig;

    @Override
    protected void parseResult(JSONObject data)
    {
        if (data != null)
        {
            loginConfig = new LoginConfig();
            loginConfig.local = data.optBoolean("local");
            loginConfig.snsIdVisible = data.optBoolean("snsIdVisible");
            loginConfig.account = data.optBoolean("account");
            loginConfig.tips = data.optString("tips");

            JSONArray jsonArray = data.optJSONArray("sdks");
            // When sdks is missing or empty, loginConfig.sdks is not assigned here rather than set
            // to an empty list.
            if (jsonArray != null && jsonArray.length() > 0)
            {
                int length = jsonArray.length();
                loginConfig.sdks = new ArrayList<>();
                for (int i = 0; i < length; i++)
                {
                    LoginConfig.SdkInfo sdkInfo = Util.fromJson(jsonArray.optJSONObject(i).toString(), LoginConfig.SdkInfo.class);
                    // Only the first forced entry wins: with entries a (force false), b (true) and
                    // c (true), forceLogin becomes b.
                    if (TextUtils.isEmpty(loginConfig.forceLogin) && sdkInfo.force)
                    {
                        loginConfig.forceLogin = sdkInfo.name;
                    }
                    loginConfig.sdks.add(sdkInfo);
                }
            }
        }
    }
}
