package com.alritra.gamesdk.pay.model;

/**
 * The result of a diamond consume.
 */
public class ConsumeInfo {
    /**
     * Stays null unless the reply carries it.
     */
    public String prodId;
}
