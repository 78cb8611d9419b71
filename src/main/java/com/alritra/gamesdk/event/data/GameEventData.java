package com.alritra.gamesdk.event.data;

import android.content.Intent;

/**
 * Lifecycle data of the game's Activity.
 */
public class GameEventData {

    /**
     * Arguments of Activity.onActivityResult (event ACTIVITY_RESULT).
     */
    public static class ActivityResult {
        /**
         * Held as received; data may be null when the result carries no Intent.
         */
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
