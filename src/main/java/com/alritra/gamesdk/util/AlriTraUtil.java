package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Device values sent with the login requests, the DES encoding of the protocol, and the
 * notification permission check. Device values are "" when the SDK has no context yet or the app
 * lacks the permission that reads them.
 */
public class AlriTraUtil {

    /**
     * The string setting that holds the DES key (its first 8 bytes are used).
     */
    private static final String DES_KEY_SETTING = "alritra_des_key";

    /**
     * Holds at most one callback: a second jumpSetting before onResume replaces the first, which
     * then gets no answer.
     */
    private static SDKCallBack.Successful pendingSetting;

    private static Context getContext() {
        return SDKWrapper.getInstance().getContext();
    }

    private static TelephonyManager getTelephony() {
        Context ctx = getContext();
        return ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Maps null to "", so the device getters below never return null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The IMEI, else the Android id, else the SDK's install UUID, so that it is never empty.
     */
    public static String getDeviceId() {
        String id = getIMEI();
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId();
        }
        return TextUtils.isEmpty(id) ? CMacAddr2.getins().getUuid() : id;
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * The "Serial" line of /proc/cpuinfo, else its "Hardware" line.
     */
    public static String getCpuId() {
        // Stays "" when neither line is present. Serial returns at once, so it wins even when
        // Hardware comes first.
        String hardware = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines without ':' are skipped; splitting at the first colon keeps values
                    // that hold colons whole, e.g. "Hardware\t: abc" gives name "Hardware" and
                    // value "abc".
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String name = line.substring(0, colon).trim();
                    if ("Serial".equals(name)) {
                        return line.substring(colon + 1).trim();
                    } else if ("Hardware".equals(name)) {
                        hardware = line.substring(colon + 1).trim();
                    }
                }
            } finally {
                // Closed in finally, so also on the early return of the Serial line.
                reader.close();
            }
        } catch (Exception e) {
            SDKLog.w("cpuinfo: " + e);
        }
        return hardware;
    }

    public static String getPhoneNum() {
        // Without the phone permission TelephonyManager throws SecurityException; here and in the
        // getters below it is caught and "" returned.
        try {
            TelephonyManager tm = getTelephony();
            return tm == null ? "" : nonNull(tm.getLine1Number());
        } catch (Exception e) {
            SDKLog.w("phone number: " + e);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI() {
        try {
            TelephonyManager tm = getTelephony();
            return tm == null ? "" : nonNull(tm.getDeviceId());
        } catch (Exception e) {
            SDKLog.w("imei: " + e);
            return "";
        }
    }

    public static String getIMSI() {
        try {
            TelephonyManager tm = getTelephony();
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            SDKLog.w("imsi: " + e);
            return "";
        }
    }

    public static String getICCID() {
        try {
            TelephonyManager tm = getTelephony();
            return tm == null ? "" : nonNull(tm.getSimSerialNumber());
        } catch (Exception e) {
            SDKLog.w("iccid: " + e);
            return "";
        }
    }

    public static String getAndroidId() {
        Context ctx = getContext();
        if (ctx == null) {
            return "";
        }
        return nonNull(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * The Wi-Fi MAC address, DES-encoded; "" when it can't be read.
     */
    public static String getEncryptMac() {
        String mac = CMacAddr2.getins().GetMac();
        // An unreadable MAC gives "", not the encoding of an empty text.
        return TextUtils.isEmpty(mac) ? "" : desEncodeString(mac);
    }

    @SuppressWarnings("deprecation")
    public static int getPackageVersionCode() {
        PackageInfo info = getPackageInfo(getContext());
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * versionName_versionCode of the host app, "" when it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static String getVersion(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // e.g. versionName "1.2.0" and versionCode 12 give "1.2.0_12"; a null versionName shows as
        // "null".
        return info == null ? "" : info.versionName + "_" + info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        if (ctx == null) {
            return null;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            SDKLog.w("package info: " + e);
            return null;
        }
    }

    /**
     * The network type of the BI logs: 0 none, 1 Wi-Fi or other non-mobile network, 2 2G, 3 3G,
     * 4 4G and newer.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType4BiLog() {
        Context ctx = getContext();
        if (ctx == null) {
            return 0;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            // Wi-Fi, Ethernet and any other non-mobile type all count as 1.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return 1;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
                // Also catches LTE, newer types and NETWORK_TYPE_UNKNOWN, which thus counts as 4.
                default:
                    return 4;
            }
        } catch (Exception e) {
            SDKLog.w("network type: " + e);
            return 0;
        }
    }

    /**
     * DES (ECB, PKCS5 padding) of the UTF-8 text with the key of the alritra_des_key setting, in
     * Base64; "" for null text or when the key is missing.
     */
    public static String desEncodeString(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            // DESKeySpec throws when the key has fewer than 8 bytes, and "" is returned.
            byte[] key = SDKWrapper.getInstance().getStringData(DES_KEY_SETTING).getBytes("UTF-8");
            // ECB with a fixed key encodes the same text the same way every time. PKCS5 pads to a
            // multiple of 8 bytes: a 17-character MAC becomes 24 bytes, which is 32 Base64
            // characters.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return Base64.encode(cipher.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            SDKLog.e("des encode failed", e);
            return "";
        }
    }

    /**
     * Before Android 7 the app can't read the setting, and notifications count as enabled.
     */
    private static boolean notificationsEnabled() {
        Context ctx = getContext();
        if (ctx == null) {
            // Without a context notifications count as disabled.
            return false;
        }
        // areNotificationsEnabled exists only from API 24 (Android 7), so older versions must not
        // call it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }

    public static void checkPushPre(SDKCallBack.Cpp cb) {
        // Answers at once, on the caller's thread.
        cb.result(notificationsEnabled());
    }

    /**
     * Opens the app's notification settings; cb gets the notification state when the game's
     * activity resumes (onResume), or false at once when the page can't be opened.
     */
    public static void jumpSetting(SDKCallBack.Successful cb) {
        // The game's activity is preferred so the page opens in its task.
        Context ctx = SDKWrapper.getInstance().getAct();
        if (ctx == null) {
            ctx = getContext();
        }
        if (ctx == null) {
            cb.result(false);
            return;
        }
        Intent intent;
        // The notification settings page exists from Android 8; earlier the app details page is
        // opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", ctx.getPackageName(), null));
        }
        // Starting an activity from a non-Activity context without NEW_TASK throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Set before starting, so it is in place when the game resumes; on failure it is
            // cleared so a later onResume does not answer a callback already answered false.
            pendingSetting = cb;
            ctx.startActivity(intent);
        } catch (Exception e) {
            SDKLog.e("open settings failed", e);
            pendingSetting = null;
            cb.result(false);
        }
    }

    /**
     * Answers a pending jumpSetting once the game is back.
     */
    public static void onResume() {
        SDKCallBack.Successful cb = pendingSetting;
        if (cb != null) {
            // Cleared before the call, so the callback runs once and may itself start another
            // jumpSetting.
            pendingSetting = null;
            cb.result(notificationsEnabled());
        }
    }
}
