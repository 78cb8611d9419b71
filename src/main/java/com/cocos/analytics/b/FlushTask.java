package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;

/**
 * Moves the buffered events into the database, opening it first once the agent is started.
 */
final class FlushTask implements Runnable {

    private final a owner;

    FlushTask(a owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The database is opened only once the agent is inited, but flush runs either way.
        if (CAAgent.isInited() && !EventDatabase.isOpen()) {
            EventDatabase.open();
        }
        owner.flush();
    }
}
