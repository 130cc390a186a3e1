package com.torletro.beautycircle.model;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Cache;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.network.NetworkCommon;

import java.util.ArrayList;
import java.util.Date;

import ycl.livecore.model.network.NetworkManager;

/**
 * A post of the beauty circle. It is kept in the local cache under "Post_" and its id.
 */
public class Post extends Model implements Cache.Cacheable {
    public Long postId;
    public Creator creator;
    public PostBase.PostAttachments attachments;
    public Tags tags;
    public String title;
    public String content;
    public String postType;
    public String postSource;
    public String status;
    public Date createdTime;
    public Date lastModified;
    public React react;

    /**
     * What users the reader follows did with the post: its type ("Like", "Comment", "CirIn",
     * "SkuReview"), how many did it, and who.
     */
    public static class React extends Model {
        public String type;
        public Info info;

        public static class Info extends Model {
            public Integer count;
            public ArrayList<Issuer> issuers;
            public String actKey;
        }

        public static class Issuer extends Model {
            public Long id;
            public String name;
        }
    }

    @Override
    public Long getId() {
        return postId;
    }

    @Override
    public String getCacheId() {
        return "Post_" + postId;
    }

    @Override
    public Cache toCache() {
        return new Cache(getCacheId(), toString());
    }

    /**
     * The posts of the users that the user follows, newest first, a page after the token (null for
     * the first page).
     */
    public static PromisedTask<?, ?, NetworkCommon.TokenPageResult<Post>> listFollowingPosts(final Long userId, final String next, final int limit) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager manager) {
                if (NetworkManager.initResponse.post == null || NetworkManager.initResponse.post.listFollowingPost == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest request = new FetchRequest(NetworkManager.initResponse.post.listFollowingPost);
                request.addParameter("userId", userId);
                request.addParameter("next", next);
                request.addParameter("limit", limit);
                return request;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, NetworkCommon.TokenPageResult<Post>>() {
            @Override
            protected NetworkCommon.TokenPageResult<Post> run(String response) {
                return new NetworkCommon.TokenPageResult<>(Post.class, response);
            }
        });
    }

    /**
     * A page of posts, each filter applied when it is given: a circle, a look type, a creator.
     */
    public static PromisedTask<?, ?, NetworkCommon.PageResult<Post>> listPosts(final Long circleId, final String lookType, final Long creatorId,
                                                                            final Long curUserId, final int offset, final int limit) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager manager) {
                if (NetworkManager.initResponse.post == null || NetworkManager.initResponse.post.listPost == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest request = new FetchRequest(NetworkManager.initResponse.post.listPost);
                request.addParameter("circleId", circleId);
                request.addParameter("lookType", lookType);
                request.addParameter("creatorId", creatorId);
                request.addParameter("curUserId", curUserId);
                request.addParameter("offset", offset);
                request.addParameter("limit", limit);
                return request;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, NetworkCommon.PageResult<Post>>() {
            @Override
            protected NetworkCommon.PageResult<Post> run(String response) {
                return new NetworkCommon.PageResult<>(Post.class, response);
            }
        });
    }
}
