package com.alritra.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {

    /**
     * True when every permission is granted (always before Android 6). Otherwise the missing ones
     * are requested from ctx when it is an Activity, the answer arriving in that Activity's
     * onRequestPermissionsResult with requestCode, and false is returned. callback names the
     * game's handler of that answer and is only logged here.
     */
    public static boolean checkAndRequestPermissions(Context ctx, String[] permissions, String callback, int requestCode) {
        // checkSelfPermission and requestPermissions exist only from Android 6. A null list counts
        // as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
            return true;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        SDKLog.i("request permissions " + missing + " for " + callback);
        // Only the missing permissions are asked for. Without an Activity nothing is requested and
        // no answer will come, yet false is still returned.
        if (ctx instanceof Activity) {
            ((Activity) ctx).requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        } else {
            SDKLog.w("permissions can only be requested from an Activity");
        }
        return false;
    }
}
