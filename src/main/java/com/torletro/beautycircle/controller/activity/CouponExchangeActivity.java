package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivel.model.Model;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.CouponExchangeAdapter;
import com.torletro.beautycircle.model.CreditEx;

/**
 * The coupons of one coin group (extras COUPON_GROUP_ID, COUPON_GROUP_INFO, COUPON_SOURCE, as
 * CouponRouter puts them): the group and its banner above, the group's detail below, and the
 * coupon chosen.
 */
public class CouponExchangeActivity extends PagingListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View headerView = getLayoutInflater().inflate(R.layout.bc_view_header_coupon_exchange, header, false);
        header.addView(headerView);
        View footerView = getLayoutInflater().inflate(R.layout.bc_view_footer_coupon_exchange, footer, false);
        footer.addView(footerView);
        final TextView selected = (TextView) headerView.findViewById(R.id.coupon_selected);
        Bundle arguments = getIntent().getExtras();
        CouponExchangeAdapter coupons = new CouponExchangeAdapter(this, arguments, list, this, true, arguments.getString("COUPON_SOURCE"));
        coupons.setHeaderView(headerView);
        coupons.setFooterView(footerView);
        coupons.setSelectionListener(new CouponExchangeAdapter.OnCouponSelectedListener() {
            @Override
            public void onCouponSelected(CreditEx.ListCouponDetailResponse.Coupon item) {
                CreditEx.ListCouponDetailResponse.CouponInfo info = Model.parse(CreditEx.ListCouponDetailResponse.CouponInfo.class, item.info);
                selected.setText(getString(R.string.bc_coupon_selected, info != null ? info.discount : String.valueOf(item.id)));
            }
        });
        adapter = coupons;
        adapter.refresh();
    }
}
