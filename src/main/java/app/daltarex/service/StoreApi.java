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
    ListenableFuture<AddProductResponse> addProduct(@NonNull String productId, @Nullable Long variantId, @Nullable String colorId, @Nullable String skuId);
    /**
     * Every checkout argument is optional, including the promo id and the address and phone
     * fields.
     */
    ListenableFuture<CheckoutResponse> checkout(@Nullable Long promoId, @Nullable String address1, @Nullable String address2, @Nullable String phone, @Nullable String remark);
    ListenableFuture<IAPCredit.IAPCreditResponse> queryIapCredit();
    ListenableFuture<List<QueryProductByLookResponse>> queryProductsByLook(@NonNull List<String> lookIds);
    ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(@Nullable Long promoId);
}
