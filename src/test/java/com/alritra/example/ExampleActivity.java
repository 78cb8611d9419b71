package com.alritra.example;

import android.app.Activity;
import android.os.Bundle;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.TYLoginListener;

/**
 * The example game's Activity: it initialises the SDK against the server given by the system
 * property "server", logs in automatically and prints every login callback.
 */
public class ExampleActivity extends Activity {
    public static final int APP_ID = 20001;
    public static final String CLIENT_ID = "Android_1.0_tyGuest,tyAccount.wxwap.0-hall6.example";

    /**
     * volatile because the test thread polls it while the login callbacks set it; null means no
     * answer yet.
     */
    public volatile String result;

    private final TYLoginListener listener = new TYLoginListener() {
        @Override
        public void onSuccess(int code, String info) {
            answer("onSuccess " + code + " " + info);
        }

        @Override
        public void onFailure(int code, String info) {
            answer("onFailure " + code + " " + info);
        }

        @Override
        public void onBack() {
            answer("onBack");
        }

        @Override
        public void onExtend(int code, String info) {
            answer("onExtend " + code + " " + info);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server address comes from the system property "server", defaulting to port 8080 on
        // localhost.
        AlriTra.init(this, APP_ID, CLIENT_ID, System.getProperty("server", "http://127.0.0.1:8080/"), null);
        AlriTra.autoLogin(listener);
    }

    /** The game's "play as guest" button. */
    public void playAsGuest() {
        // Cleared first so a waiting test sees this login's answer, not the earlier onBack.
        result = null;
        AlriTra.guestLogin(listener);
    }

    private void answer(String line) {
        System.out.println("[example] login " + line);
        result = line;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlriTra.onResume("example");
    }

    @Override
    protected void onPause() {
        // The SDK hears the pause before super.onPause, the reverse of onResume, which calls super
        // first.
        AlriTra.onPause("example");
        super.onPause();
    }
}
