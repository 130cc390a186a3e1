/*
 * Handles taps on the cabinet's product list icon. It reports the tap, then opens or closes the
 * product panel using the static live info captured when the cabinet was built.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

import ycl.livecore.model.Live;

class ProductListIconClickListener implements View.OnClickListener {
    final ReplayInfoTask task;
    final Live.GetStaticLiveInfoResponse response;

    ProductListIconClickListener(ReplayInfoTask task, Live.GetStaticLiveInfoResponse shopInfo) {
        this.task = task;
        this.response = shopInfo;
    }

    @Override
    public void onClick(View v) {
        task.fragment.productListIconListener.onProductListIconClicked(v);
        task.fragment.showProductPanel(response);
    }
}
