/*
 * Shows brand live broadcasts as posts in a staggered grid. Each page is fetched from the live
 * service for a fixed list of circle ids, and toPost converts every BrandLiveInfo in the response
 * into a Post, so the shared post-list base class can render it. fetchPosts blocks the calling
 * thread on the returned promise, and an interrupted, failed or cancelled fetch yields a null
 * page. A separate static chain, fetchCircleDetail, builds a summary CircleDetail with up to three
 * snapshot thumbnails for every brand circle named in the init response.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.GridConfig;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.NetworkCommon;
import ycl.livecore.model.network.NetworkManager;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.AppConfig;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import ycl.livecore.model.Live;
import ycl.livecore.model.network.Key;
import ycl.livecore.model.network.NetworkManager;
import ycl.livecore.utility.LiveUtils;

public class BrandLiveListAdapter extends PfBasePostListAdapter {

    /**
     * Circle ids whose brand lives are listed, also used to build the cache key. A fetch is
     * skipped when this list is null or empty.
     */
    private List<Long> circleIds;

    /**
     * The cache key is derived from the circle ids, so adapters for different circle sets get
     * distinct keys. listType and searchKey are fixed values set after the superclass constructor
     * has run.
     */
    public BrandLiveListAdapter(Activity activity, ViewGroup container, int containerViewId, @NonNull List<Long> circleIds, PagingListener pagingListener) throws NullPointerException {
        super(activity, container, containerViewId, buildCacheKey(circleIds), pagingListener, true);
        this.listType = "circle";
        this.searchKey = "MeCircles";
        this.circleIds = circleIds;
    }

    /**
     * Appends each id to the class name with an underscore, so ids [12, 7] give the class name
     * followed by "_12_7". Order matters, so the same ids in another order give a different key,
     * and a null list gives just the class name.
     */
    private static String buildCacheKey(Iterable<Long> circleIds) {
        StringBuilder sb = new StringBuilder(BrandLiveListAdapter.class.getName());
        if (circleIds != null) {
            for (Long id : circleIds) {
                sb.append("_").append(id);
            }
        }
        return sb.toString();
    }

    /**
     * Keeps a null string as null instead of passing it to Uri.parse.
     */
    private static Uri parseUri(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    /**
     * Maps one brand live entry onto a Published post of type LIVE so the generic post views can
     * show it. The host avatar becomes the single Photo attachment, with its size copied only when
     * hostAvatarSize is present. The live-specific fields go into tags.liveTag. Null input returns
     * null.
     */
    public static Post toPost(Live.BrandLiveInfo brandLiveInfo) {
        if (brandLiveInfo == null) {
            return null;
        }
        final FileMetadata fileMetadata = new FileMetadata();
        if (brandLiveInfo.hostAvatarSize != null) {
            fileMetadata.width = brandLiveInfo.hostAvatarSize.width;
            fileMetadata.height = brandLiveInfo.hostAvatarSize.height;
        }
        fileMetadata.originalUrl = parseUri(brandLiveInfo.hostAvatar);

        final Creator creator = new Creator();
        creator.avatar = parseUri(brandLiveInfo.hostAvatarSmall);
        creator.displayName = brandLiveInfo.hostName;
        creator.userId = brandLiveInfo.hostId;

        final PostBase.PostAttachments attachments = new PostBase.PostAttachments();
        attachments.files = new ArrayList<>();
        PostBase.PostAttachmentFile avatarFile = new PostBase.PostAttachmentFile();
        avatarFile.fileType = "Photo";
        // The attachment holds metadata as text, so it is taken from FileMetadata.toString after
        // width, height and originalUrl are set.
        avatarFile.metadata = fileMetadata.toString();
        attachments.files.add(avatarFile);

        final Tags.LiveTag liveTag = new Tags.LiveTag();
        liveTag.endTime = brandLiveInfo.endTime;
        liveTag.hostName = brandLiveInfo.hostName;
        liveTag.liveId = brandLiveInfo.liveId;
        liveTag.remindMe = brandLiveInfo.remindMe;
        liveTag.replayUrl = parseUri(brandLiveInfo.replayUrl);
        liveTag.snapshots = brandLiveInfo.snapshots;
        liveTag.startTime = brandLiveInfo.startTime;
        liveTag.status = brandLiveInfo.status;
        // The live service's heart count is exposed as the post's like count.
        liveTag.totalLikes = brandLiveInfo.totalHearts;
        liveTag.totalViewers = brandLiveInfo.totalViewers;
        liveTag.type = brandLiveInfo.type;
        liveTag.snapshotSize = brandLiveInfo.snapshotSize;

        final Post post = new Post();
        post.creator = creator;
        post.attachments = attachments;
        post.tags = new Tags();
        post.tags.liveTag = liveTag;
        post.content = brandLiveInfo.description;
        // Both timestamps go through Date(long), so they are read as milliseconds since the epoch.
        post.createdTime = new Date(brandLiveInfo.createdTime);
        post.lastModified = new Date(brandLiveInfo.lastModified);
        post.postSource = "native_posting";
        post.postType = "LIVE";
        post.status = "Published";
        post.title = brandLiveInfo.title;
        post.postId = brandLiveInfo.postId;
        return post;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The column count comes from GridConfig, the same call LookSalonPostListAdapter uses for
        // its grid.
        return new StaggeredGridLayoutManager(GridConfig.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected NetworkCommon.PageResult<Post> fetchPosts(int offset, int size, boolean needReload) {
        NetworkCommon.PageResult<Post> postList = null;
        try {
            String authToken = AccountManager.getAccountToken();
            Long userId = AccountManager.getUserId();
            if (authToken != null && userId != null && !CollectionUtils.isNullOrEmpty(circleIds)) {
                postList = LiveUtils.fetchBrandLives(
                                authToken, userId, circleIds,
                                offset, size, null)
                        .then(new PromisedTask<Live.ListBrandLiveResponse, Void, NetworkCommon.PageResult<Post>>() {
                            @Override
                            protected NetworkCommon.PageResult<Post> run(Live.ListBrandLiveResponse response) throws TaskError {
                                final NetworkCommon.PageResult<Post> postList = new NetworkCommon.PageResult<>();
                                // totalSize is narrowed to an int through intValue. A missing
                                // total stays null rather than becoming 0.
                                postList.totalSize = response.totalSize != null ? Integer.valueOf(response.totalSize.intValue()) : null;

                                // Without a results list, the page's results field is left as
                                // PageResult created it. Otherwise each entry is converted in
                                // response order.
                                if (response.results != null) {
                                    postList.results = new ArrayList<>(response.results.size());
                                    for (Live.BrandLiveInfo brandLiveInfo : response.results) {
                                        postList.results.add(toPost(brandLiveInfo));
                                    }
                                }

                                return postList;

                            }

                            @Override
                            public void onProgress(int progress) {
                                super.onProgress(progress);
                                if (parentActivity instanceof BaseActivity) {
                                    ((BaseActivity) parentActivity).updateProgress(progress);
                                }
                            }
                        })
                        .get();
            }
        } catch (InterruptedException | ExecutionException | CancellationException ie) {
            ie.printStackTrace();
        }

        return postList;
    }

    /**
     * Builds one summary CircleDetail covering all brand circles from the init response's brand
     * list, starting from NetworkManager.begin. A disabled brand list, a missing token or user id,
     * or a failed fetch each produce a null CircleDetail. Only the first three lives are
     * requested, and at most three thumbnails are kept.
     */
    public static PromisedTask<?, ?, CircleDetail> fetchCircleDetail() {
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, Collection<Key.Init.Response.BrandBanner>>() {
                    @Override
                    protected Collection<Key.Init.Response.BrandBanner> run(NetworkManager networkManager2) throws PromisedTask.TaskError {
                        // The brand list is read from the static init response only when AppConfig
                        // enables it. A null here makes the next step return null at once.
                        return AppConfig.isBrandListEnabled() ? NetworkManager.initResponse.misc.brandList : null;
                    }
                })
                .then(new PromisedTask<Collection<Key.Init.Response.BrandBanner>, Void, CircleDetail>() {
                    @Override
                    protected CircleDetail run(Collection<Key.Init.Response.BrandBanner> brandBanners) throws TaskError {
                        if (brandBanners == null) {
                            return null;
                        }

                        List<Long> allCircleIds = new ArrayList<>();
                        for (Key.Init.Response.BrandBanner banner : brandBanners) {
                            // Only banner ids are needed; together they form the circle list for a
                            // single combined brand-live query.
                            allCircleIds.add(banner.id);
                        }

                        CircleDetail circleDetail = null;
                        String authToken = AccountManager.getAccountToken();
                        Long userId = AccountManager.getUserId();
                        if (authToken != null && userId != null && !CollectionUtils.isNullOrEmpty(allCircleIds)) {
                            Live.ListBrandLiveResponse listBrandLiveResp = null;
                            try {
                                // Blocks inside this task's run for the first page of at most
                                // three lives, using offset 0 and size 3.
                                listBrandLiveResp = LiveUtils
                                        .fetchBrandLives(
                                                authToken, userId, allCircleIds,
                                                0, 3, null)
                                        .get();
                            } catch (InterruptedException | ExecutionException ie) {
                                // The failure is logged and the response stays null, so no
                                // CircleDetail is built.
                                Log.error("BrandLiveListAdapter", "", ie);
                            }
                            if (listBrandLiveResp != null) {
                                circleDetail = new CircleDetail();
                                // The id is a fixed value, and the name comes from a string
                                // resource rather than the response. lastModified is set to the
                                // moment this runs.
                                circleDetail.id = -3L;
                                circleDetail.circleName = AppContext.getContext().getString(AppResources.string.bc_circle_name_training);
                                circleDetail.lastModified = new Date();

                                // postCount is the server's total across all brand circles, not
                                // the number of items fetched here.
                                circleDetail.postCount = listBrandLiveResp.totalSize; // total number
                                circleDetail.postThumbnails = new ArrayList<>();
                                // A null results list is iterated as empty, which leaves zero
                                // thumbnails. Only each live's first snapshot counts, and empty
                                // ones are skipped. For example, lives with snapshots [a, b], [],
                                // [c] yield thumbnails a and c.
                                for (Live.BrandLiveInfo brandLiveInfo : listBrandLiveResp.results != null ? listBrandLiveResp.results : new ArrayList<Live.BrandLiveInfo>()) {
                                    if (!CollectionUtils.isNullOrEmpty(brandLiveInfo.snapshots)) {
                                        String snapshot = brandLiveInfo.snapshots.get(0);
                                        if (!TextUtils.isEmpty(snapshot)) {
                                            circleDetail.postThumbnails.add(parseUri(snapshot));
                                        }
                                    }
                                    // Caps the thumbnail list at three entries.
                                    if (circleDetail.postThumbnails.size() >= 3) {
                                        break;
                                    }
                                }
                            }
                        }
                        return circleDetail;
                    }
                });
    }
}
