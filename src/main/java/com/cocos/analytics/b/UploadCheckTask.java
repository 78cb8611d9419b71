package com.cocos.analytics.b;

/**
 * The periodic upload check; a failure is logged so the schedule keeps running.
 */
final class UploadCheckTask implements Runnable {

    private final a owner;

    UploadCheckTask(a owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            a.checkAndUploadLog(owner);
        } catch (RuntimeException ex) {
            // A thrown RuntimeException ends this check quietly apart from the log; Errors are not
            // caught.
            com.cocos.analytics.c.AnalyticsLog.error(ex);
        }
    }
}
