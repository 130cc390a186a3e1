package com.android.vending.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3): binds to it, queries the owned items and
 * the items' details, starts purchases and consumes them, and reports each outcome to a listener on
 * the main thread. A purchase counts only when the store's signature of it verifies against the
 * app's public key. One operation runs at a time: starting another before flagEndAsync throws
 * IllegalStateException.
 */
public class IabHelper {
    private static final String[] ITEM_TYPES = {"inapp", "subs"};

    private final Context context;
    private final String signatureBase64;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;

    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (disposed || setupDone) {
            throw new IllegalStateException("IabHelper is disposed or set up already.");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                } catch (Exception e) {
                    response = -1001;
                }
                setupDone = response == 0;
                listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing API 3 not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        disposed = true;
        setupDone = false;
        service = null;
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch(activity, sku, "inapp", requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch(activity, sku, "subs", requestCode, listener, extraData);
    }

    private void launch(Activity activity, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle bundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            int response = bundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                purchaseRequestCode = requestCode;
                purchaseItemType = itemType;
                purchaseListener = listener;
                PendingIntent buyIntent = bundle.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item " + sku + ".");
        } catch (Exception e) {
            failure = new IabResult(-1004, "Failed to start the purchase of " + sku + ": " + e);
        }
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Hands the result of the purchase screen that launchPurchaseFlow started to its listener.
     *
     * @return whether the result was for that purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        int response = data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode != Activity.RESULT_OK || response == 1) {
            listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
        } else if (response != 0 || json == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(response != 0 ? response : -1002, "Purchase failed."), null);
        } else if (!verifyPurchase(json, signature)) {
            listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(0, "Success."), new Purchase(purchaseItemType, json, signature));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse the purchase."), null);
            }
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        flagStartAsync("queryInventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                    if (!result.isFailure() && querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                        result = querySkuDetails(inventory, moreSkus);
                    }
                } catch (Exception e) {
                    result = new IabResult(-1001, "Error refreshing inventory: " + e);
                }
                flagEndAsync();
                if (!disposed) {
                    listener.onQueryInventoryFinished(result, result.isFailure() ? null : inventory);
                }
            }
        });
    }

    private IabResult queryPurchases(Inventory inventory) throws Exception {
        boolean verificationFailed = false;
        for (String type : ITEM_TYPES) {
            Bundle owned = service.getPurchases(3, context.getPackageName(), type, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != 0) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(type, data.get(i), signatures.get(i)));
                } else {
                    verificationFailed = true;
                }
            }
        }
        return verificationFailed ? new IabResult(-1003, "Signature verification failed for an owned item.")
                : new IabResult(0, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(Inventory inventory, List<String> skus) throws Exception {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        for (String type : ITEM_TYPES) {
            Bundle details = service.getSkuDetails(3, context.getPackageName(), type, query);
            int response = details.getInt("RESPONSE_CODE");
            if (response != 0) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(type, json));
            }
        }
        return new IabResult(0, "Inventory refresh successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku() + ".");
                } catch (Exception e) {
                    result = new IabResult(-1001, "Error consuming sku " + purchase.getSku() + ": " + e);
                }
                flagEndAsync();
                if (!disposed) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    private void flagStartAsync(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IabHelper is not set up; can't " + operation + ".");
        }
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    public void flagEndAsync() {
        asyncOperation = null;
    }

    private boolean verifyPurchase(String json, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(json.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
