/*
 * Turns event-bus requests into backend calls and answers either on the bus or through a callback
 * carried in the request. getIns builds one shared instance. Its init creates the Retrofit service
 * from SDKWrapper and subscribes one handler per topic. Each Retrofit call reads the
 * gameUtilService and sdkWrapper fields when the event arrives, so refreshApi changes the service
 * for all later requests without subscribing again. User-info replies go to their own "_BACK"
 * topics. All three picture uploads publish to the same NET_POST_PIC_BACK topic, so a listener
 * there cannot tell which upload answered.
 */
package com.alritra.gamesdk.gameutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.util.Base64;
import com.alritra.gamesdk.util.BitmapUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKValid;
import com.alritra.gamesdk.util.Util;
import com.alritra.gamesdk.util.WXUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Routes SDK event-bus requests (user info, avatar and photo uploads, generic HTTP sends) to the
 * backend and publishes results back on the bus under "_BACK" topics; it also reads the location
 * and shows the customer-service page.
 */
public class GameUtilManager {

    /**
     * Stays null until the first getIns call creates the instance.
     */
    private static GameUtilManager gameUtilManager;
    private GameUtilService gameUtilService = null;
    private SDKWrapper sdkWrapper = null;

    /**
     * The first call builds the instance and runs init, which subscribes the handlers; later calls
     * return the same object and do not subscribe again.
     */
    public static GameUtilManager getIns() {
        if (gameUtilManager == null) {
            gameUtilManager = new GameUtilManager();
            gameUtilManager.init();
        }
        return gameUtilManager;
    }

    /**
     * The handler fields are instance initializers, so they are already set when init subscribes
     * them. The service must exist before any event arrives, because the handlers call it
     * directly.
     */
    private void init() {
        sdkWrapper = SDKWrapper.getInstance();
        gameUtilService = sdkWrapper.getRetrofit().create(GameUtilService.class);

        EventBus.subscribe("NET_POST_LIFE_PIC", onPostLifePic);
        EventBus.subscribe("NET_POST_PREHEAD", onPostPreHead);
        EventBus.subscribe("NET_POST_NATIVE_HEAD", onPostNativeHead);
        EventBus.subscribe("NET_SEND_PARAM", onSendParams);
        EventBus.subscribe("NET_SET_USERINFO", onSetUserInfo);
        EventBus.subscribe("NET_GET_USERINFO", onGetUserInfo);
        EventBus.subscribe("EVENT_GET_LOCATION", onGetLocation);
        EventBus.subscribe("VIEW_SHOW_SERVICE", onShowService);

    }

    /**
     * Call this after SDKWrapper's Retrofit changes. Only the service is rebuilt; the
     * subscriptions stay in place and use the new service on their next event.
     */
    public void refreshApi() {
        sdkWrapper = SDKWrapper.getInstance();
        gameUtilService = sdkWrapper.getRetrofit().create(GameUtilService.class);
    }

    /**
     * Ignores the event payload, so any object published on NET_GET_USERINFO triggers the fetch.
     */
    EventHandler<Object> onGetUserInfo = new EventHandler<Object>() {

        @Override
        public void call(Object t) {
            getUserInfo();
        }
    };


    /**
     * Passes the payload straight on; a null payload fails inside setUserInfo as soon as its
     * fields are read.
     */
    EventHandler<GameUtilModel.USERINFO> onSetUserInfo = new EventHandler<GameUtilModel.USERINFO>() {

        @Override
        public void call(GameUtilModel.USERINFO userInfo) {
            setUserInfo(userInfo);
        }
    };

