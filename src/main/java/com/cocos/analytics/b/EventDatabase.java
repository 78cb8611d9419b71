package com.cocos.analytics.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cocos.analytics.CAAgent;

import java.util.LinkedHashMap;

/**
 * The SQLite store of event records waiting for upload: table userEvent (id, data), data being
 * the event's JSON in UTF-8.
 */
final class EventDatabase {

    private static final String TABLE = "userEvent";

    /**
     * There is one connection for the process. Every method is synchronized on the class, so calls
     * run one at a time.
     */
    private static SQLiteDatabase db = null;

    private EventDatabase() {
    }

    /**
     * Opens the database, creating it when needed; a failure only leaves it closed.
     */
    static synchronized void open() {
        if (isOpen()) {
            return;
        }
        try {
            Context context = CAAgent.sharedInstance().getContext();
            db = new SQLiteOpenHelper(context, "cocos_analytics.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        } catch (Exception ex) {
            com.cocos.analytics.c.AnalyticsLog.error(ex);
            // A failed open leaves db null, so isOpen stays false and the next open() tries again.
            db = null;
        }
    }

    static synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    /**
     * Number of records waiting.
     */
    static synchronized long count() {
        return isOpen() ? DatabaseUtils.queryNumEntries(db, TABLE) : 0;
    }

    /**
     * Stores one record.
     */
    static synchronized void insert(String table, byte[] record) {
        ContentValues values = new ContentValues();
        values.put("data", record);
        // This needs an open database. The row goes to table as given, and SQLite insert reports a
        // failed row as -1 without throwing.
        db.insert(table, null, values);
    }

    /**
     * The oldest records, at most max of them, by id.
     */
    static synchronized LinkedHashMap<Long, byte[]> oldest(int max) {
        LinkedHashMap<Long, byte[]> records = new LinkedHashMap<>();
        if (!isOpen()) {
            return records;
        }
        // Ordering by id puts the oldest first. SQLite treats a negative limit as no limit, and 0
        // returns nothing.
        Cursor cursor = db.query(TABLE, new String[]{"id", "data"}, null, null, null, null, "id",
                String.valueOf(max));
        try {
            while (cursor.moveToNext()) {
                // A NULL data column is kept as a null value under its id.
                records.put(cursor.getLong(0), cursor.isNull(1) ? null : cursor.getBlob(1));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Removes the records up to and including lastId.
     */
    static synchronized void deleteUpTo(long lastId) {
        if (isOpen()) {
            // Pass the last id from oldest() to drop exactly the uploaded batch.
            db.delete(TABLE, "id <= ?", new String[]{String.valueOf(lastId)});
        }
    }
}
