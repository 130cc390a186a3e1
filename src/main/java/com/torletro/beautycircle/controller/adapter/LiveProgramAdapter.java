package com.torletro.beautycircle.controller.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ycl.livecore.model.Live;

/**
 * The rows of the live schedule: an item per live, and the holder that binds one.
 */
public class LiveProgramAdapter {

    public static class Item {
        private final Live.GetLiveInfoResponse liveInfo;

        public Item(Live.GetLiveInfoResponse liveInfo) {
            this.liveInfo = liveInfo;
        }

        public Live.GetLiveInfoResponse getLiveInfo() {
            return liveInfo;
        }
    }

    public abstract static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        protected final View findView(@IdRes int id) {
            return itemView.findViewById(id);
        }

        public final void bindData(Item item) {
            onBind(item);
        }

        protected abstract void onBind(Item item);
    }
}
