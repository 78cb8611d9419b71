/*
 * Holds one shared string map and the context given to init. The map starts empty, and getAntiMap
 * rebuilds it, still empty, whenever it is missing or has no entries.
 */
package com.alritra.gamesdk.util;

import android.content.Context;

import java.util.HashMap;

public class AntiEmulatorUtil {
    private Context context = null;

    private static AntiEmulatorUtil instance = null;

    private HashMap<String, String> antiMap = null;

    private AntiEmulatorUtil() {}

    public static AntiEmulatorUtil getInstance() {
        if (instance == null) {
            instance = new AntiEmulatorUtil();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        createMap();
    }

    public HashMap<String, String> getAntiMap() {
        if (antiMap == null || antiMap.size() <= 0) {
            createMap();
        }
        return antiMap;
    }

    /**
     * An existing map is cleared in place, so any reference handed out earlier sees it emptied.
     */
    private void createMap() {
        if (antiMap == null) {
            antiMap = new HashMap<>();
        } else {
            antiMap.clear();
        }
    }
}
