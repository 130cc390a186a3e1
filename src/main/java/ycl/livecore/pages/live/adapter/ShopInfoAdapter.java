/*
 * Backs a list view with shop info entries. Each row shows the entry's text and loads its image
 * through Glide into the uncropped image view, with the cropped view hidden. setShopInfos swaps
 * the backing list reference.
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

public class ShopInfoAdapter extends BaseAdapter {

    static final List<String> LOOK_TYPES = Arrays.asList(
            "eye_brow",
            "blush",
            "hair_dye",
            "eye_lash",
            "lipstick",
            "eye_line",
            "eye_contact",
            "skin_toner");
    /**
     * Null until setShopInfos is called; getCount and getItem treat null as an empty list, so no
     * rows are requested.
     */
    private List<Live.ShopInfo> shopInfos;

    /**
     * Only stores the reference; no data-set change is signalled here.
     */
    public void setShopInfos(List<Live.ShopInfo> shopInfos) {
        this.shopInfos = shopInfos;
    }

    @Override
    public int getCount() {
        return shopInfos == null ? 0 : shopInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return shopInfos == null ? null : shopInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the passed convertView is not reused; inflating
        // with a null root means the item layout gets no layout params from the parent.
        convertView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.daltarex_unit_product_promotion_cabinet_look_item, null);

        ImageView cabinetProduct = (ImageView) convertView.findViewById(R.id.cabinet_product);
        ImageView cabinetProductNoCrop = (ImageView) convertView.findViewById(R.id.cabinet_product_no_crop);

        TextView cabinetProductDescription = (TextView) convertView.findViewById(R.id.marquee_sign);
        cabinetProductDescription.setText(shopInfos.get(position).text);

        // Every entry uses the uncropped image view; the cropped one is always hidden.
        cabinetProduct.setVisibility(View.GONE);
        cabinetProductNoCrop.setVisibility(View.VISIBLE);
        // A null image leaves the uncropped view with nothing loaded.
        if(shopInfos.get(position).image != null) {
            Glide.with(parent.getContext())
                    .load(Uri.parse(shopInfos.get(position).image))
                    .into(cabinetProductNoCrop);
        }
        return convertView;
    }
}
