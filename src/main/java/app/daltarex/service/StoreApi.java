/*
 * Declares the store network calls as futures: adding a product to a cart, checking out, querying
 * in-app purchase credit, looking up products for a list of look ids, and reading a shopping cart.
 * Only the product id and the look id list are marked non-null; every other argument may be null.
 */
package app.daltarex.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.network.iap.credit.IAPCredit;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;

import java.util.List;

public interface StoreApi {
    ListenableFuture<AddProductResponse> addProduct(@NonNull String productId, @Nullable Long cartId, @Nullable String affiliateType, @Nullable String affiliateId);
    /**
     * Every checkout argument is optional, including the cart id.
     */
    ListenableFuture<CheckoutResponse> checkout(@Nullable Long cartId, @Nullable String currency, @Nullable String locale, @Nullable String sourceType, @Nullable String affiliateType);
    ListenableFuture<IAPCredit.IAPCreditResponse> queryIapCredit();
    ListenableFuture<List<QueryProductByLookResponse>> queryProductsByLook(@NonNull List<String> lookIds);
    ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(@Nullable Long cartId);
}
