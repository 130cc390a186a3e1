package ycl.livecore.utility.loadmore;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pf.common.AppContext;

import app.daltarex.R;

/**
 * Wraps an adapter and, while there is more to fetch, adds a loading row after its items; binding
 * that row, that is scrolling to the end, asks the listener for the next page. The wrapped
 * adapter's changes are passed on.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The view type of the loading row. */
    public static final int VIEW_TYPE_LOAD_MORE = 999;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final Activity activity;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final OnLoadMoreListener listener;
    private boolean hasMore = true;

    @SuppressWarnings("unchecked")
    public LoadMoreAdapter(Activity activity, RecyclerView.Adapter adapter, OnLoadMoreListener listener) {
        this.activity = activity;
        this.adapter = adapter;
        this.listener = listener;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setHasMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasMore && position == adapter.getItemCount() ? VIEW_TYPE_LOAD_MORE : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.daltarex_item_loading, parent, false)) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_LOAD_MORE) {
            // Asked after the layout pass, so that the listener may change the adapter at once.
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMore();
                }
            });
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != VIEW_TYPE_LOAD_MORE) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }
}
