package com.renvivel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.torletro.beautycircle.utility.iab.IAPUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingManagerTest {
    private static final String OWNED = "{\"productId\":\"coins_100\",\"purchaseToken\":\"tok-1\"}";
    private final List<String> results = new ArrayList<>();
    private final BillingCallbacks.PurchaseCallback purchaseCallback = new BillingCallbacks.PurchaseCallback() {
        @Override
        public void onPurchaseComplete(Purchase purchase) {
            results.add("bought " + purchase.getSku());
        }

        @Override
        public void onFailure(int errorCode) {
            results.add("failure " + errorCode);
        }
    };
    private Inventory loaded;
    private final BillingCallbacks.InventoryCallback inventoryCallback = new BillingCallbacks.InventoryCallback() {
        @Override
        public void onInventoryLoaded(Inventory inventory) {
            loaded = inventory;
        }

        @Override
        public void onFailure(int errorCode) {
            results.add("query failure " + errorCode);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        IabConfig.testMode = false;
        IInAppBillingService.Stub.asInterface(null).consumePurchase(3, activity.getPackageName(), "tok-1");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private InAppBillingManager connect() {
        InAppBillingManager manager = new InAppBillingManager(activity, "no key");
        idle();
        return manager;
    }

    private static ArrayList<String> skus(String sku) {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    private void buy(InAppBillingManager manager, String sku) {
        manager.launchPurchaseFlow(activity, sku, false, purchaseCallback);
        idle();
    }

    @Test
    public void buyingAnItemTheStoreDoesNotSellEndsUnpaid() {
        buy(connect(), "coins_100");
        assertEquals("[failure 1]", results.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inventoryOwnsNothingAndIsWhatTheStoreHolds() {
        connect().queryInventoryAsync(skus("coins_100"), inventoryCallback);
        idle();
        assertNull(loaded.getPurchase("coins_100"));
        assertNull(loaded.getSkuDetails("coins_100"));
        assertSame(loaded, IAPUtils.getInventory());
    }

    @Test
    public void refreshingAPurchaseOfAnItemNotOwnedFails() {
        connect().refreshPurchase("export", purchaseCallback);
        idle();
        assertEquals("[failure 6]", results.toString());
    }

    @Test
    public void anUnsignedPurchaseIsNotOwnedAndCanBeBoughtAgainOnlyOnceConsumed() throws Exception {
        IInAppBillingService.Stub.setTestPurchase("inapp", OWNED, "unsigned");
        InAppBillingManager manager = connect();
        manager.queryInventoryAsync(skus("coins_100"), inventoryCallback);
        manager.refreshPurchase("coins_100", purchaseCallback);
        buy(manager, "coins_100");
        manager.onPurchased(new Purchase("inapp", OWNED, "unsigned"));
        buy(manager, "coins_100");
        assertEquals("[query failure 4, failure 4, failure 2, failure 1]", results.toString());
    }

    @Test
    public void withoutABillingServiceEveryRequestFailsUnavailable() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        InAppBillingManager manager = connect();
        buy(manager, "coins_100");
        manager.queryInventoryAsync(skus("coins_100"), inventoryCallback);
        assertEquals("[failure 4, query failure 4]", results.toString());
    }

    private static void click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void answerTestDialog(InAppBillingManager manager, String sku, String button) {
        manager.launchPurchaseFlow(activity, sku, false, purchaseCallback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), button);
        idle();
    }

    @Test
    public void inTestModeTheDialogsPurchaseIsOwnedWithAMockPrice() {
        IabConfig.testMode = true;
        InAppBillingManager manager = connect();
        answerTestDialog(manager, "frames", "CANCEL");
        answerTestDialog(manager, "frames", "OK");
        manager.refreshPurchase("frames", purchaseCallback);
        manager.queryInventoryAsync(skus("frames"), inventoryCallback);
        idle();
        assertEquals("[failure 1, bought frames, bought frames]", results.toString());
        assertEquals("fake_signature", loaded.getPurchase("frames").getSignature());
        assertEquals("$999.00", loaded.getSkuDetails("frames").getPrice());
    }
}
