package com.renvivel.model.network.store;

/**
 * The product that sells a SKU item.
 */
public class QueryProductBySkuResponse extends QueryProductByLookResponse {
}
