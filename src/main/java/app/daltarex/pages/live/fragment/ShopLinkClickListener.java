/*
 * Handles taps on a shop-only cabinet. It leaves product list mode and reports the url of the
 * first shopInfo entry; ReplayInfoTask installs this handler only when that list is non-empty.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

import ycl.livecore.model.Live;

class ShopLinkClickListener implements View.OnClickListener {
    final ReplayInfoTask task;
    final Live.GetStaticLiveInfoResponse response;

    ShopLinkClickListener(ReplayInfoTask task, Live.GetStaticLiveInfoResponse ac) {
        this.task = task;
        this.response = ac;
    }

    @Override
    public void onClick(View v) {
        task.fragment.exitProductListMode();
        task.fragment.productClickListener.onProductClicked(v, response.shopInfo.get(0).url, "Broadcast_Room");
    }
}
