package com.torletro.beautycircle.model;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.network.NetworkCommon;

import java.util.Date;

import ycl.livecore.model.network.NetworkManager;

/**
 * One notification of the user's notification list: who did what, and on which post.
 */
public class NotificationList extends Model {
    public Long id;
    public String type;
    public String message;
    public Long postId;
    public Date createdTime;

    @Override
    public Long getId() {
        return id;
    }

    /**
     * A page of the notifications of the signed-in user, newest first.
     */
    public static PromisedTask<?, ?, NetworkCommon.PageResult<NotificationList>> listNotifications(final String token, final Long userId, final int offset, final int limit) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager manager) {
                if (NetworkManager.initResponse.notify == null || NetworkManager.initResponse.notify.listNotify == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest request = new FetchRequest(NetworkManager.initResponse.notify.listNotify);
                request.addParameter("token", token);
                request.addParameter("userId", userId);
                request.addParameter("offset", offset);
                request.addParameter("limit", limit);
                return request;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, NetworkCommon.PageResult<NotificationList>>() {
            @Override
            protected NetworkCommon.PageResult<NotificationList> run(String response) {
                return new NetworkCommon.PageResult<>(NotificationList.class, response);
            }
        });
    }
}