    /**
     * Reply is published as a JSON string on NET_SET_USERINFO_BACK; openId, when non-empty, is
     * added to the reply locally rather than sent in the request. A failure is published as a
     * string starting with "error：".
     */
    private void setUserInfo(final GameUtilModel.USERINFO userInfo) {

        // Credentials go first, in the order uid, auth code, client id, app id, followed by the
        // profile fields. The request is subscribed on the io scheduler, and with no observeOn
        // here both handlers also run on that io thread.
        gameUtilService.setUserInfo(sdkWrapper.getUid(), sdkWrapper
                .getAuthCode(), sdkWrapper.getClientId(), sdkWrapper
                .getAppId(), userInfo.platform, userInfo.name, userInfo.sex, userInfo.trueName, userInfo.phoneNumber, userInfo.idcardno,
                userInfo.address, userInfo.headurl).subscribeOn(Schedulers.io()).subscribe(new EventHandler<JsonObject>() {

            @Override
            public void call(JsonObject jsObj) {
                SDKLog.d("JSON====>" + jsObj.toString());
                if (!TextUtils.isEmpty(userInfo.openId)) {
                    jsObj.addProperty("openId", userInfo.openId);
                }
                EventBus.publish("NET_SET_USERINFO_BACK", jsObj.toString());
            }
        }, new EventHandler<Throwable>() {

            @Override
            public void call(Throwable t) {
                t.printStackTrace();
                EventBus.publish("NET_SET_USERINFO_BACK", "error：" + t.toString());
            }
        });
    }


    /**
     * Answers only through network.callback. A null payload, null sendParams or an empty url is
     * only logged, so in those cases the caller hears nothing back.
     */
    EventHandler<GameUtilModel.NETWORK> onSendParams = new EventHandler<GameUtilModel.NETWORK>() {
        @Override
        public void call(final GameUtilModel.NETWORK network) {

            if (network == null) {
                SDKLog.e("参数为空!");
                return;
            }
            if (null != network.sendParams && !TextUtils.isEmpty(network.url)) {
                // The default is written back into the payload object, so the caller sees GET in
                // httpMethod afterwards.
                if (TextUtils.isEmpty(network.httpMethod)) {
                    network.httpMethod = "GET";
                }
                // Success gives code 0; IO failure, file-not-found and malformed URL give -1.
                Util.sendMsg(network.url, network.sendParams, network.isEncrty, new Util.RequestListener() {
                    @Override
                    public void onComplete(String url, String postParams) {
                        network.callback.callback(0, postParams);
                    }

                    @Override
                    public void onIOException(IOException e) {
                        network.callback.callback(-1, "网络请求异常!");
                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e) {
                        network.callback.callback(-1, "网络请求异常!");
                    }

                    @Override
                    public void onMalformedURLException(MalformedURLException e) {
                        network.callback.callback(-1, "网络请求异常!");
                    }
                }, null, network.httpMethod);
            } else {
                SDKLog.e("发送参数或者URL不合法");
            }
        }
    };
 

    public static final String PIC_HEAD_PATH = "PIC_HEAD_PATH";
    public static final String PIC_URL = "PIC_URL";

