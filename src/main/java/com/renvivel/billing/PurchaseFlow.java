/*
 * Declares the billing entry points: starting a purchase for a SKU, querying inventory with extra
 * SKUs, handling an activity result and receiving a completed purchase, taking BillingCallbacks
 * listeners for results.
 */
package com.renvivel.billing;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;

public class PurchaseFlow {


    public void launchPurchaseFlow(@NonNull Activity activity,  @NonNull String sku, boolean inAppMode, BillingCallbacks.PurchaseCallback onPurchaseCallback) {

    }

    public void queryInventoryAsync(@NonNull ArrayList<String> additionalSkuList, BillingCallbacks.InventoryCallback inventoryCallback){

    }

    /**
     * Returns false for every request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }

    public void onPurchased(Purchase purchasePayload){

    }
}
