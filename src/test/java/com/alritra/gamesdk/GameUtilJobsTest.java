package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.AlritraCallback;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.config.AlriTraInterface;
import com.alritra.gamesdk.gameutil.friend.ContactInfo;
import com.alritra.gamesdk.gameutil.friend.ContactProvider;
import com.alritra.gamesdk.util.AsyncImageLoader;
import com.alritra.gamesdk.util.CUserInfo;
import com.alritra.gamesdk.util.SMSSender;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The SMS sender, picture download, user info, pictures, report, service page, friends and
 * location; GameUtilCallBack's "error"/"exception" check, the report sign and retcode, the
 * friend result code, failed requests answered as failures.
 */
public class GameUtilJobsTest extends SdkTestCase {

    /** Keeps the last answer of any of the facade's callbacks. */
    static class Got implements AlriTra.UserInfoCallback, CUserInfo.IUploadHeadOb, AlriTra.ReportUserListener,
            AlriTra.showForumListener, AlriTraInterface.FriendCallback, AlritraCallback {
        /**
         * kind is written last in set, so a reader that sees kind non-null also sees code and info
         * from the same answer.
         */
        volatile String kind, info;
        volatile int code;

        private void set(String kind, int code, String info) {
            this.code = code;
            this.info = info;
            this.kind = kind;
        }

        public void onSuccess(int code, String info) { set("success", code, info); }
        public void onFailure(int code, String info) { set("failure", code, info); }
        public void onUploadSucc(String info) { set("success", 0, info); }
        public void onUploadFail(int code, String info) { set("failure", code, info); }
        public void onReportSuccess(int code, String info) { set("success", code, info); }
        public void onReportFail(int code, String info) { set("failure", code, info); }
        public void onBack() { set("back", 0, null); }
        public void onComplete(int code, String info) { set("complete", code, info); }

        /**
         * Waits only for kind, and nothing resets it, so one Got serves a single call.
         */
        Got await() throws Exception {
            SdkTestCase.await("an answer", () -> kind != null);
            return this;
        }
    }

    /** Another player, made on the server from another device: {userId, authorCode}. */
    private static String[] otherPlayer() throws Exception {
        // A new deviceId from nanoTime on every call means each call asks for a guest on a device
        // the server has not seen.
        JSONObject r = new JSONObject(get("open/v3/user/createGuest?appId=20001&deviceId=d" + System.nanoTime()))
                .getJSONObject("result");
        return new String[]{r.getString("userId"), r.getString("authorCode")};
    }

    private File picture() throws Exception {
        // A 300x200 blue JPEG; every call overwrites the same photo.jpg in the files dir.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void userInfoIsSetAndRead() throws Exception {
        guestLogin();
        Got set = new Got();
        AlriTra.setPlatformUserInfo("Ming", "1", "2000-01-01", "GD", "SZ", "12345", set);
        assertEquals("success", set.await().kind);
        Got got = new Got();
        AlriTra.getPlatformUserInfo(got);
        assertEquals("success", got.await().kind);
        assertEquals("Ming", new JSONObject(got.info).getJSONObject("result").getString("name"));

        // A session the server does not know: its error reply is a failure.
        SDKWrapper.getInstance().setAuthCode("unknown");
        // With the unknown auth code the reply is a failure carrying code 1.
        Got refused = new Got();
        AlriTra.setPlatformUserInfo("Ming", "1", "2000-01-01", "GD", "SZ", "12345", refused);
        assertEquals("failure", refused.await().kind);
        assertEquals(1, refused.code);
        Got unread = new Got();
        AlriTra.getPlatformUserInfo(unread);
        assertEquals("failure", unread.await().kind);

        // No server at all: both calls still answer, as failures.
        SDKAPI.getIns().updateServer(deadServer());
        // Restored in finally so later tests never run against the dead server.
        try {
            Got notSet = new Got();
            Got notRead = new Got();
            AlriTra.setPlatformUserInfo("Ming", "1", "2000-01-01", "GD", "SZ", "12345", notSet);
            AlriTra.getPlatformUserInfo(notRead);
            assertEquals("failure", notSet.await().kind);
            assertEquals("failure", notRead.await().kind);
        } finally {
            SDKAPI.getIns().updateServer(server.url());
        }
    }

    @Test
    public void headsAndLifePicturesAreUploaded() throws Exception {
        guestLogin();
        String path = picture().getPath();
        Got local = new Got();
        // Type 0 uploads a local file, type 1 names a picture on the server.
        AlriTra.uploadHead(path, 0, local);
        assertEquals("success", local.await().kind);
        assertTrue(local.info.contains("headUrl"));
        Got preset = new Got();
        AlriTra.uploadHead(server.url() + "heads/3.png", 1, preset);
        assertEquals("success", preset.await().kind);
        Got life = new Got();
        AlriTra.uploadLifePic(path, life);
        assertEquals("success", life.await().kind);
        assertTrue(life.info.contains("picUrl"));
        Got other = new Got();
        // Any other type fails at once with -1, so other.kind is read without await.
        AlriTra.uploadHead(path, 2, other);
        assertEquals("failure", other.kind);
        assertEquals(-1, other.code);
    }

