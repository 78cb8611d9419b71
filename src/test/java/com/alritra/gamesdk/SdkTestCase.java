package com.alritra.gamesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alritra.example.ExampleActivity;
import com.alritra.example.ExampleApplication;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.TYLoginListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import server.AlriTraStandInServer;

/**
 * Base of the SDK's tests: the example game's Application hands the SDK its lifecycle, a plain
 * host Activity initialises it against the stand-in server, which runs on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class SdkTestCase {
    protected static AlriTraStandInServer server;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = AlriTraStandInServer.start(0);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlriTra.onCreate("test", activity);
        AlriTra.init(activity, ExampleActivity.APP_ID, ExampleActivity.CLIENT_ID, server.url(), null);
    }

    /** Runs the main looper until done holds, failing after 15 s. */
    protected static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A login listener that keeps its last answer: "success", "failure", "back" or "extend". */
    protected static class Answer implements TYLoginListener {
        public volatile String kind;
        public volatile int code;
        public volatile String info;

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
}
