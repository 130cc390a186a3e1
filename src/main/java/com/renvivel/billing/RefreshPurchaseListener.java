/*
 * Handles the inventory result for InAppBillingManager.refreshPurchase and answers one question:
 * is the given SKU owned. A failed query gives the callback 4. On success, the inventory gets
 * test-mode additions, the SKU's details are logged, and an owned purchase goes to
 * onPurchaseComplete; otherwise the callback gets 6. Either way one line is logged under the
 * helper's hash code.
 */
package com.renvivel.billing;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;

class RefreshPurchaseListener implements IabHelper.QueryInventoryFinishedListener
{
    /**
     * All three fields are set by refreshPurchase before the query is queued; a null callback
     * means results are only logged.
     */
    String sku;
    BillingCallbacks.PurchaseCallback callback;
    InAppBillingManager manager;

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
        Log.d("InAppBilling", "Query inventory finished.");
        String msg = result.toString();
        msg += ", " + "[refreshPurchase] purchase Id : " + sku;


        if (result.isFailure())
        {
            Log.d("InAppBilling", "Failed to query inventory: " + result);

            if (callback != null)
            {
                callback.onFailure(4);
            }
        }
        else
        {
            Log.d("InAppBilling", "Query inventory was successful.");

            ArrayList<String> moreItemSkus = new ArrayList<>(Collections.singletonList(sku));
            // Outside test mode this returns the helper's inventory unchanged.
            Inventory testInventory = manager.applyTestInventory(inventory, moreItemSkus);

            SkuDetails purchaseDetail = testInventory.getSkuDetails(sku);
            if (purchaseDetail != null)
            {
                Log.d("InAppBilling", "SkuDetails(modified_photo_export_and_sharing): " + purchaseDetail.toString());
            }
            else
            {
                Log.d("InAppBilling", "SkuDetails(modified_photo_export_and_sharing) doesn't exist!");
            }

            Purchase modifiedPhotoExportAndSharePurchase = testInventory.getPurchase(sku);
            // The payload check rejects only null, so any purchase found for the SKU counts as
            // owned.
            if (modifiedPhotoExportAndSharePurchase != null && manager.verifyDeveloperPayload(modifiedPhotoExportAndSharePurchase))
            {
                Log.d("InAppBilling", "ExportSharing was purchased");
                if (callback != null)
                {
                    callback.onPurchaseComplete(modifiedPhotoExportAndSharePurchase);
                }
                msg += ", item is purchased.";
            }
            else
            {
                Log.d("InAppBilling", "ExportSharing was not purchased");

                if (callback != null)
                {
                    callback.onFailure(6);
                }
                msg += ", item is NOT purchased.";
            }
        }

        IabConfig.logMessage(manager.helper.hashCode(), msg);
    }
}
