package com.torletro.beautycircle.utility.iab;

import com.android.vending.billing.util.Inventory;

/**
 * The app store's inventory of the app's products, as the billing code's last query of the store
 * loaded it (empty before that).
 */
public class IAPUtils {
    private static Inventory inventory = new Inventory();

    public static Inventory getInventory() {
        return inventory;
    }

    public static void setInventory(Inventory inventory) {
        IAPUtils.inventory = inventory;
    }
}
