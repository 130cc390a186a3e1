package app.daltarex.pages.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import daltarex.pages.live.LiveRoomInfo;
import ycl.livecore.pages.live.adapter.SkuAdapter;

import app.daltarex.R;

/**
 * The SKU panel of a live: its SKUs, scrolled to the one that the host shows. A tap on a SKU
 * tells the host screen's SkuListener.
 */
public class ProductSkuFragment extends Fragment {
    private ListView list;
    private SkuAdapter adapter;
    private int scrollIndex;
    private SkuListener skuListener;

    /**
     * Given by the host screen: a SKU of the panel was tapped.
     */
    public interface SkuListener {
        void onSkuTryClicked(View view, ycl.livecore.model.Live.Sku sku);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        skuListener = context instanceof SkuListener ? (SkuListener) context : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = (ListView) inflater.inflate(R.layout.daltarex_fragment_product_sku, container, false);
        adapter = new SkuAdapter();
        LiveRoomInfo roomInfo = getArguments() == null ? null : LiveRoomInfo.fromJson(getArguments().getString("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));
        if (roomInfo != null && roomInfo.live != null) {
            adapter.setSkus(roomInfo.live.skus);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (skuListener != null) {
                    skuListener.onSkuTryClicked(view, (ycl.livecore.model.Live.Sku) adapter.getItem(position));
                }
            }
        });
        list.setSelection(scrollIndex);
        return list;
    }

    /**
     * Kept until the panel is shown when it is not yet.
     */
    public void scrollToSku(int index) {
        scrollIndex = index;
        if (list != null) {
            list.setSelection(index);
        }
    }
}
