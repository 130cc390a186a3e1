// Stand-in for Google Play's in-app billing service (IInAppBillingService, billing API 3), which
// only the Play Store app provides. It answers unpaid: billing is supported, but the store has no
// item for sale (no details, and a purchase ends ITEM_UNAVAILABLE), and nothing is owned. Only a
// test's own call to Stub.setTestPurchase puts a purchase in (buying it again then ends
// ITEM_ALREADY_OWNED); consuming it takes it out.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final Stub service = new Stub();
        // By SKU: the item type, the purchase's JSON, its signature and its token.
        private static final Map<String, String[]> purchases = new LinkedHashMap<>();

        /**
         * The service that a connection hands over; this host has no Play Store to hand one over,
         * so the stand-in answers in its place.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : service;
        }

        public static synchronized void setTestPurchase(String type, String json, String signature) throws Exception {
            JSONObject o = new JSONObject(json);
            purchases.put(o.getString("productId"), new String[]{type, json, signature, o.optString("purchaseToken")});
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return response(purchases.containsKey(sku) ? 7 : 4);
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (Map.Entry<String, String[]> e : purchases.entrySet()) {
                if (e.getValue()[0].equals(type)) {
                    skus.add(e.getKey());
                    data.add(e.getValue()[1]);
                    signatures.add(e.getValue()[2]);
                }
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Iterator<String[]> it = purchases.values().iterator(); it.hasNext(); ) {
                if (it.next()[3].equals(purchaseToken)) {
                    it.remove();
                    return 0;
                }
            }
            return 8;
        }

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }
    }
}
