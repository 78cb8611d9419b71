package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * One pay way of a product (an entry of result.store_payment).
 */
public class PayType {
    /**
     * The pay type name, also the key of its SDK in PaySDKs (for example "wxwap").
     */
    public String paytype;

    /**
     * Above zero the type may start by itself; the highest value wins.
     */
    public int isDefault;

    /**
     * After a cancel or failure of this type the next-best type is tried.
     */
    public boolean switchPay;

    /**
     * Filled from the raw JSON after mapping.
     */
    public transient JSONObject options;
}
