/*
 * Serves one list of models to either a RecyclerView or a ListView and fetches them in pages of
 * pageSize on a background executor as rows near the end are bound. A page load runs loadNextPage,
 * then loadPageInBackground on a worker thread, which reads the optional CacheStore and calls the
 * subclass's loadPage, then handlePageResult on the main thread, which appends items not already
 * present, updates hasMore, nextOffset and totalCount, and reports to the PagingListener.
 * CacheStore keeps, per cache key, an ordered list of item cache ids in CacheDatabase, and stores
 * each item as its own entry. The items list and the itemsById map are changed together by every
 * add, insert, remove and replace method. ListView observers are bridged to RecyclerView
 * notifications by DataSetObserverWrapper.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter.BaseViewHolder;
import com.torletro.beautycircle.model.AdPost;
import com.torletro.beautycircle.model.database.CacheDatabase;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.google.common.reflect.TypeToken;
import com.renvivel.model.Cache;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A list adapter that loads its items page by page while scrolling,
 * optionally backed by a local cache.
 *
 * @param <T> The class of the model for the query
 */
public abstract class PfPagingArrayAdapter<T extends Model, VH extends BaseViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ListAdapter {
    private static final String TAG = "PfPagingArrayAdapter";
    protected final int viewLayoutRes;
    protected String listKey;
    protected Context context;
    protected Resources resources;
    protected ViewGroup parentView;
    /**
     * Rows in display order. Every add path also records the item in itemsById under its id
     * written as a decimal string, so lookups and duplicate checks agree with this list.
     */
    ArrayList<T> items = new ArrayList<>();
    /**
     * Set when refresh is asked for while disabled, or when isCacheExpired finds the data older
     * than a day. During a refresh it is passed to loadPage as forceLoad, and it is cleared once a
     * page with a results list arrives.
     */
    public boolean needsReload = false;
    /**
     * Null when no cache key is set; every cache step in the loader checks for null first.
     */
    private PfPagingArrayAdapter<T, VH>.CacheStore cache;
    protected PagingListener listener = null;
    protected Map<String, T> itemsById = new HashMap<>();
    /**
     * Running page loads keyed by their offset, so loadNextPage can refuse to start a second load
     * for an offset that is already in flight.
     */
    private TreeMap<Integer, AsyncTask<Void, Void, NetworkCommon.PageResult<T>>> loadingTasks = new TreeMap<>();
    /**
     * When non-null, one footer row is counted after the items and inflated from this layout.
     */
    protected Integer footerLayoutId = null;
    private boolean cacheEnabled = true;
    /**
     * Running totals used only to log the average getView time.
     */
    private long totalViewTime;
    private long viewCount;
    private long createCount;
    private boolean refreshing;
    /**
     * Both classes are resolved in the constructor; modelClass parses cached entries back into
     * models, and holderClass builds and casts item view holders by reflection.
     */
    private Class<T> modelClass;
    private Class<VH> holderClass;

    /**
     * Default page size; the constructor only ever raises it, never lowers it.
     */
    protected int pageSize = 20;
    private boolean enabled = true;
    /**
     * True from refresh until its page is handled or its task is cancelled. Scroll-triggered loads
     * leave it false, and the background loader uses it to choose network-first or cache-first.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    private boolean autoRefresh = true;
    /**
     * Offset of the next page to load. It goes back to 0 on refresh or reset and grows by pageSize
     * after each handled page, whether or not that page had results.
     */
    private int nextOffset = 0;
    private int totalCount = 0;

    protected long lastRefreshTime = System.currentTimeMillis();

    public boolean pendingUpdate = false;

    protected String searchKey = null;

    /**
     * Posts work from the loader thread back to the main thread, where the items list is changed.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it is shared by all adapters. It maps each ListView observer to its wrapper so
     * that unregistering can find the wrapper that was registered.
     */
    private static final ConcurrentHashMap<DataSetObserver, DataSetObserverWrapper> observerWrappers = new ConcurrentHashMap<>();
    /**
     * Highest position of a non-ad row bound so far; -1 until the first such bind.
     */
    protected int maxPosition = -1;

