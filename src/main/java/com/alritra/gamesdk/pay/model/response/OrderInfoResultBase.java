package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.OrderInfo;

/**
 * Order reply; subclasses read orderInfo from the result in their own way.
 */
public abstract class OrderInfoResultBase<T> extends ResultBase<T> {
    /**
     * Stays null until a subclass reads it from the result; check before use.
     */
    public OrderInfo orderInfo = null;
}
