package com.alritra.gamesdk.data;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.http.GET;
import retrofit.http.QueryMap;
import retrofit.http.Url;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * GET requests to a full URL through SDKWrapper's Retrofit, which signs them when asked.
 */
public class ApiHelper {

    interface ApiService {
        @GET
        Observable<JsonObject> get(@Url String url, @QueryMap Map<String, String> params);
    }

    private static ApiHelper instance;

    private ApiService signedService;
    private ApiService plainService;

    public static synchronized ApiHelper getInstance() {
        if (instance == null) {
            instance = new ApiHelper();
            // The services are built right after creation, so get() never finds them null.
            instance.refreshApi();
        }
        return instance;
    }

    /**
     * Rebuilds the services on SDKWrapper's current Retrofit.
     */
    public void refreshApi() {
        // Call this again after SDKWrapper's Retrofit changes, or requests keep using the old one.
        signedService = SDKWrapper.getInstance().getRetrofit(true).create(ApiService.class);
        plainService = SDKWrapper.getInstance().getRetrofit(false).create(ApiService.class);
    }

    /**
     * GETs url with the String entries of params as query parameters, adding the signature "code"
     * when encrypt is set, and gives the answer as a JSONObject; runs on the io scheduler. tag is
     * not sent; it names the request in the log.
     */
    public Observable<JSONObject> get(String url, Bundle params, boolean encrypt, Object tag) {
        Map<String, String> query = new HashMap<String, String>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Values that are not Strings (ints, booleans, bundles) are dropped, not
                // converted, so put numbers in as strings.
                if (value instanceof String) {
                    query.put(key, (String) value);
                }
            }
        }
        SDKLog.i("api get " + url + " tag=" + tag);
        // Gson's JsonObject is converted to org.json through its text.
        return (encrypt ? signedService : plainService).get(url, query)
                .map(new Func1<JsonObject, JSONObject>() {
                    @Override
                    public JSONObject call(JsonObject json) {
                        try {
                            return new JSONObject(json.toString());
                        } catch (JSONException e) {
                            // A body that is not a JSON object reaches the subscriber as onError.
                            throw new IllegalStateException("not a JSON object: " + json, e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
