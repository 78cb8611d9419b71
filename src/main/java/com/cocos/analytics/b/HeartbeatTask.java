package com.cocos.analytics.b;

/**
 * The periodic heartbeat; a failure is logged so the schedule keeps running.
 */
final class HeartbeatTask implements Runnable {

    private final a owner;

    HeartbeatTask(a owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            a.sendHeartbeat(owner);
        } catch (RuntimeException ex) {
            // Only a RuntimeException is caught and logged here, so it never escapes run; an Error
            // still does.
            com.cocos.analytics.c.AnalyticsLog.error(ex);
        }
    }
}
