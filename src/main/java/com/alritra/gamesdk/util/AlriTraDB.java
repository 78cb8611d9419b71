package com.alritra.gamesdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.model.LocalLoginData;

import java.io.File;
import java.util.ArrayList;

/**
 * Reader of the accounts that the SDK's V3 versions kept in SQLite (the file of
 * SDKWrapper.getDBFilePathOld): table accounts with the columns userId, passwd and lastLogin
 * (milliseconds).
 */
public class AlriTraDB {

    private static final String TABLE = "accounts";

    private static AlriTraDB db;

    /**
     * Made on first use; synchronized so that all threads share one instance.
     */
    public static synchronized AlriTraDB getDB() {
        if (db == null) {
            db = new AlriTraDB();
        }
        return db;
    }

    /**
     * The old accounts, last logged in first, marked as old data; empty when there is no old
     * database or it can't be read.
     */
    public ArrayList<LocalLoginData> getOldAll() {
        ArrayList<LocalLoginData> list = new ArrayList<LocalLoginData>();
        Context ctx = SDKWrapper.getInstance().getContext();
        // Without a context there is no path, and the list comes back empty.
        String path = ctx == null ? null : SDKWrapper.getInstance().getDBFilePathOld(ctx);
        if (path == null || !new File(path).exists()) {
            return list;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // Opened read-only, so the old file is never changed; a missing table makes query
            // throw, and the empty list is returned.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            // lastLogin only orders the rows and is not read.
            cursor = database.query(TABLE, new String[]{"userId", "passwd"},
                    null, null, null, null, "lastLogin DESC");
            while (cursor.moveToNext()) {
                LocalLoginData data = new LocalLoginData();
                data.setId(cursor.getString(0));
                data.setPwd(cursor.getString(1));
                data.setOldData(true);
                list.add(data);
            }
        } catch (Exception e) {
            SDKLog.e("read old accounts failed", e);
        } finally {
            // The cursor is closed before its database, also after a failure.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }
}
