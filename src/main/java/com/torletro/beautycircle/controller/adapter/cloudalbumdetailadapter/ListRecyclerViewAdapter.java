/*
 * Keeps a list of items for BaseItemAdapter, which turns view types into holders through its
 * factories. The list size is the row count, and getItem reads rows by position. A null list is
 * replaced by an empty one, so items is never null.
 */
package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

public class ListRecyclerViewAdapter<ITEM extends ListRecyclerViewAdapter.Item, VH extends BaseItemAdapter.BaseViewHolder> extends BaseItemAdapter<VH> {
    protected List<? extends ITEM> items;

    public ListRecyclerViewAdapter(Activity activity, List<? extends ViewHolderFactory<VH>> factories) {
        this(activity, factories, Collections.emptyList());
    }

    public ListRecyclerViewAdapter(Activity activity, List<? extends ViewHolderFactory<VH>> factories, List<? extends ITEM> initItems) {
        super(activity, factories);
        items = initItems == null ? Collections.emptyList() : initItems;
    }

    /**
     * Replacing a non-empty list only logs a warning. The new list is stored, and
     * notifyDataSetChanged makes the RecyclerView rebind every row.
     */
    public final void setItems(@NonNull List<? extends ITEM> list) {
        if (!items.isEmpty()) {
            // Make sure adapter instances are not reused, because this practice is error prone.
            Log.debug("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\n"
                    + "Supporting of this usage is subject to be removed in near future.");
        }
        items = list == null ? Collections.emptyList() : list;
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0 to size minus one fail inside List.get.
     */
    public final ITEM getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * An empty interface to specify all types of items used to populate this RecyclerView Adapter.
     */
    public static interface Item {
    }
}
