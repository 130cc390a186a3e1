package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.LookSalonPostListAdapter;

/**
 * The look salon: the looks of one type, YMK or YCN, chosen above the grid.
 */
public class LookSalonActivity extends PagingListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LookSalonPostListAdapter looks = new LookSalonPostListAdapter(this, list, R.layout.bc_view_item_post, this);
        addHeaderButton(R.string.bc_look_type_ymk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looks.setLookType("YMK");
                looks.refresh();
            }
        });
        addHeaderButton(R.string.bc_look_type_ycn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looks.setLookType("YCN");
                looks.refresh();
            }
        });
        looks.setLookType("YMK");
        adapter = looks;
        adapter.refresh();
    }
}
