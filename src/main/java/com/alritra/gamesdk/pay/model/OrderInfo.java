package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * The order of result.chargeInfo; chargeData is filled from the raw JSON after mapping.
 */
public class OrderInfo {
    public String platformOrderId;

    public String chargeType;

    /**
     * transient keeps Gson from mapping it, so it stays null until set by hand.
     */
    public transient JSONObject chargeData;
}
