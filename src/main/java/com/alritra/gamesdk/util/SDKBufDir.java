package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's folders: the app's external files folder when external storage is mounted, else its
 * files folder; before the SDK has a context, the external storage root.
 */
public class SDKBufDir {

    private static final String ACCOUNT_DB_DIR = "accounts";

    private static File getRoot(Context ctx) {
        if (ctx == null) {
            return Environment.getExternalStorageDirectory();
        }
        File external = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            external = ctx.getExternalFilesDir(null);
        }
        // getExternalFilesDir can give null even while storage is mounted, so the files folder is
        // the fallback in both cases.
        return external != null ? external : ctx.getFilesDir();
    }

    /**
     * The path of the folder sub, without a trailing separator; the folder is not created here.
     */
    public static String GetBufDir(String sub) {
        return new File(getRoot(SDKWrapper.getInstance().getContext()), sub).getAbsolutePath();
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end keeps a UTF-8 character split across two 4096-byte reads
            // intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            SDKLog.e("read file failed: " + path, e);
            // A missing file lands here too, as FileNotFoundException is an IOException.
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failed close is ignored, as the content has already been read.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The account database shared by the games of appId 9999.
     */
    public static String GetAccountDBFile(Context ctx) {
        return GetAccountDBFile(ctx, "shared");
    }

    /**
     * The account database of one game; an empty appId gets the name "default".
     */
    public static String GetAccountDBFile(Context ctx, String appId) {
        // For example, appId "123" gives accounts/alritra_123.realm under the root. The accounts
        // folder is not created here.
        String name = "alritra_" + (TextUtils.isEmpty(appId) ? "default" : appId) + ".realm";
        return new File(new File(getRoot(ctx), ACCOUNT_DB_DIR), name).getAbsolutePath();
    }

    /**
     * The SQLite database of accounts kept by the SDK's V3 versions (read by AlriTraDB).
     */
    public static String GetOldAccountDBFile(Context ctx) {
        // This lives in the same accounts folder as the .realm files.
        return new File(new File(getRoot(ctx), ACCOUNT_DB_DIR), "alritra_v3.db").getAbsolutePath();
    }
}
