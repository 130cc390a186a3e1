package com.torletro.beautycircle.controller.adapter.videowall;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of a video wall tile, bound by its position in the wall.
 */
public abstract class VideoWallViewHolder extends RecyclerView.ViewHolder {

    public VideoWallViewHolder(View itemView) {
        super(itemView);
    }

    protected final View findView(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public final void bind(int position) {
        onBind(position);
    }

    protected abstract void onBind(int position);
}