    @Test
    public void uploadRepliesWithErrorOrExceptionFail() throws Exception {
        guestLogin();
        // An auth code the server does not know gets an error reply, which reaches the callback as
        // a failure whose info contains "error".
        SDKWrapper.getInstance().setAuthCode("unknown");
        Got refused = new Got();
        AlriTra.uploadHead(server.url() + "heads/3.png", 1, refused);
        assertEquals("failure", refused.await().kind);
        assertTrue(refused.info.contains("error"));

        SDKAPI.getIns().updateServer(deadServer());
        try {
            Got down = new Got();
            AlriTra.uploadHead(server.url() + "heads/3.png", 1, down);
            assertEquals("failure", down.await().kind);
            // A server that cannot be reached gives a failure whose info starts with "exception",
            // unlike an error reply.
            assertTrue(down.info.startsWith("exception"));
        } finally {
            SDKAPI.getIns().updateServer(server.url());
        }
    }

    @Test
    public void reportUserAnswersPerRetcode() throws Exception {
        guestLogin();
        String[] other = otherPlayer();
        Got reported = new Got();
        AlriTra.reportUser(other[0], "cheat", reported);
        assertEquals("success", reported.await().kind);
        // The reply's reportuserid echoes the player reported.
        assertEquals(other[0], new JSONObject(reported.info).getJSONObject("result").getString("reportuserid"));
        Got unknown = new Got();
        AlriTra.reportUser("99999999", "cheat", unknown);
        assertEquals("failure", unknown.await().kind);
        // An unknown user id comes back as failure code 2.
        assertEquals(2, unknown.code);
    }

