/*
 * Receives product events from the product cabinet that ReplayInfoTask sets up. Selection is
 * ignored and only the POST action is handled.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

import com.renvivel.model.network.store.QueryProductByLookResponse;

class ProductClickListener implements BaseProductFragment.OnProductClickListener {
    final ReplayInfoTask task;

    ProductClickListener(ReplayInfoTask task) {
        this.task = task;
    }

    @Override
    public void onProductSelected(QueryProductByLookResponse product) {

    }

    @Override
    public void onProductAction(View view, QueryProductByLookResponse product, ActionType action) {
        if (product != null) {
            switch (action) {
            // POST sets the Broadcast_Room mode, closes the first open overlay, leaves product
            // list mode and reports the product as a string under Broadcast_Room. A null product
            // or any other action does nothing.
            case POST:
                task.fragment.setModeFromRoomType("Broadcast_Room");
                task.fragment.dismissOverlays();
                task.fragment.exitProductListMode();
                task.fragment.productClickListener.onProductClicked(view, product.toString(), "Broadcast_Room");
                break;
            default:
                break;
            }
        }
    }
}
