/*
 * Holds the two billing listener interfaces: one gets a completed Purchase, the other a loaded
 * Inventory, and each reports failure as an integer error code.
 */
package com.renvivel.billing;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

public class BillingCallbacks {

    public interface PurchaseCallback {
        void onPurchaseComplete(Purchase purchasePayload);

        void onFailure(int errorCode);
    }

    public interface InventoryCallback {
        void onInventoryLoaded(Inventory inventoryPayload);

        void onFailure(int errorCode);
    }
}
