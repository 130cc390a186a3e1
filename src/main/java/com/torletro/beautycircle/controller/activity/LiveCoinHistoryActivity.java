package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.LiveCoinHistoryAdapter;

/**
 * The user's coin history: the coins earned, or those used.
 */
public class LiveCoinHistoryActivity extends PagingListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LiveCoinHistoryAdapter history = new LiveCoinHistoryAdapter(this, list, this, true, "earn");
        addHeaderButton(R.string.bc_coin_history_earn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                history.setHistoryType("earn");
                history.refresh();
            }
        });
        addHeaderButton(R.string.bc_coin_history_use, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                history.setHistoryType("use");
                history.refresh();
            }
        });
        adapter = history;
        adapter.refresh();
    }
}
