/*
 * Base for product panels in the live room. On attach it takes an audience event listener and a
 * StoreApi from the host Context, falls back to shared defaults when the host lacks them, and
 * releases both on detach. The default StoreApi answers every call with an already-failed future
 * carrying UnsupportedOperationException, so callers' failure callbacks run. Util offers a lookup
 * of a product by id and a string-to-SourceType mapping. OnProductClickListener is the callback
 * contract for product buttons.
 */
package app.daltarex.pages.live.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.network.iap.credit.IAPCredit;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;

import app.daltarex.service.StoreApi;

import java.util.List;

public class BaseProductFragment extends Fragment {
    protected AudienceFragment.LiveEventListener audienceListener;

    protected StoreApi api;

    /**
     * Futures.immediateFailedFuture returns a future that is already complete, so any callback
     * added to it fires at once with the exception.
     */
    static final StoreApi defaultApi = new StoreApi() {
        @Override
        public ListenableFuture<AddProductResponse> addProduct(@NonNull String productId, @Nullable Long quantity, @Nullable String sku, @Nullable String source) {
            return Futures.immediateFailedFuture(new UnsupportedOperationException("Not implemented"));
        }

        @Override
        public ListenableFuture<List<QueryProductByLookResponse>> queryProductsByLook(@NonNull List<String> productIds) {
            return Futures.immediateFailedFuture(new UnsupportedOperationException("Not implemented"));
        }

        @Override
        public ListenableFuture<CheckoutResponse> checkout(Long cartId, @Nullable String recipient, @Nullable String address, @Nullable String billingPhoneNumber, @Nullable String note) {
            return Futures.immediateFailedFuture(new UnsupportedOperationException("Not implemented"));

        }

        @Override
        public ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(@Nullable Long cartId) {
            return Futures.immediateFailedFuture(new UnsupportedOperationException("Not implemented"));
        }

        @Override
        public ListenableFuture<IAPCredit.IAPCreditResponse> queryIapCredit() {
            return Futures.immediateFailedFuture(new UnsupportedOperationException("Not implemented"));

        }
    };

    public static class Util {
        /**
         * Scans the list and returns the first response whose productId equals the given id. It
         * returns null for a null or empty list or when nothing matches. Each element's productId
         * must be non-null, because equals is called on it.
         */
        public static QueryProductByLookResponse findProductById(List<QueryProductByLookResponse> product, String productId) {
            if (product==null||product.isEmpty())
                return null;
            for (QueryProductByLookResponse response : product) {
                if (response.productId.equals(productId)) {
                    return response;
                }
            }
            return null;
        }

        public enum SourceType {
            SBN("SBN"),UNKNOWN("");

            private final String value;
            SourceType(String value) {
                this.value = value;
            }

            /**
             * Matches the exact string value; null, empty or unmatched input gives UNKNOWN. For
             * example, "SBN" gives SBN and "sbn" gives UNKNOWN.
             */
            public static SourceType fromValue(String v) {
                if (!TextUtils.isEmpty(v)) {
                    for (SourceType type : SourceType.values()) {
                        if (type.value.equals(v)) {
                            return type;
                        }
                    }
                }
                return UNKNOWN;
            }
        }
    }

    public interface OnProductClickListener {
        void onProductAction(View button, QueryProductByLookResponse response, ActionType type);
        void onProductSelected(QueryProductByLookResponse response);

        enum ActionType {
            POST("SBN"), BUY_NOW("");

            private final String value;
            ActionType(String value) {
                this.value = value;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The StoreApi check below is independent of this one, so a host may supply either, both
        // or neither.
        if (context instanceof AudienceFragment.LiveEventListener) {
            audienceListener = (AudienceFragment.LiveEventListener) context;
        } else {
            audienceListener = AudienceFragment.defaultLiveEventListener;
        }

        if (context instanceof StoreApi) {
            api = (StoreApi) context;
        } else {
            api = defaultApi;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        audienceListener = null;
        // Both fields stay null until the next onAttach, so the api is only usable while attached.
        api = null;
    }

}
