/*
 * Acts as the single process-wide hub between the live socket and the screen. It opens the socket
 * connection, registers one listener per incoming message type, and turns each message into a chat
 * row, a danmaku line, a gift popup or a call on the host listener. Messages the local user sends
 * go out on the socket and are shown locally at once, while incoming messages carrying the same
 * user id are dropped. Captions come from a separate polling source with its own listener, and
 * release disconnects the socket and drops the UI listeners.
 */
package daltarex.pages.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.daltarex.DaltaRex;
import app.daltarex.DaltaRexResources;
import app.daltarex.LivePrefs;
import ycl.livecore.model.Gift;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkManager;
import ycl.livecore.pages.live.entry.DanmakuEntry;
import ycl.livecore.pages.live.entry.GiftPopupEntry;
import ycl.livecore.pages.live.flyingheart.FlyingHeartUnit;
import app.daltarex.pages.live.fragment.LiveInteractiveFragment;
import daltarex.pages.live.message.CaptionPollingMessenger;
import daltarex.pages.live.message.MessageHub;
import app.daltarex.service.GiftCache;
import ycl.socket.MessengerBase;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.ChatMessage;
import ycl.socket.msg.ClientMessage;
import ycl.socket.msg.DanmakuMessage;
import ycl.socket.msg.GiftMessage;
import ycl.socket.msg.HostMessage;
import ycl.socket.msg.ProductMessage;
import ycl.socket.msg.SystemMessage;

/**
 * Socket Messenger connection and message dispatching.
 */
public class MessageDispatcher {
    /**
     * SimpleDateFormat is not thread-safe, so appendDebugText formats under a lock on this one
     * shared instance.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US);

    /**
     * Holder class: the JVM creates INSTANCE on the first call to getInstance, and class
     * initialization guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final MessageDispatcher INSTANCE = new MessageDispatcher();
    }

    public static MessageDispatcher getInstance() {
        return MessageDispatcher.InstanceHolder.INSTANCE;
    }

    private MessageDispatcher() {
    }

    private MessageHub messageHub;
    private LiveSlideListener chatListener;
    private GiftListener giftListener;
    private FlyingHeartUnit heartListener;
    private HostMessageListener hostListener;
    /**
     * Weak, so the singleton does not keep a finished activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    private LiveInteractiveFragment.CaptionMessageListener captionListener;
    private CaptionPollingMessenger captionSource;

    /**
     * Looked up in the bound activity. While these are null, appendDebugText writes nothing.
     */
    private TextView debugText;
    private ScrollView debugScroll;

    /**
     * Does nothing until NetworkManager.liveAccessResponse is set. tag must hold a decimal number,
     * because Long.valueOf throws NumberFormatException otherwise. Call bindActivity first: the
     * current activityRef is handed to the hub here, and a later bindActivity makes a new
     * reference that this hub never receives.
     */
    public void connect(String tag, Live.JoinLiveResponse joinLiveResponse) {
        if (NetworkManager.liveAccessResponse == null) {
            return;
        }
        messageHub = new MessageHub(Long.valueOf(tag), joinLiveResponse);
        messageHub.setActivity(activityRef);

        // These calls must come after the hub is created, because each register method adds its
        // listener to messageHub.
        registerChatListener();
        registerProductListener();
        registerHostListener();
        registerSystemListener();
        registerDanmakuListener();
        registerGiftMessageListener();
    }

    /**
     * Replaces captionSource, closing the one it had. Caption messages come from this poller, not
     * from the socket hub.
     */
    public void startCaptionPolling(String baseUrl, String liveId, String currentCaptionFile) {
        if (captionSource != null) {
            captionSource.close();
        }
        captionSource = new CaptionPollingMessenger(baseUrl, liveId, currentCaptionFile);
        registerCaptionListener();
    }

    /**
     * Hands the playback position seekTo to the caption source. Does nothing before
     * startCaptionPolling.
     */
    public void dispatchCaptions(long seekTo) {
        if (captionSource != null) {
            captionSource.dispatchDue(seekTo);
        }
    }

    public void setCaptionListener(LiveInteractiveFragment.CaptionMessageListener captionListener) {
        this.captionListener = captionListener;
    }

    public final MessengerBase getMessageHub() {
        return this.messageHub;
    }

    public void setHostListener(HostMessageListener listener) {
        this.hostListener = listener;
    }