    /**
     * Sends only a URL for the head image, with no picture data. An empty headURL is logged and
     * dropped with no bus reply. The outcome goes to NET_POST_PIC_BACK, and failures are prefixed
     * "exception：" rather than the "error：" used by the user-info calls.
     */
    EventHandler<GameUtilModel.PIC> onPostPreHead = new EventHandler<GameUtilModel.PIC>() {
        @Override
        public void call(GameUtilModel.PIC photo) {
            if (TextUtils.isEmpty(photo.headURL)) {
                SDKLog.e("自定义URL为空!检查!");
                return;
            }
            gameUtilService.uploadPreHead(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                    sdkWrapper.getAuthCode(), sdkWrapper.getUid(), photo.headURL)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new EventHandler<JsonObject>() {
                        @Override
                        public void call(JsonObject jsOBJ) {
                            SDKLog.d("JSON====>" + jsOBJ.toString());
                            EventBus.publish("NET_POST_PIC_BACK", jsOBJ.toString());
                        }
                    }, new EventHandler<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            EventBus.publish("NET_POST_PIC_BACK", "exception：" + throwable.toString());
                        }
                    });
        }
    };


    /**
     * Problems found before sending (an invalid path or an image that cannot be read) go to
     * picObj.uploadCallBack with code 1. The server reply or request failure goes to
     * NET_POST_PIC_BACK instead, so callers must listen on both.
     */
    EventHandler<GameUtilModel.PIC> onPostLifePic = new EventHandler<GameUtilModel.PIC>() {
        @Override
        public void call(GameUtilModel.PIC picObj) {
            String headPath = picObj.headPath;
            if (!SDKValid.IsValidString(headPath)) {
                picObj.uploadCallBack.callback(1, "图片不存在,无法上传!");
                return;
            }
            // The image is reduced to a thumbnail with the bounds 400 and 300 before encoding, so
            // the full-size file is never sent.
            Bitmap bitmap = WXUtil.extractThumbNail(headPath, 400, 300, false);
            if (null == bitmap) {
                picObj.uploadCallBack.callback(1, "图片不存在,无法上传!");
                return;
            }

            // The bytes are turned into Base64 text because the service takes the picture as a
            // string argument.
            byte[] sendBytes = WXUtil.bmpToByteArray(bitmap, false);
            String head64 = Base64.encode(sendBytes);
            gameUtilService.upLoadLifePic(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                    sdkWrapper.getAuthCode(), sdkWrapper.getUid(), head64)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new EventHandler<JsonObject>() {
                        @Override
                        public void call(JsonObject jsOBJ) {
                            SDKLog.d("JSON====>" + jsOBJ.toString());
                            EventBus.publish("NET_POST_PIC_BACK", jsOBJ.toString());
                        }
                    }, new EventHandler<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            EventBus.publish("NET_POST_PIC_BACK", "exception：" + throwable.toString());
                        }
                    });
        }
    };

    /**
     * As with the life picture, a failure before the request goes to uploadCallBack with code 1,
     * while the reply goes to NET_POST_PIC_BACK.
     */
    EventHandler<GameUtilModel.PIC> onPostNativeHead = new EventHandler<GameUtilModel.PIC>() {
        @Override
        public void call(GameUtilModel.PIC photo) {
            // Scaled with bounds of 128 by 128 so the JPEG starts small before the quality loop
            // below.
            Bitmap bitmap = BitmapUtil.zipBitmap(photo.headPath, 128, 128);
            if (bitmap == null) {
                photo.uploadCallBack.callback(1, "decode bitmap file failed.");
                return;
            }

            SDKLog.i("encode bitmap to string. size[width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight() + "]");

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            byte[] buffer = os.toByteArray();
            // Tracks the JPEG quality of the current buffer, starting at the 100 used just above.
            int quality = 100;

            SDKLog.i(buffer.length / 1024 + "k");

            // Because of integer division, the loop stops once the buffer is under 5120 bytes, not
            // 4096. For example, 5119 bytes gives 4 and passes, while 5200 bytes gives 5 and is
            // recompressed. Quality steps through 85, 70, 55, 40, 25 and 10; the next step would
            // be -5, so if all six tries are still too large the upload is abandoned with code 1.
            while (buffer.length / 1024 > 4) {   //图片大于4K时降低质量重新压缩

                // The stream must be emptied first, or the new JPEG would be appended after the
                // old bytes.
                os.reset();//清空os
                quality -= 15;//每次都减少15
                if (quality <= 0) {
                    photo.uploadCallBack.callback(1, "见鬼了，图片压缩有问题。");
                    return;
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                buffer = os.toByteArray();//将压缩后的图片转换成字节数组
                SDKLog.i(buffer.length / 1024 + "k");
            }

            String headBin = Base64.encode(buffer);
            gameUtilService.uploadHead(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
                    sdkWrapper.getAuthCode(), sdkWrapper.getUid(), headBin)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new EventHandler<JsonObject>() {
                        @Override
                        public void call(JsonObject jsOBJ) {
                            SDKLog.d("JSON====>" + jsOBJ.toString());
                            EventBus.publish("NET_POST_PIC_BACK", jsOBJ.toString());
                        }
                    }, new EventHandler<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            EventBus.publish("NET_POST_PIC_BACK", "exception：" + throwable.toString());
                        }
                    });
        }
    };

    /**
     * Reply goes to NET_GET_USERINFO_BACK; a failure as a string starting with "error：".
     */
    private void getUserInfo() {
        // Sends only the four credentials; the reply JSON is republished unchanged as a string.
        gameUtilService.getUserInfo(sdkWrapper.getUid(), sdkWrapper
                .getAuthCode(), sdkWrapper.getClientId(), sdkWrapper
                .getAppId()).subscribeOn(Schedulers.io()).
                subscribe(new EventHandler<JsonObject>() {

                    @Override
                    public void call(JsonObject jsObj) {
                        SDKLog.d("JSON====>" + jsObj.toString());
                        EventBus.publish("NET_GET_USERINFO_BACK", jsObj.toString());
                    }
                }, new EventHandler<Throwable>() {

                    @Override
                    public void call(Throwable t) {
                        t.printStackTrace();
                        EventBus.publish("NET_GET_USERINFO_BACK", "error：" + t.toString());
                    }
                });
    }

    /**
     * Answers the callback with {"latitude":..,"longitude":..} from the newest last known location,
     * or from the next update when none is known yet; code 1 when no provider is on or location is
     * not permitted.
     */
    EventHandler<SDKCallBack.Base1> onGetLocation = new EventHandler<SDKCallBack.Base1>() {
        @Override
        public void call(final SDKCallBack.Base1 callback) {
            // Runs on whichever thread publishes EVENT_GET_LOCATION; only the fallback update
            // below is tied to the main looper.
            LocationManager lm = (LocationManager) sdkWrapper.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            try {
                // Passing true limits the list to enabled providers, so a provider that is
                // switched off is never asked.
                List<String> providers = lm.getProviders(true);
                Location best = null;
                for (String provider : providers) {
                    Location location = lm.getLastKnownLocation(provider);
                    // Keeps the newest fix by timestamp regardless of accuracy. For example, a fix
                    // from 10 s ago beats one from 5 min ago.
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
                if (best != null) {
                    answerLocation(callback, best);
                } else if (!providers.isEmpty()) {
                    // Only the first enabled provider is asked, and only once; if it never
                    // produces a fix, the callback is never called. Delivery on the main looper
                    // lets the listener run even when the publishing thread has no Looper.
                    lm.requestSingleUpdate(providers.get(0), new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            answerLocation(callback, location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    }, Looper.getMainLooper());
                } else {
                    // Reached only when no provider is enabled at all.
                    callback.callback(1, "定位服务未开启");
                }
            } catch (SecurityException e) {
                // A missing location permission surfaces as a SecurityException from the provider
                // calls and is turned into code 1.
                SDKLog.e("no location permission", e);
                callback.callback(1, "没有定位权限");
            }
        }
    };

    /**
     * Reports code 0 with the coordinates as JSON numbers in degrees, e.g.
     * {"latitude":31.2,"longitude":121.5}.
     */
    private static void answerLocation(SDKCallBack.Base1 callback, Location location) {
        JsonObject json = new JsonObject();
        json.addProperty("latitude", location.getLatitude());
        json.addProperty("longitude", location.getLongitude());
        callback.callback(0, json.toString());
    }

    /**
     * Shows the service page over the current Activity and tells the game (user action 1); closing
     * it, by its button or the back key, publishes VIEW_SHOW_SERVICE_BACK, which answers the
     * caller.
     */
    EventHandler<GameUtilModel.SERVICE> onShowService = new EventHandler<GameUtilModel.SERVICE>() {
        @Override
        public void call(final GameUtilModel.SERVICE service) {
            // The game is told before the page is built; if no listener is registered, this step
            // is skipped silently.
            if (SDKCallBacks.getIns().getUserAction() != null) {
                SDKCallBacks.getIns().getUserAction().callback(SDKCallBack.UserAction.USER_ACTION_CODE_SERVICE);
            }
            // Builds views and a Dialog, so this event has to be published on the main thread. The
            // dialog attaches to whichever Activity SDKWrapper currently holds.
            Activity act = sdkWrapper.getAct();
            final Dialog dialog = new Dialog(act, android.R.style.Theme_NoTitleBar_Fullscreen);
            LinearLayout layout = new LinearLayout(act);
            layout.setOrientation(LinearLayout.VERTICAL);
            Button back = new Button(act);
            back.setText("返回");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.addView(back);
            // JavaScript is enabled, and a plain WebViewClient keeps link navigation inside this
            // WebView instead of handing it to a browser.
            WebView webView = new WebView(act);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            // Added after the button with MATCH_PARENT, so the page fills the space below the back
            // button.
            layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // With an empty url the dialog still shows a blank page, and closing it still
            // publishes that empty url.
            if (!TextUtils.isEmpty(service.url)) {
                webView.loadUrl(service.url);
            }
            dialog.setContentView(layout);
            // Hooked to dismiss rather than to the button, so every way of closing the dialog
            // publishes VIEW_SHOW_SERVICE_BACK once.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    EventBus.publish("VIEW_SHOW_SERVICE_BACK", service.url);
                }
            });
            dialog.show();
        }
    };
}