    final List<View> views = Collections.synchronizedList(new ArrayList<View>());

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * An empty or null key drops the cache. The first real key creates a CacheStore, which loads
     * from the database at once. Later keys reuse the store, which clears its list and reloads it
     * for the new key.
     */
    public void setCacheKey(String cacheKey) {
        if (cacheKey == null || cacheKey.isEmpty()) {
            this.cache = null;
        } else if (this.cache == null) {
            this.cache = new CacheStore(cacheKey);
        } else {
            this.cache.updateKey(cacheKey);
        }
    }

    /**
     * Holds the ordered cache ids and total size for one key. This index is saved as a single
     * entry in CacheDatabase, and each cached item is saved as a separate entry under its own
     * cache id. Access to cacheList is synchronized because page loads call in from worker
     * threads.
     */
    public class CacheStore {
        private final Cache.CacheList cacheList;

        public CacheStore(@NonNull String cacheKey) {
            cacheList = new Cache.CacheList();
            cacheList.idList = new ArrayList<String>();
            updateKey(cacheKey);
        }

        public void updateKey(@NonNull String cacheKey) {
            cacheList.setKey(cacheKey);
            loadFromDatabase();
        }

        /**
         * The list is cleared first, so a missing or unparsable entry leaves an empty list instead
         * of the ids of a previous key.
         */
        public void loadFromDatabase() {
            clearCache();
            CacheDatabase db = CacheDatabase.getInstance();
            Cache c = db.getCache(cacheList.getKey());
            if (c != null) {
                Cache.CacheList cList = Model.parse(Cache.CacheList.class, c.data);
                if (cList != null && cList.idList != null) {
                    synchronized (cacheList) {
                        cacheList.idList.addAll(cList.idList);
                        cacheList.totalSize = cList.totalSize;
                    }
                    Log.info(TAG, "Loaded cache<" + cacheList.getKey() + ">: size:" + cacheList.idList.size());
                    return;
                } else {
                    Log.error(TAG, "Load cache<" + cacheList.getKey() + ">: fail: parse");
                }
            } else {
                Log.error(TAG, "Load cache<" + cacheList.getKey() + ">: fail: db");
            }
        }

        public void saveToDatabase() {
            Cache c;
            // The index is snapshotted under the lock; the database write happens after the lock
            // is released.
            synchronized (cacheList) {
                c = cacheList.toCache();
            }
            CacheDatabase db = CacheDatabase.getInstance();
            db.putCache(c);
            Log.info(TAG, "Saved cache<" + cacheList.getKey() + ">: size:" + cacheList.idList.size());
        }

        public void clearCache() {
            synchronized (cacheList) {
                cacheList.idList.clear();
                cacheList.totalSize = 0;
            }
        }

        /**
         * A page is skipped unless it has a total size and at least one result. Only items that
         * implement Cache.Cacheable are kept, and their ids are appended after any existing ids,
         * so pages accumulate in load order. The index is saved before the item entries are
         * written.
         */
        public void cachePage(NetworkCommon.PageResult<T> result) {
            if (result == null || result.totalSize == null || result.results == null || result.results.isEmpty()) return;

            List<Cache> contents = new ArrayList<Cache>();
            synchronized (cacheList) {
                if (result.totalSize != null) {
                    cacheList.totalSize = result.totalSize;
                }
                for (T item : result.results) {
                    if (item != null && Cache.Cacheable.class.isAssignableFrom(item.getClass())) {
                        cacheList.idList.add(((Cache.Cacheable) item).getCacheId());
                        contents.add(((Cache.Cacheable) item).toCache());
                    }
                }
            }
            saveToDatabase();
            CacheDatabase db = CacheDatabase.getInstance();
            db.putCaches(contents.toArray(new Cache[contents.size()]));
        }

