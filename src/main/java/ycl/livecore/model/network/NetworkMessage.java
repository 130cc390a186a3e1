package ycl.livecore.model.network;

import android.content.Context;

import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import ycl.socket.msg.ClientMessage;

/**
 * The messages of a recorded live: their priorities, each fetched from its own path, and sending a
 * message into the live's channel at a second of its video.
 */
public class NetworkMessage {

    public enum Priority {
        HI("hi"), ME("me"), LO("lo");

        private final String path;

        Priority(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Posts {"videoTime": videoTime, "<type>": [message]} into the channel of the live (sessionId).
     */
    public static PromisedTask<?, ?, String> send(Context context, final long sessionId, final String type,
                                                  final ClientMessage message, final int videoTime) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.message == null || NetworkManager.initResponse.message.sendMessage == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.message.sendMessage);
                req.addParameter("liveId", sessionId);
                req.addParameter("message", "{\"videoTime\":" + videoTime + ",\"" + type + "\":[" + message + "]}");
                return req;
            }
        }).then(NetTask.postRequest());
    }
}
