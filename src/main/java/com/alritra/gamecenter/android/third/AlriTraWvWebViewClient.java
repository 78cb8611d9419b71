/*
 * Keeps web links inside the WebView and sends any url whose scheme is not "http:" or "https:"
 * (checked case-sensitively) to another app with ACTION_VIEW.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alritra.gamesdk.util.SDKLog;

public class AlriTraWvWebViewClient extends WebViewClient {
    private String weixinSchema = null;
    private Activity act;

    public AlriTraWvWebViewClient(Activity act) {
        this.act = act;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        // Returning true stops the WebView from loading the url itself. startActivity runs on a
        // new thread, and a failure such as no app for the scheme is only printed. Returning false
        // lets http(s) load normally.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SDKLog.i("----------------------->" + url);
                        Intent jumpToOtherAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        act.startActivity(jumpToOtherAppIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return true;
        }
        return false;
    }
}
