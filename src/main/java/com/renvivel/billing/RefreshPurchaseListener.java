package com.renvivel.billing;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.f;

import java.util.ArrayList;
import java.util.Collections;

class RefreshPurchaseListener implements IabHelper.e
{
    String sku;
    BillingCallbacks.PurchaseCallback callback;
    InAppBillingManager manager;

    @Override
    public void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.c inventory)
    {
        Log.d("InAppBilling", "Query inventory finished.");
        String msg = result.toString();
        msg += ", " + "[refreshPurchase] purchase Id : " + sku;


        if (result.d())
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
            com.android.vending.billing.util.c testInventory = manager.applyTestInventory(inventory, moreItemSkus);

            f purchaseDetail = testInventory.a(sku);
            if (purchaseDetail != null)
            {
                Log.d("InAppBilling", "SkuDetails(modified_photo_export_and_sharing): " + purchaseDetail.toString());
            }
            else
            {
                Log.d("InAppBilling", "SkuDetails(modified_photo_export_and_sharing) doesn't exist!");
            }

            com.android.vending.billing.util.d modifiedPhotoExportAndSharePurchase = testInventory.b(sku);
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