    public void setChatListener(LiveSlideListener listener) {
        this.chatListener = listener;
    }

    public void setGiftListener(GiftListener listener) {
        this.giftListener = listener;
    }

    public void setHeartListener(FlyingHeartUnit listener) {
        this.heartListener = listener;
    }

    /**
     * Passing null clears only the debug views; activityRef keeps its last value.
     */
    public void bindActivity(Activity activity) {
        if (activity == null) {
            debugText = null;
            debugScroll = null;
        } else {
            activityRef = new WeakReference<>(activity);
            debugText = (TextView) activity.findViewById(DaltaRexResources.DaltaRexIds.layout_debug_text);
            debugScroll = (ScrollView) activity.findViewById(DaltaRexResources.DaltaRexIds.layout_debug_scrollview);
        }
    }

    /**
     * The message is shown locally right after it is sent, because the chat listener drops
     * incoming messages that carry the local user's id. Nothing happens when the hub is not
     * connected or when no user info is available.
     */
    public void sendMessage(String message) {
        if (messageHub == null) {
            return;
        }
        final UserInfo me = DaltaRex.getAccount().getUserInfo();
        if (me == null) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage(String.valueOf(me.id), me.displayName,
                message);
        messageHub.send(chatMessage);

        dispatchChat(chatMessage);
    }

    /**
     * As sendMessage, but the text goes out as a line over the video.
     */
    public void sendDanmaku(String message) {
        if (messageHub == null) {
            return;
        }
        final UserInfo me = DaltaRex.getAccount().getUserInfo();
        if (me == null) {
            return;
        }
        DanmakuMessage danmakuMessage = new DanmakuMessage(String.valueOf(me.id), me.displayName,
                me.avatarUrl == null ? "" : me.avatarUrl.toString(), message);
        messageHub.send(danmakuMessage);

        dispatchDanmaku(danmakuMessage);
    }

    /**
     * Same path as sendMessage, except the chat message is built with the extra "giftmsg"
     * argument.
     */
    public void sendGiftMessage(String message) {
        if (messageHub == null) {
            return;
        }
        final UserInfo me = DaltaRex.getAccount().getUserInfo();
        if (me == null) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage(String.valueOf(me.id), me.displayName,
                message, "giftmsg");
        messageHub.send(chatMessage);

        dispatchChat(chatMessage);
    }

    /**
     * Unlike the other send methods, this one sends nothing to the hub. The gift is only shown
     * locally through dispatchGift and added to the debug log, so it needs user info but no
     * connection.
     */
    public void sendGift(String id, long quantity) {
        final UserInfo me = DaltaRex.getAccount().getUserInfo();
        if (me == null) {
            return;
        }

        final GiftMessage giftMessage = new GiftMessage(String.valueOf(me.id), me.displayName,
                me.avatarUrl == null ? "" : me.avatarUrl.toString(), id, quantity);
        dispatchGift(giftMessage);
        appendDebugText(giftMessage);
    }

