package com.torletro.youcammakeup.widgetpool.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public final class RecyclerViewTypes {
    private RecyclerViewTypes() {
    }

    /** Makes the view holder of one view type. */
    public interface ViewHolderFactory<VH extends RecyclerView.ViewHolder> {
        VH inflateItem(LayoutInflater inflater, ViewGroup parent);
    }
}
