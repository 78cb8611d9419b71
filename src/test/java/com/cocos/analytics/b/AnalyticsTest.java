package com.cocos.analytics.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.c;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.AlriTraStandInServer;

/**
 * The analytics buffer (com.cocos.analytics.b.a) started by the host through CAAgent; its
 * flush into the database and its upload, which removes records only when the server took them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static AlriTraStandInServer server;
    private a buffer;

    @Before
    public void startAgent() throws Exception {
        // The server is started once and shared by all tests, so its received lists still hold the
        // requests of earlier tests.
        if (server == null) {
            server = AlriTraStandInServer.start(0);
        }
        // Each test starts pointed at the upload path, even after a test that switched the agent
        // to another path.
        CAAgent.init(RuntimeEnvironment.getApplication(), server.url() + "analytics/upload");
        buffer = new a();
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        // Polls every 20 ms and fails after 15 seconds rather than hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Runs the upload check (the 30-second task) and waits for its upload to end. */
    private void checkAndUpload() throws Exception {
        a.checkAndUploadLog(buffer);
        // A null uploadFuture ends the wait at once.
        await("upload", () -> buffer.uploadFuture == null || buffer.uploadFuture.isDone());
    }

    private static JSONArray lastUpload(String path) throws Exception {
        List<Map<String, String>> got = server.received(path);
        // Only the newest request counts, because the list also holds those of earlier tests. With
        // no request on the path, this throws.
        return new JSONArray(got.get(got.size() - 1).get("body"));
    }

    @Test
    public void eventsAreBufferedFlushedAndUploaded() throws Exception {
        for (int i = 0; i < 3; i++) {
            buffer.a(new c("level" + i));
        }
        await("flush into the database", () -> EventDatabase.count() == 3);
        checkAndUpload();
        assertEquals(0, EventDatabase.count());
        JSONArray sent = lastUpload("analytics/upload");
        assertEquals(3, sent.length());
        assertEquals("level2", sent.getJSONObject(2).getString("name"));
    }

    @Test
    public void failedUploadKeepsRecordsAndHeartbeatTurnsOnAndOff() throws Exception {
        buffer.c();
        a.sendHeartbeat(buffer);
        await("heartbeat stored", () -> EventDatabase.count() == 1);
        buffer.b();
        a.sendHeartbeat(buffer);
        buffer.a(new c("after"));
        buffer.a();
        assertEquals(2, EventDatabase.count());

        // The stand-in answers 404 here: nothing is removed.
        CAAgent.init(RuntimeEnvironment.getApplication(), server.url() + "analytics/none");
        checkAndUpload();
        // The request did reach the server, so the records are kept because of the 404 answer.
        assertFalse(server.received("analytics/none").isEmpty());
        assertEquals(2, EventDatabase.count());

        CAAgent.init(RuntimeEnvironment.getApplication(), server.url() + "analytics/upload");
        checkAndUpload();
        assertEquals(0, EventDatabase.count());
        JSONArray sent = lastUpload("analytics/upload");
        assertEquals("heartbeat", sent.getJSONObject(0).getString("name"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getJSONObject(0).getString("package"));
        assertEquals("after", sent.getJSONObject(1).getString("name"));
    }
}
