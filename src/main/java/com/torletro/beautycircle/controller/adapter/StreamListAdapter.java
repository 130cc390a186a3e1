package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;

import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.ListRecyclerViewAdapter;

import java.util.List;

import ycl.livecore.model.Live;

/**
 * A list of streams, one program (a live) each.
 */
public class StreamListAdapter extends ListRecyclerViewAdapter<StreamListAdapter.StreamItem, StreamListAdapter.StreamViewHolder> {

    public static class StreamItem implements ListRecyclerViewAdapter.Item {
        private final Live.GetLiveInfoResponse program;

        public StreamItem(Live.GetLiveInfoResponse program) {
            this.program = program;
        }

        public Live.GetLiveInfoResponse getProgram() {
            return program;
        }
    }

    public abstract static class StreamViewHolder extends BaseItemAdapter.BaseViewHolder {

        public StreamViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(StreamItem item) {
            bindData(item);
        }

        protected abstract void bindData(StreamItem item);
    }

    public StreamListAdapter(Activity activity, List<? extends ViewHolderFactory<StreamViewHolder>> factories) {
        super(activity, factories);
    }

    public void bindItemView(StreamViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
    }
}
