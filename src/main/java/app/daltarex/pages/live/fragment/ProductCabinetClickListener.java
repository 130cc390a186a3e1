/*
 * Click handler for the sku-only cabinet. It closes the audience profile, reports the click,
 * toggles the promotion bar and scrolls it to the sku the cabinet currently shows.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

class ProductCabinetClickListener implements View.OnClickListener {
    final ReplayInfoTask task;

    ProductCabinetClickListener(ReplayInfoTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.fragment.hideAudienceProfile();
        task.fragment.productClickListener.onProductClicked(v, null, "Broadcast_Room");
        task.fragment.showProductPromotion();
        task.fragment.productBottomBar.scrollToSku(task.fragment.productCabinet.getDisplayedIndex());
    }
}