    /**
     * Appends a timestamped line to the on-screen debug log. This happens only when the player
     * status view preference is on and an activity and both debug views are present.
     */
    private void appendDebugText(final ClientMessage msg) {
        if (LivePrefs.isShowPlayerStatusView()) {
            final Activity activity = activityRef == null ? null : activityRef.get();
            // The fields are copied into locals so that a later release, which nulls them, cannot
            // change what the queued runnable uses.
            final TextView debugText = this.debugText;
            final ScrollView debugScroll = this.debugScroll;
            if (activity == null || debugText == null || debugScroll == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    debugScroll.setVisibility(View.VISIBLE);
                    Date time = new Date();
                    synchronized (DATE_FORMAT) {
                        debugText.setText(debugText.getText() + "\n[" + DATE_FORMAT.format(time) + "] " + msg);

                        // Posted so the scroll runs after the new text has been laid out;
                        // scrolling immediately could stop short of the last line.
                        debugScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                debugScroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }
            });
        }
    }

    private void registerChatListener() {
        MessengerBase.MessageListener<ChatMessage> chatMessageListener = new MessengerBase.MessageListener<ChatMessage>() {
            @Override
            public void onMessage(MessengerBase sender, ChatMessage chatMessage) {
                try {
                    // Drops echoes of the local user's own messages, which sendMessage already
                    // showed. If the id does not parse, for example a userId of "abc", or the
                    // account id is null, the exception is logged and the message is still shown.
                    if (Long.valueOf(chatMessage.userId).compareTo(DaltaRex.getAccount().getUserId()) == 0) {
                        return;
                    }
                } catch (Throwable e) {
                    Log.error("MessageDispatcher", "" + e);
                }
                dispatchChat(chatMessage);
            }
        };
        messageHub.addListener(ChatMessage.class, chatMessageListener);
    }

    /**
     * Product messages are handled only while a host listener is set. Every action is forwarded to
     * it, and only "productPurchase" adds a notice, while a gift listener is set to show it.
     */
    private void registerProductListener() {
        MessengerBase.MessageListener<ProductMessage> productMessageListener = new MessengerBase.MessageListener<ProductMessage>() {
            @Override
            public void onMessage(MessengerBase sender, ProductMessage productMessage) {
                if (hostListener != null) {
                    switch (productMessage.action) {
                        case "productPurchase":
                            if (giftListener != null) {
                                // userBuyCount is passed twice: once as the quantity and once as
                                // the only format argument.
                                giftListener.showNotice(ResourceUtils.getQuantityString2(DaltaRexResources.DaltaRexPlurals.daltarex_buying_item,
                                        productMessage.userBuyCount, new Object[]{productMessage.userBuyCount}));
                            }
                            break;
                    }
                    // Called for every action, productPurchase included, after any notice has been
                    // shown.
                    hostListener.onProductMessage(productMessage);
                }
            }
        };
        messageHub.addListener(ProductMessage.class, productMessageListener);
    }

    private void registerHostListener() {
        MessengerBase.MessageListener<HostMessage> hostMessageListener = new MessengerBase.MessageListener<HostMessage>() {
            @Override
            public void onMessage(MessengerBase sender, HostMessage hostMessage) {
                // A message that arrives before setHostListener is dropped, not queued.
                if (hostListener != null) {
                    hostListener.onHostMessage(hostMessage);
                }
            }
        };
        messageHub.addListener(HostMessage.class, hostMessageListener);
    }

    private void registerSystemListener() {
        messageHub.addListener(SystemMessage.class, new MessengerBase.MessageListener<SystemMessage>() {
            @Override
            public void onMessage(MessengerBase sender, SystemMessage systemMessage) {
                // As with host messages, system messages are dropped while no host listener is
                // set.
                if (hostListener != null) {
                    hostListener.onSystemMessage(systemMessage);
                }
            }
        });
    }

    private void registerDanmakuListener() {
        MessengerBase.MessageListener<DanmakuMessage> socketMessageListener = new MessengerBase.MessageListener<DanmakuMessage>() {
            @Override
            public void onMessage(MessengerBase sender, DanmakuMessage socketMessage) {
                try {
                    // Same self-echo filter as for chat, because sendDanmaku already showed the
                    // local copy.
                    if (Long.valueOf(socketMessage.userId).compareTo(DaltaRex.getAccount().getUserId()) == 0) {
                        return;
                    }
                } catch (Throwable e) {
                    Log.error("MessageDispatcher", "" + e);
                }
                dispatchDanmaku(socketMessage);
            }
        };

        messageHub.addListener(DanmakuMessage.class, socketMessageListener);
    }

    /**
     * Listen for live animation gift messages
     */
    private void registerGiftMessageListener() {
        MessengerBase.MessageListener<GiftMessage> giftMessageListener = new MessengerBase.MessageListener<GiftMessage>() {
            @Override
            public void onMessage(MessengerBase sender, GiftMessage giftMessage) {
                try {
                    // Gifts from the local user are dropped here, because sendGift shows them
                    // locally.
                    if (Long.valueOf(giftMessage.userId).compareTo(DaltaRex.getAccount().getUserId()) == 0) {
                        return;
                    }
                } catch (Throwable e) {
                    Log.error("MessageDispatcher", "" + e);
                }

                dispatchGift(giftMessage);
            }
        };
        messageHub.addListener(GiftMessage.class, giftMessageListener);
    }

    /**
     * The listener is attached to captionSource, not to the hub, and is added again to each new
     * source created by startCaptionPolling. It reads captionListener when a caption is delivered,
     * so setCaptionListener takes effect without registering again.
     */
    private void registerCaptionListener() {
        MessengerBase.MessageListener<CaptionMessage> captionMessageListener = new MessengerBase.MessageListener<CaptionMessage>() {
            @Override
            public void onMessage(MessengerBase sender, CaptionMessage captionMessage) {
                if (captionListener != null) {
                    captionListener.onCaption(captionMessage);
                }
            }
        };
        captionSource.addListener(CaptionMessage.class, captionMessageListener);
    }

    /**
     * Messages are dropped, not queued, while no chat listener is set. The message fields are
     * copied one to one into a ChatItem.
     */
    @UiThread
    private void dispatchChat(ChatMessage chatMessage) {
        if (chatListener == null) {
            return;
        }
        LiveSlideListener.ChatItem item = new LiveSlideListener.ChatItem(chatMessage.userId, chatMessage.name,
                chatMessage.text, chatMessage.msgtype, chatMessage.avname);
        chatListener.onChatMessage(item);
    }

    /**
     * Danmaku are shown through the gift listener, so they also need that listener to be set. When
     * the sender is the local user, the message's own avname is kept; any other sender's avatar
     * goes through resolveAvatar.
     */
    @UiThread
    private void dispatchDanmaku(DanmakuMessage entry) {
        if (giftListener == null) {
            return;
        }
        DanmakuEntry.Entry socketMessage = new DanmakuEntry.Entry.Builder(Long.valueOf(entry.userId), entry.name,
                entry.userId.equals(String.valueOf(DaltaRex.getAccount().getUserId())) ? entry.avname : resolveAvatar(String.valueOf(entry.userId), entry.avname))
                .text(entry.text).build();
        giftListener.show(socketMessage);
    }

    /**
     * Builds a gift popup. The local user's gifts get the pink circle and pink background and stay
     * for 5000 ms; other users' gifts get the grey circle and black background for 2000 ms.
     * activityRef must be set and still hold the activity, because the drawables are loaded from
     * it.
     */
    @UiThread
    private void dispatchGift(final GiftMessage giftMessage) {
        if (giftListener == null) {
            return;
        }

        // An unparsable sender id falls back to 0.
        long senderId = 0L;
        try {
            senderId = Long.valueOf(giftMessage.userId);
        } catch (Throwable e) {
            Log.error("MessageDispatcher", "", e);
        }

        final boolean isSentByMe = DaltaRex.getAccount() != null &&
                DaltaRex.getAccount().getUserId() != null &&
                DaltaRex.getAccount().getUserId().equals(Long.valueOf(giftMessage.userId));

        final Drawable avatar = ContextCompat.getDrawable(activityRef.get(),
                isSentByMe ? DaltaRexResources.DaltaRexDrawables.daltarex_circle_background_dark_pink :
                        DaltaRexResources.DaltaRexDrawables.daltarex_circle_background_dark_grey);

        // giftId must parse as an int. On a cache miss, the gift list is fetched from the server
        // and the popup is built once the fetch completes. If the fetch fails, only an error is
        // logged and no popup appears.
        final Gift.GiftItem gift = GiftCache.getInstance().getGift(Integer.valueOf(giftMessage.giftId));
        if (gift == null) {
            // Copied into a final local so the anonymous callback can capture it, because senderId
            // is reassigned above.
            final long popupSenderId = senderId;
            Futures.addCallback(GiftCache.getInstance().fetchGiftsFromServer(), new FutureCallback<List<Gift.GiftItem>>() {
                @Override
                public void onSuccess(List<Gift.GiftItem> result) {
                    onGiftsLoaded(result);
                }

                public void onGiftsLoaded(List<Gift.GiftItem> result) {
                    // Looks the gift up in the cache again instead of searching result, so it is
                    // found only if the fetch stored it in the cache.
                    Gift.GiftItem giftFromServer = GiftCache.getInstance().getGift(Integer.valueOf(giftMessage.giftId));

                    GiftPopupEntry.Entry giftPopupEntry = new GiftPopupEntry.Entry.Builder(popupSenderId,
                            giftMessage.name,
                            giftMessage.avname,
                            avatar)
                            .giftName(giftFromServer.singularName)
                            .imageUrl(giftFromServer.images.send)
                            .amount((int) giftMessage.amount)
                            .duration(isSentByMe ? 5000L : 2000L)
                            .background(ContextCompat.getDrawable(activityRef.get(),
                                    isSentByMe ? DaltaRexResources.DaltaRexDrawables.daltarex_pop_up_rounded_pink_background :
                                            DaltaRexResources.DaltaRexDrawables.daltarex_pop_up_rounded_black_background))
                            .build();
                    giftListener.show(giftPopupEntry);
                }

                @Override
                public void onFailure(Throwable t) {

                    Log.error("MessageDispatcher", t.getMessage());
                }
            });
        } else {
            // Builds the same popup as the fetched path, but immediately from the cached gift.
            GiftPopupEntry.Entry giftPopupEntry = new GiftPopupEntry.Entry.Builder(senderId,
                    giftMessage.name,
                    giftMessage.avname,
                    avatar)
                    .giftName(gift.singularName)
                    .imageUrl(gift.images.send)
                    .amount((int) giftMessage.amount)
                    .duration(isSentByMe ? 5000L : 2000L)
                    .background(ContextCompat.getDrawable(activityRef.get(),
                            isSentByMe ? DaltaRexResources.DaltaRexDrawables.daltarex_pop_up_rounded_pink_background :
                                    DaltaRexResources.DaltaRexDrawables.daltarex_pop_up_rounded_black_background))
                    .build();
            giftListener.show(giftPopupEntry);
        }
    }

    /**
     * releaseCaptions runs before captionListener is nulled so that onCaptionReset still reaches
     * it. activityRef and captionSource survive this call.
     */
    public void release() {
        if (messageHub != null) {
            messageHub.disconnect();
        }
        releaseCaptions();
        // With messageHub null, every send method except sendGift returns early until connect runs
        // again.
        messageHub = null;
        chatListener = null;
        giftListener = null;
        heartListener = null;
        debugText = null;
        debugScroll = null;

        hostListener = null;
        captionListener = null;
    }

    /**
     * release also calls this. onCaptionReset reaches captionListener even when no caption source
     * was ever started.
     */
    public void releaseCaptions() {
        if (captionSource != null) {
            captionSource.close();
        }

        if (captionListener != null) {
            captionListener.onCaptionReset();
        }
    }

    private String resolveAvatar(String userId, String avName) {
        return "";
    }

    /**
     * Pairs each constant with its action string; getAction returns that string.
     */
    public enum HostMessageAction {
        UNKNOWN("Unknown"),
        CHANGE_SKU("changeSku"),
        CHANGE_PRODUCT("changeProduct"),
        ENABLE_CHAT("enableChat"),
        CHANGE_SLIDE("changeSlide"),
        CHANGE_LOOK("changeLook");
        private final String action;

        HostMessageAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return this.action;
        }

        /**
         * Linear search over every constant with an exact, case-sensitive match; null or unmatched
         * input returns UNKNOWN. For example, "changeSlide" returns CHANGE_SLIDE, while
         * "ChangeSlide" returns UNKNOWN.
         */
        public static HostMessageAction fromAction(String action) {
            for (HostMessageAction hostMessageAction : values()) {
                if (hostMessageAction.action.equals(action)) {
                    return hostMessageAction;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Receives host, product and system messages from the hub. Each callback runs only while this
     * listener is set through setHostListener.
     */
    public interface HostMessageListener {
        void onHostMessage(HostMessage hostMessage);

        void onProductMessage(ProductMessage productMessage);

        void onSystemMessage(SystemMessage systemMessage);
    }

    /**
     * Uses the same string-to-constant lookup as HostMessageAction. "productPurchase" is also the
     * product message action that registerProductListener checks.
     */
    public enum SystemMessageAction {
        UNKNOWN("Unknown"),
        PAUSE("pauseLive"),
        STOP("stopLive"),
        RESUME("resumeLive"),
        PRODUCCT_PURCHASE("productPurchase"),
        CHANGE_POLL_STATE("changePollStatus"),;
        private final String action;
        SystemMessageAction(String action) {
            this.action = action;
        }
        /**
         * Exact match over every constant, with UNKNOWN as the fallback; for example, "stopLive"
         * returns STOP.
         */
        public static SystemMessageAction fromAction(String action) {
            for (SystemMessageAction systemMessageAction : values()) {
                if (systemMessageAction.action.equals(action)) {
                    return systemMessageAction;
                }
            }
            return UNKNOWN;
        }
    }

}