        /**
         * Returns null when the offset lies outside the cached ids. Otherwise it returns up to
         * count parsed items with the cached total size. Entries the database returns as null are
         * skipped, so the results can be shorter than the id range.
         */
        public NetworkCommon.PageResult<T> readPage(int offset, int count) {
            if (offset < 0 || offset >= cacheList.idList.size()) {
                Log.debug(TAG, "No cache<" + cacheList.getKey() + ">: offset:" + offset + ", limit:" + count);
                return null;
            }

            NetworkCommon.PageResult<T> result = new NetworkCommon.PageResult<T>();
            result.totalSize = (int) cacheList.totalSize;
            result.results = new ArrayList<T>();
            List<String> idList;
            synchronized (cacheList) {
                idList = new ArrayList<String>(cacheList.idList);
            }
            // Clamp against the snapshot. For example, with 25 ids, offset 20 and count 20, count
            // becomes 5 and ids 20 to 24 are read.
            offset = Math.min(offset, idList.size());
            count = Math.min(count, idList.size() - offset);

            CacheDatabase db = CacheDatabase.getInstance();
            List<Cache> caches = db.getCaches(idList.subList(offset, offset + count));

            for (Cache c : caches) {
                if (c != null) {
                    result.results.add(Model.parse(modelClass, c.data));
                }
            }
            return result;
        }
    }

