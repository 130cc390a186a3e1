package ycl.livecore.pages.live.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.ArrayList;
import java.util.List;

import app.daltarex.R;

/**
 * The products of a live's cabinet, one per row, the selected one marked as activated.
 */
public class ProductAdapter extends BaseAdapter {
    private List<QueryProductByLookResponse> products = new ArrayList<>();
    private String selectedProductId;

    public void setSelectedProductId(String productId) {
        this.selectedProductId = productId;
        notifyDataSetChanged();
    }

    public void setProducts(List<QueryProductByLookResponse> products) {
        this.products = products;
        notifyDataSetChanged();
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.daltarex_unit_product_promotion_cabinet_sku_item, parent, false);
            convertView.findViewById(R.id.cabinet_product).setVisibility(View.GONE);
        }
        QueryProductByLookResponse product = products.get(position);
        ((TextView) convertView.findViewById(R.id.cabinet_product_title)).setText(product.productId);
        ((TextView) convertView.findViewById(R.id.cabinet_product_description)).setText(product.skuType);
        if (product.imageUrl != null) {
            Glide.with(parent.getContext()).load(Uri.parse(product.imageUrl))
                    .into((ImageView) convertView.findViewById(R.id.cabinet_product_no_crop));
        } else {
            Glide.with(parent.getContext()).load((Uri) null)
                    .into((ImageView) convertView.findViewById(R.id.cabinet_product_no_crop));
        }
        convertView.setActivated(product.productId.equals(selectedProductId));
        return convertView;
    }
}
