package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import com.torletro.beautycircle.controller.adapter.CoinBalanceAdapter;

/**
 * The coin groups that coins buy coupons of; a tap opens the coupons of the group. The extra
 * "source" says where the user came from.
 */
public class CoinBalanceActivity extends PagingListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CoinBalanceAdapter(this, list, this, true, getIntent().getStringExtra("source"));
        adapter.refresh();
    }
}
