package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter.BaseViewHolder;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.renvivel.model.Model;

import w.PfImageView;
import ycl.livecore.model.network.Key;

/**
 * Base of the post lists: each row shows a post's creator, first picture, title and text, and a
 * tap opens the post. Lists page by offset, or by the server's token (pagingToken), which a
 * TokenPageResult page carries on to the next page.
 */
public abstract class PfBasePostListAdapter extends PfPagingArrayAdapter<Post, PfBasePostListAdapter.PostListViewHolder> {
    protected final Activity parentActivity;
    protected String listType;
    protected String lookType;
    /**
     * 1 when the list keeps its pages in the cache.
     */
    protected int cacheEnabled;
    /**
     * The token of the next page of a token-paged list; null asks for the first page.
     */
    protected String pagingToken;
    protected int requestedCount;

    public static class PostListViewHolder extends BaseViewHolder {
        public final View root;
        public final PostContentTextView post_engagement_text;
        public final View post_engagement_divider;

        public PostListViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            post_engagement_text = (PostContentTextView) itemView.findViewById(R.id.post_engagement_text);
            post_engagement_divider = itemView.findViewById(R.id.post_engagement_divider);
        }
    }

    PfBasePostListAdapter(Activity activity, ViewGroup container, int itemLayout, String cacheKey, PagingListener pagingListener, boolean cacheEnabled) {
        super(activity, container, itemLayout, 20, cacheKey, pagingListener, cacheEnabled);
        parentActivity = activity;
    }

    protected abstract NetworkCommon.PageResult<Post> fetchPosts(int offset, int size, boolean needReload);

    @Override
    protected NetworkCommon.PageResult<Post> loadPage(int offset, int count, boolean forceLoad) {
        if (offset == 0) {
            pagingToken = null;
        }
        NetworkCommon.PageResult<Post> page = fetchPosts(offset, count, forceLoad);
        if (page instanceof NetworkCommon.TokenPageResult) {
            pagingToken = ((NetworkCommon.TokenPageResult<Post>) page).next;
        }
        return page;
    }

    /**
     * Where ads go in this list; null for none. No ad service is linked, so no ad rows are placed.
     */
    protected Key.Init.Response.FbAd createFbAdRequest() {
        return null;
    }

    /**
     * Whether the list should load again: a reload is pending, or its last refresh is a day old.
     */
    public boolean needsRefresh() {
        return isCacheExpired() || needsReload;
    }

    protected void applyLookType(String lookType) {
        this.lookType = lookType;
    }

    @Override
    protected void bindItem(Post post, int position, PostListViewHolder holder) {
        bindPostItem(post, position, holder);
    }

    protected void bindPostItem(Post post, int position, PostListViewHolder holder) {
        ((TextView) holder.root.findViewById(R.id.post_top_panel)).setText(post.creator != null ? post.creator.displayName : null);
        ((TextView) holder.root.findViewById(R.id.post_title)).setText(post.title);
        ((TextView) holder.root.findViewById(R.id.post_content)).setText(post.content);
        Uri picture = null;
        if (post.attachments != null && post.attachments.files != null && !post.attachments.files.isEmpty()) {
            FileMetadata metadata = Model.parse(FileMetadata.class, post.attachments.files.get(0).metadata);
            picture = metadata != null ? metadata.originalUrl : null;
        }
        ((PfImageView) holder.root.findViewById(R.id.post_cover)).setImageURI(picture);
    }

    /**
     * A horoscope post opens through openHoroscopePost, any other in the post screen.
     */
    @Override
    protected void onItemClick(Post post) {
        if ("Horoscope".equals(post.postType)) {
            openHoroscopePost(post);
        } else if (post.postId != null) {
            Intents.openPost(parentActivity, post.postId, false, 0, null, null, searchKey);
        }
    }

    protected void openHoroscopePost(Post post) {
    }
}
