package com.torletro.beautycircle.model.network;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;

import ycl.livecore.model.network.NetworkManager;

/**
 * The user calls of the beauty circle: a user as the asking user sees them (whether they follow
 * the user; their own coins), and unfollowing a user.
 */
public class NetworkUser {

    public static PromisedTask<?, ?, UserInfo> getUserInfo(final long userId, final Long curUserId, final String token) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.user == null || NetworkManager.initResponse.user.getUserInfo == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.user.getUserInfo);
                req.addParameter("userId", userId);
                if (curUserId != null) {
                    req.addParameter("curUserId", curUserId);
                }
                if (token != null) {
                    req.addParameter("token", token);
                }
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, UserInfo>() {
            @Override
            protected UserInfo run(String param) {
                return Model.parse(UserInfo.class, param);
            }
        });
    }

    public static PromisedTask<?, ?, Void> unfollow(String token, long userId) {
        return send(false, token, userId);
    }

    public static PromisedTask<?, ?, Void> follow(String token, long userId) {
        return send(true, token, userId);
    }

    private static PromisedTask<?, ?, Void> send(final boolean follow, final String token, final long userId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                String url = NetworkManager.initResponse.user == null ? null
                        : follow ? NetworkManager.initResponse.user.follow : NetworkManager.initResponse.user.unfollow;
                if (url == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(url);
                req.addParameter("token", token);
                req.addParameter("targetId", userId);
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Void>() {
            @Override
            protected Void run(String param) {
                return null;
            }
        });
    }
}
