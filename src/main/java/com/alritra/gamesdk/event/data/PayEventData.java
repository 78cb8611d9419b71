package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.HashMap;

/**
 * Data of the pay flow: the game's request, the order being paid and a cancelled charge.
 */
public class PayEventData {

    public enum ProductType {
        CHARGE_DIRECT, CONSUME_DIAMOND
    }

    /**
     * The game's pay request (event PAY_BEGIN).
     */
    public static class PayReq {
        public String prodId;
        public String prodName;
        /**
         * Kept as text, as the game sent it.
         */
        public String prodCount;
        public String appInfo;
        /**
         * Decimal game id, or "" when the game gave none.
         */
        public String gameId;
        public SDKCallBack.Pay pay;
        public ProductType productType;
        /**
         * Extra parameters of the game, e.g. "appId" and "wxAppId"; may be null.
         */
        public HashMap extra;
    }

    /**
     * One pay attempt (event THIRD_SDK_ORDER); compared by identity.
     */
    public static class PayData {
        public PayReq payReq;
        public ProductInfo productInfo;
        /**
         * Set by AlriTraPayTypeDialog when the user picks a type.
         */
        public PayType payType;
        public OrderInfo orderInfo;
        /**
         * The raw order reply (JSON text).
         */
        public Object obj;
        /**
         * Starts as an empty map, so entries can be added without a null check.
         */
        public HashMap<String, String> extraMap = new HashMap<>();
    }

    /**
     * A charge the user or the pay SDK gave up.
     */
    public static class ChargeCancel {
        public String orderId;
        public String payType;
        public String errInfo;
        public String reson;
    }
}
