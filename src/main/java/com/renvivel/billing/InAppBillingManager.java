/*
 * Wraps IabHelper so that setup, inventory queries, purchases and consumes run one at a time
 * through a FIFO queue of tasks that also serves as the lock. The constructor queues a setup task
 * first, so every later request waits until setup has reported. Each task calls runNext from its
 * helper callback, which drops it and starts the next. Setup stores its outcome in
 * billingResponse, which the public methods check to fail early. On a failed setup the helper is
 * disposed and setupComplete set; new tasks are then refused and queued ones finish with a
 * response-3 result.
 */
package com.renvivel.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.torletro.beautycircle.utility.iab.IAPUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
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

    /**
     * Setup state: 3 until setup reports, 0 on success, 4 when setup failed with response 3, 1 for
     * any other failure. It is read outside the queue lock, and volatile makes the write from the
     * setup callback visible there.
     */
    private volatile int billingResponse = 3;

    /**
     * RefreshPurchaseListener reads it for its log key; disposed once setup fails.
     */
    IabHelper helper = null;

    /**
     * The head is the task currently running and the rest wait behind it; every change to it
     * happens inside synchronized (tasks).
     */
    private final Queue<BillingTask> tasks = new LinkedList<>();

    /**
     * Constructs instance.
     *
     * @param context The context.
     */
    public InAppBillingManager(@NonNull Context context, @NonNull String also)
    {
        // The helper must exist before initialize, because the setup task lands in an empty queue
        // and calls startSetup at once, inside this constructor.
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
        // Without a callback nothing is queued, so no purchase starts at all.
        if (callback == null)
        {
            return;
        }
        else if (helper == null && 3 == billingResponse)
        {
            // These fail before queuing: state 3 with no helper, or state 4 when setup found
            // billing unavailable.
            callback.onFailure(3);
        }
        else if (4 == billingResponse)
        {
            callback.onFailure(4);
        }
        else
        {
            // Queues a purchase with request code 10001 and an empty payload; the listener turns
            // the helper's result into callback codes.
            launchPurchaseFlow(activity, sku, 10001, new IabHelper.OnIabPurchaseFinishedListener()
            {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info)
                {
                    if (result.isFailure())
                    {
                        // Handle failure to purchase
                        switch (result.getResponse())
                        {
                            // Helper response -1005 becomes 5, and 7 becomes 2; every other
                            // failure becomes 1.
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
                        // verifyDeveloperPayload rejects only a null purchase, so this branch is a
                        // success result that carries no Purchase.
                        callback.onFailure(1);
                    }
                    else
                    {
                        // Only expect this case
                        String purchaseSku = info.getSku();
                        // A purchase for a different SKU than the one requested is reported as
                        // failure 7 instead of completing.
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
        // After a failed setup the disposed helper is never consulted and false is returned;
        // otherwise the helper's own answer is used.
        return !setupComplete && helper.handleActivityResult(requestCode, resultCode, data);
    }

    Inventory applyTestInventory(Inventory inventory, ArrayList<String> moreItemSkus)
    {
        // Outside test mode the inventory comes back untouched, possibly null. In test mode a null
        // inventory is first replaced by an empty one, then saved fake purchases and mock details
        // for moreItemSkus are added.
        if (IabConfig.testMode)
        {
            if (inventory == null)
            {
                inventory = new Inventory();
            }

            IabConfig.addSavedPurchases(inventory);
            IabConfig.addMockSkuDetails(moreItemSkus, inventory);
        }

        return inventory;
    }

    final boolean verifyDeveloperPayload(Purchase info)
    {
        if (info == null)
        {
            return false;
        }

        // Any non-null purchase passes once its payload is logged, whatever that payload holds.
        Log.d("InAppBilling", "[verifyDeveloperPayload] payload = " + info.getDeveloperPayload());
        return true;
    }

    @Override
    public void onPurchased(Purchase info)
    {
        // Consumes share the task queue, so a consume requested right after a purchase waits until
        // that purchase task has finished.
        enqueue(new ConsumeTask(info));
    }

    /**
     * Queries purchases.
     */
    @Override
    public void queryInventoryAsync(@NonNull final ArrayList<String> moreItemSkus, final BillingCallbacks.InventoryCallback callback)
    {
        // Setup found billing unavailable, so the call fails at once with 4 and is logged, without
        // queuing.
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
            queryInventory(moreItemSkus, new IabHelper.QueryInventoryFinishedListener()
            {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                {
                    Log.d("InAppBilling", "Query inventory finished.");
                    String msg = result.toString();

                    // A failed query reaches the callback as code 4, and the log line still
                    // records the helper's result.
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
                        if (callback != null)
                        {
                            // Test-mode additions are applied only when a callback is given, so
                            // without one IAPUtils receives the inventory exactly as the helper
                            // returned it.
                            inventory = applyTestInventory(inventory, moreItemSkus);

                            callback.onInventoryLoaded(inventory);
                        }
                        IAPUtils.setInventory(inventory);

                        // Per-SKU detail is appended to the log line only for successful queries.
                        msg += describePurchases(inventory, moreItemSkus);
                    }

                    IabConfig.logMessage(helper.hashCode(), msg);
                }

                private String describePurchases(Inventory inventory, ArrayList<String> moreItemSkus)
                {
                    StringBuilder stringBuilder = new StringBuilder();

                    // A null or empty SKU list yields an empty string. Otherwise there is one line
                    // per SKU, e.g. sku (gold) purchased : false,Can't get detail. for a SKU that
                    // is neither owned nor has details.
                    if (!CollectionUtils.isNullOrEmpty(moreItemSkus))
                    {
                        stringBuilder.append("\n[queryPurchase]");

                        for (String tmpSku : moreItemSkus)
                        {
                            stringBuilder.append("\n");

                            boolean tmpFlag = (inventory.getPurchase(tmpSku) != null);

                            stringBuilder.append("sku (").append(tmpSku).append(") purchased : ").append(tmpFlag).append(",");

                            SkuDetails skuDetails = inventory.getSkuDetails(tmpSku);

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
     * Checks whether the item is owned: the callback gets its purchase, or the failure code 6 (not
     * owned) or 4 (the query failed).
     */
    public void refreshPurchase(@NonNull String sku, BillingCallbacks.PurchaseCallback callback)
    {
        RefreshPurchaseListener listener = new RefreshPurchaseListener();
        listener.sku = sku;
        listener.callback = callback;
        listener.manager = this;
        // The SKU goes into a one-element mutable list; because that list is non-empty, the query
        // also fetches the SKU's details.
        queryInventory(new ArrayList<>(Collections.singletonList(sku)), listener);
    }

    /**
     * @param more More SKU details the query is gonna return.
     */
    private void queryInventory(final ArrayList<String> more, final IabHelper.QueryInventoryFinishedListener listener)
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

    private void launchPurchaseFlow(final @NonNull Activity activity, final @NonNull String sku, final int requestCode, final IabHelper.OnIabPurchaseFinishedListener listener, final String withPayload, final boolean also)
    {
        enqueue(new PurchaseTask(activity, sku, requestCode, listener, withPayload, also));
    }

    private void enqueue(BillingTask task)
    {
        if (task != null)
        {
            synchronized (tasks)
            {
                // Tasks offered after a failed setup are dropped: nothing runs and no listener is
                // called.
                if (!setupComplete)
                {
                    tasks.add(task);

                    // Run at once only if no other task is pending.
                    if (tasks.size() <= 1)
                    {
                        // Execution runs on the caller's thread while the lock is held. A task
                        // that completes synchronously re-enters the lock through runNext, which
                        // Java's reentrant monitors allow.
                        task.execute();
                    }
                }
            }
        }
    }

    /**
     * Each subclass starts one helper operation in execute and calls runNext from its completion
     * callback; the queue advances only through that call.
     */
    private abstract class BillingTask
    {
        abstract void execute();

        void logResult(IabResult result)
        {
            if (result.isFailure())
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
                // Normally the finishing task is the head: it is removed and the next task, if
                // any, is started.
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
                    // When another task is at the head, nothing is removed and that head task is
                    // executed again.
                    Log.w("InAppBilling", "Inconsistent cache query: " + toVerify);

                    toVerify.execute();
                }
            }
        }
    }

    private class SetupTask extends BillingTask implements IabHelper.OnIabSetupFinishedListener
    {
        @Override
        void execute()
        {
            helper.startSetup(this);
        }

        @Override
        public void onIabSetupFinished(IabResult result)
        {
            logResult(result);

            // Response 3 maps to state 4, which launchPurchaseFlow and queryInventoryAsync report
            // as code 4 without queuing; other failures map to state 1.
            if (result.isFailure())
            {
                if (3 == result.getResponse())
                {
                    billingResponse = 4;
                }
                else
                {
                    billingResponse = 1;
                }

                helper.dispose();

                // Set after dispose, so later executes use their fixed response-3 result instead
                // of calling the disposed helper.
                setupComplete = true;
            }
            else
            {
                billingResponse = 0;
            }

            IabConfig.logMessage(helper.hashCode(), result.toString());

            // Starts whatever was queued while setup ran; after a failure those tasks take their
            // setupComplete branch.
            runNext();
        }
    }


    private class QueryInventoryTask extends BillingTask implements IabHelper.QueryInventoryFinishedListener
    {
        private final ArrayList<String> skus;
        private final IabHelper.QueryInventoryFinishedListener listener;

        QueryInventoryTask(ArrayList<String> more, IabHelper.QueryInventoryFinishedListener listener)
        {
            skus = more;
            this.listener = listener;
        }

        @Override
        void execute()
        {
            if (setupComplete)
            {
                // Failing through the normal callback means the listener still hears back and
                // runNext still advances the queue.
                IabResult result = new IabResult(3, "Billing service unavailable on device.");

                onQueryInventoryFinished(result, null);

                IabConfig.logMessage(helper.hashCode(), result.toString());
            }
            else
            {
                try
                {
                    // A null or empty list asks only for owned items; with SKUs, the true flag
                    // also fetches their details.
                    if (skus == null || skus.isEmpty())
                    {
                        helper.queryInventoryAsync(this);
                    }
                    else
                    {
                        helper.queryInventoryAsync(true, skus, this);
                    }
                }
                catch (IllegalStateException e)
                {
                    // An IllegalStateException from the helper becomes a -1008 result, so the
                    // listener runs and the queue moves on.
                    onQueryInventoryFinished(new IabResult(-1008, e.getMessage()), null);
                }
            }


        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            logResult(result);

            listener.onQueryInventoryFinished(result, inventory);

            runNext();
        }
    }

    private class PurchaseTask extends BillingTask implements IabHelper.OnIabPurchaseFinishedListener
    {
        /**
         * A task waiting in the queue does not keep the activity alive, so get() can return null
         * by the time execute runs.
         */
        private final WeakReference<Activity> activityRef;

        private final String sku;

        private final int requestCode;

        private final IabHelper.OnIabPurchaseFinishedListener listener;

        private final String payload;

        /**
         * Picks the subscription flow over the in-app one, and sets the fake purchase's item type
         * to subs.
         */
        private final boolean subscription;


        PurchaseTask(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload, boolean also)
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
                IabResult result = new IabResult(3, "Billing service unavailable on device.");
                onIabPurchaseFinished(result, null);

                IabConfig.logMessage(helper.hashCode(), result.toString());

            }
            else if (IabConfig.testMode)
            {
                // No helper call in test mode; the queue stays on this task until a dialog button
                // or the missing-activity path calls onIabPurchaseFinished.
                showTestDialog();
            }
            else
            {
                try
                {
                    if (subscription)
                    {
                        helper.launchSubscriptionPurchaseFlow(activityRef.get(), sku, requestCode, this, payload);
                    }
                    else
                    {
                        helper.launchPurchaseFlow(activityRef.get(), sku, requestCode, this, payload);
                    }
                }
                catch (Throwable e)
                {
                    // Any Throwable from launching becomes a -1008 result, so the listener runs
                    // and the queue advances.
                    onIabPurchaseFinished(new IabResult(-1008, e.getMessage()), null);
                }
            }
        }

        private Purchase buildFakePurchase() throws JSONException
        {
            // Builds a purchased-state record: order id fake_order_ plus the SKU, this package,
            // the SKU as product id, the current time, state 0 and a fixed token, with a fixed
            // signature.
            String name = subscription ? "subs" : "inapp";

            JSONObject jsonPurchaseObject = new JSONObject();
            jsonPurchaseObject.putOpt("orderId", "fake_order_" + sku);
            jsonPurchaseObject.putOpt("packageName", AppContext.getContext().getPackageName());
            jsonPurchaseObject.putOpt("productId", sku);
            jsonPurchaseObject.putOpt("purchaseTime", System.currentTimeMillis());
            jsonPurchaseObject.putOpt("purchaseState", 0); // purchased
            jsonPurchaseObject.putOpt("token", "fake_token");
            return new Purchase(name, jsonPurchaseObject.toString(), "fake_signature");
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
                                // Cancelling reports response 6 with no purchase.
                                IabResult result = new IabResult(6, "[Test Mode] ");

                                onIabPurchaseFinished(result, null);
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    Purchase fakePurchase = buildFakePurchase();

                                    IabConfig.recordPurchase(sku, fakePurchase);

                                    IabResult result = new IabResult(0, "[Test Mode] Purchase successfully");

                                    onIabPurchaseFinished(result, fakePurchase);
                                }
                                catch (Exception e)
                                {
                                    // A JSON error while building the fake purchase also reports
                                    // 6, the same code as cancelling.
                                    IabResult result = new IabResult(6, "[Test Mode] Purchase failed");

                                    onIabPurchaseFinished(result, null);
                                }
                            }
                        })
                        .setMessage("[Test Mode] Do you want to purchase this item?")
                        .createAndShow();
            }
            else
            {
                onIabPurchaseFinished(new IabResult(6, "[Test Mode] No activity"), null);
            }
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase transaction)
        {
            logResult(result);

            listener.onIabPurchaseFinished(result, transaction);

            // flagEndAsync runs after the listener for every outcome, including test-mode and
            // early failures, so the helper's async-in-progress flag is cleared before the next
            // task.
            helper.flagEndAsync();

            String msg = result.toString();
            if (transaction != null)
            {
                msg += ", [Purchase] " + transaction.toString();
            }
            IabConfig.logMessage(helper.hashCode(), msg);

            runNext();
        }
    }

    private class ConsumeTask extends BillingTask implements IabHelper.OnConsumeFinishedListener
    {
        private final Purchase purchase;

        ConsumeTask(Purchase info)
        {
            purchase = info;
        }

        @Override
        void execute()
        {
            if (setupComplete)
            {
                // Same parameter order as the helper's listener: purchase first, then result.
                onConsumeFinished(null, new IabResult(3, "Billing service unavailable on device."));
            }
            else
            {
                try
                {
                    helper.consumeAsync(purchase, this);
                }
                catch (Throwable e)
                {
                    // Avoid callback never invoked
                    onConsumeFinished(null, new IabResult(-1008, e.getMessage()));
                }

            }
        }

        @Override
        public void onConsumeFinished(Purchase info, IabResult result)
        {
            // Consume results reach no caller; they are only logged before the queue moves on.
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
