package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's details of the app's products and the purchases the user owns, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public synchronized SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public synchronized Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public synchronized void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    public synchronized void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
