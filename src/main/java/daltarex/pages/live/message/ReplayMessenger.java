/*
 * Replays the recorded messages of a live session in step with a video player. Message-offset
 * boundaries, given in seconds, are kept in milliseconds in a sorted map. seek clears the queue,
 * positions an iterator over the boundaries, fetches the HI, ME and LO messages numbered up to the
 * boundary reached, and queues captions, slide changes and look changes. Fetched and generated
 * messages wait in a priority queue ordered by videoTime in seconds. A 500 ms handler loop passes
 * the player position to dispatchDue, which steps past boundaries, synthesizes heart messages from
 * the rise in heart totals, and dispatches every message that is due. Heart totals, or else
 * positions, go to the progress callback on the handler.
 */
package daltarex.pages.live.message;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.renvivel.model.Model;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.exoplayer2.ui.PlayerControl;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import app.daltarex.DaltaRex;
import ycl.livecore.model.Live;
import ycl.livecore.model.Live.GetStaticLiveInfoResponse;
import ycl.livecore.model.network.NetworkManager;
import ycl.livecore.model.network.NetworkMessage;
import daltarex.pages.live.MessageDispatcher;
import ycl.socket.MessengerBase;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.MessageType;
import ycl.socket.msg.ClientMessage;
import ycl.socket.msg.SocketMessage;
import ycl.socket.msg.MessageTypeResolver;

public class ReplayMessenger extends MessengerBase {
    /**
     * Each synthesized heart is the shared static heartMess; no userId is assigned to it here.
     */
    static class HeartMess extends Model {
        public String userId;
    }

    /**
     * Its toString output is handed to SocketMessage.parse to build one message carrying many
     * hearts.
     */
    static class HeartMessPack extends Model {
        public ArrayList<ReplayMessenger.HeartMess> heart = new ArrayList<ReplayMessenger.HeartMess>();
    }

    static class ActionData extends Model {
        public String action;
        public GetStaticLiveInfoResponse.LookInfo info;
    }

    /**
     * Same "host" action shape as the change-slide JSON that queueSlideChanges builds by hand.
     */
    static class TryLookData extends Model {
        public ArrayList<ReplayMessenger.ActionData> host = new ArrayList<ReplayMessenger.ActionData>();
    }

    private final static String tag = "ReplayMessenger";
    /**
     * Keys are boundary times in milliseconds, converted from the builder's second strings. The
     * TreeMap makes iteration ascend.
     */
    private final Map<Integer, Live.MessageOffset> messageOffsets = new TreeMap<>();
    /**
     * slides and looks are keyed by seconds. The index searches and queue loops assume these maps
     * iterate in ascending key order.
     */
    private final Map<Integer, GetStaticLiveInfoResponse.Slide> slides;
    private final Map<Integer, GetStaticLiveInfoResponse.LookInfo> looks;
    private final Queue<SocketMessage> pendingMessages = new PriorityQueue<>(3, new Comparator<SocketMessage>() {
        @Override
        public int compare(SocketMessage me, SocketMessage you) {
            return me.videoTime.compareTo(you.videoTime);
        }
    });
    private final Uri baseUri;
    private final long sessionId;
    /**
     * Next message number to fetch for each priority. enqueueOffsets moves each counter one past
     * the boundary's number.
     */
    private final Live.MessageOffset offset = new Live.MessageOffset();
    private final Handler handler = new Handler();
    /**
     * Last heart total reported through the progress callback.
     */
    private final AtomicLong hearts = new AtomicLong();

    /**
     * Only queueCaptions reads the list, so a new list affects the queue only from the next seek
     * or queueCaptions call.
     */
    public void setCaptionTransformers(List<CaptionMessage.CaptionTransformer> captionTransformers) {
        this.captionTransformers = captionTransformers;
    }

    private List<CaptionMessage.CaptionTransformer> captionTransformers = new ArrayList<>();

    private PlayerControl player;

    /**
     * Captures the value when it is posted, so later changes to hearts or position do not alter a
     * report already queued.
     */
    private final static class ReportRunnable implements Runnable {
        private final long value;
        private final Function<Long, Void> callback;

