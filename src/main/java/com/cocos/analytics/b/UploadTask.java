package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the stored records in batches: each batch is POSTed as a JSON array to the address the
 * host gave CAAgent, and removed from the database once the server answers result.code 0. A
 * failed batch stays for the next check.
 */
final class UploadTask implements Runnable {

    /**
     * At most this many records are read, posted and deleted per request.
     */
    private static final int BATCH = 100;

    /**
     * The records come from the database, so the owner is not needed here.
     */
    UploadTask(a owner) {
    }

    @Override
    public void run() {
        String url = CAAgent.sharedInstance().getUploadUrl();
        // A null or empty address ends the run before any record is read, so nothing is deleted.
        if (url == null || url.length() == 0) {
            com.cocos.analytics.c.AnalyticsLog.error("upload address is empty!");
            return;
        }
        try {
            // Repeats until the database is empty or a batch fails; an exception stops the whole
            // run and leaves the current batch stored.
            while (uploadBatch(url)) {
                com.cocos.analytics.c.AnalyticsLog.debug("batch uploaded");
            }
        } catch (IOException | JSONException ex) {
            com.cocos.analytics.c.AnalyticsLog.error(ex);
        }
    }

    /**
     * Returns true when a batch was uploaded and removed.
     */
    private static boolean uploadBatch(String url) throws IOException, JSONException {
        // deleteUpTo(lastId) relies on the last key iterated being the highest id of the batch.
        LinkedHashMap<Long, byte[]> records = EventDatabase.oldest(BATCH);
        if (records.isEmpty()) {
            return false;
        }
        JSONArray events = new JSONArray();
        // lastId ends as the key of the final entry even when that record is null, so a batch of
        // only null records is posted as [] and, on success, deleted.
        long lastId = 0;
        for (Map.Entry<Long, byte[]> record : records.entrySet()) {
            lastId = record.getKey();
            // An empty record has nothing to send; it is removed with its batch.
            if (record.getValue() != null) {
                // A record that is not a JSON object throws JSONException, which ends the run
                // without deleting the batch.
                events.put(new JSONObject(new String(record.getValue(), StandardCharsets.UTF_8)));
            }
        }
        if (!post(url, events.toString())) {
            return false;
        }
        // Deleting only after a confirmed reply means a lost reply sends the same batch again on a
        // later check.
        EventDatabase.deleteUpTo(lastId);
        return true;
    }

    private static boolean post(String url, String body) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // 10 s each for connecting and for reading, so a stalled server ends the attempt with
            // an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status but 200, other 2xx codes included, is a failure, and the body is left
            // unread.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                com.cocos.analytics.c.AnalyticsLog.error("upload failed, http " + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            JSONObject result = new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8))
                    .optJSONObject("result");
            // A reply without "result", or without a numeric code, counts as failure because the
            // default -1 is not 0.
            return result != null && result.optInt("code", -1) == 0;
        } finally {
            // Runs on every exit, thrown exceptions included.
            conn.disconnect();
        }
    }
}
