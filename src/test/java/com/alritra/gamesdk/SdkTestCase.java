package com.alritra.gamesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alritra.example.ExampleActivity;
import com.alritra.example.ExampleApplication;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.TYLoginListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.AlriTraStandInServer;

/**
 * Base of the SDK's tests: the example game's Application hands the SDK its lifecycle, a plain
 * host Activity initialises it against the stand-in server, which runs on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class SdkTestCase {
    /**
     * Started once per JVM and shared by every test and subclass, so its lists of received
     * requests also hold the requests of earlier tests.
     */
    protected static AlriTraStandInServer server;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; server.url() carries the port actually
            // bound.
            server = AlriTraStandInServer.start(0);
        }
        // Each test gets a new host Activity and inits the SDK again, so the SDK works against
        // this test's screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlriTra.onCreate("test", activity);
        AlriTra.init(activity, ExampleActivity.APP_ID, ExampleActivity.CLIENT_ID, server.url(), null);
    }

    /** Robolectric drops queued events after a test, which would stall their EventBus subscriptions. */
    @After
    public void deliverQueuedEvents() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, failing after 15 s. */
    protected static void await(String what, Callable<Boolean> done) throws Exception {
        // The deadline is 15000 ms, the 15 s of the doc above.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs what was posted to the main thread, where SDK callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep leaves time for work on other threads, such as requests to the server,
            // instead of spinning.
            Thread.sleep(20);
        }
    }

    /** A login listener that keeps its last answer: "success", "failure", "back" or "extend". */
    protected static class Answer implements TYLoginListener {
        public volatile String kind;
        public volatile int code;
        public volatile String info;

        /**
         * kind is written last: await polls only kind, and as all three fields are volatile, a
         * reader that sees kind set also sees the code and info written before it.
         */
        private void set(String kind, int code, String info) {
            this.code = code;
            this.info = info;
            this.kind = kind;
        }

        @Override
        public void onSuccess(int code, String info) {
            set("success", code, info);
        }

        @Override
        public void onFailure(int code, String info) {
            set("failure", code, info);
        }

        @Override
        public void onBack() {
            set("back", -1, null);
        }

        @Override
        public void onExtend(int code, String info) {
            set("extend", code, info);
        }

        /**
         * Returns this so a call can read kind, code or info straight off the result; fails the
         * test after 15 s.
         */
        public Answer await(String what) throws Exception {
            SdkTestCase.await(what, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return kind != null;
                }
            });
            return this;
        }
    }

    /** Logs a new guest in through AlriTra.guestLogin and returns the answer. */
    protected static Answer guestLogin() throws Exception {
        Answer answer = new Answer();
        AlriTra.guestLogin(answer);
        return answer.await("guest login");
    }

    /** Runs the main looper for ms milliseconds. */
    protected static void run(long ms) throws Exception {
        // Idles at least once every 20 ms until ms has passed; a zero or negative ms runs nothing.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The parameters of the last request the server got on path, waiting for one. */
    protected static Map<String, String> last(final String path) throws Exception {
        await(path, new Callable<Boolean>() {
            public Boolean call() { return !server.received(path).isEmpty(); }
        });
        List<Map<String, String>> l = server.received(path);
        // The wait ends once the list is non-empty, so when an earlier test already called path,
        // this returns at once with whatever request is last at that moment.
        return l.get(l.size() - 1);
    }

    /** The next activity of class c that the SDK starts, passing over others. */
    protected static Intent started(final Class<?> c) throws Exception {
        final Intent[] found = new Intent[1];
        await(c.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                // Each getNextStartedActivity takes one Intent off the queue, so non-matching ones
                // are dropped for good. The loop stops at the first match and leaves later Intents
                // queued.
                for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits for the SDK to start this screen and builds it from the started Intent. */
    protected static <T extends Activity> T open(Class<T> c) throws Exception {
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    /** The stand-in server's answer to a GET of path, asked directly as another client. */
    protected static String get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // The "\\A" delimiter makes the whole body one token; an empty body makes next() throw
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The address of a loopback port that was just closed: no server answers there. */
    protected static String deadServer() throws Exception {
        // Port 0 gets a free port; once it is closed nothing listens there, so connections to it
        // are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return "http://127.0.0.1:" + closed.getLocalPort() + "/";
    }
}
