package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.response.OrderQueryResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Polls the status of payData.orderInfo every INTERVAL ms. A reply with code 0 means paid: polling
 * stops and the pay callback gets 0 with the reply. Unpaid replies and network errors keep
 * polling until maxtime has passed, then polling stops and the listener gets onTimeOut.
 */
public class QueryOrder {
    private static final long INTERVAL = 500;

    /**
     * With the default 1500 and INTERVAL 500, the ticks at 0, 500 and 1000 ms query, and the tick
     * at about 1500 times out.
     */
    private long maxtime = 1500;
    private long start = 0;
    private OrderListener listener = null;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public interface OrderListener {
        void onTimeOut(PayEventData.PayData data);
    }

    public void setMaxtime(long maxtime) {
        this.maxtime = maxtime;
    }

    public void setOrderListener(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the polling and drops replies still on the way; safe to call more than once.
     */
    public void abortQuery() {
        // A CompositeSubscription that was unsubscribed also unsubscribes anything added to it
        // later, so after this the instance can't poll again.
        subscriptions.unsubscribe();
    }

    public void queryOrderStatus(final PayEventData.PayData payData) {
        // maxtime counts from this call.
        start = System.currentTimeMillis();
        // The first tick fires at once; each tick either queries or, once time is up, ends.
        subscriptions.add(Observable.interval(0, INTERVAL, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Long t) {
                        // The check is on elapsed time, not on the tick count, so ticks that come
                        // late on a busy main thread still end on time.
                        if (System.currentTimeMillis() - start >= maxtime) {
                            abortQuery();
                            if (listener != null) {
                                listener.onTimeOut(payData);
                            }
                        } else {
                            // A query starts on each tick whether or not the last one has replied,
                            // so several may be on the way. All of them sit in subscriptions, and
                            // abortQuery drops them together.
                            doQuery(payData.orderInfo);
                        }
                    }
                }));
    }

    private void doQuery(OrderInfo orderInfo) {
        subscriptions.add(PayNetMsgCenter.getIns().queryOrder(orderInfo.platformOrderId, orderInfo.chargeType)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors are only logged; the next tick queries again.
                        SDKLog.e(e.getMessage(), e);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        OrderQueryResult result = new OrderQueryResult().parse(json);
                        SDKLog.i("query order:[" + result.getCode() + "] " + result.getInfo());
                        if (result.getCode() == 0) {
                            // Polling ends before the callback, so replies still on the way are
                            // dropped.
                            abortQuery();
                            SDKCallBacks.getIns().getPayCallBack().callback(0, json.toString());
                        }
                    }
                }));
    }
}
