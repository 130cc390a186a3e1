/*
 * Backs a list view with SKU entries. Each row shows the vendor as its title and the SKU name as
 * its description. If the SKU's type is in SKU_TYPES, the image is loaded into the cropped view;
 * otherwise it goes into the uncropped view, and only the chosen view is visible.
 */
package ycl.livecore.pages.live.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

import app.daltarex.R;
import ycl.livecore.model.Live;

public class SkuAdapter extends BaseAdapter {

    /**
     * Types treated as makeup; membership decides which image view a row uses.
     */
    static final List<String> SKU_TYPES = Arrays.asList(
            "eye_brow",
            "blush",
            "hair_dye",
            "eye_lash",
            "lipstick",
            "eye_line",
            "eye_contact",
            "skin_toner");
    /**
     * Null until setSkus is called; getCount and getItem then act as if the list were empty.
     */
    private List<Live.Sku> skus;

    public void setSkus(List<Live.Sku> skus) {
        this.skus = skus;
    }

    @Override
    public int getCount() {
        return skus == null ? 0 : skus.size();
    }

    @Override
    public Object getItem(int position) {
        return skus == null ? null : skus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated anew on every call; convertView is not reused.
        convertView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.daltarex_unit_product_promotion_cabinet_sku_item, null);
        ImageView cabinetProduct = (ImageView) convertView.findViewById(R.id.cabinet_product);
        ImageView cabinetProductNoCrop = (ImageView) convertView.findViewById(R.id.cabinet_product_no_crop);
        TextView cabinetProductTitle = (TextView) convertView.findViewById(R.id.cabinet_product_title);
        TextView cabinetProductDescription = (TextView) convertView.findViewById(R.id.cabinet_product_description);
        cabinetProductTitle.setText(skus.get(position).vendor);
        cabinetProductDescription.setText(skus.get(position).skuName);
        // Example: type "lipstick" shows the cropped view and loads into it; type "other" or null
        // does not match, so the uncropped view is used.
        boolean isMakeup = SKU_TYPES.contains(skus.get(position).type);

        cabinetProduct.setVisibility(isMakeup ? View.VISIBLE : View.GONE);
        cabinetProductNoCrop.setVisibility(isMakeup ? View.GONE : View.VISIBLE);
        // A null URL loads nothing, and the chosen view stays empty.
        if(skus.get(position).imageUrl != null) {
            Glide.with(parent.getContext())
                    .load(Uri.parse(skus.get(position).imageUrl))
                    .into(isMakeup ? cabinetProduct : cabinetProductNoCrop);
        }
        return convertView;
    }
}