        ReportRunnable(final long value, final Function<Long, Void> callback) {
            this.value = value;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.apply(value);
            }
        }
    }

    /**
     * Reposts itself every 500 ms until stop, even while paused, but only ticks while the player
     * is playing.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                onPlaybackTick(player.getCurrentPosition());
            }
            handler.postDelayed(pollRunnable, 500);
        }
    };

    /**
     * currentEntry is the next boundary not yet passed, or null once the last one is behind.
     * entryIterator stands just after it.
     */
    private Map.Entry<Integer, Live.MessageOffset> currentEntry;
    private Iterator<Map.Entry<Integer, Live.MessageOffset>> entryIterator;
    /**
     * True when the boundary used by startFrom carried a heart total. In that case progress
     * reports heart totals, and updatePosition stops reporting positions.
     */
    private boolean hasTotalHearts;
    private Function<Long, Void> progressCallback;
    private long position;

    /**
     * sessionId, messageOffsets, slides, looks and captionTransformers must be set: the
     * constructor unboxes the id and iterates the offsets, and seek iterates the others.
     * startPosition defaults to 0.
     */
    public static class Builder {
        Long sessionId;
        Map<String, Live.MessageOffset> messageOffsets;
        Map<Integer, Live.GetStaticLiveInfoResponse.Slide> slides;
        Map<Integer, GetStaticLiveInfoResponse.LookInfo> looks;
        Map<String, Live.ReplayCaptionOffset> captionOffsets;
        List<CaptionMessage.CaptionTransformer> captionTransformers;
        Uri baseUri;
        int startPosition;

        public Builder setSessionId(final Long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setMessageOffsets(final Map<String, Live.MessageOffset> messageOffsets) {
            this.messageOffsets = messageOffsets;
            return this;
        }

        public Builder setSlides(final Map<Integer, GetStaticLiveInfoResponse.Slide> slides) {
            this.slides = slides;
            return this;
        }

        public Builder setLooks(Map<Integer, GetStaticLiveInfoResponse.LookInfo> looks) {
            this.looks = looks;
            return this;
        }

        public Builder setCaptionOffsets(final Map<String, Live.ReplayCaptionOffset> captionOffsets) {
            this.captionOffsets = captionOffsets;
            return this;
        }

        public Builder setCaptionTransformers(final List<CaptionMessage.CaptionTransformer> captionTransformers) {
            this.captionTransformers = captionTransformers;
            return this;
        }

        public Builder setBaseUri(final Uri baseUri) {
            this.baseUri = baseUri;
            return this;
        }

        public Builder setStartPosition(int startPosition){
            this.startPosition = startPosition;
            return this;
        }

        public ReplayMessenger build() {
            return new ReplayMessenger(this);
        }
    }

    /**
     * Example: the key "12" becomes 12000. A key that is not an integer makes Integer.valueOf
     * throw. The closing seek already starts fetching and queueing.
     */
    private ReplayMessenger(final Builder builder) {
        this.sessionId = builder.sessionId;
        this.baseUri = builder.baseUri;
        this.slides = builder.slides;
        this.looks = builder.looks;
        this.captionTransformers = builder.captionTransformers;

        for (Map.Entry<String, Live.MessageOffset> entry : builder.messageOffsets.entrySet()) {
            messageOffsets.put(Integer.valueOf(entry.getKey()) * 1000, entry.getValue());
        }
        seek(builder.startPosition);
    }

    /**
     * Queues a change-slide message for the slide in effect at the position and for every later
     * slide, each stamped with its key. Example: slides at 0, 30 and 60 s with position 45000 give
     * index 1, so slides 30 and 60 are queued and 30 is due on the next tick.
     */
    private void queueSlideChanges(int position) {
        int index = findSlideIndex(position);
        int i = 0;
        for (Map.Entry<Integer, GetStaticLiveInfoResponse.Slide> slide : slides.entrySet()) {
            if (i >= index) {
                String jsonStr = "{\"host\":[ " +
                        "{ \"action\":\"" + MessageDispatcher.HostMessageAction.CHANGE_SLIDE.getAction() + "\", " +
                        "\"info\":{\"fileId\":" + slide.getValue().fileId + "}} ]}";
                try {
                    SocketMessage socketMessage = SocketMessage.parse(jsonStr);
                    socketMessage.videoTime = slide.getKey();
                    synchronized (pendingMessages) {
                        pendingMessages.add(socketMessage);
                    }
                } catch (InvalidObjectException e) {
                    Log.log(tag, "", e);
                }
            }
            i++;
        }
    }

    /**
     * The message type is resolved from the client message's class and sent with this session's
     * id.
     */
    public void send(ClientMessage cm, int type) {
        NetworkMessage.send(
                DaltaRex.getAccount().getContext(),
                sessionId,
                MessageTypeResolver.resolve(cm.getClass()),
                cm, type
        );
    }

    /**
     * Same selection as queueSlideChanges, but four LookInfo fields of each look are copied into a
     * new action that is serialized through TryLookData.
     */
    private void queueLookChanges(int position) {
        int index = findLookIndex(position);
        int i = 0;

        for (Map.Entry<Integer, GetStaticLiveInfoResponse.LookInfo> entry : looks.entrySet()) {

            if (i >= index) {
                TryLookData tryLookData = new TryLookData();

                ActionData actions = new ActionData();
                actions.action = MessageDispatcher.HostMessageAction.CHANGE_LOOK.getAction();
                actions.info = new GetStaticLiveInfoResponse.LookInfo();
                actions.info.lookGUID = entry.getValue().lookGUID;
                actions.info.downloadUrl = entry.getValue().downloadUrl;
                actions.info.currentType = entry.getValue().currentType;
                actions.info.makeups = entry.getValue().makeups;
                tryLookData.host.add(actions);

                String jsonStr = tryLookData.toString();
                try {
                    SocketMessage socketMessage = SocketMessage.parse(jsonStr);
                    socketMessage.videoTime = entry.getKey();
                    synchronized (pendingMessages) {
                        pendingMessages.add(socketMessage);
                    }
                } catch (InvalidObjectException e) {
                    Log.log(tag, "", e);
                }
            }
            i++;
        }
    }

    /**
     * Returns the index of the last look whose key times 1000 is at or before the position. It
     * returns 0 when the position precedes every key or the map is empty, and the last index when
     * the position passes them all. Example: keys 0, 30 and 60 with position 10000 give 0;
     * position 70000 gives 2.
     */
    private int findLookIndex(int position) {
        int index = 0;
        int i = 0;
        for (Map.Entry<Integer, GetStaticLiveInfoResponse.LookInfo> look : looks.entrySet()) {

            if (position >= look.getKey() * 1000) {
                i++;
            } else {
                index = i - 1 > 0 ? i - 1 : 0;
                return index;
            }
        }

        index = looks.size() - 1 > 0 ? looks.size() - 1 : 0;
        return index;
    }

    /**
     * Same search as findLookIndex, over the slides.
     */
    private int findSlideIndex(int position) {
        int index = 0;
        int i = 0;
        for (Map.Entry<Integer, GetStaticLiveInfoResponse.Slide> slide : slides.entrySet()) {

            if (position >= slide.getKey() * 1000) {
                i++;
            } else {
                index = i - 1 > 0 ? i - 1 : 0;
                return index;
            }
        }
        index = slides.size() - 1 > 0 ? slides.size() - 1 : 0;
        return index;
    }

    public void seek(final int position) {
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
        currentEntry = null;

        // Example: boundaries at 0, 10000 and 20000 ms with position 15000. The boundaries at 0
        // and 10000 become currentEntry in turn. At 20000 the counters start from the 10000
        // offsets, messages up to those numbers are fetched, and 20000 becomes the boundary to
        // pass. Before the first boundary, the counters start from the first one and nothing is
        // fetched, because currentEntry is null.
        for (entryIterator = messageOffsets.entrySet().iterator(); entryIterator.hasNext(); ) {
            final Map.Entry<Integer, Live.MessageOffset> entry = entryIterator.next();
            if (position >= entry.getKey()) {
                currentEntry = entry;
            } else {
                Live.MessageOffset offset;
                if (currentEntry != null) {
                    offset = currentEntry.getValue();
                } else {
                    offset = entry.getValue();
                }
                startFrom(offset);
                enqueueOffsets(currentEntry);
                currentEntry = entry;
                break;
            }
        }
        // At or past the last boundary, the counters start from it and nothing is left to advance
        // to.
        if (currentEntry != null && position >= currentEntry.getKey()) {
            startFrom(currentEntry.getValue());
            enqueueOffsets(currentEntry);
            currentEntry = null;
        }

        // These are queued after the clear above, so they are not discarded.
        queueCaptions(position);
        queueSlideChanges(position);
        queueLookChanges(position);
    }

    /**
     * Starts the fetch counters from a boundary's offsets and reports its heart total, or the
     * position when it has none.
     */
    private void startFrom(final Live.MessageOffset offset) {
        this.offset.hi = offset.hi;
        this.offset.me = Math.max(0, offset.me - 5); // start 5 me messages earlier, not below zero
        this.offset.lo = offset.lo;
        hasTotalHearts = offset.totalHearts != null;
        if (hasTotalHearts) {
            hearts.set(offset.totalHearts);
            // Posted to the handler so the callback runs on the handler's thread; a null callback
            // is skipped by ReportRunnable.
            handler.post(new ReportRunnable(hearts.get(), progressCallback));
        } else {
            handler.post(new ReportRunnable(this.position, progressCallback));
        }
    }

    /**
     * Queues every caption that lies ahead and any caption at most 3 seconds past. Example at
     * 20000 ms: a caption at 18 s (2000 ms behind) and one at 25 s are queued, but one at 16 s
     * (4000 ms behind) is not. Any exception while parsing a caption skips that caption.
     */
    public void queueCaptions(int position) {
        for (int i = 0; i < captionTransformers.size(); i++) {
            if ((position - captionTransformers.get(i).videoTime * 1000L) <= 3000L) {
                try {
                    SocketMessage socketMessage = SocketMessage.parse(captionTransformers.get(i).toMessageJson());
                    if (socketMessage != null && socketMessage.videoTime != null) {
                        synchronized (pendingMessages) {
                            pendingMessages.add(socketMessage);
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Drops every queued message that contains at least one CaptionMessage, including messages
     * that also hold other content.
     */
    public void removeCaptionMessages() {
        synchronized (pendingMessages) {
            final Iterator<SocketMessage> iterator = pendingMessages.iterator();
            while (iterator.hasNext()) {
                final SocketMessage socketMessage = iterator.next();
                if (!socketMessage.getMessages(ycl.socket.msg.CaptionMessage.class).isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Past the last boundary, currentEntry becomes null, and the callers check for it.
     */
    private void advanceEntry() {
        // Messages up to the new boundary's numbers are requested as soon as it becomes current,
        // before playback reaches it.
        if (entryIterator.hasNext()) {
            currentEntry = entryIterator.next();
            enqueueOffsets(currentEntry);
        } else {
            currentEntry = null;
        }
    }

    /**
     * For each priority, fetches every number from the counter up to and including the boundary's
     * number. Example: counter hi 3 and boundary hi 5 fetch 3, 4 and 5 and leave the counter at 6,
     * so no number is requested twice. A boundary below the counter fetches nothing, and a null
     * entry does nothing.
     */
    private void enqueueOffsets(final Map.Entry<Integer, Live.MessageOffset> entry) {
        if (entry != null) {
            final Live.MessageOffset offset = entry.getValue();
            for (; this.offset.hi <= offset.hi; ++this.offset.hi) {
                fetchMessage(NetworkMessage.Priority.HI, this.offset.hi);
            }

            for (; this.offset.me <= offset.me; ++this.offset.me) {
                fetchMessage(NetworkMessage.Priority.ME, this.offset.me);
            }

            for (; this.offset.lo <= offset.lo; ++this.offset.lo) {
                fetchMessage(NetworkMessage.Priority.LO, this.offset.lo);
            }
        }
    }

    /**
     * Requests baseUri/path/number. Responses arrive asynchronously and in any order, and the
     * priority queue restores time order. Empty bodies and messages without a videoTime are not
     * queued.
     */
    private void fetchMessage(final NetworkMessage.Priority priority, final Long value) {
        final Uri.Builder builder = baseUri.buildUpon()
                .appendPath(priority.getPath())
                .appendPath(value.toString());
        NetTask.getInstance()
                .submit(executorFor(priority),
                        new FetchRequest(builder.build().toString()))
                .then(new PromisedTask<NetTask.TaskResult, Void, Void>() {
                    @Override
                    protected Void run(NetTask.TaskResult taskResult) {
                        if (!TextUtils.isEmpty(taskResult.body)) {
                            try {
                                final SocketMessage socketMessage = SocketMessage.parse(taskResult.body);
                                if (socketMessage != null && socketMessage.videoTime != null) {

                                    // Drop MessageType entries parsed from the replay message
                                    if(!CollectionUtils.isNullOrEmpty(socketMessage.getMessages(MessageType.class))) {
                                        socketMessage.getMessages(MessageType.class).clear();
                                    }

                                    synchronized (pendingMessages) {
                                        pendingMessages.add(socketMessage);
                                    }
                                }
                            } catch (final InvalidObjectException e) {
                                // malformed messages are skipped
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * HI and ME share the high-priority executor; every other priority uses the low-priority one.
     */
    private Executor executorFor(final NetworkMessage.Priority priority) {
        return priority == NetworkMessage.Priority.HI ||
                priority == NetworkMessage.Priority.ME ?
                NetworkManager.HIGH_PRIORITY_EXECUTOR :
                NetworkManager.LOW_PRIORITY_EXECUTOR;
    }

    private void onPlaybackTick(int position) {
        dispatchDue(position);
    }

    private void dispatchDue(final int position) {
        // Receives currentEntry at call time as prevEntry. Runs on the poll's thread, the main
        // one, where the listeners update their views.
        new PromisedTask<Map.Entry<Integer, Live.MessageOffset>, Void, Void>() {
            @Override
            protected Void run(Map.Entry<Integer, Live.MessageOffset> prevEntry) throws TaskError {
                // At most one boundary is passed per tick; the totals of the passed boundary are
                // read before advanceEntry replaces currentEntry.
                if (prevEntry != null && position >= prevEntry.getKey()) {
                    final Long reported = prevEntry.getValue().totalHearts;
                    final int reportedTime = prevEntry.getKey() / 1000; // from milliseconds to seconds
                    advanceEntry();
                    // Called before the dispatch loop. The heart pack is stamped with the boundary
                    // time just passed, so it goes out in this same tick. Offsets without totals,
                    // and the end past the last boundary, have no hearts to add.
                    if (reported != null && currentEntry != null && currentEntry.getValue().totalHearts != null) {
                        enqueueHearts(reported, reportedTime);
                    }
                }

                synchronized (pendingMessages) {
                    // videoTime is in seconds and the position in milliseconds, so a message at 12
                    // s goes out once the position reaches 12000.
                    while (!pendingMessages.isEmpty()
                            && position >= pendingMessages.peek().videoTime * 1000) {
                        dispatch(pendingMessages.poll());
                    }
                }
                // While heart totals are in use, each tick reports the total of the boundary now
                // current.
                if (hasTotalHearts && currentEntry != null && currentEntry.getValue().totalHearts != null) {
                    hearts.set(currentEntry.getValue().totalHearts);
                    handler.post(new ReportRunnable(hearts.get(), progressCallback));
                }

                return null;
            }

            // Example: the passed boundary reported 100 and the new current one has 150, so 50
            // heart entries stamped with the passed boundary's second are queued. A total that
            // does not rise adds nothing.
            private void enqueueHearts(final long reported, final int reportedTime) {

                final long newHearts = currentEntry.getValue().totalHearts - reported;
                if (newHearts > 0) {
                    final HeartMessPack pack = new HeartMessPack();
                    pack.heart.addAll(Collections.nCopies((int) newHearts, heartMess));
                    try {
                        final SocketMessage heartMessages = SocketMessage.parse(pack.toString());
                        heartMessages.videoTime = reportedTime;
                        synchronized (pendingMessages) {
                            pendingMessages.add(heartMessages);
                        }
                    } catch (InvalidObjectException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.executeOn(CallingThread.ANY, currentEntry);
    }

    /**
     * The player must be non-null. Polling starts here only if it is already playing; otherwise
     * the caller starts it.
     */
    public void setPlayer(final PlayerControl player) {
        this.player = player;
        if (this.player.isPlaying()) {
            start();
        }
    }

    /**
     * stop runs first so that a second call never leaves two poll loops posting themselves.
     */
    public void start() {
        stop();
        handler.post(pollRunnable);
    }

    public void stop() {
        handler.removeCallbacks(pollRunnable);
    }

    public void setProgressCallback(final Function<Long, Void> progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * The position is reported only when no heart totals are in use; otherwise the heart total
     * stands in as progress.
     */
    public void updatePosition(final long position) {
        this.position = position;
        if (!hasTotalHearts) {
            handler.post(new ReportRunnable(this.position, progressCallback));
        }
    }

    /**
     * One shared instance, repeated by Collections.nCopies for every synthesized heart.
     */
    private static final ReplayMessenger.HeartMess heartMess = new ReplayMessenger.HeartMess();
}
