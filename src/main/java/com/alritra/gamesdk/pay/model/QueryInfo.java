package com.alritra.gamesdk.pay.model;

/**
 * The result of an order status query; QueryOrder only reads its code (0 means paid).
 */
public class QueryInfo {
}
