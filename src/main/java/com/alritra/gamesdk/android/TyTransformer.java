/*
 * Builds RxJava 1 Transformers that turn Gson JsonObject responses into org.json JSONObjects on
 * the main thread. The source subscribes on the io scheduler. An optional loading dialog is opened
 * on the main thread at subscription and closed at the first item, on error or on unsubscribe.
 * Items that are null or fail to convert are dropped. Errors show a toast or a one-button dialog
 * and still reach the subscriber. The shorter overloads default showLoading to true and the
 * context to the SDKWrapper context.
 */
package com.alritra.gamesdk.android;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TyTransformer{
    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer() {
        return getJsonTransformer(true, SDKWrapper.getInstance().getContext());
    }

    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(boolean loading) {
        return getJsonTransformer(loading, SDKWrapper.getInstance().getContext());
    }

    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(Context context) {
        return getJsonTransformer(true, context);
    }

    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(final boolean showLoading, final Context context) {
        return new Observable.Transformer<JsonObject, JSONObject>() {
            // Held by the returned Transformer, so the subscribe, map, error and unsubscribe steps
            // all see the same dialog.
            Dialog loading = null;

            @Override
            public Observable<JSONObject> call(Observable<JsonObject> jsonObjectObservable) {
                // The first subscribeOn places the source on io. The second makes doOnSubscribe,
                // and so the dialog, run on the main thread.
                return jsonObjectObservable
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                if (showLoading) {
                                    try {
                                        // With a null context no dialog is made. A failure while
                                        // building it is only logged, so the request still runs.
                                        if (context != null) loading = DialogFactory.loading(context);
                                    } catch (Exception e) {
                                        SDKLog.i(e.getMessage());
                                    }
                                }
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<JsonObject, JSONObject>() {
                            @Override
                            public JSONObject call(JsonObject jsonObject) {
                                // The dialog closes at the first item. The unsubscribe step below
                                // covers streams that end without one.
                                if (showLoading) dismissLoading(loading);
                                try {
                                    // A null item shows a toast and maps to null, which the filter
                                    // below removes.
                                    if (jsonObject == null) {
                                        SDKToast.Toast("JSON数据异常");
                                        return null;
                                    } else {
                                        SDKLog.i("json : " + jsonObject.toString());
                                        // Conversion goes through the JSON text. A JSONException
                                        // also yields null and is dropped with no message.
                                        return new JSONObject(jsonObject.toString());
                                    }
                                } catch (JSONException e) {
                                    return null;
                                }
                            }
                        })
                        .filter(new Func1<JSONObject, Boolean>() {
                            @Override
                            public Boolean call(JSONObject jsonObject) {
                                return jsonObject != null;
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Runs even when showLoading is false, since dismissLoading
                                // ignores a null dialog. doOnError does not consume the error, so
                                // the subscriber's onError still runs.
                                dismissLoading(loading);
                                // A failed connection gets only a toast. Every other error is
                                // logged and may get a dialog.
                                if (throwable instanceof ConnectException) {
                                    SDKToast.Toast("网络异常");
                                } else {
                                    onError(throwable, showLoading, context);
                                }
                            }
                        })
                        .doOnUnsubscribe(new Action0() {
                            // Unsubscription follows completion, an error or cancellation, so the
                            // dialog is closed in every case.
                            @Override
                            public void call() {
                                dismissLoading(loading);
                            }
                        });
            }
        };
    }

    private static void dismissLoading(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Always logs. With showLoading set, a dialog with the exception text appears only when
     * handledNetworkError returns false, and failures building it are only logged.
     */
    private static void onError(Throwable throwable, boolean showLoading, Context context) {
        SDKLog.e(throwable.toString());
        if (showLoading) {
            try {
                if (!SDKWrapper.getInstance().handledNetworkError(throwable)) {
                    DialogFactory.createOneButtonDialog(context, throwable.toString(), null);
                }
            } catch (Exception e) {
                SDKLog.i(e.toString());
            }
        }
    }
}
