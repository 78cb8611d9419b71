package com.alritra.gamesdk.pay.model;

import java.util.ArrayList;

/**
 * The product of a charge reply; types is filled from result.store_payment.
 */
public class ProductInfo {
    public String prodId;

    /**
     * Null, not empty, until filled, so check for null before use.
     */
    public ArrayList<PayType> types;
}
