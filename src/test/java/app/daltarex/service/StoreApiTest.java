package app.daltarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.vending.billing.util.SkuDetails;
import com.google.gson.JsonObject;
import com.renvivel.model.network.iap.credit.IAPCredit;
import com.renvivel.model.network.store.AddProductResponse;
import com.torletro.beautycircle.model.network.NetworkStore;
import com.torletro.beautycircle.utility.iab.IAPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class StoreApiTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void cartProductsCheckoutAndCoinPacks() throws Exception {
        StoreApi api = NetworkStore.INSTANCE;
        AddProductResponse cart = api.addProduct("p1", null, null, null).get();
        Long cartId = Long.valueOf(cart.cartId);
        api.addProduct("p2", cartId, "live", "101").get();
        assertEquals(2, api.queryShoppingCart(cartId).get().items.size());
        assertEquals("look-1", api.queryProductsByLook(Arrays.asList("p1", "p2")).get().get(1).lookGuid);
        assertEquals("p3", NetworkStore.INSTANCE.queryProductBySku("item-3").get().productId);

        assertFalse(api.checkout(cartId, "USD", "en_US", "live", null).get().orderId.isEmpty());
        long secondCart = Long.valueOf(api.addProduct("p3", null, null, null).get().cartId);
        NetworkStore.INSTANCE.checkout(secondCart, null, null, null, null, 42L).get();
        JsonObject first = rule.server.orders.get(0);
        assertEquals("USD", first.get("currency").getAsString());
        assertFalse(first.has("baId"));
        assertEquals("42", rule.server.orders.get(1).get("baId").getAsString());

        IAPUtils.getInventory().addSkuDetails(new SkuDetails("inapp", "{\"productId\":\"coin_100\",\"title\":\"100 coins\",\"price\":\"$0.99\"}"));
        IAPCredit.IAPCreditResponse credit = api.queryIapCredit().get();
        assertEquals(2, credit.payTypes.size());
        assertEquals("$0.99", credit.coinDetails.get("coin_100").price);
        assertNull(credit.coinDetails.get("coin_500"));
    }
}
