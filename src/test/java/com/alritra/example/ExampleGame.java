package com.alritra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example game under Robolectric against a running stand-in server:
 * mvn test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false -Dserver=http://127.0.0.1:PORT/
 * A new player has no account, so auto login opens the SDK's login screen; the player backs out
 * of it, then taps the game's guest button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleGame {
    @Test
    public void play() throws Exception {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Intent screen = null;
        // Waits up to 20 s for either a login answer or a started Activity, whichever comes first.
        long end = System.currentTimeMillis() + 20000;
        while (game.result == null && screen == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Robolectric's main looper runs posted callbacks only when idled, so without this no
            // answer arrives.
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(game.getApplication()).getNextStartedActivity();
        }
        if (screen != null) {
            System.out.println("[example] the SDK opened " + screen.getComponent().getClassName());
            // The started screen is loaded by its class name from the intent, so the test needs no
            // compile-time reference to it.
            Class<? extends Activity> type = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
            // Backing out answers onBack; playAsGuest then clears result, so the second wait is
            // for the guest login.
            Robolectric.buildActivity(type, screen).setup().get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            game.playAsGuest();
        }
        // A fresh 20 s; nothing is asserted, so a timeout only prints null.
        end = System.currentTimeMillis() + 20000;
        while (game.result == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("[example] done: " + game.result);
    }
}