    /**
     * ListAdapter entry point; positions outside the items, such as the footer, give null.
     */
    @Override
    @Nullable
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        T o = getItemAt(i);
        // Rows without an item, such as the footer, report the id -1.
        return o == null ? -1 : o.getId();
    }

    /**
     * Called on the worker thread. A null result, or one with null results, is treated as a
     * failure and makes the loader fall back to the cache. forceLoad carries needsReload on the
     * refresh path and is always false on the cache-first path.
     */
    protected abstract NetworkCommon.PageResult<T> loadPage(int offset, int count, boolean forceLoad);

    protected void onPageLoaded(NetworkCommon.PageResult<T> result) {
    }

    /**
     * Called with true when the last page is reached, and with false when setHasMore turns paging
     * back on.
     */
    protected void onLoadingChanged(boolean reachedEnd) {}

    protected void onDataLoaded() {}

    protected abstract void bindItem(T item, int position, VH holder);

    protected void bindAdView(AdPost post, int position, AdViewHolder holder) {
    }

    protected abstract void onItemClick(T item);

    protected void onItemLongClick(T item) {}

    protected void onItemShown(T item) {}

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    static class AdViewHolder extends BaseViewHolder {
        ViewGroup adPanel;

        AdViewHolder(View itemView) {
            super(itemView);
            adPanel = (ViewGroup)itemView.findViewById(R.id.bc_ad_panel);
        }
    }

    private static class FooterViewHolder extends BaseViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Carries the RecyclerView holder inside a ListView row's layout params, so getView can get
     * the holder back from a recycled row.
     */
    private static class HolderLayoutParams extends AbsListView.LayoutParams {

        RecyclerView.ViewHolder holder;
        public HolderLayoutParams(AbsListView.LayoutParams source, RecyclerView.ViewHolder holder) {
            super(source);
            this.holder = holder;
        }
    }

    /**
     * Gives 0 for parents that are neither a ListView nor a RecyclerView, and for other layout
     * managers. For a staggered grid it takes the smallest first-visible position over all spans;
     * for spans showing 3 and 2, the result is 2.
     */
    public int getFirstVisiblePosition2() {
        int position = 0;
        if (parentView instanceof ListView) {
            position = ((ListView) parentView).getFirstVisiblePosition();
        } else if (parentView instanceof RecyclerView) {
            RecyclerView.LayoutManager manager = ((RecyclerView) parentView).getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            } else if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
                int[] positions = staggeredGridLayoutManager.findFirstVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                position = Integer.MAX_VALUE;
                for (int pos : positions) {
                    position = Math.min(position, pos);
                }
            }
        }
        return position;
    }

    /**
     * Stable ids are turned on, so getItemId must be unique per row.
     */
    public PfPagingArrayAdapter(Context context, ViewGroup parentView, int viewLayoutRes, int pageSize, @Nullable String cacheKey, PagingListener listener, boolean cacheEnabled) {
        setHasStableIds(true);
        this.context = context;
        this.resources = this.context.getResources();

        this.listener = listener;
        this.cacheEnabled = cacheEnabled;

        // The TypeTokens resolve T and VH against the runtime subclass, so the concrete subclass
        // must bind both to real classes for reflection and parsing to work.
        modelClass = (Class<T>) new TypeToken<T>(getClass()) {
        }.getRawType();
        holderClass = (Class<VH>) new TypeToken<VH>(getClass()) {
        }.getRawType();

        setCacheKey(cacheKey);

        this.viewLayoutRes = viewLayoutRes;
        // A requested size below the default is ignored; for example, 10 stays 20 and 30 becomes
        // 30.
        if (pageSize > this.pageSize) {
            this.pageSize = pageSize;
        }
        // This runs last and may call the subclass's createLayoutManager while the subclass
        // constructor body has not yet run.
        setParentView(parentView);
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
        if (parentView instanceof RecyclerView) {
            attachRecyclerView((RecyclerView) parentView);
        } else if (parentView instanceof ListView) {
            ((ListView) parentView).setAdapter(this);
        }
    }

    /**
     * The adapter and a new layout manager are set only if this adapter is not already attached.
     * The scroll listener turns off gap handling while the list moves and lets the staggered grid
     * rebalance its spans once scrolling stops.
     */
    private void attachRecyclerView(RecyclerView parentList) {
        if (parentList.getAdapter() != this) {
            parentList.setAdapter(this);
            parentList.setLayoutManager(createLayoutManager());
        }
        parentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                    } else {
                        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                    }
                }
            }
        });
    }

    /**
     * Returns a list of the items contained in this adapter.
     */
    public ArrayList<T> getItems() {
        // Returns a copy, so callers cannot change the adapter's list through it.
        return new ArrayList<>(items);
    }

    @Nullable
    public T getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public int indexOfItem(@Nullable T item) {
        return items.indexOf(item);
    }

    /**
     * Null items, items with null ids and ids already present are ignored; otherwise the item goes
     * at the end with a single insert notification.
     */
    public void addItem(T item) {
        Long key = item != null ? item.getId() : null;

        if (key == null || itemsById.containsKey("" + key)) {
            Log.debug(TAG, "Add fail with key: " + key);
            return;
        }

        int insertIndex = items.size();
        items.add(item);
        itemsById.put("" + key, item);

        notifyItemInserted(insertIndex);
    }

    /**
     * An item is dropped when its id is already present, including an id repeated earlier in the
     * same batch, because each accepted id is recorded inside the loop. Survivors are appended
     * together with one full change notification.
     */
    public void appendItems(Collection<? extends T> items) {
        Collection<T> filteredItems = new ArrayList<T>();
        filteredItems.addAll(items);

        for (T item : items) {
            if (itemsById.containsKey(item.getId().toString())) {
                filteredItems.remove(item);
            } else {
                itemsById.put(item.getId().toString(), item);
            }
        }
        this.items.addAll(filteredItems);
        notifyDataSetChanged();
    }

    /**
     * Same checks as addItem, but the item is placed at atIndex, which must lie within 0 to size.
     */
    public void insertItem(T item, int atIndex) {
        Long key = item != null ? item.getId() : null;

        if (key == null || itemsById.containsKey(Long.toString(key))) {
            return;
        }

        items.add(atIndex, item);
        itemsById.put(Long.toString(key), item);
        notifyItemInserted(atIndex);
    }

    /**
     * Looks up the item by id, then removes it from the list and reports its former position.
     */
    public void removeById(Long id) {
        if (id == null) {
            return;
        }
        T item = itemsById.remove(id.toString());
        if (item != null) {
            int index = items.indexOf(item);
            items.remove(item);
            notifyItemRemoved(index);
        }
    }

    /**
     * Does nothing when oldItem is not in the list. Otherwise the row keeps its position, and the
     * id map drops the old id and records the new one.
     */
    public void replaceItem(T oldItem, T newItem) {
        int index = indexOfItem(oldItem);
        if (index >= 0) {
            this.items.set(index, newItem);
            itemsById.remove("" + oldItem.getId());
            if (newItem != null) {
                itemsById.put("" + newItem.getId(), newItem);
            }
            notifyItemChanged(index);
        }
    }

    public boolean containsId(Long id) {
        return id != null && itemsById.containsKey("" + id);
    }

    public void clearItems() {
        items.clear();
        itemsById.clear();
        notifyDataSetChanged();
    }

    /**
     * Keys are ids written as decimal strings, the same form used when items are added.
     */
    public T getItemById(String id) {
        if (id == null || !itemsById.containsKey(id)) {
            return null;
        }
        return itemsById.get(id);
    }

    /**
     * Lets a ListView reuse the RecyclerView holder code. A new row gets a holder wrapped into its
     * layout params, and a recycled row gets its holder back from them. Binding time is logged
     * with a running average; for example, 30 ms over 3 calls averages 10 ms.
     */
    @Override
    public View getView(int index, View reuseView, final ViewGroup parent) {
        long newT1 = System.currentTimeMillis();

        RecyclerView.ViewHolder holder;
        View view;
        if (reuseView == null) {
            holder = onCreateViewHolder(parent, getItemViewType(index));
            holder.itemView.setLayoutParams(new HolderLayoutParams((AbsListView.LayoutParams) holder.itemView.getLayoutParams(), holder));
            view = holder.itemView;
            createCount++;
            Log.info(TAG, String.format(Locale.US, "GetView #%d, Create #%d: %d ms", index, createCount, System.currentTimeMillis() - newT1));
        } else {
            holder = ((HolderLayoutParams) reuseView.getLayoutParams()).holder;
            view = reuseView;
        }
        onBindViewHolder(holder, index);
        newT1 = System.currentTimeMillis() - newT1;
        totalViewTime += newT1;
        viewCount++;
        Log.info(TAG, String.format(Locale.US, "GetView #%d, duration %d ms. average ( %d / %d = %d )", index, newT1, totalViewTime, viewCount, totalViewTime / viewCount));
        return view;
    }

    /**
     * The task passes its input through unchanged and forwards progress to the activity only when
     * that activity is a BaseActivity.
     */
    protected <T> PromisedTask<T, Void, T> createPromisedTask(final Activity activity) {
        return new PromisedTask(){
            @Override
            public Object run(Object o) {
                return o;
            }

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).updateProgress(progress);
                }
            }
        };
    }

    /**
     * Cancels all pending page loads.
     */
    public void cancelLoads() {
        // cancel(true) may interrupt the worker. Each task's onCancelled removes its own entry
        // from loadingTasks.
        for (AsyncTask<Void, Void, NetworkCommon.PageResult<T>> task : loadingTasks.values()) {
            task.cancel(true);
        }
    }

    /**
     * Clears all state without starting a new load, unlike refresh.
     */
    public void reset() {
        cancelLoads();
        hasMore = true;
        nextOffset = 0;
        loadingTasks.clear();
        clearItems();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setEnabled(boolean value) {
        enabled = value;
        if (enabled && needsReload) {
            refresh();
        }
    }

    /**
     * While disabled, this only sets needsReload, and setEnabled(true) later starts the refresh.
     * The loading spinner appears only when the list is empty. Pending loads are cancelled and
     * forgotten before offset 0 is loaded again. The old items stay on screen until the new first
     * page is handled.
     */
    public void refresh() {
        if (!enabled) {
            needsReload = true;
            return;
        }

        loading = true;
        if (getItems().size() == 0 && listener != null) {
            listener.showLoading(true);
        }
        cancelLoads();
        autoRefresh = false;
        hasMore = true;
        nextOffset = 0;
        loadingTasks.clear();

        loadNextPage();

        lastRefreshTime = System.currentTimeMillis();

        refreshing = true;
    }

    /**
     * Returns false, and does nothing, while a refresh is still in progress.
     */
    public boolean tryStartLoad() {
        if (loading) {
            return false;
        }
        refresh();
        return true;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * ListView observers are wrapped so that RecyclerView item notifications reach them as plain
     * change events.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        DataSetObserverWrapper wrapper = new DataSetObserverWrapper(dataSetObserver);
        observerWrappers.put(dataSetObserver, wrapper);
        registerAdapterDataObserver(wrapper);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        DataSetObserverWrapper wrapper = observerWrappers.remove(dataSetObserver);
        unregisterAdapterDataObserver(wrapper);
    }

    /**
     * Acts only when the value actually changes, and returns whether it did. Turning paging back
     * on also redraws the list, so the row that triggers loading gets bound again.
     */
    public boolean setHasMore(boolean hasMore) {
        if (this.hasMore == !hasMore) {
            this.hasMore = hasMore;
            onLoadingChanged(!hasMore);
            if (hasMore) {
                notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isCacheExpired() {
        // 24 hours is 86,400,000 ms, measured from the last refresh or, before any refresh, from
        // construction.
        final long MAX_CACHE_TIME = 24 * 60 * 60 * 1000;

        boolean isExpired = (System.currentTimeMillis() - lastRefreshTime) > MAX_CACHE_TIME;
        if (isExpired) {
            needsReload = true;
        }
        return isExpired;
    }

    /**
     * Refresh and scroll-triggered binds both start loads here; the map check keeps one load per
     * offset.
     */
    private void loadNextPage() {
        if (loadingTasks.containsKey(nextOffset)) {
            Log.info(TAG, "Already loading " + nextOffset);
            return;
        }

        Log.info(TAG, "Start loading " + nextOffset);
        if (this.listener != null) {
            listener.onLoadStarted();
        }

        AsyncTask<Void, Void, NetworkCommon.PageResult<T>> task = new AsyncTask<Void, Void, NetworkCommon.PageResult<T>>() {
            @Override
            protected NetworkCommon.PageResult<T> doInBackground(Void... params) {
                return loadPageInBackground(params);
            }

            @Override
            protected void onPostExecute(NetworkCommon.PageResult<T> result) {
                handlePageResult(result);
            }

            // On the first page of an empty list, cached items are posted to the main thread for
            // immediate display. A refresh (loading true) then goes to the network; on success the
            // cache is cleared and refilled from that page, and on failure the cache is read. A
            // scroll load (loading false) reads the cache first and uses the network only when the
            // cache has nothing. If cached data was found and needsReload is set, it schedules a
            // refresh on the main thread.
            protected NetworkCommon.PageResult<T> loadPageInBackground(Void... params) {
                NetworkCommon.PageResult<T> cacheResult = null;
                if (items.size() == 0 && cache != null) {
                    cacheResult = cache.readPage(nextOffset, pageSize);
                    if (cacheResult != null) {
                        final List<T> tmpList = cacheResult.results;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendItems(tmpList);
                                onDataLoaded();
                            }
                        });
                    }
                }

                NetworkCommon.PageResult<T> result = cacheResult;
                if (isLoading()) {
                    NetworkCommon.PageResult<T> networkResult = loadPage(nextOffset, pageSize, needsReload);
                    if (networkResult == null || networkResult.results == null) {
                        // Network error, use cache instead.
                        if (result == null && cache != null) {
                            result = cache.readPage(nextOffset, pageSize);
                        }
                    } else {
                        // Cache result.
                        if (cache != null) {
                            cache.clearCache();
                            if (!networkResult.results.isEmpty()) {
                                cache.cachePage(networkResult);
                            } else {
                                cache.saveToDatabase();
                            }
                        }
                        result = networkResult;
                    }
                } else {
                    if (result == null && cache != null) {
                        result = cache.readPage(nextOffset, pageSize);
                    }

                    if (result == null || result.results == null || result.results.isEmpty()) {
                        // No data was loaded, so load from network.
                        result = loadPage(nextOffset, pageSize, false);
                        if (cache != null) {
                            cache.cachePage(result);
                        }
                    } else if (needsReload) {
                        // Cached data is shown; refresh from network when a reload is pending.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isLoading())
                                    refresh();
                            }
                        });
                    }
                }
                return result;
            }

            // Runs on the main thread. Offset 0 clears the list, so a refreshed first page
            // replaces both the old rows and any cached rows shown earlier. With pageSize 20 and
            // totalSize 45, the third page brings the list to 45 items and ends paging. An empty
            // or failed page also ends paging.
            protected void handlePageResult(NetworkCommon.PageResult<T> result) {
                Log.info(TAG, "Loading " + nextOffset + " done");

                if(result != null && result.results != null) {
                    needsReload = false;
                }

                if (nextOffset == 0) {
                    clearItems();
                }

                loadingTasks.remove(nextOffset);

                if (result != null && result.results != null && result.results.size() > 0) {
                    appendItems(result.results);

                    if (result.totalSize != null && items.size() >= result.totalSize) {
                        hasMore = false;
                        onLoadingChanged(true);
                    }
                } else {

                    hasMore = false;
                    onLoadingChanged(true);
                }

                if (result != null && result.totalSize != null) {
                    totalCount = result.totalSize;
                }

                if (listener != null) {
                    listener.onLoadFinished();
                    listener.showLoading(false);

                    if (result != null && result.totalSize != null) {
                        listener.onTotalSize(result.totalSize);
                    }

                    if (nextOffset == 0) {
                        boolean isEmpty = result == null || (result.results == null || result.results.isEmpty());
                        listener.onFirstPageResult(isEmpty, result == null);
                    }
                }

                // loading is cleared and the offset advanced even after a failed page, so the next
                // load asks for the following offset.
                loading = false;
                nextOffset += pageSize;
                onDataLoaded();
            }

            // The entry is removed only when it is absent or belongs to this task. After a refresh
            // has put a new task at the same offset, a late cancellation of the old task leaves
            // the new task's entry and loading flag alone.
            @Override
            protected void onCancelled() {
                if (!loadingTasks.containsKey(nextOffset) || loadingTasks.get(nextOffset) == this) {
                    loadingTasks.remove(nextOffset);
                    loading = false;
                }
            }
        }.executeOnExecutor(PromisedTask.EXECUTOR);

        // The task is recorded after it has started, under the offset it was started for.
        loadingTasks.put(nextOffset, task);
    }

    // Sets the layout used for the footer item.
    public void setFooterLayout(@LayoutRes int footerLayoutRes) {
        footerLayoutId = footerLayoutRes;
    }

    /**
     * Footer and ad rows use their own fixed layouts. Other rows are built by calling the VH
     * constructor that takes a View, by reflection. If that fails, the error is logged and null is
     * returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // -201: footer, -202: ad
        if (viewType == -201) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);
            if (listener != null) {
                listener.onFooterViewCreated(footerView);
            }
            return new FooterViewHolder(footerView);
        } else if (viewType == -202) {
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bc_view_pf_item_ad, parent, false);
            return new AdViewHolder(adView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewLayoutRes, parent, false);
            try {
                Constructor constructor = holderClass.getDeclaredConstructor(View.class);
                return (RecyclerView.ViewHolder) constructor.newInstance(itemView);
            } catch (Exception e) {
                Log.error(TAG, "", e);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading check skips binds made while a refresh is in flight. Because size - 10 <=
        // position also covers the last row, any of the last ten rows triggers the load; with 40
        // items that means positions 30 to 39, and with 5 items every position.
        if (hasMore && !isLoading()) {
            int size = items.size();
            // Load the next page when the list is empty or the bound item is near its end.
            if (size == 0 || size - 1 == position || size - 10 <= position) {
                loadNextPage();
                if (this.listener != null) {
                    listener.showLoading(true);
                }
            }
        }

        // The footer row, and any position past the items, has nothing to bind.
        if (position >= items.size()) {
            return;
        }

        if (getItemViewType(position) == -202) {
            T item = getItemAt(position);
            if (item != null && item instanceof AdPost) {
                bindAdView((AdPost) item, position, (AdViewHolder) holder);
            }
        } else {
            final T item = getItemAt(position);
            bindItem(item, position, (VH) holderClass.cast(holder));
            onItemShown(item);

            // Listeners are set again on every bind so that they capture the item now shown in
            // this reused view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(item);
                    return true;
                }
            });
            maxPosition = Math.max(maxPosition, position);
        }
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public final int getCount() {
        // One extra row is counted only when a footer layout is set.
        return items.size() + (footerLayoutId == null ? 0 : 1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Three kinds of row: footer, ad and normal item.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Positions past the items are the footer, AdPost items are ads, and all others use the base
     * RecyclerView type, which defaults to 0.
     */
    @Override
    public int getItemViewType(int position) {
        int footerType = -201;
        return position >= items.size() ? footerType : isAdAt(position) ? -202 : super.getItemViewType(position);
    }

    private boolean isAdAt(int position) {
        return items.get(position) instanceof AdPost;
    }

    /**
     * Only the order changes; itemsById is keyed by id and needs no update.
     */
    public void sortItems(@NonNull Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }

    /**
     * DataSetObserver has no range callbacks, so every fine-grained RecyclerView notification
     * becomes a single onChanged call.
     */
    private static class DataSetObserverWrapper extends RecyclerView.AdapterDataObserver {
        private final DataSetObserver observer;

        DataSetObserverWrapper(DataSetObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onChanged() {
            observer.onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            observer.onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            observer.onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            observer.onChanged();
        }
    }
}
