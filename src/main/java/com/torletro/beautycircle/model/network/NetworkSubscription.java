package com.torletro.beautycircle.model.network;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.utility.AccountManager;

import ycl.livecore.model.network.NetworkManager;

/**
 * Subscriptions of the signed-in user, such as a reminder ("LIVE_REMIND") of a live.
 */
public class NetworkSubscription {

    public static PromisedTask<?, ?, Void> subscribe(String userId, Long targetId, String type) {
        return send(true, userId, targetId, type);
    }

    public static PromisedTask<?, ?, Void> unsubscribe(String userId, Long targetId, String type) {
        return send(false, userId, targetId, type);
    }

    private static PromisedTask<?, ?, Void> send(final boolean subscribe, final String userId, final Long targetId, final String type) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                String url = NetworkManager.initResponse.subscription == null ? null
                        : subscribe ? NetworkManager.initResponse.subscription.subscribe : NetworkManager.initResponse.subscription.unsubscribe;
                if (url == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(url);
                req.addParameter("token", AccountManager.getAccountToken());
                req.addParameter("userId", userId);
                req.addParameter("targetId", targetId);
                req.addParameter("type", type);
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
