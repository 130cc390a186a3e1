/*
 * Handles the static live info response and starts the rest of the replay setup. It copies the
 * skus, survey URL and info into ReplayFragment, sets up captions when supported and builds a
 * product cabinet. It then fires the product, slide, look and message map downloads. Their task
 * classes keep a reference back to this object and, through it, to the fragment. The message map
 * chain ends in initReplayMessenger, so this info must be stored before that chain completes.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import app.daltarex.LivePrefs;
import app.daltarex.R;
import ycl.livecore.model.Live;

class ReplayInfoTask extends PromisedTask.TaskCallback<Object> {
    final ReplayFragment fragment;

    ReplayInfoTask(ReplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onResult(Object result) {
        onResponse((Live.GetStaticLiveInfoResponse) result);
    }

    /**
     * Does nothing once the activity is gone. A null response still clears the skus and survey URL
     * and stores null as liveInfo.
     */
    protected void onResponse(final Live.GetStaticLiveInfoResponse ac) {
        if (LifecycleGuards.forActivity(fragment.getActivity()).evaluate()) {
            fragment.skus = ac != null ? ac.skus : null;
            fragment.urlTemplate = ac != null ? ac.surveyUrl : null;
            fragment.surveyButton.setOnClickListener(new ReplayInfoClickListener(this));
            fragment.liveInfo = ac;

            // With caption support, the default caption language becomes productType and the
            // caption file is loaded. The caption button shows when the live has speech captions,
            // and the inline text shows when a language is known. The fragment then listens to the
            // caption panel.
            if (LivePrefs.isCaptionSupported()) {
                fragment.speechCaption = ac != null ? ac.speechCaption : null;
                if (fragment.speechCaption != null && fragment.speechCaption.lang != null) {
                    fragment.productType = fragment.speechCaption.lang.def;
                }
                fragment.loadCaptionFile();
                fragment.setCaptionVisibility(fragment.speechCaption != null, fragment.productType != null);
                fragment.showCaptionFragment();
                if (fragment.captionFragment != null) {
                    fragment.captionFragment.setListener(fragment);
                }
            }

            if (ac != null) {
                fragment.loadBrandLogo(ac);
                // Only one cabinet is built, chosen in this order: a product list, a shop link
                // list, or else the room's own skus, which get an empty cabinet plus the promotion
                // bar. With none of these, no cabinet exists.
                if (!CollectionUtils.isNullOrEmpty(ac.productIds)) {
                    setupProductCabinet(ac);
                } else if (!CollectionUtils.isNullOrEmpty(ac.shopInfo)) {
                    setupShopCabinet(ac);
                } else if (fragment.liveRoomInfo.live.skus != null && !fragment.liveRoomInfo.live.skus.isEmpty()) {
                    setupEmptyCabinet();
                }

                if (!CollectionUtils.isNullOrEmpty(ac.historyMsg)) {
                    // Only the first host message is passed to the cabinet; without a cabinet,
                    // none is.
                    for (Live.GetStaticLiveInfoResponse.HistoryMsg historyMsg : ac.historyMsg) {
                        if ("host".equals(historyMsg.type)) {
                            if (fragment.productCabinet != null) {
                                fragment.productCabinet.setCurrentHostMsg(historyMsg);
                                break;
                            }
                        }
                    }
                }

                if (ac.replayProductMap != null) {
                    fetchProductMap();
                }

                // Slide paths are registered synchronously before the slide map download, because
                // SlideMapTask resolves each slide's path from slidePathMap when it completes.
                if (ac.replaySlideMap != null) {
                    fragment.slidePathMap.clear();
                    registerSlidePaths(ac);
                    fetchSlideMap(ac);
                }

                // The look map is fetched only when the PackageUtils package check passes, the
                // same check that gates look markers.
                if (PackageUtils.isYouCamMakeup()) {
                    if (ac.replayLookMap != null) {
                        fetchLookMap(ac);
                    }
                }

                if (ac.replayMsgMap != null) {
                    fetchMsgMap();
                }
            } else if (fragment.liveRoomInfo.live.skus != null && !fragment.liveRoomInfo.live.skus.isEmpty()) {
                setupEmptyCabinet();
            }
        }
    }

    private void fetchLookMap(Live.GetStaticLiveInfoResponse ac) {
        FetchRequest request = new FetchRequest(ac.replayLookMap);
        NetTask.getInstance().submit(PromisedTask.EXECUTOR, request).then(new LookMapTask(this));
    }

    /**
     * Picks the sku image for a look. With a currentType it uses the skuGuid of the first makeup
     * of that type; without one it uses the look's own GUID. The first sku in fragment.skus with
     * that GUID supplies the URL. For example, currentType lip with makeups eye to A and lip to B
     * picks B and returns sku B's image. A null look or no match gives an empty string.
     */
    String resolveImageUrl(Live.GetStaticLiveInfoResponse.LookInfo lookInfo) {
        if (lookInfo != null) {
            String skuGuid = null;
            if (!TextUtils.isEmpty(lookInfo.currentType)) {
                for (Live.GetStaticLiveInfoResponse.Makeup makeup : lookInfo.makeups) {
                    if (makeup.type.equals(lookInfo.currentType)) {
                        skuGuid = makeup.skuGuid;
                        break;
                    }
                }
            } else {
                skuGuid = lookInfo.lookGUID;
            }

            for (Live.Sku sku : fragment.skus) {
                if (sku.skuGUID.equals(skuGuid)) {
                    return sku.imageUrl;
                }
            }
        }
        return "";
    }

    private void fetchProductMap() {
        FetchRequest request = new FetchRequest(fragment.liveInfo.replayProductMap.toString());
        NetTask.getInstance().submit(PromisedTask.EXECUTOR, request).then(new ReplayProductMapTask(this));
    }

    /**
     * Builds full slide image URLs as domain followed by path, keyed by file id. Nothing is
     * registered when slideInfo is null.
     */
    private void registerSlidePaths(@NonNull Live.GetStaticLiveInfoResponse ac) {
        if (ac.slideInfo != null) {
            String domain = ac.slideInfo.domain;
            for (Live.GetStaticLiveInfoResponse.Slide slide : ac.slideInfo.slides) {
                fragment.slidePathMap.put(slide.fileId, domain + slide.path);
            }
        }
    }

    private void fetchSlideMap(@NonNull Live.GetStaticLiveInfoResponse ac) {
        FetchRequest request = new FetchRequest(ac.replaySlideMap);
        NetTask.getInstance().submit(PromisedTask.EXECUTOR, request).then(new SlideMapTask(this));
    }

    private void fetchMsgMap() {
        FetchRequest request = new FetchRequest(fragment.liveInfo.replayMsgMap.toString());
        NetTask.getInstance().submit(PromisedTask.EXECUTOR, request).then(new ReplayMsgMapTask(this));
    }

    /**
     * Builds the product cabinet with room and shop info as string arguments. It wires product
     * clicks, the list icon and product detail delivery, and is skipped if the activity is gone.
     */
    private void setupProductCabinet(final Live.GetStaticLiveInfoResponse ac) {
        final LifecycleGuards.LifecycleCondition liveCondition = LifecycleGuards.forActivity(fragment.getActivity());
        if (liveCondition.evaluate()) {
            fragment.productCabinet = new LiveProductPromotionCabinetFragment();
            fragment.getChildFragmentManager().beginTransaction().add(R.id.product_promotion_cabinet_container, fragment.productCabinet).commitAllowingStateLoss();
            Bundle bundle = new Bundle();
            bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", fragment.liveRoomInfo.toString());
            bundle.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", ac.toString());
            fragment.productCabinet.setArguments(bundle);
            fragment.productCabinet.setProductClickListener(new ProductClickListener(this));
            fragment.productCabinet.setEntryClickListener(new ProductListIconClickListener(this, ac));
            fragment.productCabinet.setProductsCallback(new ProductDetailListCallback(this));
        }
    }

    /**
     * Shop-only cabinet; its container click opens the first shop link.
     */
    private void setupShopCabinet(final Live.GetStaticLiveInfoResponse ac) {
        fragment.productCabinet = new LiveProductPromotionCabinetFragment();
        fragment.getChildFragmentManager().beginTransaction().add(R.id.product_promotion_cabinet_container, fragment.productCabinet).commitAllowingStateLoss();
        Bundle bundle = new Bundle();
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", fragment.liveRoomInfo.toString());
        bundle.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", ac.toString());
        fragment.productCabinet.setArguments(bundle);
        fragment.productCabinet.setContainerClickListener(new ShopLinkClickListener(this, ac));
    }

    /**
     * Cabinet for rooms that have only skus. It carries no shop info, and a container click
     * toggles the promotion bar created here.
     */
    private void setupEmptyCabinet() {
        fragment.productCabinet = new LiveProductPromotionCabinetFragment();
        fragment.getChildFragmentManager().beginTransaction().add(R.id.product_promotion_cabinet_container, fragment.productCabinet).commitAllowingStateLoss();
        Bundle bundle = new Bundle();
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", fragment.liveRoomInfo.toString());
        fragment.productCabinet.setArguments(bundle);
        fragment.productCabinet.setContainerClickListener(new ProductCabinetClickListener(this));
        fragment.initProductPromotionBar();
    }
}
