package com.renvivel.model.network.store;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * A shopping cart: its id and the products in it.
 */
public class BaseQueryShoppingCartResponse extends Model {
    public String cartId;
    public ArrayList<Item> items;

    public static class Item extends Model {
        public String productId;
        public Integer quantity;
    }
}
