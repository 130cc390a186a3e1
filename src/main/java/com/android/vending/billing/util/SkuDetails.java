package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it in JSON: its SKU ("productId"), title and price, with its
 * item type ("inapp" or "subs").
 */
public class SkuDetails {
    private final String itemType;
    private final String json;
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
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

    @Override
    public String toString() {
        return "SkuDetails(" + itemType + "): " + json;
    }
}
