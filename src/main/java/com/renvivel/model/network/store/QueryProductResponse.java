package com.renvivel.model.network.store;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class QueryProductResponse extends Model {
    public ArrayList<ProductDetail> products;

    public static class ProductDetail extends Model {
        public String productId;
        public String name;
        public String price;
    }
}
