package com.alritra.gamesdk.notify.model;

import java.io.Serializable;

/**
 * One push notification; it rides in the notification's intent as the extra "msg".
 */
public class PushMessage implements Serializable {

    /**
     * Sent as a Serializable extra, so any field added here must be Serializable too.
     */
    public String alert;
    public String typushid;
    public String payload;
    /**
     * The app that the click opens.
     */
    public String packageName;
    /**
     * Handed to the opened app as the extra "pushData".
     */
    public String extra;
    /**
     * 0: foreground, 2: background, 3: not running.
     */
    public int state = 3;
}
