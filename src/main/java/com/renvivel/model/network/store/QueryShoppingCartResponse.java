package com.renvivel.model.network.store;

public class QueryShoppingCartResponse extends BaseQueryShoppingCartResponse {
}
