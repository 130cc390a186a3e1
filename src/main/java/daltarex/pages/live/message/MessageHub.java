package daltarex.pages.live.message;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pf.common.AppContext;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;

import java.lang.ref.WeakReference;

import ycl.livecore.model.Live;
import ycl.livecore.model.network.Key;
import ycl.livecore.model.network.NetworkManager;
import ycl.socket.MessengerBase;
import ycl.socket.msg.ClientMessage;
import ycl.socket.msg.MessageTypeResolver;
import ycl.socket.msg.SocketMessage;

/**
 * The message channel of one live, as a client: send() posts a message to the channel, and a
 * thread long-polls the channel from its start, dispatching each packet that arrives to the
 * listeners on the main thread, until disconnect().
 */
public class MessageHub extends MessengerBase {
    private static final String TAG = "MessageHub";

    private final long liveId;
    private final Key.Init.Response.Message channel;
    private volatile boolean connected = true;
    private volatile WeakReference<Activity> activityRef;

    public MessageHub(long liveId, Live.JoinLiveResponse joinLiveResponse) {
        this.liveId = liveId;
        this.channel = NetworkManager.liveAccessResponse;
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, TAG + "-" + liveId);
        poller.setDaemon(true);
        poller.start();
    }

    /**
     * Once an Activity is bound, messages are dispatched only while it is alive.
     */
    public void setActivity(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    public void send(ClientMessage message) {
        FetchRequest request = new FetchRequest(channel.sendMessage);
        request.addParameter("liveId", liveId);
        request.addParameter("message", packet(message));
        NetTask.postRequest().execute(request);
    }

    /**
     * Hands a message of this client to the listeners here, as a packet from the channel would.
     */
    public void dispatch(ClientMessage message) {
        try {
            dispatch(SocketMessage.parse(packet(message)));
        } catch (java.io.InvalidObjectException e) {
            Log.warn(TAG, "dispatch " + message, e);
        }
    }

    private static String packet(ClientMessage message) {
        return "{\"" + MessageTypeResolver.resolve(message.getClass()) + "\":[" + message + "]}";
    }

    public void disconnect() {
        connected = false;
        close();
    }

    private void poll() {
        long next = 0;
        while (connected) {
            FetchRequest request = new FetchRequest(channel.joinRoom);
            request.addParameter("liveId", liveId);
            request.addParameter("since", next);
            try {
                JsonObject answer = new JsonParser().parse(NetTask.getRequest().execute(request).get()).getAsJsonObject();
                for (JsonElement packet : answer.getAsJsonArray("messages")) {
                    try {
                        post(SocketMessage.parse(packet.toString()));
                    } catch (java.io.InvalidObjectException e) {
                        Log.warn(TAG, "poll " + liveId + " " + packet, e);
                    }
                }
                next = answer.get("next").getAsLong();
            } catch (Exception e) {
                Log.warn(TAG, "poll " + liveId, e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private void post(final SocketMessage message) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<Activity> ref = activityRef;
                Activity activity = ref != null ? ref.get() : null;
                if (connected && (ref == null || (activity != null && !activity.isFinishing()))) {
                    dispatch(message);
                }
            }
        });
    }
}
