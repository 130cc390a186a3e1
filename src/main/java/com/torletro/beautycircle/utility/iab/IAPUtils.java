package com.torletro.beautycircle.utility.iab;

import com.android.vending.billing.util.Inventory;

/**
 * The app store's inventory of the app's products, which the billing code fills when it queries
 * the store.
 */
public class IAPUtils {
    private static final Inventory inventory = new Inventory();

    public static Inventory getInventory() {
        return inventory;
    }
}
