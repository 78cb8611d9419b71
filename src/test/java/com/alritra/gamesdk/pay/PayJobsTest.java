package com.alritra.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.AlriTraWvActivity;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.R;
import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.dialog.view.AlriTraPayTypeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** Pay, consume diamonds, pay for a given uid, the diamond list, exit and third extend. */
public class PayJobsTest extends SdkTestCase {

    /** Keeps the last answer of a game listener, e.g. "cancel:info" or "success:<json>". */
    static class Heard implements AlriTra.PurchaseListener, AlriTra.DanjiPurchaseListener,
            AlriTra.DiamondCallback, AlriTra.thirdExtendCallback, SDKCallBack.Pay {
        /**
         * Volatile because the SDK may answer from another thread while await polls on the test
         * thread. Only the latest answer is kept, so each check uses a fresh Heard.
         */
        volatile String said;
        public void onPayInitiated(String s) { said = "initiated:" + s; }
        public void onPayInProcess(String s) { said = "process:" + s; }
        public void onSuccess(String s) { said = "success:" + s; }
        public void onFail(String s) { said = "fail:" + s; }
        public void onCancel(String s) { said = "cancel:" + s; }
        public void onComplete(int code, String s) { said = "complete:" + s; }
        /**
         * Numeric answers carry no word prefix, so results read as "0:", "3:" or "-2:". callback
         * below has the same form.
         */
        public void onSuccess(int code, String s) { said = code + ":" + s; }
        public void onFailure(int code, String s) { said = "failure" + code + ":" + s; }
        public void onSucc(int code, String s) { said = "succ" + code + ":" + s; }
        public void onFail(int code, String s) { said = "fail" + code + ":" + s; }
        public void callback(int code, String s) { said = code + ":" + s; }

        /**
         * Returns as soon as any answer arrives. A later answer overwrites said but is not waited
         * for.
         */
        String await(String what) throws Exception {
            SdkTestCase.await(what, new Callable<Boolean>() {
                public Boolean call() { return said != null; }
            });
            return said;
        }
    }

