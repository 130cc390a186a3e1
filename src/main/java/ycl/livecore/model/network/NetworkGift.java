package ycl.livecore.model.network;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;

import ycl.livecore.model.Gift;

/**
 * The gift calls of the live service: the gift catalogue by pages, and sending a gift in a live.
 */
public class NetworkGift {

    public static PromisedTask<?, ?, Gift.ListGiftResponse> listGift(final int offset, final long limit, final boolean asc) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.gift == null || NetworkManager.initResponse.gift.listGift == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.gift.listGift);
                req.addParameter("offset", offset);
                req.addParameter("limit", limit);
                req.addParameter("asc", asc);
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Gift.ListGiftResponse>() {
            @Override
            protected Gift.ListGiftResponse run(String param) {
                return Model.parse(Gift.ListGiftResponse.class, param);
            }
        });
    }

    /**
     * The server answers 420 when the sender cannot pay for the gift.
     */
    public static PromisedTask<?, ?, Gift.SendGiftResponse> sendGift(final String token, final long giftId, final long liveId, final long count) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.gift == null || NetworkManager.initResponse.gift.sendGift == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.gift.sendGift);
                req.addParameter("token", token);
                req.addParameter("giftId", giftId);
                req.addParameter("liveId", liveId);
                req.addParameter("count", count);
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Gift.SendGiftResponse>() {
            @Override
            protected Gift.SendGiftResponse run(String param) {
                return Model.parse(Gift.SendGiftResponse.class, param);
            }
        });
    }
}
