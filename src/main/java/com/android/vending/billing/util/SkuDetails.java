package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it in JSON: its SKU ("productId"), title and price.
 */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        title = o.optString("title");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
