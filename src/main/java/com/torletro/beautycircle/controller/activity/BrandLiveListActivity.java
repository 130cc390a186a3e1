package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.BrandLiveListAdapter;
import com.torletro.beautycircle.model.CircleDetail;

import java.util.ArrayList;
import java.util.List;

import ycl.livecore.model.network.Key;
import ycl.livecore.model.network.NetworkManager;

/**
 * The training circle: the lives of every brand of the init answer's brand list, as posts, under
 * the circle's name and count.
 */
public class BrandLiveListActivity extends PagingListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView circle = new TextView(this);
        header.addView(circle);
        BrandLiveListAdapter.fetchCircleDetail().then(new PromisedTask.TaskCallback<CircleDetail>() {
            @Override
            protected void onDone(CircleDetail detail) {
                if (isFinishing()) {
                    return;
                }
                if (detail == null) {
                    onFirstPageResult(true, false);
                    return;
                }
                circle.setText(getString(R.string.bc_circle_post_count, detail.circleName, detail.postCount));
                List<Long> circleIds = new ArrayList<>();
                for (Key.Init.Response.BrandBanner brand : NetworkManager.initResponse.misc.brandList) {
                    circleIds.add(brand.id);
                }
                adapter = new BrandLiveListAdapter(BrandLiveListActivity.this, list, R.layout.bc_view_item_post, circleIds, BrandLiveListActivity.this);
                adapter.refresh();
            }
        });
    }
}
