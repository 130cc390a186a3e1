package ycl.livecore.utility.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One section of a SectionedRecyclerViewAdapter: an optional header and footer around its content,
 * which is its items while LOADED and a single loading or failed row otherwise. A layout id of 0
 * means the section has no such row.
 */
public abstract class Section {

    public enum State {
        LOADING,
        LOADED,
        FAILED
    }

    protected State state = State.LOADED;
    private boolean visible = true;

    private final int headerResourceId;
    private final int footerResourceId;
    private final int itemResourceId;
    private final int loadingResourceId;
    private final int failedResourceId;

    public Section(int itemResourceId, int loadingResourceId, int failedResourceId) {
        this(0, 0, itemResourceId, loadingResourceId, failedResourceId);
    }

    protected Section(int headerResourceId, int footerResourceId, int itemResourceId, int loadingResourceId, int failedResourceId) {
        this.headerResourceId = headerResourceId;
        this.footerResourceId = footerResourceId;
        this.itemResourceId = itemResourceId;
        this.loadingResourceId = loadingResourceId;
        this.failedResourceId = failedResourceId;
    }

    public final void setState(State state) {
        this.state = state;
    }

    public final State getState() {
        return state;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** A hidden section takes no positions in the adapter. */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean hasHeader() {
        return headerResourceId != 0;
    }

    public final boolean hasFooter() {
        return footerResourceId != 0;
    }

    public final Integer getHeaderResourceId() {
        return headerResourceId != 0 ? headerResourceId : null;
    }

    public final Integer getFooterResourceId() {
        return footerResourceId != 0 ? footerResourceId : null;
    }

    public final Integer getLoadingResourceId() {
        return loadingResourceId != 0 ? loadingResourceId : null;
    }

    public final Integer getFailedResourceId() {
        return failedResourceId != 0 ? failedResourceId : null;
    }

    public int getItemResourceId() {
        return itemResourceId;
    }

    /** The rows that the section takes: its content (one row unless LOADED, if that row has a layout) with header and footer. */
    public final int getSectionItemsTotal() {
        int content = state == State.LOADED ? getContentItemsTotal()
                : (state == State.LOADING ? loadingResourceId : failedResourceId) != 0 ? 1 : 0;
        return content + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.SimpleViewHolder(view);
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.SimpleViewHolder(view);
    }

    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.SimpleViewHolder(view);
    }

    public RecyclerView.ViewHolder getFailedViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.SimpleViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    public void onBindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    public void onBindFailedViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Binds the content row at index, by the section's state. */
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int index) {
        switch (state) {
            case LOADING:
                onBindLoadingViewHolder(holder);
                break;
            case FAILED:
                onBindFailedViewHolder(holder);
                break;
            default:
                onBindItemViewHolder(holder, index);
                break;
        }
    }
}