    @Test
    public void customerServicePageOpensAndGoesBack() throws Exception {
        PushAndLogsTest.Heard actions = new PushAndLogsTest.Heard();
        AlriTra.setUserActionCallback(actions);
        Got back = new Got();
        AlriTra.showDdzForum(server.url() + "service", back);
        // The page is a dialog; back can be pressed only once it is showing.
        await("service page", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // the game hears that the service view opened
        await("service action", () -> actions.all.contains("service"));
        // Opening the page answers nothing; only backing out does.
        assertNull(back.kind);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("back", back.await().kind);
    }

    /**
     * Runs one call and waits for its single answer.
     */
    private Got friend(Consumer<Got> call) throws Exception {
        Got got = new Got();
        call.accept(got);
        return got.await();
    }

    @Test
    public void friendsAndRankGoThroughTheServer() throws Exception {
        guestLogin();
        final String me = AlriTra.getUid();
        final String[] other = otherPlayer();
        get("open/v3/friend/addFriend?userId=" + other[0] + "&authorCode=" + other[1] + "&friend_uid=" + me);

        // The request was sent above with the other player's authorCode, so it appears in this
        // player's request list.
        assertTrue(friend(g -> AlriTra.friendRequestList(g)).info.contains(other[0]));
        // Verifying with 1 accepts the request, so the friend list then holds the other player.
        assertEquals("success", friend(g -> AlriTra.friendRequestVerify(other[0], 1, g)).kind);
        Got list = friend(g -> AlriTra.friendList(g));
        assertEquals("success", list.kind);
        assertTrue(list.info.contains(other[0]));
        // Already friends: the server's result code 1 is a failure.
        Got again = friend(g -> AlriTra.friendAdd(other[0], g));
        assertEquals("failure", again.kind);
        assertEquals(1, again.code);
        assertEquals("success", friend(g -> AlriTra.friendDel(other[0], g)).kind);
        // Once deleted, adding the same player succeeds again.
        assertEquals("success", friend(g -> AlriTra.friendAdd(other[0], g)).kind);
        Got rank = friend(g -> AlriTra.getRank("all", "1", "3", g));
        assertEquals(0, rank.code);
        // A path the server does not have (404) still answers, as a failure.
        SDKAPI.getIns().updateServer(server.url() + "gone/");
        try {
            assertEquals("failure", friend(g -> AlriTra.friendList(g)).kind);
        } finally {
            SDKAPI.getIns().updateServer(server.url());
        }
    }

    /** The phone's contacts: one person whose raw contact id (7) is not its contact id (3). */
    public static class Contacts extends ContentProvider {
        /**
         * Every cursor handed out is kept so the test can check each one was closed.
         */
        static final List<Cursor> handedOut = new ArrayList<>();
        /**
         * Column order of the row table below, shifted by one for the query key in row[0].
         */
        static final List<String> ALL = Arrays.asList("_id", "contact_id", "display_name", "has_phone_number", "mimetype", "data1");

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // A null projection returns all columns.
            MatrixCursor c = new MatrixCursor(columns == null ? ALL.toArray(new String[0]) : columns);
            // The key of a query is path, selection and first argument, e.g. "/data
            // raw_contact_id=? 7"; a null selection prints as "null".
            String asked = uri.getPath() + " " + where + " " + (args == null ? "" : args[0]);
            for (Object[] row : new Object[][]{
                    {"/raw_contacts null ", 7, 3, null, null, null, null},
                    {"/contacts null ", 3, null, "Li", 1, null, null},
                    {"/data/phones contact_id=3 ", null, null, null, null, null, "138 0000 0001"},
                    {"/data raw_contact_id=? 7", null, null, null, null, "vnd.android.cursor.item/name", "Li"},
                    {"/data raw_contact_id=? 7", null, null, null, null, "vnd.android.cursor.item/phone_v2", "138 0000 0001"}}) {
                if (row[0].equals(asked)) {
                    MatrixCursor.RowBuilder b = c.newRow();
                    for (String column : c.getColumnNames()) b.add(row[1 + ALL.indexOf(column)]);
                }
            }
            handedOut.add(c);
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void contactsAndInvitation() throws Exception {
        guestLogin();
        // Registered under the contacts authority so the SDK's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        assertEquals("success", friend(g -> AlriTra.friendContact(g)).kind);
        // The stored "138 0000 0001" reaches the server as "13800000001", spaces removed.
        assertEquals("13800000001", last("open/v3/friend/friendContact").get("phones"));
        List<ContactInfo> raw = ContactProvider.getContactInfos2(activity);
        assertEquals("Li", raw.get(0).name);
        assertEquals("13800000001", raw.get(0).phoneNum);
        // Every cursor the SDK opened on the provider must be closed.
        for (Cursor c : Contacts.handedOut) {
            assertTrue(c.isClosed());
        }

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM, inviteContact shows a toast once the looper runs and never calls back.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Got noSim = new Got();
        AlriTra.inviteContact(noSim);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未检测到SIM卡", ShadowToast.getTextOfLatestToast());
        assertNull(noSim.kind);

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // With a SIM the invitation succeeds and opens an SMS app through ACTION_SENDTO.
        assertEquals("success", friend(g -> AlriTra.inviteContact(g)).kind);
        Intent sms = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    }

    /** Avatars: a picture sent without a length is shown all the same. */
    @Test
    public void pictureWithoutContentLengthIsShown() throws Exception {
        final byte[] jpeg = Files.readAllBytes(picture().toPath());
        // Port 0 lets the system pick a free port, read back below.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Length 0 makes the JDK server reply chunked, with no Content-Length header.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(jpeg);
            ex.close();
        });
        http.start();
        try {
            ImageView view = new ImageView(activity);
            activity.setContentView(view);
            AsyncImageLoader.getInstance().load(view, "http://127.0.0.1:" + http.getAddress().getPort() + "/p.jpg");
            await("picture", () -> ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        } finally {
            http.stop(0);
        }
    }

    /** SMS: two sends in flight each hear their own result. */
    @Test
    public void twoSmsSendsInFlightEachHearTheirOwnResult() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // -1 marks not heard yet; each send's callback writes only its own slot.
        final int[] heard = {-1, -1};
        PendingIntent[] reports = new PendingIntent[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            SMSSender.getIns().sendSMS("10690000", "BD" + i, r -> heard[n] = r);
            // Each send's sent-intent is kept so its result can be fired separately later.
            reports[i] = sms.getLastSentTextMessageParams().getSentIntent();
        }
        for (int i = 0; i < 2; i++) {
            // The two reports carry different results, OK then generic failure, so a result
            // reaching the wrong send shows up in heard.
            activity.getApplication().sendOrderedBroadcast(shadowOf(reports[i]).getSavedIntent(), null, null, null,
                    i == 0 ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(SMSSender.SMS_RESULT_OK, heard[0]);
        assertEquals(SMSSender.SMS_RESULT_FAILED, heard[1]);
    }

    @Test
    public void locationIsReadAndReported() throws Exception {
        guestLogin();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With every provider off, reportLBS answers with code 1.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        Got off = new Got();
        AlriTra.reportLBS(off);
        assertEquals(1, off.await().code);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.1);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Got on = new Got();
        AlriTra.reportLBS(on);
        assertEquals(0, on.await().code);
        // The reply carries the latitude of the last known GPS fix.
        assertEquals(22.5, new JSONObject(on.info).getDouble("latitude"), 1e-9);

        assertEquals("success", friend(g -> AlriTra.friendNearby(g)).kind);
        Map<String, String> sent = last("open/v3/friend/friendNearby");
        // friendNearby sends the same fix; its longitude arrives as a string parameter.
        assertEquals(114.1, Double.parseDouble(sent.get("longitude")), 1e-9);
    }
}
