/*
 * Opens a WeChat payment URL and reports back when the user returns. It loads the URL in an
 * embedded WebView when the pay type is "wxh5", and otherwise hands it to another app with an
 * ACTION_VIEW intent. pay() packs the url, pay type and host into intent extras, and init() reads
 * them back. The first onResume after init() only clears initResume. A later resume means the user
 * has come back, so the activity calls WeixinWap's resume callback and finishes.
 */
package com.alritra.gamecenter.android.third;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlriTraWvActivity extends AlriTraBaseActivity {

    /**
     * Extras keys written by pay() and read by init(); both sides must use the same strings or
     * init() finds nothing.
     */
    private static final String KEY_H5_HOST = "h5Host";
    private static final String KEY_URL = "url";
    private static final String PAY_TYPE = "paytype";

    private String url = null;
    public String paytype = null;
    private String h5Host;

    /**
     * Stays true until the first onResume, so the resume that follows opening the activity is not
     * mistaken for the user returning from payment.
     */
    private boolean initResume = true;


    /**
     * 启动activity跳转方法
     */
    public static void pay(Context ctx, String url, String paytype, String h5Host) {
        // A null argument is still stored under its key, so init() then reads null for it.
        Bundle pars = new Bundle();
        pars.putString(KEY_URL, url);
        pars.putString(PAY_TYPE, paytype);
        pars.putString(KEY_H5_HOST, h5Host);
        Intent intent = new Intent(ctx, AlriTraWvActivity.class);
        intent.putExtras(pars);
        ctx.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void init(Bundle savedInstanceState) {
        // Reset on every init so the resume right after this launch is skipped again.
        initResume = true;
        Intent i = getIntent();
        WebView wv = null;
        if (i != null) {
            Bundle bundle = i.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(KEY_URL)) {
                    url = bundle.getString(KEY_URL);
                }
                if (bundle.containsKey(PAY_TYPE)) {
                    paytype = bundle.getString(PAY_TYPE);
                }
                if (bundle.containsKey(KEY_H5_HOST)) {
                    h5Host = bundle.getString(KEY_H5_HOST);
                }
            }
        }

        // With an empty url the activity only logs and stays open; when the user leaves and comes
        // back, onResume fires the callback and finishes it.
        if (TextUtils.isEmpty(url)) {
            SDKLog.e("wx wap pay url == " + url);
        } else {
            // Only "wxh5" loads inside the WebView; every other pay type, null included, goes to
            // the ACTION_VIEW branch.
            if ("wxh5".equals(this.paytype)) {
                wv = (WebView) findViewById("webview");
                if (wv != null) {
                    this.paytype = null;
                    WebSettings ws = wv.getSettings();
                    ws.setJavaScriptEnabled(true);
                    // Links with non-http(s) schemes on the page are passed on to other apps by
                    // this client.
                    wv.setWebViewClient(new AlriTraWvWebViewClient(this));

                    SDKLog.i("wechat h5 host, " + h5Host);

                    // On Android releases 4.4.3 and 4.4.4 the url is not loaded directly. A
                    // one-line HTML page is loaded with h5Host as its base URL and redirects by
                    // script, so the navigation starts from that origin. JSONObject.quote turns
                    // the url into a JS string literal, escaping quotes and writing "</" as "<\/"
                    // so the url cannot close the script tag.
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        if (TextUtils.isEmpty(h5Host)) {
                            h5Host = "http://open.paygateway.example/";
                        }
                        String newData = "<script>window.location.href=" + JSONObject.quote(url) + ";</script>";
                        wv.loadDataWithBaseURL(h5Host, newData, "text/html", "utf-8", null);
                    } else {
                        Map<String, String> extraHeaders = new HashMap<String, String>();

                        // Same fallback host as the base-URL branch, used here as the Referer
                        // header.
                        if (!TextUtils.isEmpty(h5Host)) {
                            extraHeaders.put("Referer", h5Host);
                        } else {
                            extraHeaders.put("Referer", "http://open.paygateway.example/");
                        }
                        wv.loadUrl(url, extraHeaders);
                    }
                    // The url is cleared once loading has started.
                    url = null;
                }
            } else {
                // If no app handles the url's scheme, startActivity throws
                // ActivityNotFoundException. The callback turns that into a "WeChat not installed"
                // toast and an order cancel, and the activity then closes.
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } catch (Exception e) {
                    // The callback is null unless WeixinWap.weixinWeb or weixinH5 ran first.
                    if (WeixinWap.getIns().getResumeCallback() != null) {
                        WeixinWap.getIns().getResumeCallback().onException(e);
                    } else {
                        SDKLog.e("wx wap pay callback == null");
                    }
                    finish();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after init only clears the flag. Any later one starts the order query
        // through the callback and closes the activity.
        if (!initResume) {
            if (WeixinWap.getIns().getResumeCallback() != null) {
                WeixinWap.getIns().getResumeCallback().onResume();
            } else {
                SDKLog.e("wx wap pay callback == null");
            }
            finish();
        } else {
            initResume = false;
        }
    }

    @Override
    public int getContentLayoutId() {
        // The layout is looked up by resource name through the base class.
        return getLayoutId("tuyoowc_activity");
    }

    @Override
    protected void setupComponent() {

    }

    @Override
    protected void freeComponent() {

    }

}
