/*
 * Buffers analytics events in memory, writes them to a local database and uploads from there in
 * the background. The constructor starts a single-thread scheduler that runs UploadCheckTask and
 * HeartbeatTask with fixed delays of 30 and 60 seconds. a(event) appends the event's serialized
 * form under LOCK and schedules a FlushTask on the same scheduler. Uploads run on a separate
 * executor, and uploadFuture allows only one at a time. c() and b() turn heartbeats on and off,
 * and a() flushes the buffer.
 */
package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class a {

    /**
     * Static, so it is shared by every instance; it guards both appending to and swapping out the
     * events buffer.
     */
    private static final Object LOCK = new Object();

    private ScheduledExecutorService scheduler = null;
    ExecutorService uploadExecutor = null;
    Future uploadFuture = null;

    private JSONArray events = new JSONArray();
    boolean heartbeatEnabled = false;

    public a() {
        // One thread, so the periodic checks, heartbeats and flushes never run at the same time.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // First run 30 seconds after construction, then 30 seconds after each run finishes; the
        // heartbeat follows the same pattern with 60.
        this.scheduler.scheduleWithFixedDelay(new UploadCheckTask(this), 30, 30, TimeUnit.SECONDS);
        this.scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 60, 60, TimeUnit.SECONDS);
        // Kept apart from the scheduler so a slow upload does not delay flushes or heartbeats.
        this.uploadExecutor = Executors.newSingleThreadExecutor();
    }

    // Writes queued events to the database and starts an upload when records are waiting.
    static void checkAndUploadLog(a instance) {
        com.cocos.analytics.c.AnalyticsLog.debug("checkAndUploadLog");
        if (CAAgent.isInited()) {
            // One reopen attempt per check; if the database is still closed, the buffer is left
            // untouched for a later check.
            if (!EventDatabase.isOpen()) {
                EventDatabase.open();
            }
            if (!EventDatabase.isOpen()) {
                com.cocos.analytics.c.AnalyticsLog.error("checkAndUploadLog, database is not open!");
                return;
            }
            instance.flush();
            // A check at 30 seconds while the previous upload is still running submits nothing;
            // the next check tries again.
            if (EventDatabase.count() != 0 && (instance.uploadFuture == null || instance.uploadFuture.isDone())) {
                instance.uploadFuture = instance.uploadExecutor.submit(new UploadTask(instance));
            }
        }
    }

    /**
     * Synchronized on the instance, separately from LOCK, which flush already holds when it calls
     * this.
     */
    private synchronized void addRecordToDataBase(String table, String record) {

        if (!EventDatabase.isOpen()) {
            com.cocos.analytics.c.AnalyticsLog.error("addRecordToDataBase, database init failed!");
            return;
        }

        // toUtf8 gives null for a null record.
        EventDatabase.insert(table, toUtf8(record));

    }

    private static byte[] toUtf8(String str) {
        if (str != null) {
            try {
                return str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 support is required of every Java platform, so this branch is not reached
                // in practice.
                return null;
            }
        }
        return null;
    }

    // Sends a heartbeat event while heartbeats are enabled.
    static void sendHeartbeat(a instance) {
        if (instance.heartbeatEnabled) {
            com.cocos.analytics.c.AnalyticsLog.debug("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                // The heartbeat goes through the same buffer-and-flush path as any other event.
                instance.a(new com.cocos.analytics.a.e(context));
            }
        }
    }

    /**
     * Flushes the buffer into the userEvent table and replaces it with an empty array while
     * holding the lock, so events added meanwhile wait for the next flush. While the database is
     * not open the events stay in the buffer.
     */
    final void flush() {
        if (events != null && EventDatabase.isOpen()) {
            synchronized (LOCK) {
                for (int i = 0; i < events.length(); ++i) {
                    try {
                        // Each element is stored as its string form; an element that fails is
                        // logged and skipped, and the rest are still written.
                        addRecordToDataBase("userEvent", events.get(i).toString());
                    } catch (JSONException ex) {
                        com.cocos.analytics.c.AnalyticsLog.error(ex);
                    }
                }
                events = new JSONArray();
            }
        }
    }

    public final void a() {
        com.cocos.analytics.c.AnalyticsLog.debug("destroy...");
        // Writes whatever is buffered to the database.
        flush();
    }

    public final void a(com.cocos.analytics.a.c event) {
        if (events != null) {
            synchronized (LOCK) {
                // LOCK is still held while the flush is queued, so a flush that starts right away
                // waits until this append is done.
                events.put(event.b());
                this.scheduler.execute(new FlushTask(this));
            }
        }
    }

    public final void b() {
        // Only the flag changes; the scheduler keeps running HeartbeatTask, and sendHeartbeat
        // checks the flag on each run.
        heartbeatEnabled = false;
    }

    public final void c() {
        heartbeatEnabled = true;
    }
}
