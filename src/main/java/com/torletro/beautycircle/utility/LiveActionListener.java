package com.torletro.beautycircle.utility;

import android.view.View;

import app.daltarex.pages.live.fragment.AudienceFragment;
import app.daltarex.pages.live.fragment.BaseLiveFragment;
import app.daltarex.pages.live.fragment.ProductSkuFragment;
import app.daltarex.service.StoreApi;
import ycl.livecore.model.Live;

/**
 * What a live room asks of the app about its products: the store, the product list, opening a
 * product, trying a SKU on and a SKU's action.
 */
public interface LiveActionListener extends StoreApi, BaseLiveFragment.ProductListIconListener,
        AudienceFragment.ProductClickListener, ProductSkuFragment.SkuListener {
    void onViewClicked(View view, String liveId, Runnable callback);

    void onCancelled();

    void onSkuActionClicked(View view, Live.Sku sku);
}
