package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.FollowingPostListAdapter;

/**
 * The posts of the users that the signed-in user follows.
 */
public class FollowingPostListActivity extends PagingListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FollowingPostListAdapter(this, list, R.layout.bc_view_item_post, this, true);
        adapter.refresh();
    }
}
