package com.renvivel.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.f;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import w.dialogs.AlertDialog;

/**
 * The wrapper of {@link IabHelper}.
 */
public class InAppBillingManager extends PurchaseFlow
{
    // Set once the setup failed and the helper was disposed; no more tasks are accepted then.
    private volatile boolean setupComplete = false;

    private volatile int billingResponse = 3;

    IabHelper helper = null;

    private final Queue<BillingTask> tasks = new LinkedList<>();

    /**
     * Constructs instance.
     *
     * @param context The context.
     */
    public InAppBillingManager(@NonNull Context context, @NonNull String also)
    {
        helper = new IabHelper(context, also);

        initialize();
    }

    private void initialize()
    {
        synchronized (tasks)
        {
            enqueue(new SetupTask());
        }
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull final String sku, final boolean also, final BillingCallbacks.PurchaseCallback callback)
    {
        if (callback == null)
        {
            return;
        }
        else if (helper == null && 3 == billingResponse)
        {
            callback.onFailure(3);
        }
        else if (4 == billingResponse)
        {
            callback.onFailure(4);
        }
        else
        {
            launchPurchaseFlow(activity, sku, 10001, new IabHelper.c()
            {
                @Override
                public void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.d info)
                {
                    if (result.d())
                    {
                        // Handle failure to purchase
                        switch (result.a())
                        {
                            case -1005:
                                callback.onFailure(5);
                                break;

                            case 7:
                                callback.onFailure(2);
                                break;

                            default:
                                callback.onFailure(1);
                                break;
                        }
                    }
                    else if (!verifyDeveloperPayload(info))
                    {
                        callback.onFailure(1);
                    }
                    else
                    {
                        // Only expect this case
                        String purchaseSku = info.c();
                        if (sku.equals(purchaseSku))
                        {
                            callback.onPurchaseComplete(info);
                        }
                        else
                        {
                            callback.onFailure(7);
                        }
                    }
                }
            }, "", also);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return !setupComplete && helper.a(requestCode, resultCode, data);
    }

    com.android.vending.billing.util.c applyTestInventory(com.android.vending.billing.util.c inventory, ArrayList<String> moreItemSkus)
    {
        if (IabConfig.testMode)
        {
            if (inventory == null)
            {
                inventory = new com.android.vending.billing.util.c();
            }

            IabConfig.addSavedPurchases(inventory);
            IabConfig.addMockSkuDetails(moreItemSkus, inventory);
        }

        return inventory;
    }

    final boolean verifyDeveloperPayload(com.android.vending.billing.util.d info)
    {
        if (info == null)
        {
            return false;
        }

        Log.d("InAppBilling", "[verifyDeveloperPayload] payload = " + info.e());
        return true;
    }

    @Override
    public void onPurchased(com.android.vending.billing.util.d info)
    {
        enqueue(new ConsumeTask(info));
    }

