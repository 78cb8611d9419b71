package com.alritra.gamesdk.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own open activities (login screens, web pay), so that they can all be closed at once;
 * the game's activities are never in it.
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void add(Activity act) {
        activities.add(act);
    }

    public synchronized void remove(Activity act) {
        activities.remove(act);
    }

    public synchronized void finishAll() {
        // Walks a copy, so the list can change during finish() without breaking the loop.
        for (Activity act : new ArrayList<Activity>(activities)) {
            // Activities already closing are skipped, so finish() is not called on them again.
            if (!act.isFinishing()) {
                act.finish();
            }
        }
        // Cleared at once; a later remove() from onDestroy then finds nothing and changes nothing.
        activities.clear();
    }
}
