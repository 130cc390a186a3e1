package com.torletro.beautycircle.utility.doserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;

import ycl.livecore.model.network.NetworkManager;

/**
 * The consultation server's beauty advisors (BA): whether a user is one, and of which brand.
 */
public final class DoNetworkBA {
    private DoNetworkBA() {
    }

    /**
     * An answer of the consultation server: {"result": ...}, whose result is null when there is
     * none.
     */
    public static class Result<T> {
        private final T result;

        Result(T result) {
            this.result = result;
        }

        public T getResult() {
            return result;
        }

        static <T> Result<T> parse(Class<T> type, String json) {
            JsonElement result = new JsonParser().parse(json).getAsJsonObject().get("result");
            return new Result<>(result == null || result.isJsonNull() ? null : Model.parse(type, result.toString()));
        }
    }

    public static class IsBAResult extends Model {
        public long brandId;
        public boolean isActive;

        public long getBrandId() {
            return brandId;
        }

        public boolean isActive() {
            return isActive;
        }
    }

    /**
     * The result is null when the user is no BA.
     */
    public static PromisedTask<?, ?, Result<IsBAResult>> isBA(final long userId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager manager) {
                if (NetworkManager.initResponse.doServer == null || NetworkManager.initResponse.doServer.isBA == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest request = new FetchRequest(NetworkManager.initResponse.doServer.isBA);
                request.addParameter("userId", userId);
                return request;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Result<IsBAResult>>() {
            @Override
            protected Result<IsBAResult> run(String response) {
                return Result.parse(IsBAResult.class, response);
            }
        });
    }
}
