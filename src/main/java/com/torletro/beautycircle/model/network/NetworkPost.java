package com.torletro.beautycircle.model.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Post;

import java.util.ArrayList;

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

    /**
     * Horoscope posts, one array a period: each array holds a post for each sign, in the order of
     * HoroscopeUtils.SIGNS.
     */
    public static class HoroscopeListResult {
        public ArrayList<ArrayList<Post>> results = new ArrayList<>();
    }

    /**
     * A page of the periods of the data item ("Monthly") before the date, newest first. A request
     * with its cache enabled is answered from NetTask's cache while that holds it.
     */
    public static PromisedTask<?, ?, HoroscopeListResult> listHoroscopePosts(final int offset, final int limit, final String dataItem,
                                                                            final long date, final Long curUserId, final boolean cacheEnabled) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager manager) {
                if (NetworkManager.initResponse.post == null || NetworkManager.initResponse.post.listHoroscope == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest request = new FetchRequest(NetworkManager.initResponse.post.listHoroscope);
                request.addParameter("offset", offset);
                request.addParameter("limit", limit);
                request.addParameter("dataItem", dataItem);
                request.addParameter("date", date);
                request.addParameter("curUserId", curUserId);
                request.setCacheEnabled(cacheEnabled);
                return request;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, HoroscopeListResult>() {
            @Override
            protected HoroscopeListResult run(String response) {
                HoroscopeListResult result = new HoroscopeListResult();
                JsonElement periods = new JsonParser().parse(response).getAsJsonObject().get("results");
                if (periods != null && periods.isJsonArray()) {
                    for (JsonElement period : (JsonArray) periods) {
                        result.results.add(Model.parseList(Post.class, period.toString()));
                    }
                }
                return result;
            }
        });
    }
}
