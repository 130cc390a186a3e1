/*
 * A fragment that fills a flipping promotion cabinet in a live room with one of three item lists:
 * products queried by ID, shop infos, or the room's SKUs. When the activity is created, the
 * argument bundle picks the path: shop-info JSON goes to loadLiveInfo, which builds a product or
 * shop adapter after a lifecycle-guarded main-thread callback; otherwise setupFlipper installs a
 * SKU adapter. A host message, either set from outside or found in the history, decides which
 * child the flipper shows first. Later calls to selectProduct, showSku and resetToFirst move the
 * same flipper. Listeners should be set before onActivityCreated, because most are bound when the
 * views are set up.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

import app.daltarex.DaltaRexResources;
import ycl.livecore.model.Live;
import daltarex.pages.live.LiveRoomInfo;
import daltarex.pages.live.MessageDispatcher;
import ycl.livecore.pages.live.adapter.ProductAdapter;
import ycl.livecore.pages.live.adapter.ShopInfoAdapter;
import ycl.livecore.pages.live.adapter.SkuAdapter;

/**
 * Extends BaseProductFragment, which supplies the api used to query products by look.
 */
public class LiveProductPromotionCabinetFragment extends BaseProductFragment {
    private View cabinetView;
    private LiveRoomInfo roomInfo;
    private AdapterViewFlipper viewFlipper;
    /**
     * Stays null until a product query completes, then holds the result or an empty list;
     * selectProduct and findSelectedProduct read it.
     */
    private List<QueryProductByLookResponse> products;
    private List<Live.ShopInfo> shopInfos;
    /**
     * Decides the first selection; findLastProductMsg overwrites it only when a product or SKU
     * change is found, so a value set through the setter survives a history with no such message.
     */
    private Live.GetStaticLiveInfoResponse.HistoryMsg currentHostMsg;
    /**
     * Holds a ProductAdapter when the live info lists product IDs, otherwise a ShopInfoAdapter.
     */
    private BaseAdapter adapter;
    private SkuAdapter skuAdapter;
    private String productId = "";
    /**
     * Receives the raw query result, which may be null or empty.
     */
    private Function<List<QueryProductByLookResponse>, Void> productsCallback;
    private OnProductClickListener productClickListener;
    private View.OnClickListener entryClickListener;
    private View.OnClickListener containerClickListener;
    private List<Live.Sku> skus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cabinetView = inflater.inflate(DaltaRexResources.layout.daltarex_product_promition_cabinet, container, false);
        return cabinetView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views and the flipper are looked up through the activity or fragment views, so this
        // work runs here rather than in onCreateView.
        Bundle bundle = this.getArguments();
        String jsonStr = null;
        if (bundle != null) {
            jsonStr = bundle.getString("BaseLiveFragment_KEY_LIVE_SHOP_INFO");
            roomInfo = LiveRoomInfo.fromJson(bundle.getString("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));
            if (roomInfo != null) {
                setSkus(roomInfo.live.skus);
            }
        }
        // Shop-info JSON selects the product or shop path; without it the cabinet falls back to
        // the room's SKUs.
        if (!TextUtils.isEmpty(jsonStr)) {
            loadLiveInfo(jsonStr);
        } else {
            setupFlipper();
        }
    }

    private void setSkus(List<Live.Sku> skus) {
        this.skus = skus;
    }

    public void setContainerClickListener(View.OnClickListener containerClickListener) {
        this.containerClickListener = containerClickListener;
    }

    public void setProductClickListener(OnProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    public void setEntryClickListener(View.OnClickListener entryClickListener) {
        this.entryClickListener = entryClickListener;
    }

    public void setCurrentHostMsg(Live.GetStaticLiveInfoResponse.HistoryMsg currentHostMsg) {
        this.currentHostMsg = currentHostMsg;
    }

    public void setProductsCallback(Function<List<QueryProductByLookResponse>, Void> productsCallback) {
        this.productsCallback = productsCallback;
    }

    private void dispatchProducts(List<QueryProductByLookResponse> products) {
        if (productsCallback != null) {
            productsCallback.apply(products);
        }
    }

    /**
     * Creates the SKU adapter lazily, swaps it into the flipper and pins it to the requested SKU
     * with auto-flipping off; an unknown GUID shows index 0.
     */
    public void showSku(String skuGUID) {
        if (skuAdapter == null) {
            skuAdapter = new SkuAdapter();
            skuAdapter.setSkus(skus);
        }
        viewFlipper = (AdapterViewFlipper)getActivity().findViewById(DaltaRexResources.id.product_promotion_view_flipper);
        viewFlipper.setAdapter(skuAdapter);
        viewFlipper.setDisplayedChild(indexOfSku(skuGUID));
        viewFlipper.setAutoStart(false);
        viewFlipper.stopFlipping();
        getActivity().findViewById(DaltaRexResources.id.product_promotion_cabinet).setOnClickListener(containerClickListener);
    }

    /**
     * Stores the ID even before products load, so the selection can be resolved later by
     * findSelectedProduct. When the lookup misses, the first product is used: for products [A, B,
     * C] and an unknown ID the flipper shows index 0.
     */
    public void selectProduct(String productId) {
        this.productId = productId;
        QueryProductByLookResponse product = findSelectedProduct();
        if (product != null && viewFlipper != null) {
            viewFlipper.setDisplayedChild(products.indexOf(product));
        }
    }

    /**
     * Reports 0 when no flipper has been set up yet.
     */
    public int getDisplayedIndex() {
        return viewFlipper != null ? viewFlipper.getDisplayedChild() : 0;
    }

    public void setCabinetVisible(boolean isVisible) {
        if (cabinetView != null) {
            cabinetView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * SKU path: the adapter must be installed before applyHostMessage so that the chosen index
     * refers to SKU children.
     */
    private void setupFlipper() {
        skuAdapter = new SkuAdapter();
        skuAdapter.setSkus(skus);
        viewFlipper = (AdapterViewFlipper)getActivity().findViewById(DaltaRexResources.id.product_promotion_view_flipper);
        viewFlipper.setAdapter(skuAdapter);
        viewFlipper.setVisibility(View.VISIBLE);
        applyHostMessage();
        getActivity().findViewById(DaltaRexResources.id.product_promotion_cabinet).setOnClickListener(containerClickListener);
    }

    public void resetToFirst() {
        if (viewFlipper != null) {
            viewFlipper.setDisplayedChild(0);
        }
    }

    // Keeps the last message that changed the product or the SKU.
    private void findLastProductMsg(List<Live.GetStaticLiveInfoResponse.HistoryMsg> historyMsgs) {
        // History order matters: for [CHANGE_SKU, other, CHANGE_PRODUCT] the product change wins
        // because it comes later.
        for (Live.GetStaticLiveInfoResponse.HistoryMsg msg : historyMsgs) {
            if (MessageDispatcher.HostMessageAction.fromAction(msg.data.action) == MessageDispatcher.HostMessageAction.CHANGE_PRODUCT ||
                    MessageDispatcher.HostMessageAction.fromAction(msg.data.action) == MessageDispatcher.HostMessageAction.CHANGE_SKU) {
                currentHostMsg = msg;
            }
        }
    }

    private void loadLiveInfo(String jsonStr) {
        // If parsing yields null, nothing is bound and the flipper stays as inflated.
        final Live.GetStaticLiveInfoResponse liveInfo = Model.parse(Live.GetStaticLiveInfoResponse.class, jsonStr);
        if (liveInfo != null) {
            if (liveInfo.historyMsg != null) {
                findLastProductMsg(liveInfo.historyMsg);
            }
            // Routes the work through an already completed future so it runs on the main thread
            // behind a guard tied to the activity.
            FutureUtils.addCallbackOn(Futures.immediateFuture(null), LifecycleGuards.wrapFuture(LifecycleGuards.forActivity(this.getActivity()), new FutureCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    shopInfos = new ArrayList<>();
                    shopInfos.addAll(liveInfo.shopInfo);
                    if (!CollectionUtils.isNullOrEmpty(liveInfo.productIds)) {
                        // The views are captured now so the asynchronous product callback can
                        // update them without a second lookup.
                        final TextView view = (TextView) getView().findViewById(DaltaRexResources.id.cabinet_shop_list_item_count);
                        final View entryContainer = getView().findViewById(DaltaRexResources.id.cabinet_shop_list_entry_container);
                        FutureUtils.addCallback(api.queryProductsByLook(liveInfo.productIds), new FutureCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                onProductsLoaded((List<QueryProductByLookResponse>) result);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Log.error("LiveProductPromotionCabinetFragment", "", error);
                            }

                            public void onProductsLoaded(List<QueryProductByLookResponse> result) {
                                // The query finishes later, so the fragment's lifecycle is checked
                                // again before any view is touched.
                                if (!LifecycleGuards.forSupportFragment(LiveProductPromotionCabinetFragment.this).evaluate()) {
                                    return;
                                }
                                // The count shows the result size, or the number of requested IDs
                                // when nothing came back. For 5 IDs and 3 results it shows "3";
                                // for 5 IDs and an empty result it shows "5" and hides the entry
                                // container.
                                view.setText(!CollectionUtils.isNullOrEmpty(result) ? String.valueOf(result.size()) : String.valueOf(liveInfo.productIds.size()));
                                entryContainer.setVisibility(CollectionUtils.isNullOrEmpty(result) ? View.GONE : View.VISIBLE);

                                adapter = new ProductAdapter();
                                products = new ArrayList<>();
                                if (!CollectionUtils.isNullOrEmpty(result)) {
                                    products.addAll(result);
                                    // Selection priority is the current host message's product,
                                    // then the first history message's product. With neither, the
                                    // adapter keeps no selection.
                                    if (currentHostMsg != null && currentHostMsg.data != null && currentHostMsg.data.info != null && currentHostMsg.data.info.productId != null) {
                                        ((ProductAdapter) adapter).setSelectedProductId(currentHostMsg.data.info.productId);
                                    } else {
                                        // Without a current host message, fall back to the first history message.
                                        List<Live.GetStaticLiveInfoResponse.HistoryMsg> msgList = liveInfo.historyMsg;
                                        if(!CollectionUtils.isNullOrEmpty(msgList) && msgList.get(0).data != null && msgList.get(0).data.info != null) {
                                            ((ProductAdapter) adapter).setSelectedProductId(msgList.get(0).data.info.productId);
                                        }
                                    }
                                    ((ProductAdapter)adapter).setProducts(result);
                                }
                                // The flipper is looked up in the fragment's own view here, while
                                // the SKU and shop paths look it up through the activity.
                                viewFlipper = (AdapterViewFlipper)cabinetView.findViewById(DaltaRexResources.id.product_promotion_view_flipper);
                                viewFlipper.setAdapter(adapter);
                                viewFlipper.setVisibility(View.VISIBLE);
                                // Callers get the raw result even when products is left as an
                                // empty list.
                                dispatchProducts(result);
                            }
                        });
                        // The listener value at this moment is bound; a later
                        // setEntryClickListener does not rebind it.
                        entryContainer.setOnClickListener(entryClickListener);
                        getView().findViewById(DaltaRexResources.id.product_promotion_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both the listener and the selected product are read at click
                                // time, so they reflect the latest selectProduct call.
                                productClickListener.onProductAction(v, findSelectedProduct(), OnProductClickListener.ActionType.POST);
                            }
                        });
                    } else {
                        // No product IDs: the cabinet shows shop infos, and tapping it uses the
                        // container listener instead of the product action.
                        adapter = new ShopInfoAdapter();
                        ((ShopInfoAdapter)adapter).setShopInfos(shopInfos);
                        viewFlipper = (AdapterViewFlipper) getActivity().findViewById(DaltaRexResources.id.product_promotion_view_flipper);
                        viewFlipper.setAdapter(adapter);
                        viewFlipper.setVisibility(View.VISIBLE);
                        getView().findViewById(DaltaRexResources.id.product_promotion_container).setOnClickListener(containerClickListener);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.error("LiveProductPromotionCabinetFragment", "", error);
                }
            }), CallingThread.MAIN);
        }
    }

    private void applyHostMessage() {
        // Only messages of type "host" are applied; any other action in the switch leaves the
        // flipper unchanged.
        if (currentHostMsg != null && "host".equals(currentHostMsg.type)) {
            MessageDispatcher.HostMessageAction action = MessageDispatcher.HostMessageAction.fromAction(currentHostMsg.data.action);
            switch (action) {
                case CHANGE_SKU:
                    if (viewFlipper != null) {
                        // Jumps to the SKU and stops auto-flipping so the host's choice stays on
                        // screen.
                        viewFlipper.setDisplayedChild(indexOfSku(currentHostMsg.data.info.skuGUID));
                        viewFlipper.setAutoStart(false);
                        viewFlipper.stopFlipping();
                    }
                    break;
                case CHANGE_PRODUCT:
                    // Goes through selectProduct so the ID is also stored for later click
                    // handling.
                    selectProduct(currentHostMsg.data.info.productId);
                    break;
            }
        }
    }

    /**
     * A linear search that returns the first matching index and falls back to 0. For skus [s1, s2]
     * and GUID s2 it returns 1; for an unknown GUID it returns 0.
     */
    private int indexOfSku(String skuGUId) {
        for (int i = 0; i < skus.size(); ++i) {
            if (skus.get(i).skuGUID.equals(skuGUId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Resolves productId against the loaded products, falls back to the first product, and returns
     * null only when no products are loaded.
     */
    private QueryProductByLookResponse findSelectedProduct() {
        QueryProductByLookResponse response;
        if ((response = Util.findProductById(products, productId)) == null) {
            if (products == null || products.isEmpty()) {
                return null;
            } else {
                return products.get(0);
            }
        }
        return response;
    }
}
