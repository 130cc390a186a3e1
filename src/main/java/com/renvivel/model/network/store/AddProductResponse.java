package com.renvivel.model.network.store;

/**
 * The shopping cart after a product was added to it.
 */
public class AddProductResponse extends BaseQueryShoppingCartResponse {
}
