/*
 * Adds two extra content row kinds, large items and EPG entries, to a multi-layout section, with
 * each kind's holder created and bound by a subclass. LayoutBuilder gathers layout resource ids,
 * and the constructor passes them to MultiLayoutSection. ItemType gives each kind's position among
 * the item layouts. Subclasses decide per index which kind a row is, and SectionAdapter asks the
 * same questions when choosing the view type.
 */
package com.torletro.beautycircle.controller.adapter.sectionedrecyclerviewadapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.common.primitives.Ints;

import ycl.livecore.utility.sectionedrecyclerviewadapter.MultiLayoutSection;

public abstract class VideoWallSection extends MultiLayoutSection {
    /**
     * Indexes 0, 1 and 2 are the positions of the regular, large and EPG layouts among the item
     * layouts.
     */
    public enum ItemType {
        ITEM(0),
        LARGE_ITEM(1),
        EPG_ENTRY(2);

        private final int index;

        private ItemType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public static class LayoutBuilder {
        /**
         * Layouts that are never set stay 0.
         */
        private int headerLayout;
        private int footerLayout;
        private int loadingLayout;
        private int failedLayout;
        private int[] itemLayouts;

        public LayoutBuilder() {
        }

        public LayoutBuilder setHeaderLayout(@LayoutRes int headerLayout) {
            this.headerLayout = headerLayout;
            return this;
        }

        public LayoutBuilder setFooterLayout(@LayoutRes int footerLayout) {
            this.footerLayout = footerLayout;
            return this;
        }

        public LayoutBuilder setLoadingLayout(@LayoutRes int loadingLayout) {
            this.loadingLayout = loadingLayout;
            return this;
        }

        /**
         * The first item layout is the regular one, and later ones follow ItemType order, so a
         * section using both extra kinds needs three item layouts.
         */
        public LayoutBuilder setFailedAndItemLayouts(@LayoutRes int failedLayout, @LayoutRes int... itemLayouts) {
            this.failedLayout = failedLayout;
            this.itemLayouts = itemLayouts;
            return this;
        }
    }

    /**
     * itemLayouts must have been set with setFailedAndItemLayouts, since its length is read here;
     * Ints.asList boxes the int array into the Integer array the superclass takes.
     */
    public VideoWallSection(LayoutBuilder builder) {
        super(builder.headerLayout,
                builder.footerLayout,
                builder.loadingLayout,
                builder.failedLayout,
                Ints.asList(builder.itemLayouts).toArray(new Integer[builder.itemLayouts.length]));
    }

    /**
     * Extends to handle the large item and EPG entry layout.
     *
     * @param holder View holder
     * @param index Index of logical item count
     */
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Only loaded content can be a large or EPG row; the loading and failed states bind their
        // state holder whatever the index.
        switch (state) {
            case LOADING:
                onBindLoadingViewHolder(holder);
                break;

            case LOADED:
                if (isLargeItem(index)) {
                    bindLargeViewHolder(holder, index);
                    break;
                } else if (isEpgEntry(index)) {
                    bindEpgViewHolder(holder, index);
                    break;
                }

                onBindItemViewHolder(holder, index);
                break;

            case FAILED:
                onBindFailedViewHolder(holder);
                break;

            default:
                throw new IllegalStateException("Invalid state");
        }
    }

    public final int getLargeItemLayoutId() {
        // Reads the item layout at index 1, which exists only if at least two item layouts were
        // given.
        return itemResourceIds.get(ItemType.LARGE_ITEM.getIndex());
    }

    public final int getEpgEntryLayoutId() {
        return itemResourceIds.get(ItemType.EPG_ENTRY.getIndex());
    }

    public abstract boolean isLargeItem(int index);

    public abstract RecyclerView.ViewHolder createLargeViewHolder(View itemView);

    public abstract void bindLargeViewHolder(RecyclerView.ViewHolder holder, int index);

    public abstract RecyclerView.ViewHolder createEpgViewHolder(View itemView);

    public abstract boolean isEpgEntry(int index);

    public abstract void bindEpgViewHolder(RecyclerView.ViewHolder holder, int index);
}
