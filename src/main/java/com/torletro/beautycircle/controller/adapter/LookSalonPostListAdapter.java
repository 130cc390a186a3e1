/*
 * Lists look posts in a staggered grid for the current lookType, mapping "YMK" to the YMKLook
 * search key and every other value, null included, to YCNLook. The cache key combines the class
 * name, user id and lookType, and it is rebuilt whenever the type changes, so each user and type
 * pair has its own key. Pages are fetched by numeric offset and block until the response arrives.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.GridConfig;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class LookSalonPostListAdapter extends PfBasePostListAdapter {

    public LookSalonPostListAdapter(Activity activity, ViewGroup container, int containerViewId, PagingListener pagingListener) {
        // The superclass receives a null cache key. The real key is set by updateCacheKey at the
        // end of the constructor, after applyLookType has run.
        super(activity, container, containerViewId, null, pagingListener, true);
        applyLookType(lookType);
        this.listType = "look_salon";
        if ("YMK".equals(lookType)) {
            this.searchKey = "YMKLook";
        } else {
            this.searchKey = "YCNLook";
        }
        updateCacheKey();
    }

    /**
     * Keeps the search key and cache key in step with the new type. Because the comparison is
     * written as "YMK".equals, a null type maps to YCNLook.
     */
    public void setLookType(String lookType)
    {
        this.lookType = lookType;
        if ("YMK".equals(this.lookType)) {
            this.searchKey = "YMKLook";
        } else {
            this.searchKey = "YCNLook";
        }
        updateCacheKey();
    }

    public String getLookType()
    {
        return lookType;
    }

    private void updateCacheKey() {
        // User 42 with type YMK gives the class name followed by "_42_YMK", and a missing user id
        // appears as "null".
        final String cacheKey = LookSalonPostListAdapter.class.getName() + "_" + AccountManager.getUserId() + "_" + lookType;
        setCacheKey(cacheKey);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(GridConfig.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected NetworkCommon.PageResult<Post> fetchPosts(int offset, int size, boolean needReload) {
        NetworkCommon.PageResult<Post> fetchpostList = null;
        requestedCount = size;

        try {
            fetchpostList = Post.listPosts(null, lookType, null, AccountManager.getUserId(), offset, size)
                    .then(new PromisedTask<NetworkCommon.PageResult<Post>, Void, NetworkCommon.PageResult<Post>>() {
                        @Override
                        public NetworkCommon.PageResult<Post> run(NetworkCommon.PageResult<Post> postPage) {
                            return postPage;
                        }
                        @Override
                        public void onProgress(int progress) {
                            super.onProgress(progress);
                            if (parentActivity != null && parentActivity instanceof BaseActivity) {
                                ((BaseActivity) parentActivity).updateProgress(progress);
                            }
                        }
                    })
                    .get();
        }
        catch (Exception ie) {
            Log.error("LookSalonPostListAdapter", "", ie);
            ie.printStackTrace();
        }

        return fetchpostList;
    }
}