    /**
     * Queries purchases.
     */
    @Override
    public void queryInventoryAsync(@NonNull final ArrayList<String> moreItemSkus, final BillingCallbacks.InventoryCallback callback)
    {
        if (4 == billingResponse)
        {
            if (callback != null)
            {
                callback.onFailure(4);
            }

            IabConfig.logMessage(helper.hashCode(), "queryPurchase filed (ERROR_BILLING_UNAVAILABLE) !!!");
        }
        else
        {
            queryInventory(moreItemSkus, new IabHelper.e()
            {
                @Override
                public void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.c inventory)
                {
                    Log.d("InAppBilling", "Query inventory finished.");
                    String msg = result.toString();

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
                        if (callback != null)
                        {
                            inventory = applyTestInventory(inventory, moreItemSkus);

                            callback.onInventoryLoaded(inventory);
                        }

                        msg += describePurchases(inventory, moreItemSkus);
                    }

                    IabConfig.logMessage(helper.hashCode(), msg);
                }

                private String describePurchases(com.android.vending.billing.util.c inventory, ArrayList<String> moreItemSkus)
                {
                    StringBuilder stringBuilder = new StringBuilder();

                    if (!CollectionUtils.isNullOrEmpty(moreItemSkus))
                    {
                        stringBuilder.append("\n[queryPurchase]");

                        for (String tmpSku : moreItemSkus)
                        {
                            stringBuilder.append("\n");

                            boolean tmpFlag = (inventory.b(tmpSku) != null);

                            stringBuilder.append("sku (").append(tmpSku).append(") purchased : ").append(tmpFlag).append(",");

                            f skuDetails = inventory.a(tmpSku);

                            if (skuDetails == null)
                            {
                                stringBuilder.append("Can't get detail.");
                            }
                            else
                            {
                                stringBuilder.append(skuDetails.toString());
                            }
                        }
                    }

                    return stringBuilder.toString();
                }
            });
        }
    }

    /**
     * @param more More SKU details the query is gonna return.
     */
    private void queryInventory(final ArrayList<String> more, final IabHelper.e listener)
    {
        enqueue(new QueryInventoryTask(more, listener));
    }

    /**
     * Launches purchase flow.
     *
     * @param activity    The activity from where the purchase flow will launched.
     * @param sku         SKU of the item to purchase.
     * @param requestCode The request code of this purchase.
     * @param withPayload The developer payload.
     */

    private void launchPurchaseFlow(final @NonNull Activity activity, final @NonNull String sku, final int requestCode, final IabHelper.c listener, final String withPayload, final boolean also)
    {
        enqueue(new PurchaseTask(activity, sku, requestCode, listener, withPayload, also));
    }

    private void enqueue(BillingTask task)
    {
        if (task != null)
        {
            synchronized (tasks)
            {
                if (!setupComplete)
                {
                    tasks.add(task);

                    // Run at once only if no other task is pending.
                    if (tasks.size() <= 1)
                    {
                        task.execute();
                    }
                }
            }
        }
    }

    private abstract class BillingTask
    {
        abstract void execute();

        void logResult(com.android.vending.billing.util.b_2 result)
        {
            if (result.d())
            {
                Log.w("InAppBilling", " > with problem: " + result);
            }
            else
            {
                Log.v("InAppBilling", " > successfully");
            }
        }

        void runNext()
        {
            synchronized (tasks)
            {
                BillingTask toVerify = tasks.peek();

                if (toVerify == this)
                {
                    tasks.poll();

                    BillingTask next = tasks.peek();
                    if (next != null)
                    {
                        next.execute();
                    }
                }
                else if (toVerify != null)
                {
                    Log.w("InAppBilling", "Inconsistent cache query: " + toVerify);

                    toVerify.execute();
                }
            }
        }
    }

    private class SetupTask extends BillingTask implements IabHelper.d
    {
        @Override
        void execute()
        {
            helper.a(this);
        }

        @Override
        public void a(com.android.vending.billing.util.b_2 result)
        {
            logResult(result);

            if (result.d())
            {
                if (3 == result.a())
                {
                    billingResponse = 4;
                }
                else
                {
                    billingResponse = 1;
                }

                helper.a();

                setupComplete = true;
            }
            else
            {
                billingResponse = 0;
            }

            IabConfig.logMessage(helper.hashCode(), result.toString());

            runNext();
        }
    }


    private class QueryInventoryTask extends BillingTask implements IabHelper.e
    {
        private final ArrayList<String> skus;
        private final IabHelper.e listener;

        QueryInventoryTask(ArrayList<String> more, IabHelper.e listener)
        {
            skus = more;
            this.listener = listener;
        }

        @Override
        void execute()
        {
            if (setupComplete)
            {
                com.android.vending.billing.util.b_2 result = new com.android.vending.billing.util.b_2(3, "Billing service unavailable on device.");

                a(result, null);

                IabConfig.logMessage(helper.hashCode(), result.toString());
            }
            else
            {
                try
                {
                    if (skus == null || skus.isEmpty())
                    {
                        helper.a(this);
                    }
                    else
                    {
                        helper.a(true, skus, this);
                    }
                }
                catch (IllegalStateException e)
                {
                    a(new com.android.vending.billing.util.b_2(-1008, e.getMessage()), null);
                }
            }


        }

        @Override
        public void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.c inventory)
        {
            logResult(result);

            listener.a(result, inventory);

            runNext();
        }
    }

    private class PurchaseTask extends BillingTask implements IabHelper.c
    {
        private final WeakReference<Activity> activityRef;

        private final String sku;

        private final int requestCode;

        private final IabHelper.c listener;

        private final String payload;

        private final boolean subscription;


        PurchaseTask(Activity activity, String sku, int requestCode, IabHelper.c listener, String payload, boolean also)
        {
            activityRef = new WeakReference<>(activity);
            this.sku = sku;
            this.requestCode = requestCode;
            this.listener = listener;
            this.payload = payload;
            subscription = also;
        }

        @Override
        void execute()
        {
            if (setupComplete)
            {
                com.android.vending.billing.util.b_2 result = new com.android.vending.billing.util.b_2(3, "Billing service unavailable on device.");
                a(result, null);

                IabConfig.logMessage(helper.hashCode(), result.toString());

            }
            else if (IabConfig.testMode)
            {
                showTestDialog();
            }
            else
            {
                try
                {
                    if (subscription)
                    {
                        helper.b(activityRef.get(), sku, requestCode, this, payload);
                    }
                    else
                    {
                        helper.a(activityRef.get(), sku, requestCode, this, payload);
                    }
                }
                catch (Throwable e)
                {
                    a(new com.android.vending.billing.util.b_2(-1008, e.getMessage()), null);
                }
            }
        }

        private com.android.vending.billing.util.d buildFakePurchase() throws JSONException
        {
            String name = subscription ? "subs" : "inapp";

            JSONObject jsonPurchaseObject = new JSONObject();
            jsonPurchaseObject.putOpt("orderId", "fake_order_" + sku);
            jsonPurchaseObject.putOpt("packageName", AppContext.getContext().getPackageName());
            jsonPurchaseObject.putOpt("productId", sku);
            jsonPurchaseObject.putOpt("purchaseTime", System.currentTimeMillis());
            jsonPurchaseObject.putOpt("purchaseState", 0); // purchased
            jsonPurchaseObject.putOpt("token", "fake_token");
            return new com.android.vending.billing.util.d(name, jsonPurchaseObject.toString(), "fake_signature");
        }

        private void showTestDialog()
        {
            Activity activity = activityRef.get();

            if (activity != null)
            {
                new AlertDialog.ThemedBuilder(activity).useNoTitleStyle()
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                com.android.vending.billing.util.b_2 result = new com.android.vending.billing.util.b_2(6, "[Test Mode] ");

                                a(result, null);
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    com.android.vending.billing.util.d fakePurchase = buildFakePurchase();

                                    IabConfig.recordPurchase(sku, fakePurchase);

                                    com.android.vending.billing.util.b_2 result = new com.android.vending.billing.util.b_2(0, "[Test Mode] Purchase successfully");

                                    a(result, fakePurchase);
                                }
                                catch (Exception e)
                                {
                                    com.android.vending.billing.util.b_2 result = new com.android.vending.billing.util.b_2(6, "[Test Mode] Purchase failed");

                                    a(result, null);
                                }
                            }
                        })
                        .setMessage("[Test Mode] Do you want to purchase this item?")
                        .createAndShow();
            }
            else
            {
                a(new com.android.vending.billing.util.b_2(6, "[Test Mode] No activity"), null);
            }
        }

        @Override
        public void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.d transaction)
        {
            logResult(result);

            listener.a(result, transaction);

            helper.b();

            String msg = result.toString();
            if (transaction != null)
            {
                msg += ", [Purchase] " + transaction.toString();
            }
            IabConfig.logMessage(helper.hashCode(), msg);

            runNext();
        }
    }

    private class ConsumeTask extends BillingTask implements IabHelper.a_2
    {
        private final com.android.vending.billing.util.d purchase;

        ConsumeTask(com.android.vending.billing.util.d info)
        {
            purchase = info;
        }

        @Override
        void execute()
        {
            if (setupComplete)
            {
                a(null, new com.android.vending.billing.util.b_2(3, "Billing service unavailable on device."));
            }
            else
            {
                try
                {
                    helper.a(purchase, this);
                }
                catch (Throwable e)
                {
                    // Avoid callback never invoked
                    a(null, new com.android.vending.billing.util.b_2(-1008, e.getMessage()));
                }

            }
        }

        @Override
        public void a(com.android.vending.billing.util.d info, com.android.vending.billing.util.b_2 result)
        {
            logResult(result);

            String msg = result.toString();
            if (info != null)
            {
                msg += ", [Consume] " + info.toString();
            }
            IabConfig.logMessage(helper.hashCode(), msg);

            runNext();
        }
    }
}
