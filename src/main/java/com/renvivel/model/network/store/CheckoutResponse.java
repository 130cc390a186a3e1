package com.renvivel.model.network.store;

import com.renvivel.model.Model;

/**
 * A checkout of a cart: the order made from it and where to pay for it.
 */
public class CheckoutResponse extends Model {
    public String orderId;
    public String redirectUrl;
}
