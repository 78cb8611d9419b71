package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.alritra.gamesdk.api.SDKWrapper;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * The device's Wi-Fi MAC address and the SDK's install UUID.
 */
public class CMacAddr2 {

    private static final String PREFS = "alritra_device";
    private static final String KEY_UUID = "uuid_v4";
    /**
     * What Android 6 and later answer instead of the real address.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    private static CMacAddr2 ins;

    private String uuid;

    /**
     * Made on first use; synchronized so that all threads share one instance.
     */
    public static synchronized CMacAddr2 getins() {
        if (ins == null) {
            ins = new CMacAddr2();
        }
        return ins;
    }

    /**
     * A random UUID made once and kept in the SDK's preferences, so it stays the same across
     * starts.
     */
    public synchronized String getUuid() {
        if (uuid == null) {
            Context ctx = SDKWrapper.getInstance().getContext();
            SharedPreferences prefs = ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Without a context a UUID is still made but not stored: it holds for this process,
            // and the next start makes another.
            uuid = prefs == null ? null : prefs.getString(KEY_UUID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                if (prefs != null) {
                    // apply writes in the background; the cached field already answers later
                    // calls.
                    prefs.edit().putString(KEY_UUID, uuid).apply();
                }
            }
        }
        return uuid;
    }

    /**
     * The Wi-Fi MAC address from WifiManager, else from the wlan0 interface; "" when neither
     * tells it.
     */
    @SuppressWarnings("deprecation")
    public String GetMac() {
        Context ctx = SDKWrapper.getInstance().getContext();
        try {
            if (ctx != null) {
                // Taken from the application context so that WifiManager does not hold an
                // activity.
                WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String mac = wifi == null || wifi.getConnectionInfo() == null ? null
                        : wifi.getConnectionInfo().getMacAddress();
                // Android 6 and later hide the address behind HIDDEN_MAC, so the wlan0 interface
                // is tried next.
                if (mac != null && !HIDDEN_MAC.equals(mac)) {
                    return mac;
                }
            }
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // Null when the device has no wlan0, and "" is returned.
            byte[] hw = wlan == null ? null : wlan.getHardwareAddress();
            if (hw != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // & 0xff turns the byte into 0..255 for two lowercase hex digits, e.g. byte -1
                    // gives "ff"; six bytes give the form "aa:bb:cc:dd:ee:ff".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            SDKLog.w("mac: " + e);
        }
        return "";
    }
}
