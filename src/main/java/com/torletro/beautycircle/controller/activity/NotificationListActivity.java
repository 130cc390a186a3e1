package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import com.torletro.beautycircle.controller.adapter.PfNotificationListAdapter;

/**
 * The signed-in user's notifications.
 */
public class NotificationListActivity extends PagingListActivity implements PfNotificationListAdapter.NotificationListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PfNotificationListAdapter(this, list, this);
        adapter.refresh();
    }
}