    /** The pay-type dialog on screen. */
    static AlriTraPayTypeDialog payTypes() throws Exception {
        // A one-slot array, because the anonymous Callable cannot assign a local. getShownDialogs
        // also lists dialogs shown earlier, hence the isShowing filter.
        final AlriTraPayTypeDialog[] found = new AlriTraPayTypeDialog[1];
        await("pay-type dialog", new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlriTraPayTypeDialog && d.isShowing()) found[0] = (AlriTraPayTypeDialog) d;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void payShowsPayTypesOpensWebPayAndGameHearsUnpaid() throws Exception {
        guestLogin();
        Heard heard = new Heard();
        AlriTra.pay("item6", "六元礼包", "6", heard);
        Intent wap = started(AlriTraWvActivity.class);
        AlriTraPayTypeDialog dialog = payTypes();
        assertEquals("六元礼包", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("item6", last("open/v4/pay/charge").get("prodId"));
        assertEquals("wxwap", last("open/v4/pay/order").get("chargeType"));
        // wxwap hands the pay page to the pay app; back in the game the order is polled, then cancelled
        ActivityController<AlriTraWvActivity> wv = Robolectric.buildActivity(AlriTraWvActivity.class, wap).setup();
        // The first start after the web view is set up is the ACTION_VIEW that hands the pay page
        // outside the web view.
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(server.url() + "pay/h5?order="));
        // Returning to the activity starts the status query and then cancelorder. Both must name
        // the same platform order.
        wv.pause().resume();
        Map<String, String> cancel = last("open/v3/pay/cancelorder");
        assertEquals(cancel.get("platformOrderId"), last("open/v3/pay/querystatus").get("platformOrderId"));
        assertTrue(wv.get().isFinishing());
        // the pay types stay for another choice: wxh5 loads the pay page in the web view
        ((ViewGroup) dialog.findViewById(R.id.pay_type_list)).getChildAt(1).performClick();
        Intent h5 = started(AlriTraWvActivity.class);
        assertEquals("wxh5", last("open/v4/pay/order").get("chargeType"));
        AlriTraWvActivity page = Robolectric.buildActivity(AlriTraWvActivity.class, h5).setup().get();
        String url = shadowOf((WebView) page.findViewById("webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "pay/h5?order="));
        // Neither leaving the pay page nor switching types answers the game. Only cancelling the
        // dialog does.
        assertNull(heard.said);
        dialog.cancel();
        assertEquals("cancel:cancel", heard.await("unpaid outcome"));
    }

    @Test
    public void payDiamondDialogAndDanJiPurchaseReachPayTypes() throws Exception {
        guestLogin();
        Heard diamond = new Heard();
        // The confirm dialog comes first. Its positive button leads on to the pay types.
        AlriTra.showPayDiamondDialog("买6钻石?", "diamond_6", "6", "6钻石", "6.00", "cp-1", true, 1, diamond);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        payTypes().cancel();
        Map<String, String> charge = last("open/v4/pay/charge");
        // prodCount and prodOrderId are passed through from the arguments: "6" and "cp-1".
        assertEquals("diamond_6 6 cp-1", charge.get("prodId") + " " + charge.get("prodCount") + " " + charge.get("prodOrderId"));
        assertEquals("cancel:cancel", diamond.await("payDiamond answer"));
        // single-player purchases send count 1 and answer with the product id
        Heard danji = new Heard();
        AlriTra.buyDanJiProds("danji_9", "单机礼包", "9.00", danji);
        payTypes().cancel();
        assertEquals("1", last("open/v4/pay/charge").get("prodCount"));
        // Single-player cancels answer with the product id instead of "cancel".
        assertEquals("cancel:danji_9", danji.await("danji answer"));
    }

    @Test
    public void consumeDiamondSpendsTheBalanceElseOffersACharge() throws Exception {
        guestLogin();
        // A balance of 5 covers a cost of 3, leaving 2 in the reply: 5 - 3 = 2.
        server.setDiamonds(AlriTra.getUid(), 5);
        Heard spent = new Heard();
        AlriTra.consumeDiamond("item3", "三钻道具", "3", "", "cp-3", spent);
        assertTrue(spent.await("consume"), spent.said.startsWith("success:") && spent.said.contains("\"diamonds\":2"));
        // 2 left: the server offers a charge, so the pay types show and the order must charge
        Heard charged = new Heard();
        // 2 is now less than the cost of 3.
        AlriTra.consumeDiamond("item3", "三钻道具", "3", "", "cp-4", charged);
        started(AlriTraWvActivity.class);
        assertEquals("1", last("open/v4/pay/order").get("mustcharge"));
        payTypes().cancel();
        assertEquals("cancel:cancel", charged.await("charge offer"));
    }

    @Test
    public void payForAnotherUidGives3AndNoRequest() throws Exception {
        guestLogin();
        // Counts are taken first, so only requests made by this test are compared.
        int charges = server.received("open/v4/pay/charge").size();
        int consumes = server.received("open/v4/pay/consume").size();
        Heard other = new Heard();
        // A uid other than the logged-in one answers 3 at once, with no await, and so does an
        // empty uid.
        SDKAPI.getIns().pay("item6", "六元礼包", "1", "cp", "99999", other);
        assertTrue(other.said, other.said.startsWith("3:"));
        Heard empty = new Heard();
        SDKAPI.getIns().consumeDiamond("item1", "一钻道具", "1", "cp", "", empty);
        assertTrue(empty.said, empty.said.startsWith("3:"));
        server.setDiamonds(AlriTra.getUid(), 1);
        Heard own = new Heard();
        SDKAPI.getIns().consumeDiamond("item1", "一钻道具", "1", "cp", AlriTra.getUid(), own);
        assertTrue(own.await("own uid"), own.said.startsWith("0:"));
        // No charge is sent for any of the three calls. Exactly one consume is sent, for the own
        // uid.
        assertEquals(charges, server.received("open/v4/pay/charge").size());
        assertEquals(consumes + 1, server.received("open/v4/pay/consume").size());
    }

    @Test
    public void diamondListComesToTheGameElseFailure() throws Exception {
        guestLogin();
        server.setDiamonds(AlriTra.getUid(), 30);
        Heard list = new Heard();
        AlriTra.requestDiamondList(list);
        String said = list.await("diamond list");
        assertTrue(said, said.startsWith("0:") && said.contains("diamond_98") && said.contains("\"balance\":30"));
        // The finally block restores the stub server so later tests still reach it.
        SDKAPI.getIns().updateServer(deadServer());
        try {
            Heard none = new Heard();
            AlriTra.getDiamond().requestDiamondList(none);
            // An unreachable server answers onFailure with code 1.
            assertTrue(none.await("no server"), none.said.startsWith("failure1:"));
        } finally {
            SDKAPI.getIns().updateServer(server.url());
        }
    }

    @Test
    public void exitAnswersTheGame() throws Exception {
        final StringBuilder actions = new StringBuilder();
        AlriTra.setUserActionCallback(new AlriTra.UserActionCallback() {
            public void onClickExit() { actions.append("exit "); }
            public void onOpenServiceView() { }
            public void onEnterThirdAPK() { }
            public void onExitThirdAPK() { }
            public void bindMobileSuccess() { }
            public void onCloseMusic() { actions.append("music "); }
            public void onWeiXinCallback(int code) { }
        });
        AlriTra.onExit("");
        await("exit", new Callable<Boolean>() {
            public Boolean call() { return actions.indexOf("exit") >= 0; }
        });
        // Music is closed before the exit is reported.
        assertEquals("music exit ", actions.toString());
        final Heard heard = new Heard();
        SDKAPI.getIns().exit("alritra", new SDKCallBack.Exit() {
            public void callback(int code) { heard.said = String.valueOf(code); }
        });
        // A named platform exit answers 1.
        assertEquals("1", heard.await("platform exit"));
        // with no name the SDK's own exit runs too, and answers 0: the game may quit
        final Heard plain = new Heard();
        SDKAPI.getIns().exit(code -> plain.said = String.valueOf(code));
        assertEquals("0", plain.await("exit without a name"));
    }

    @Test
    public void thirdExtendAnswersThroughThePlugin() throws Exception {
        // an extend plug-in that the game's build hands in: it knows the command "share" only
        ExtendSDKs.get().regist("hostExtend", cmd -> {
            // Code 0 reaches onSucc and any other code reaches onFail, hence "succ0" and "fail1".
            boolean known = cmd.thirdExtendInfo.contains("\"cmd\":\"share\"");
            cmd.extend.callback(known ? 0 : 1, known ? "shared" : "unknown");
        });
        Heard heard = new Heard();
        AlriTra.thirdExtend("{\"cmd\":\"share\"}", heard);
        assertEquals("succ0:shared", heard.await("third extend"));
        Heard refused = new Heard();
        AlriTra.thirdExtend("{\"cmd\":\"dance\"}", refused);
        assertEquals("fail1:unknown", refused.await("refused extend"));
    }
}
