package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter.BaseViewHolder;
import com.torletro.beautycircle.model.NotificationList;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;

/**
 * The signed-in user's notifications, newest first; a tap opens the post that one is about.
 */
public class PfNotificationListAdapter extends BaseNotificationAdapter {

    public interface NotificationListener extends PagingListener {
    }

    public static class ItemViewHolder extends BaseViewHolder {
        final TextView message;

        public ItemViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.notification_message);
        }
    }

    public PfNotificationListAdapter(Activity activity, ViewGroup container, NotificationListener listener) {
        super(activity, container, R.layout.bc_view_item_notification, 20, PfNotificationListAdapter.class.getName(), listener, true);
    }

    @Override
    protected NetworkCommon.PageResult<NotificationList> loadPage(int offset, int count, boolean forceLoad) {
        try {
            return NotificationList.listNotifications(AccountManager.getAccountToken(), AccountManager.getUserId(), offset, count).get();
        } catch (Exception e) {
            Log.error("PfNotificationListAdapter", "page " + offset, e);
            return null;
        }
    }

    @Override
    protected void bindItem(NotificationList item, int position, ItemViewHolder holder) {
        holder.message.setText(item.message);
    }

    @Override
    protected void onItemClick(NotificationList item) {
        if (item.postId != null) {
            Intents.openPost(activity, item.postId, false, 0, null, null, "Notification");
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(activity);
    }
}
