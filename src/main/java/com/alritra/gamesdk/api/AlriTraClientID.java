package com.alritra.gamesdk.api;

/**
 * The client id the game passed to AlriTra.init.
 */
public class AlriTraClientID {

    /**
     * Set once in the constructor and never changed.
     */
    private final String clientId;

    public AlriTraClientID(String clientId) {
        this.clientId = clientId;
    }
}
