/*
 * Parses a server JSON reply into a result object, and each subclass fills its own fields through
 * parseResult. Both parse methods return the receiver cast to T, so a subclass is expected to
 * declare itself as T to allow chained calls. The outcome is carried in code and info: -2 means
 * empty input, and -1 means malformed JSON or an exception during parsing.
 */
package com.alritra.gamesdk.model.response;

import android.text.TextUtils;

import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultBase<T>
{
    private String	info			= null;

    private String	json			= null;

    private String	cmd				= null;

    private int		code			= 0;

    @SuppressWarnings("unchecked")
    public T parse(JSONObject json)
    {
        if (json == null)
        {
            SDKLog.e("json is null");
            code = -2;
            info = "json is null";
            return (T) this;
        }
        this.json = json.toString();
        try
        {
            JSONObject error = json.optJSONObject("error");
            JSONObject result = json.optJSONObject("result");
            this.cmd = json.optString("cmd");
            if (result != null)
            {
                this.code = result.optInt("code");
                this.info = result.optString("info");
                parseResult(result);
            }
            // The error block is read after result, so when both are present its code and info
            // overwrite those taken from result, even though parseResult has already run.
            if (error != null)
            {
                this.code = error.optInt("code");
                this.info = error.optString("info");
            }
        }
        catch (Exception e)
        {
            SDKLog.e(e.getLocalizedMessage(), e);
            // An exception thrown by a subclass's parseResult also lands here, which leaves code
            // at -1 while cmd and json are already set.
            code = -1;
            info = "网络请求JSON数据异常,JSON=" + json + '\n' + e.getLocalizedMessage();
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T parse(String json)
    {
        if (TextUtils.isEmpty(json))
        {
            SDKLog.e("json is null");
            code = -2;
            info = "json is null";
            return (T) this;
        }
        this.json = json;
        JSONObject data = null;
        try
        {
            data = new JSONObject(json);
        }
        catch (JSONException e)
        {
            SDKLog.e(e.getLocalizedMessage(), e);
            code = -1;
            info = "网络请求JSON数据异常,JSON=" + json + '\n' + e.getLocalizedMessage();
            return (T) this;
        }
        return parse(data);
    }

    protected abstract void parseResult(JSONObject json);

    public int getCode()
    {
        return code;
    }

    public String getJson()
    {
        return json;
    }

    public String getInfo()
    {
        return info;
    }

    public String getCmd()
    {
        return cmd;
    }
}
