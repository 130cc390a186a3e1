/*
 * Lists posts from accounts the signed-in user follows, one per row, adding an engagement sentence
 * to posts that carry a react summary. Pages come from Post.listFollowingPosts using the base
 * class's pagingToken rather than a numeric offset, and each call blocks until the page arrives.
 * The cache key includes the user id, so each account has its own key. needsRefresh forces a
 * reload once enough time has passed since the last refresh.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import ycl.livecore.model.network.Key;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.pf.common.utility.PromisedTask;

import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class FollowingPostListAdapter extends PfBasePostListAdapter {

    public FollowingPostListAdapter(Activity activity, ViewGroup container, int containerViewId, PagingListener pagingListener, boolean autoRefresh) throws NullPointerException {
        // String concatenation turns a missing user id into the text "null" at the end of the key.
        super(activity, container, containerViewId, FollowingPostListAdapter.class.getName() + "_" + AccountManager.getUserId(), pagingListener, autoRefresh);
        this.listType = "following";
        this.searchKey = "Following";
        // cacheEnabled, listType and searchKey are fixed after the superclass constructor runs.
        this.cacheEnabled = 1;
    }

    @Override
    protected Key.Init.Response.FbAd createFbAdRequest() {
        Key.Init.Response.FbAd fbAdSetting = new Key.Init.Response.FbAd();
        fbAdSetting.adOffset = 4;
        fbAdSetting.adLimit = 10;
        return fbAdSetting;
    }

    /**
     * Builds an HTML sentence from the first issuer's name and, when more issuers exist, a link
     * with the count of others, then shows it with the divider. Both are hidden when the count is
     * null or zero, or when no pattern applies. Nothing happens when textView is null. Whenever
     * count is positive, issuers.get(0) is read, so the issuers list needs at least one entry.
     */
    private void renderEngagementText(PostContentTextView textView, View divider, Post.React react){
        if (textView == null) {
            return;
        }
        if (react.info.count == null || react.info.count == 0) {
            textView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Both links use the app scheme and host names taken from string resources.
        String scheme = parentActivity.getString(AppResources.string.bc_scheme_ybc);
        String hostProfile = parentActivity.getString(AppResources.string.bc_host_profile);
        String hostEngage = parentActivity.getString(AppResources.string.bc_host_engagement_list);
        String total = "";
        String bc_type = "";
        if ("Like".equals(react.type)) {
            bc_type = parentActivity.getResources().getString(AppResources.string.bc_countpattern_like_count_title);
        } else if ("Comment".equals(react.type)) {
            bc_type = parentActivity.getResources().getString(AppResources.string.bc_countpattern_comment_count_title);
        } else if ("CirIn".equals(react.type)) {
            bc_type = parentActivity.getResources().getString(AppResources.string.bc_countpattern_circle_count_title);
        }
        String profile_link = String.format(Locale.US, "%s://%s/%s?%s=%s",
                scheme, hostProfile, react.info.issuers.get(0).id, "Following", Boolean.TRUE);
        // The link to the full engagement list is keyed by actKey, with the localized type title
        // as its Title value. bc_type stays empty for types other than Like, Comment and CirIn.
        String all_link = String.format(Locale.US, "%s://%s/%s?%s=%s",
                scheme, hostEngage, react.info.actKey, "Title", bc_type);
        // The others are every issuer after the first, so three issuers give othercount 2. This
        // comes from issuers.size(), not from react.info.count.
        int othercount = react.info.issuers.size() - 1;
        String firstUser_html = null;
        String others_html = null;
        // Link and name are HTML-escaped before going into the markup. A blank first name leaves
        // firstUser_html null, which makes both branches below fail, so the row is hidden.
        if (!TextUtils.isEmpty(react.info.issuers.get(0).name)) {
            firstUser_html = String.format("<a href=\"%s\"><b>%s</b></a>", TextUtils.htmlEncode(profile_link), TextUtils.htmlEncode(react.info.issuers.get(0).name));
        }
        if (othercount > 0) {
            // The count goes in through %s, so 2 renders as "2" inside the bold link.
            others_html =  String.format("<a href=\"%s\"><b>%s</b></a>", TextUtils.htmlEncode(all_link), othercount);
        }

        // The single-actor form needs count to be exactly 1, and SkuReview has only this form. A
        // type that matches no branch leaves total empty; formatting an empty pattern returns
        // empty, so the row is hidden.
        if (react.info.count == 1 && !TextUtils.isEmpty(firstUser_html)) {
            if ("Like".equals(react.type)) {
                total = parentActivity.getResources().getString(AppResources.string.bc_countpattern_like_count_following_one);
            } else if ("Comment".equals(react.type)) {
                total = parentActivity.getResources().getString(AppResources.string.bc_countpattern_comment_count_following_one);
            } else if ("CirIn".equals(react.type)) {
                total = parentActivity.getResources().getString(AppResources.string.bc_countpattern_circle_count_following_one);
            } else if ("SkuReview".equals(react.type)) {
                total = parentActivity.getResources().getString(AppResources.string.bc_countpattern_circle_count_sku_review_one);
            }
            total = String.format(Locale.getDefault(), total, firstUser_html);
        } else if (!TextUtils.isEmpty(firstUser_html) && !TextUtils.isEmpty(others_html)) {
            if ("Like".equals(react.type)) {
                total = parentActivity.getResources().getQuantityString(AppResources.plurals.bc_countpattern_like_count_following, othercount);
            } else if ("Comment".equals(react.type)) {
                total = parentActivity.getResources().getQuantityString(AppResources.plurals.bc_countpattern_comment_count_following, othercount);
            } else if ("CirIn".equals(react.type)) {
                total = parentActivity.getResources().getQuantityString(AppResources.plurals.bc_countpattern_circle_count_following, othercount);
            }
            total = String.format(Locale.getDefault(), total, firstUser_html, others_html);
        }

        // The text and its divider always change visibility together.
        if (!TextUtils.isEmpty(total)) {
            textView.setTextViewHTML(total);
            textView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindPostItem(Post post, int position, PfBasePostListAdapter.PostListViewHolder holder) {
        super.bindPostItem(post, position, holder);
        if (post.react != null && post.react.info.count != null && post.react.info.count > 0 && post.react.type != null) {
            renderEngagementText(holder.post_engagement_text, holder.post_engagement_divider, post.react);
        } else {
            holder.post_engagement_text.setVisibility(View.GONE);
            holder.post_engagement_divider.setVisibility(View.GONE);
        }
    }

    @Override
    protected NetworkCommon.PageResult<Post> fetchPosts(int offset, int size, boolean needReload) {
        NetworkCommon.PageResult<Post> postList = null;
        Long userId = AccountManager.getUserId();
        requestedCount = offset + size;
        try {
            postList = Post.listFollowingPosts(userId, pagingToken, size).then(new PromisedTask<NetworkCommon.TokenPageResult<Post>, Void, NetworkCommon.TokenPageResult<Post>>() {
                @Override
                public NetworkCommon.TokenPageResult<Post> run(NetworkCommon.TokenPageResult<Post> postPage) {
                    return postPage;
                }

                @Override
                public void onProgress(int progress) {
                    super.onProgress(progress);
                    if (FollowingPostListAdapter.this.parentActivity != null && FollowingPostListAdapter.this.parentActivity instanceof BaseActivity) {
                        ((BaseActivity) FollowingPostListAdapter.this.parentActivity).updateProgress(progress);
                    }
                }
            }).get();
        } catch (InterruptedException | ExecutionException | CancellationException ie) {
            ie.printStackTrace();
        }
        return postList;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    /**
     * Along with returning true once more than 600000 ms have passed since lastRefreshTime, this
     * sets needsReload. Within that limit the base class's rule decides.
     */
    @Override
    public boolean needsRefresh() {
        // Force to refresh every 10 minutes
        if ((System.currentTimeMillis() - lastRefreshTime) > 600000L) {
            needsReload = true;
            return true;
        }
        return super.needsRefresh();
    }
}
