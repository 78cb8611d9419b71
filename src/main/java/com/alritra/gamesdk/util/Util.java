package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.alritra.gamesdk.api.SDKWrapper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Util {

    /**
     * The timeout applies to connect and to read separately, so a slow server can hold the worker
     * for about 30 s.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Listener of sendMsg, called on the request's worker thread.
     */
    public interface RequestListener {
        void onComplete(String url, String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);

        void onMalformedURLException(MalformedURLException e);
    }

    /**
     * Maps json onto cls with Gson; null when json is empty or does not fit.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // Gson gives null for empty input and throws on JSON that does not fit; the throw is
            // caught here.
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            SDKLog.e("fromJson failed: " + json, e);
            return null;
        }
    }

    public static int getSimState() {
        Context context = SDKWrapper.getInstance().getContext();
        if (context == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState();
    }

    /**
     * True for large and extra-large screens.
     */
    public static boolean isTablet(Context c) {
        if (c == null) {
            return false;
        }
        int size = c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The masked value is a size class. Large and extra-large are the two at or above LARGE;
        // undefined is 0.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Hides the middle four digits of an 11-digit phone, e.g. 138****1234; other text is returned
     * as it is, and null as "".
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        // The length check counts characters, not digits, so any 11-character text is masked, e.g.
        // "13812345678" gives "138****5678".
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void sendMsg(String url, Bundle params, boolean encrypt, RequestListener l, Object state) {
        // Without a method, the request is a GET.
        sendMsg(url, params, encrypt, l, state, "GET");
    }

    /**
     * Sends params to url on a worker thread, as query parameters for GET and as a form body for
     * POST, with the request signature "code" added when encrypt is set, and hands the response
     * body to l. state is kept as the worker thread's name suffix for the logs.
     */
    public static void sendMsg(final String url, final Bundle params, final boolean encrypt,
                               final RequestListener l, final Object state, final String httpMethod) {
        // Each call gets a new thread; l runs on it, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // FileNotFoundException and MalformedURLException both extend IOException, so
                // their catches must stay ahead of it.
                try {
                    String body = request(url, params, encrypt, httpMethod);
                    if (l != null) {
                        l.onComplete(url, body);
                    }
                } catch (FileNotFoundException e) {
                    SDKLog.e("sendMsg " + url, e);
                    if (l != null) {
                        l.onFileNotFoundException(e);
                    }
                } catch (MalformedURLException e) {
                    SDKLog.e("sendMsg " + url, e);
                    if (l != null) {
                        l.onMalformedURLException(e);
                    }
                } catch (IOException e) {
                    SDKLog.e("sendMsg " + url, e);
                    if (l != null) {
                        l.onIOException(e);
                    }
                }
            }
        }, "sendMsg-" + state).start();
    }

    private static String request(String url, Bundle params, boolean encrypt, String httpMethod)
            throws IOException {
        // The Bundle is copied, so adding "code" leaves the caller's Bundle unchanged.
        Bundle all = params == null ? new Bundle() : new Bundle(params);
        if (encrypt && !all.isEmpty()) {
            // The signature covers the caller's params, so "code" is not part of its own
            // signature. An empty request gets no code.
            all.putString("code", Http.createUrlEncryptCode(params));
        }
        String query = encodeParams(all);
        // Any other method, null included, is sent as GET.
        boolean post = "POST".equalsIgnoreCase(httpMethod);
        if (!post && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        SDKLog.i("sendMsg " + httpMethod + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // An HTTP status of 400 or more makes this throw, 404 as FileNotFoundException, so
            // only a successful body reaches onComplete.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // This runs on success and on failure alike.
            conn.disconnect();
        }
    }

    private static String encodeParams(Bundle params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value == null) {
                // Null values are left out entirely. Other values are sent through String.valueOf,
                // e.g. int 5 as "5".
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Form encoding turns a space into "+", so "a b" is sent as "a+b".
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }
        return sb.toString();
    }
}
