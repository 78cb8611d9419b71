package com.alritra.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alritra.gamecenter.android.third.AlriTraWvActivity;
import com.alritra.gamesdk.R;
import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.QueryOrder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Rules of the pay calls: no network gives -2, the request signature, QueryOrder's polling end. */
public class PayRulesTest extends SdkTestCase {

    @Test
    public void payWithoutNetworkGivesMinus2AndNoRequest() throws Exception {
        guestLogin();
        int charges = server.received("open/v4/pay/charge").size();
        int consumes = server.received("open/v4/pay/consume").size();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        PayJobsTest.Heard game = new PayJobsTest.Heard();
        AlriTra.pay("item6", "六元礼包", "6", game);
        // onPayInitiated fires synchronously with null, before the network check. The toast only
        // appears after the main looper runs.
        assertEquals("initiated:null", game.said);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // a network that is there but not connected counts as none, before any uid check
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PayJobsTest.Heard consume = new PayJobsTest.Heard();
        SDKAPI.getIns().consumeDiamond("item1", "一钻道具", "1", consume, "cp");
        // Both refusals are synchronous and give -2.
        assertEquals("-2:null", consume.said);
        PayJobsTest.Heard forUid = new PayJobsTest.Heard();
        SDKAPI.getIns().pay("item6", "六元礼包", "1", "cp", "99999", forUid);
        assertEquals("-2:null", forUid.said);
        // Sleeping and idling give any background request time to reach the server before the
        // counts are compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(charges, server.received("open/v4/pay/charge").size());
        assertEquals(consumes, server.received("open/v4/pay/consume").size());
    }

