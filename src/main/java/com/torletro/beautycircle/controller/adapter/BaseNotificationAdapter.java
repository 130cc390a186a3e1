/*
 * Adds a shared base for notification list adapters that page NotificationList items through
 * PfPagingArrayAdapter. It keeps its own typed references to the Activity and the listener it was
 * built with, so subclasses can reach them, and refresh defers unchanged to the parent.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;

import com.torletro.beautycircle.model.NotificationList;

@SuppressLint("ViewConstructor")
public abstract class BaseNotificationAdapter extends PfPagingArrayAdapter<NotificationList, PfNotificationListAdapter.ItemViewHolder> {
    protected Activity activity;
    /**
     * This is the same listener object passed to the superclass constructor, held again here with
     * its NotificationListener type.
     */
    protected PfNotificationListAdapter.NotificationListener listener2;

    BaseNotificationAdapter(Activity activity, ViewGroup container, int containerViewId, int pageSize, String searchKey, PfNotificationListAdapter.NotificationListener listener, boolean autoRefresh) {
        super(activity, container, containerViewId, pageSize, searchKey, listener, autoRefresh);
        this.activity = activity;
        this.listener2 = listener;
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
