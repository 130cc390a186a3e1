package com.torletro.beautycircle.utility.doserver;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;

import ycl.livecore.model.network.NetworkManager;

/**
 * The consultation server's brands: what a call with their advisors costs.
 */
public final class DoNetworkBrand {
    private DoNetworkBrand() {
    }

    public static class Result<T> extends DoNetworkBA.Result<T> {
        Result(T result) {
            super(result);
        }
    }

    public static class BrandResult extends Model {
        public Integer feePerMin;

        public Integer getFeePerMin() {
            return feePerMin;
        }
    }

    /**
     * Fails when the server has no such brand.
     */
    public static PromisedTask<?, ?, Result<BrandResult>> getBrand(final long brandId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager manager) {
                if (NetworkManager.initResponse.doServer == null || NetworkManager.initResponse.doServer.getBrand == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest request = new FetchRequest(NetworkManager.initResponse.doServer.getBrand);
                request.addParameter("brandId", brandId);
                return request;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Result<BrandResult>>() {
            @Override
            protected Result<BrandResult> run(String response) {
                return new Result<>(DoNetworkBA.Result.parse(BrandResult.class, response).getResult());
            }
        });
    }
}
