/*
 * Fetches one page of campaign groups from the listGroup endpoint in NetworkManager.initResponse,
 * sending offset and limit as query parameters. The method returns the PromisedTask chain itself
 * rather than a separate future. That chain builds the request, sends it by GET, passes the body
 * through NetworkManager.responseExecutor(), and wraps the body in a NetworkCommon.PageResult of
 * CampaignGroup.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.CampaignGroup;
import com.pf.common.cache.CacheExpiry;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import ycl.livecore.model.network.NetworkManager;

/**
 * Requests for Campaign/Group.
 */
public class CampaignGroupQuery {
    /**
     * Retrieves group list.
     */
    public static PromisedTask<?, ?, NetworkCommon.PageResult<CampaignGroup>> queryCampaignGroups(
            final int offset, final int limit) {
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager url) {
                        // Only null is checked here, not emptiness; when the init response has no
                        // group list endpoint, the task cancels with NO_URL instead of building a
                        // request.
                        if (NetworkManager.initResponse.campaign.listGroup == null) {
                            cancel(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        FetchRequest requestInfo =
                                new FetchRequest(NetworkManager.initResponse.campaign.listGroup);
                        requestInfo.addParameter("offset", offset);
                        requestInfo.addParameter("limit", limit);

                        // APIs default cache lifetime: 7 days
                        requestInfo.setCacheEnabled(true);
                        // 7 * 24 * 60 * 60 * 1000L is 604,800,000 ms, and the L suffix makes the
                        // product a long as the policy expects.
                        requestInfo.setCachePolicy(new CacheExpiry.TimeGapPolicy(7 * 24 * 60 * 60 * 1000L));
                        requestInfo.setResponseFilter(new NetworkManager.ResponseFilter());
                        return requestInfo;
                    }
                })
                .then(NetTask.getRequest())
                .then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, NetworkCommon.PageResult<CampaignGroup>>() {
                    @Override
                    protected NetworkCommon.PageResult<CampaignGroup> run(String result) {
                        // PageResult receives the element class together with the raw response
                        // string and does the parsing itself.
                        return new NetworkCommon.PageResult<>(CampaignGroup.class, result);
                    }
                });
    }
}
