package app.daltarex.pages.live.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.ArrayList;
import java.util.List;

import app.daltarex.LivePrefs;
import app.daltarex.R;
import daltarex.pages.live.MessageDispatcher;
import ycl.livecore.model.Live;

/**
 * The shop list of a live: its products from the store, each to open, buy now, try on or add to
 * the cart, and the cart's checkout. The product that the host shows is marked.
 */
public class ProductShopFragment extends BaseProductFragment {
    private final List<QueryProductByLookResponse> products = new ArrayList<>();
    private final ProductListAdapter adapter = new ProductListAdapter();
    private OnProductClickListener productClickListener;
    private String selectedProductId;
    private ListView list;
    private TextView checkoutButton;

    public void setOnProductClickListener(OnProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    /**
     * Marks the product of the host's CHANGE_PRODUCT message; other messages change nothing.
     */
    public void applyHostMessage(Live.GetStaticLiveInfoResponse.HistoryMsg historyMsg) {
        if (historyMsg.data != null && historyMsg.data.info != null && MessageDispatcher.HostMessageAction.fromAction(historyMsg.data.action)
                == MessageDispatcher.HostMessageAction.CHANGE_PRODUCT) {
            selectProduct(historyMsg.data.info.productId);
        }
    }

    public void selectProduct(String productId) {
        selectedProductId = productId;
        adapter.notifyDataSetChanged();
        Integer position = positionOf(productId);
        if (list != null && position != null) {
            list.setSelection(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daltarex_fragment_product_shop, container, false);
        list = (ListView) view.findViewById(R.id.shop_list);
        list.setAdapter(adapter);
        checkoutButton = (TextView) view.findViewById(R.id.shop_checkout);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });
        showCart();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Live.GetStaticLiveInfoResponse info = getArguments() == null ? null
                : Model.parse(Live.GetStaticLiveInfoResponse.class, getArguments().getString("BaseLiveFragment_KEY_LIVE_SHOP_INFO"));
        if (info == null || info.productIds == null) {
            return;
        }
        FutureUtils.addCallback(api.queryProductsByLook(info.productIds), new FutureCallback<List<QueryProductByLookResponse>>() {
            @Override
            public void onSuccess(List<QueryProductByLookResponse> result) {
                if (result != null) {
                    products.clear();
                    products.addAll(result);
                    selectProduct(selectedProductId);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.error("ProductShopFragment", "", t);
            }
        });
    }

    private Integer positionOf(String productId) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).productId.equals(productId)) {
                return i;
            }
        }
        return null;
    }

    /**
     * The product goes into the cart that this device has, a new one when it has none.
     */
    private void addToCart(QueryProductByLookResponse product) {
        FutureUtils.addCallback(api.addProduct(product.productId, cartId(), null, null), new FutureCallback<AddProductResponse>() {
            @Override
            public void onSuccess(AddProductResponse cart) {
                LivePrefs.updateShoppingCart(cart);
                showCart();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.error("ProductShopFragment", "", t);
            }
        });
    }

    /**
     * The cart becomes an order, whose payment page opens; the cart is then empty.
     */
    private void checkout() {
        if (cartId() == null) {
            return;
        }
        FutureUtils.addCallback(api.checkout(cartId(), null, null, null, null), new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse order) {
                LivePrefs.clearShoppingCart();
                showCart();
                if (order != null && order.redirectUrl != null && getActivity() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.redirectUrl)));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.error("ProductShopFragment", "", t);
            }
        });
    }

    private Long cartId() {
        String cartId = LivePrefs.getShoppingCartId();
        return TextUtils.isEmpty(cartId) ? null : Long.valueOf(cartId);
    }

    private void showCart() {
        int count = 0;
        if (LivePrefs.getShoppingCart() != null && LivePrefs.getShoppingCart().items != null) {
            for (com.renvivel.model.network.store.BaseQueryShoppingCartResponse.Item item : LivePrefs.getShoppingCart().items) {
                count += item.quantity != null ? item.quantity : 0;
            }
        }
        if (checkoutButton != null) {
            checkoutButton.setText(getString(R.string.daltarex_checkout_count, count));
            checkoutButton.setEnabled(count > 0);
        }
    }

    private class ProductListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.daltarex_view_item_product, parent, false);
            }
            final QueryProductByLookResponse product = products.get(position);
            ((TextView) view.findViewById(R.id.product_title)).setText(product.productId);
            // A null address cancels the row's earlier load and clears its image.
            Glide.with(ProductShopFragment.this).load(product.imageUrl).into((ImageView) view.findViewById(R.id.product_image));
            view.setActivated(product.productId.equals(selectedProductId));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onProductAction(v, product, OnProductClickListener.ActionType.POST);
                    }
                }
            });
            view.findViewById(R.id.product_buy_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onProductAction(v, product, OnProductClickListener.ActionType.BUY_NOW);
                    }
                }
            });
            view.findViewById(R.id.product_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onProductSelected(product);
                    }
                }
            });
            View addToCart = view.findViewById(R.id.product_add_to_cart);
            addToCart.setVisibility(Boolean.TRUE.equals(product.isAbleToAddToCart) ? View.VISIBLE : View.GONE);
            addToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCart(product);
                }
            });
            return view;
        }
    }
}
