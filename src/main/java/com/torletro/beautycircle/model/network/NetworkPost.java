package com.torletro.beautycircle.model.network;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.CompletePost;

import ycl.livecore.model.network.NetworkManager;

/**
 * The beauty circle's posts.
 */
public class NetworkPost {

    /** The post with its detail; token and locale are sent when given. */
    public static PromisedTask<?, ?, CompletePost> queryCompletePost(final String token, final long postId, final String locale) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.post == null || NetworkManager.initResponse.post.queryCompletePost == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.post.queryCompletePost);
                req.addParameter("postId", postId);
                if (token != null) {
                    req.addParameter("token", token);
                }
                if (locale != null) {
                    req.addParameter("locale", locale);
                }
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, CompletePost>() {
            @Override
            protected CompletePost run(String param) {
                return Model.parse(CompletePost.class, param);
            }
        });
    }
}
