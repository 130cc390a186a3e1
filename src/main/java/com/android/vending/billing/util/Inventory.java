package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's details of the app's products, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    public synchronized SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public synchronized void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }
}
