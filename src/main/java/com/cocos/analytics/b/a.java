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

/**
 * Buffers analytics events in memory, moves them into the database in batches and schedules
 * uploads; all buffer access goes through the shared lock.
 */
public final class a {

    private static final Object e = new Object();

    private ScheduledExecutorService a = null;
    ExecutorService b_2 = null;
    Future c = null;

    private JSONArray d = new JSONArray();
    boolean f_2 = false;

    /**
     * One scheduler thread runs the upload check every 30 seconds and the heartbeat every 60;
     * uploads run on a separate single thread so they do not hold up the scheduler.
     */
    public a() {
        this.a = Executors.newSingleThreadScheduledExecutor();
        this.a.scheduleWithFixedDelay(new b(this), 30, 30, TimeUnit.SECONDS);
        this.a.scheduleWithFixedDelay(new c(this), 60, 60, TimeUnit.SECONDS);
        this.b_2 = Executors.newSingleThreadExecutor();
    }

    // Writes queued events to the database and starts an upload when records are waiting.
    static void access$2900(a instance) {
        com.cocos.analytics.c.b.c("checkAndUploadLog");
        if (CAAgent.isInited()) {
            // The database is opened lazily here and checked again, so a failed open skips this
            // cycle instead of throwing.
            if (!f.b()) {
                f.a();
            }
            if (!f.b()) {
                com.cocos.analytics.c.b.b("checkAndUploadLog, database is not open!");
                return;
            }
            instance.d();
            // Only one upload is in flight at a time: a new one is submitted only when records
            // exist and the previous future is absent or done.
            if (f.c() != 0 && (instance.c == null || instance.c.isDone())) {
                instance.c = instance.b_2.submit(new d(instance));
            }
        }
    }

    /**
     * Synchronized so records from different threads are written one at a time.
     */
    private synchronized void a(String table, String record) {

        if (!f.b()) {
            com.cocos.analytics.c.b.b("addRecordToDataBase, database init failed!");
            return;
        }

        f.a(table, a(record));

    }

    /**
     * Returns null for null input, so the stored record may be null.
     */
    private static byte[] a(String str) {
        if (str != null) {
            try {
                return str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                return null;
            }
        }
        return null;
    }

    // Sends a heartbeat event while heartbeats are enabled.
    static void access$3000(a instance) {
        if (instance.f_2) {
            com.cocos.analytics.c.b.c("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                instance.a(new com.cocos.analytics.a.e(context));
            }
        }
    }

    /**
     * Flushes the buffer into the userEvent table and replaces it with an empty array while
     * holding the lock, so events added meanwhile wait for the next flush. While the database is
     * not open the events stay in the buffer.
     */
    final void d() {
        if (d != null && f.b()) {
            synchronized (e) {
                for (int i = 0; i < d.length(); ++i) {
                    try {
                        a("userEvent", d.get(i).toString());
                    } catch (JSONException ex) {
                        com.cocos.analytics.c.b.a(ex);
                    }
                }
                d = new JSONArray();
            }
        }
    }

    /**
     * On destroy, buffered events are flushed only; the executors are left running.
     */
    public final void a() {
        com.cocos.analytics.c.b.c("destroy...");
        d();
    }

    /**
     * Each event is appended under the lock, then a task is queued on the scheduler thread.
     */
    public final void a(com.cocos.analytics.a.c event) {
        if (d != null) {
            synchronized (e) {
                d.put(event.b());
                this.a.execute(new e(this));
            }
        }
    }

    /**
     * Turns heartbeats off; the 60-second task keeps running but sends nothing.
     */
    public final void b() {
        f_2 = false;
    }

    public final void c() {
        f_2 = true;
    }
}
