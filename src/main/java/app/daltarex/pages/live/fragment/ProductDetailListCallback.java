/*
 * Forwards the product detail list delivered by the product cabinet to the fragment's media
 * controller. The Void result is always null, since the callback only needs the side effect.
 */
package app.daltarex.pages.live.fragment;

import android.support.annotation.Nullable;

import com.google.common.base.Function;
import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.List;

class ProductDetailListCallback implements Function<List<QueryProductByLookResponse>, Void> {
    final ReplayInfoTask task;

    ProductDetailListCallback(ReplayInfoTask task) {
        this.task = task;
    }

    @Nullable
    @Override
    public Void apply(List<QueryProductByLookResponse> input) {
        task.fragment.mediaController.setProductDetailList(input);
        return null;
    }
}
