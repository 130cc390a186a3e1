package com.torletro.beautycircle.model.network;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.Contest;

import ycl.livecore.model.network.NetworkManager;

/**
 * The beauty circle's contests.
 */
public class NetworkContest {

    public static PromisedTask<?, ?, Contest.ContestInfoResult> getContestInfo(final Long contestId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.contest == null || NetworkManager.initResponse.contest.getContestInfo == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.contest.getContestInfo);
                req.addParameter("contestId", contestId);
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Contest.ContestInfoResult>() {
            @Override
            protected Contest.ContestInfoResult run(String param) {
                return Model.parse(Contest.ContestInfoResult.class, param);
            }
        });
    }
}