    @Test
    public void everyRequestCarriesTheSignatureOfItsParameters() throws Exception {
        guestLogin();
        PayJobsTest.Heard list = new PayJobsTest.Heard();
        AlriTra.requestDiamondList(list);
        list.await("diamond list");
        int checked = 0;
        for (String path : new String[]{"open/v4/user/createGuest", "open/v4/user/loginByToken", "open/v3/pay/diamondlist"}) {
            for (Map<String, String> params : server.received(path)) {
                // TreeMap sorts the keys, and code itself is left out of the signed text. E.g.
                // {b=2, a=1, code=x} signs "a=1&b=2".
                TreeMap<String, String> sorted = new TreeMap<String, String>(params);
                String code = sorted.remove("code");
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> e : sorted.entrySet()) {
                    text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                }
                // DES (key alritra_des_key) in Base64, then MD5 in hex: CUserInfo.getEncrptyCode's algorithm
                Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
                des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec(activity.getString(R.string.alritra_des_key).getBytes("UTF-8"))));
                String base64 = android.util.Base64.encodeToString(des.doFinal(text.toString().getBytes("UTF-8")),
                        android.util.Base64.NO_WRAP);
                byte[] md5 = MessageDigest.getInstance("MD5").digest(base64.getBytes("UTF-8"));
                // %032x pads to 32 hex digits, keeping the leading zeros that BigInteger drops.
                assertEquals(path + " " + text, String.format("%032x", new BigInteger(1, md5)), code);
                checked++;
            }
        }
        // At least three requests must be checked, so an empty request log cannot pass.
        assertTrue(checked >= 3);
    }

    /**
     * Only the order id and the charge type are filled in. The rest of the pay data stays at its
     * defaults.
     */
    static PayEventData.PayData order(String id) {
        PayEventData.PayData data = new PayEventData.PayData();
        data.orderInfo = new OrderInfo();
        data.orderInfo.platformOrderId = id;
        data.orderInfo.chargeType = "wxwap";
        return data;
    }

    static int queries(String orderId) {
        int n = 0;
        for (Map<String, String> p : server.received("open/v3/pay/querystatus")) {
            if (orderId.equals(p.get("platformOrderId"))) n++;
        }
        return n;
    }

    /** A billing server answering each request with reply's text; the SDK is pointed at it. */
    static HttpServer billing(final Function<HttpExchange, String> reply) throws IOException {
        // Port 0 takes a free port. Callers must restore server.url() and stop the server when
        // done.
        HttpServer billing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        billing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = reply.apply(ex).getBytes("UTF-8");
                // The exact length is sent, so the body needs no chunking.
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        billing.start();
        SDKAPI.getIns().updateServer("http://127.0.0.1:" + billing.getAddress().getPort() + "/");
        return billing;
    }

    @Test
    public void queryOrderGivesUpAtMaxtimeAndStopsAtAPaidReply() throws Exception {
        guestLogin();
        PayJobsTest.Heard game = new PayJobsTest.Heard();
        SDKCallBacks.getIns().setPayCallback(game);
        // unpaid: polled (every 500 ms) until maxtime, then onTimeOut once and no more queries
        final long[] timedOut = {0};
        final long start = System.currentTimeMillis();
        QueryOrder unpaid = new QueryOrder();
        // A maxtime of 600 with a 500 ms interval allows one or two queries before the timeout.
        unpaid.setMaxtime(600);
        unpaid.setOrderListener(new QueryOrder.OrderListener() {
            public void onTimeOut(PayEventData.PayData data) {
                timedOut[0] = System.currentTimeMillis() - start;
            }
        });
        unpaid.queryOrderStatus(order("SO-unpaid"));
        await("timeout", new Callable<Boolean>() {
            public Boolean call() { return timedOut[0] > 0; }
        });
        // The timeout never fires before maxtime.
        assertTrue(timedOut[0] + " ms", timedOut[0] >= 600);
        run(200);
        int polled = queries("SO-unpaid");
        assertTrue(polled + " queries", polled >= 1);
        run(1000);
        // After the timeout the query count stays fixed for a further second.
        assertEquals(polled, queries("SO-unpaid"));
        // A timeout alone does not answer the game.
        assertNull(game.said);
        // paid at the second query: the game hears 0 and polling stops before maxtime
        final AtomicInteger asked = new AtomicInteger();
        HttpServer paid = billing(ex -> {
            boolean query = ex.getRequestURI().getPath().endsWith("querystatus");
            // The first status query answers 1 (unpaid) and later ones answer 0. Every other path
            // answers 1.
            int code = query && asked.incrementAndGet() >= 2 ? 0 : 1;
            return "{\"result\":{\"code\":" + code + ",\"info\":\"\"}}";
        });
        try {
            QueryOrder toPaid = new QueryOrder();
            toPaid.setMaxtime(5000);
            toPaid.setOrderListener(new QueryOrder.OrderListener() {
                public void onTimeOut(PayEventData.PayData data) {
                    timedOut[0] = -1;
                }
            });
            toPaid.queryOrderStatus(order("SO-paid"));
            assertTrue(game.await("paid").startsWith("0:"));
            run(200);
            polled = asked.get();
            run(1000);
            // Polling stops at the paid reply, well before the 5000 ms maxtime.
            assertEquals(polled, asked.get());
            // onTimeOut never fires for an order that was paid.
            assertFalse(timedOut[0] == -1);
        } finally {
            SDKAPI.getIns().updateServer(server.url());
            paid.stop(0);
        }
    }

    @Test
    public void payTypesParseByNameAndACancelledAutoPayTriesAnEqualTypeOnce() throws Exception {
        // The lookup goes by the enum constant's name.
        assertEquals(PayTypeEnum.CAT_JUNNET_CARD, PayTypeEnum.fromString("CAT_JUNNET_CARD"));
        guestLogin();
        // a billing server offering two switchable pay types of the same isDefault
        final List<String> orders = new CopyOnWriteArrayList<String>();
        HttpServer twoTypes = billing(ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("pay/charge")) {
                return "{\"cmd\":\"charge\",\"result\":{\"code\":0,\"prodId\":\"item6\",\"store_payment\":["
                        + "{\"paytype\":\"wxwap\",\"isDefault\":1,\"switchPay\":true},"
                        + "{\"paytype\":\"wxh5\",\"isDefault\":1,\"switchPay\":true}]}}";
            } else if (path.endsWith("pay/order")) {
                // Pulls the chargeType value out of the query string. Orders are numbered SO-1,
                // SO-2, … by arrival.
                String type = ex.getRequestURI().getQuery().replaceAll(".*chargeType=([^&]*).*", "$1");
                orders.add(type);
                return "{\"result\":{\"code\":0,\"chargeInfo\":{\"platformOrderId\":\"SO-" + orders.size()
                        + "\",\"chargeType\":\"" + type + "\"},\"payData\":{}}}";
            }
            return "{\"result\":{\"code\":0}}";
        });
        try {
            AlriTra.pay("item6", "六元礼包", "6", new PayJobsTest.Heard());
            started(AlriTraWvActivity.class);
            // the pay page reports a cancel: the other type is tried, and after its cancel none again
            SDKCallBacks.getIns().getPayCallBack().callback(-1, "cancel");
            started(AlriTraWvActivity.class);
            SDKCallBacks.getIns().getPayCallBack().callback(-1, "cancel");
            run(1000);
            // Exactly two orders: wxwap, then wxh5. The second cancel does not go back to wxwap.
            assertEquals(Arrays.asList("wxwap", "wxh5"), orders);
        } finally {
            SDKAPI.getIns().updateServer(server.url());
            twoTypes.stop(0);
        }
    }
}
