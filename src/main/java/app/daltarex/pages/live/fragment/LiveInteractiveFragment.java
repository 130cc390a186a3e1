/*
 * Runs the audience side of a live stream. It plays the video through the live player, joins the
 * room over the network, and turns socket and polled server messages into changes on screen: chat,
 * polls, slides, looks, products, gifts and captions. onActivityCreated binds views, builds the
 * toolbars and panels and starts the polling loops. onFragmentAttached subscribes the shared
 * message dispatcher and joins the live; a successful join fetches static info, opens the socket
 * and starts caption polling. A single-thread scheduler repeats the heartbeat, live-info and
 * audience fetches until releasePlayer shuts it down, while playback state, buffer callbacks and
 * load errors feed a QualityMonitor picked per live.
 */
package app.daltarex.pages.live.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.pf.common.AppContext;
import com.pf.common.android.DeveloperUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DefaultValues;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewAnimationUtils;
import com.pf.exoplayer2.ui.LivePlayer;
import com.pf.exoplayer2.ui.PlayerControl;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;

import app.daltarex.DaltaRex;
import app.daltarex.LivePlayerBase;
import app.daltarex.LivePrefs;
import app.daltarex.R;
import ycl.livecore.clflurry.CLFlurryAgentHelper;
import ycl.livecore.clflurry.LiveDataSourceExceptionEvent;
import ycl.livecore.clflurry.YMKLiveBufferingEndEvent;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;
import daltarex.pages.live.AudienceAdapter;
import daltarex.pages.live.BarViewHolder;
import daltarex.pages.live.FullscreenController;
import daltarex.pages.live.LiveBottomToolbarViewHolder;
import daltarex.pages.live.LiveRoomInfo;
import daltarex.pages.live.LiveSlideListener;
import daltarex.pages.live.LiveTopToolbarViewHolder;
import daltarex.pages.live.MessageDispatcher;
import daltarex.pages.live.MessageInputController;
import daltarex.pages.live.PaidTextHolder;
import daltarex.pages.live.PlayerControlsViewHolder;
import ycl.livecore.pages.live.adapter.PaidMessageAdapter;
import ycl.livecore.pages.live.flyingheart.FlyingHeartUnit;
import ycl.livecore.pages.live.slide.SlideAnimator;
import ycl.livecore.pages.live.slide.TrainingSlideView;
import ycl.livecore.pages.live.widget.PollRecyclerView;
import ycl.livecore.utility.ElapsedTimer;
import ycl.livecore.utility.LiveUtils;
import ycl.livecore.widgets.dialogs.SimpleMessageDialog;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.HostMessage;
import ycl.socket.msg.ProductMessage;
import ycl.socket.msg.SystemMessage;

/**
 * live audience page with interactions
 */
public class LiveInteractiveFragment extends AudienceFragment implements MessageDispatcher.HostMessageListener,
        CaptionFragment.CaptionListener {

    /**
     * Count of join tries for the current join. It is reset to 1 when each join starts and raised
     * after each failed try; being static, all instances share one counter.
     */
    private static volatile int joinAttempts = 1;
    /**
     * Keys of looks already noticed, each the look GUID followed by the live id. Being static, a
     * look noticed once stays noticed for later rooms in the same process.
     */
    private static List<String> tryLookIds = new ArrayList<>();
    /**
     * Keys of polls already announced, each the poll id followed by the live id as one string,
     * e.g. poll 12 in live 345 gives "12345". Static like the look keys, so the list outlives one
     * fragment.
     */
    private static List<String> shownPollIds = new ArrayList<>();
    /**
     * Handler on the main looper, used to clear the camera gesture hint text once its animation
     * has ended.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudienceProfileFragment profileFragment;
    /**
     * True while the compact layout is on, with the video shrunk for the product list. While it
     * holds, the root touch listener consumes touches, and close or avatar taps only dismiss
     * panels.
     */
    private boolean toolbarCompact;

    /**
     * y translation for video area when collapsed
     */
    private float videoAreaOffsetY;

    private View chatWindow;
    private View rightIcons;
    private TextView cameraGestureHint;
    /**
     * Second caption view, always shown and hidden together with the caption text.
     */
    private TextView captionBackground;
    /**
     * Running scale-fade animation of the gesture hint, cancelled before a new hint starts.
     */
    private Animator hintAnimator;
    /**
     * Fullscreen controller built at the end of onActivityCreated. Lifecycle, touch and poll code
     * call it, so those paths expect that setup to have run.
     */
    private FullscreenController panelController;
    /**
     * Set once the join response carries speech captions and caption support is on. Together with
     * captionSelected it decides whether caption text comes back after an overlay closes.
     */
    private boolean captionEnabled;
    /**
     * Hint view over the poll button, looked up and placed on its first show.
     */
    private View newPollHint;

    /**
     * x coord of the new poll hint
     */
    private int hintLeftX;

    /**
     * Swipe animations for the info panel. The out animation marks the panel hidden when it ends;
     * the in animation marks it shown when it starts.
     */
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    private View infoPanel;

    /**
     * Touch down and up positions of the last gesture, compared in onVideoTouch to tell swipes
     * from taps.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchUpX;
    private float touchUpY;

    private AudienceAdapter audienceList;
    /**
     * Whether the player controls are shown; toggleControls flips it.
     */
    private boolean controlsVisible;
    /**
     * Single-thread scheduler for the heartbeat, live-info and audience loops. Each loop stops
     * rescheduling once it is shut down.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Buffer policy picked in onLiveStarted from the live's caption and latency flags and the
     * platform version.
     */
    private QualityMonitor qualityMonitor;
    /**
     * Set by a STOP message or an Ended status. The ended panel opens only when this is set and
     * the player is buffering.
     */
    private boolean liveEnded;
    /**
     * Created asynchronously after the point-system check, so it can still be null early on; that
     * is why most callers test it first.
     */
    private BottomToolbar bottomToolbar;
    private TopToolbar topToolbar;
    private ControlsHolder controlsHolder;
    private LikeButtonHolder likeHolder;
    private MessageInputController chatBar;
    private GiftPanelFragment giftFragment;
    private CoinFragment coinFragment;
    private PaidTextHolder paidTextHolder;
    /**
     * Heart unit. It is a disabled unit until the join succeeds, then one fed by the dispatcher;
     * taps add likes only while it can emit.
     */
    private FlyingHeartUnit flyingHeartHolder;
    /**
     * Panel shown while the live is paused.
     */
    private View resumePanel;
    private TrainingSlideView trainingSlide;
    /**
     * Product cabinet beside the video, made once from the static live info after the join.
     */
    LiveProductPromotionCabinetFragment shopPanel;
    /**
     * SKU list panel, made with the cabinet or else with the product bar; host SKU changes scroll
     * it.
     */
    private ProductSkuFragment productFragment;
    private ProductShopFragment shopFragment;
    /**
     * Caption languages from the join response, searched when the user picks a language.
     */
    private List<String> speechLangs;
    /**
     * True when the picked caption language is one of the live speech languages. It selects bottom
     * gravity and a plain 10 s clear instead of stepwise scrolling.
     */
    private boolean captionMatchesLang;
    /**
     * Line that the next scroll step puts at the top of the caption view; it goes up by two each
     * step.
     */
    private int captionScrollLine;
    /**
     * Last player state seen. It is used to spot buffering start and end, and to allow speed
     * changes only in READY.
     */
    private int playerState = Player.STATE_IDLE;
    private TextView videoDebugText;
    private TextView captionDebugText;
    /**
     * Whether the user has a caption language picked; cleared when no caption is chosen.
     */
    private boolean captionSelected;
    /**
     * Whether the info panel was swiped away; the panel's visibility is restored from this when
     * the poll list closes.
     */
    private boolean infoPanelHidden;
    /**
     * Set from the live type on each live-info fetch. Brand lives turn try-look off and apply the
     * brand look instead.
     */
    private boolean isBrandLive;
    /**
     * In a replay, detach keeps the dispatcher, the try-look notice stays hidden, and look changes
     * forward the camera intent.
     */
    private boolean isReplay;

    /**
     * A tap on the thumbnail of the host's SKU opens the product list, with the SKU panel.
     */
    private final View.OnClickListener skuPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setUiMode(AudienceFragment.UIMode.LIVE_PRODUCT_LIST);
        }
    };

    /**
     * Status last seen from polling or a load-error refetch; load errors and the playback-state
     * code read it.
     */
    private NetworkLive.Status liveStatus = NetworkLive.Status.Pending;

    /**
     * Handler on the thread that creates the fragment; it runs the gift panel's auto-close.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Alpha for the video area while it is shrunk in compact layout.
     */
    private final float dimAlpha = 0.4f;
    /**
     * Slide URLs by file id, filled from the static info before the history replays slide changes.
     */
    private LongSparseArray<String> slideUrls = new LongSparseArray<>();

    /**
     * Scratch rect for the poll button's on-screen bounds, shared by the hint placement code.
     */
    private final Rect tmpRect = new Rect();

    /**
     * Adjust position upon layout to keep the new poll hint always aligned to poll button.
     */
    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(
                View v,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {
            // The listener is added to the right icons column, so v is that column. When the
            // column has no poll button, the listener removes itself.
            View vote = v.findViewById(R.id.live_vote_btn);
            if (vote == null) {
                rightIcons.removeOnLayoutChangeListener(this);
            } else {
                vote.getGlobalVisibleRect(tmpRect);
                // Same x as last time, or no hint yet: nothing to move.
                if (tmpRect.left == hintLeftX || newPollHint == null) {
                    return;
                }
                // adjust hint position
                newPollHint.setX(
                        tmpRect.left
                                - ResourceUtils.getDimensionPixelSize(R.dimen.t20dp));
                // Remembered so that later layouts with the button in the same place return early.
                hintLeftX = tmpRect.left;
            }
        }
    };

    private final Runnable clearHintTask = new Runnable() {
        @Override
        public void run() {
            // Clears the gesture hint; showHintText posts it 1 s after its animation ends.
            cameraGestureHint.setText("");
        }
    };

    private final Runnable hidePollHintTask = new Runnable() {
        @Override
        public void run() {
            // Skips when the activity is gone, since the panel view is looked up through it.
            if (!LifecycleGuards.forActivity(getActivity()).evaluate()) {
                return;
            }

            View view = getGiftPanelView();
            if (view != null && view.getVisibility() == View.VISIBLE) {
                // Closes the gift panel when its timeout fires, unless a gift is still pending, in
                // which case the panel stays open.
                if (!giftFragment.hasPendingGift()) {
                    toggleGiftPanel();
                }
            }
        }
    };

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int y = captionText.getLayout().getLineTop(captionScrollLine);
            captionText.scrollTo(0, y);
            captionScrollLine += 2;
            int maxLine = captionText.getLineCount();
            // Compared after the counter moves on, so the last block shown is the one starting
            // below the line count.
            if(maxLine > captionScrollLine)
            {
                AppContext.postDelayed(this, 2000L);
            }
            else
            {
                AppContext.postDelayed(clearCaptionTask, 10000L);
            }
            Log.debug("LiveInteractiveFragment","current Line:"+captionScrollLine+", Max Line:"+maxLine);
        }
    };

    private final Runnable clearCaptionTask = new Runnable() {

        @Override
        public void run() {
            captionText.setText("");
        }
    };

    /**
     * Fed by the dispatcher. Each caption replaces the text; a reset drops pending scroll and
     * clear steps so old timing cannot touch new text.
     */
    private final CaptionMessageListener captionListener = new CaptionMessageListener() {
        @Override
        public void onCaption(CaptionMessage caption) {
            showCaptionText(caption.text);
        }

        @Override
        public void onCaptionReset() {
            AppContext.removeCallbacks(scrollTask);
            AppContext.removeCallbacks(clearCaptionTask);
        }
    };

    public LiveInteractiveFragment() {
    }

    /**
     * Changes speed only when a player control exists, the speed differs and the player is READY.
     * The buffered lead is logged with it, e.g. 12000 ms buffered at position 9000 gives 3000 ms.
     */
    private void setPlaybackSpeed(float speed) {
        PlayerControl playerControl = livePlayer.createPlayerControl();
        if (playerControl == null || Float.compare(playerControl.getPlaybackSpeed(), speed) == 0
                || playerState != Player.STATE_READY) {
            return;
        }
        long bufferedPosition = playerControl.getBufferedPositionMs() - playerControl.getCurrentPosition();
        livePlayer.getLogger().log("[QualityMonitor]" + "buffered:" + bufferedPosition + "ms" +
                ", setPlaybackSpeed:" + speed);
        Log.debug("LiveQuality", "buffered:" + bufferedPosition + "ms" +
                ", setPlaybackSpeed:" + speed);

        playerControl.setPlaybackSpeed(speed);
    }

    @Override
    public void onSystemMessage(SystemMessage message) {
        livePlayer.getLogger().log("[LiveInteractiveFragment]onSystemMessage:" + message.action);
        MessageDispatcher.SystemMessageAction action = MessageDispatcher.SystemMessageAction.fromAction(message.action);
        switch (action) {
            case RESUME:
                resumeLive();
                break;
            case PAUSE:
                pauseLive();
                break;
            case STOP:
                // STOP only marks the end. The ended panel opens later, from a playback-state or
                // status check, once the player buffers.
                liveEnded = true;
                break;
            case CHANGE_POLL_STATE:
                // A poll started or ended: the list, counts and hint are refreshed from a new
                // live-info fetch.
                refreshPollState(message);
                break;
            default:
                break;
        }
    }

    /**
     * A purchase shows as a notice of the paid-text view, which the dispatcher gives it; nothing
     * else in the room changes.
     */
    @Override
    public void onProductMessage(ProductMessage productMessage) {
    }

    /**
     * Refetches the live info, then updates the poll button count, the poll list and the button's
     * hiding in fullscreen. A message with a started status also records the poll as announced and
     * schedules the new-poll hint; a null message, as after the poll page returns, only refreshes.
     */
    private void refreshPollState(final SystemMessage systemMessage) {
        NetworkLive.getLiveInfo(liveRoomInfo.live.liveId.longValue()).then(new PromisedTask.TaskCallback<Live.GetLiveInfoResponse>() {

            @Override
            protected void onDone(Live.GetLiveInfoResponse response) {
                View pollsButton = bottomToolbar != null
                        ? bottomToolbar.getButtonView(LiveBottomToolbarViewHolder.Button.Poll) : null;
                updateVoteCount(pollsButton, response.polls);

                if (pollsButton != null && systemMessage != null && Live.Poll.STATE_STARTED.equals(systemMessage.newStatus)) {
                    // Once recorded here, the polling loop's showNewPolls finds the key and does
                    // not hint this poll again.
                    shownPollIds.add("" + systemMessage.pollId + liveRoomInfo.live.liveId);
                    scheduleNewPollHint(pollsButton);
                }
                if (pollAdapter != null) {
                    pollAdapter.setPolls(filterPendingPolls(response.polls), pollAdapterConfig);
                    pollAdapter.notifyDataSetChanged();
                }
                if (pollsButton != null) {
                    // Registered so the poll button hides with the other views in fullscreen.
                    panelController.addHiddenViews(pollsButton);
                }
            }

            @Override
            protected void onError(int errorCode) {
                super.onError(errorCode);
            }
        });
    }

    @Override
    public void onHostMessage(final HostMessage message) {
        // A message without info carries nothing to apply.
        if (message == null || message.info == null) {
            return;
        }

        MessageDispatcher.HostMessageAction action = MessageDispatcher.HostMessageAction.fromAction(message.action);
        switch (action) {
            case CHANGE_SKU:
                if (shopPanel != null) {
                    // The cabinet shows the SKU, and the SKU panel scrolls to its index in the
                    // live's SKU list, or to the first item when the SKU is not listed.
                    shopPanel.showSku(message.info.skuGUID);
                    productFragment.scrollToSku(findSkuIndex(message.info.skuGUID));
                }
                break;
            case CHANGE_PRODUCT:
                if (shopPanel != null) {
                    // The cabinet and, once made, the product bar's shop list both mark the host's
                    // product.
                    shopPanel.selectProduct(message.info.productId);
                }
                if (shopFragment != null) {
                    shopFragment.selectProduct(message.info.productId);
                }
                break;
            case ENABLE_CHAT:
                // Not silent, so the viewer gets a message that comments were turned on or off.
                setPublicChatEnabled(message.info.enableChat, false);
                break;
            case CHANGE_SLIDE:
                onSlideChanged(message.info.fileId);
                break;
            case CHANGE_LOOK:
                Log.debug("LiveInteractiveFragment", "onHostMessage->CHANGE_LOOK:" + message);
                // Look and products are updated first in every case. The try-look steps below run
                // only when the package check passes; otherwise the method returns here.
                applyLook(message.info);
                updateLookProducts(message.info);
                if (!PackageUtils.isYouCamMakeup()) {
                    return;
                }

                // Brand lives show the brand look and never offer try-look.
                if (isBrandLive) {
                    if (bottomToolbar != null) {
                        bottomToolbar.setButtonEnabled(LiveBottomToolbarViewHolder.Button.TryLook, false);
                    }
                    applyBrandLook(message.info);
                } else {
                    // Other lives offer try-look unless the look is of the original type, and may
                    // show the notice for a look not seen before.
                    boolean canTryLook = !isOriginalType(lookGuid);
                    if (bottomToolbar != null) {
                        bottomToolbar.setButtonEnabled(LiveBottomToolbarViewHolder.Button.TryLook, canTryLook);
                    }
                    onProductChanged(lookGuid + liveRoomInfo.live.liveId);
                }

                // In a replay the camera intent is forwarded at once.
                if (isReplay && liveRoomListener != null) {
                    liveRoomListener.handleIntent(buildCameraIntent());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the try-look notice for a look key not seen before and records the key; a key seen
     * before hides the notice. In a replay the notice stays hidden even for a new key.
     */
    private void onProductChanged(String look) {
        if (containsId(look, tryLookIds)) {
            tryLookIds.add(look);
            if (bottomToolbar != null) {
                bottomToolbar.setTryLookNoticeVisible(!isReplay);
            }
        } else if (bottomToolbar != null) {
            bottomToolbar.setTryLookNoticeVisible(false);
        }
    }

    /**
     * Returns true when id is absent from ids, and also when ids is null or empty; returns false
     * as soon as an equal entry is found. Callers read true as the id being new.
     */
    private boolean containsId(String id, List<String> ids) {
        if (CollectionUtils.isNullOrEmpty(ids)) {
            return true;
        }
        for (String id1 : ids) {
            if (id1.equals(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ends try-look, hides its notice and forwards the camera intent. The first time ever, a
     * dialog asks first. The preference is set before the answer, so a cancel still counts as
     * shown and later taps skip the dialog. Nothing happens without a fragment callback.
     */
    private void confirmEndTryLook() {
        if (fragmentCallback != null) {
            if (LivePrefs.isEverPopTrylookDialogLive()) {
                fragmentCallback.endTryLook();
                bottomToolbar.setTryLookNoticeVisible(false);
                if (liveRoomListener != null) {
                    liveRoomListener.handleIntent(buildCameraIntent());
                }
            } else {
                LivePrefs.setEverPopTrylookDialogLive(true);
                new AlertDialog.ThemedBuilder(getActivity())
                        .useNoTitleStyle()
                        .setNegativeButton(R.string.daltarex_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.daltarex_okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fragmentCallback.endTryLook();
                                bottomToolbar.setTryLookNoticeVisible(false);
                                if (liveRoomListener != null) {
                                    liveRoomListener.handleIntent(buildCameraIntent());
                                }
                            }
                        })
                        .setMessageRes(R.string.daltarex_try_look)
                        .createAndShow();
            }
        }
    }

    /**
     * Updates the chat button and the chat list's enabled state. Silent mode, used for history
     * replay, skips the on/off message so past switches do not pop up as news.
     */
    private void setPublicChatEnabled(boolean enabled, boolean silent) {
        if (bottomToolbar != null) {
            bottomToolbar.setButtonEnabled(LiveBottomToolbarViewHolder.Button.PublicChat, enabled);
        }
        if (slideListener != null) {
            slideListener.setChatEnabled(enabled, silent);
        }
        if (liveEventListener != null && !silent) {
            liveEventListener.showMessage(enabled
                    ? DaltaRex.getContext().getString(R.string.daltarex_turn_on_comment)
                    : DaltaRex.getContext().getString(R.string.daltarex_turn_off_comment));
        }
    }

    /**
     * enabled drives the caption button; selected drives whether the caption text shows.
     */
    private void setCaptionEnabled(boolean enabled, boolean selected) {
        if (bottomToolbar != null) {
            bottomToolbar.setButtonEnabled(LiveBottomToolbarViewHolder.Button.Caption, enabled);
        }
        setCaptionVisible(selected);
    }

    /**
     * Falls back to the audience mode before the top toolbar exists.
     */
    public LiveTopToolbarViewHolder.Mode getToolbarMode() {
        return topToolbar != null ? topToolbar.getMode()
                : LiveTopToolbarViewHolder.Mode.LIVE_AUDIENCE;
    }

    /**
     * Linear search by SKU GUID. It returns 0, the first item, when no SKU matches.
     */
    private int findSkuIndex(String skuGuid) {
        List<Live.Sku> skuList = liveRoomInfo.live.skus;
        for (int i = 0; i < skuList.size(); i++) {
            if (skuList.get(i).skuGUID.equals(skuGuid)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The share listener hears of every tap. Without a login token a login prompt shows; otherwise
     * a share-now dialog is built on the UI thread.
     */
    private void onShareClick(View view) {
        shareListener.onShareClicked(view);
        if (DaltaRex.getAccount().getToken() == null) {
            liveEventListener.showLoginPrompt("live_share");
        } else {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SimpleMessageDialog.ButtonData cancelButtonViewData = new SimpleMessageDialog.ButtonData(DaltaRex.getContext().getString(R.string.daltarex_cancel), null, true, SimpleMessageDialog.ButtonData.STYLE_NEGATIVE);
                    SimpleMessageDialog.ButtonData shareNowButtonViewData = new SimpleMessageDialog.ButtonData(DaltaRex.getContext().getString(R.string.daltarex_share_now), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            liveEventListener.openLiveShare();
                        }
                    }, true, SimpleMessageDialog.ButtonData.STYLE_POSITIVE);
                    new SimpleMessageDialog.Builder(getActivity(), false)
                            .setLayoutType(SimpleMessageDialog.LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON)
                            .setNegativeButton(cancelButtonViewData)
                            .setPositiveButton(shareNowButtonViewData)
                            .setMessage(DaltaRex.getContext().getString(R.string.daltarex_msg_share) + "\u2764", SimpleMessageDialog.ButtonData.STYLE_MESSAGE)
                            .build()
                            .show();
                }
            });
        }
    }

    /**
     * Shows the hint above the poll button unless the poll list is open. The first time, it places
     * the hint at the button's on-screen left minus 20dp and top minus 63dp. Later shows reuse
     * that spot, and the layout listener moves the hint when the button shifts.
     */
    private void showNewPollHint(View vote) {
        if (pollRecyclerView.getVisibility() == View.VISIBLE) {
            return;
        }
        // The root is cast to RelativeLayout because the hint placement uses RelativeLayout
        // margins.
        RelativeLayout parent = (RelativeLayout) getView();
        if (parent == null) {
            return;
        }
        if (newPollHint == null) {
            newPollHint = parent.findViewById(R.id.new_poll_hint);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            vote.getGlobalVisibleRect(tmpRect);
            hintLeftX = tmpRect.left;
            params.setMargins(
                    tmpRect.left
                            - ResourceUtils.getDimensionPixelSize(
                            R.dimen.t20dp),
                    tmpRect.top
                            - ResourceUtils.getDimensionPixelSize(
                            R.dimen.t63dp),
                    0,
                    0);
            newPollHint.setLayoutParams(
                    params);
        }
        newPollHint.setVisibility(View.VISIBLE);
    }

    private void hideNewPollHint() {
        // Only a shown hint is hidden, and the layout listener that keeps it aligned is dropped
        // along with it.
        if (newPollHint != null && newPollHint.getVisibility() == View.VISIBLE) {
            newPollHint.setVisibility(View.GONE);
            rightIcons.removeOnLayoutChangeListener(layoutListener);
        }
    }

    /**
     * Audience list for this live id, or for id 0 when the room has no live.
     */
    private void initAudienceList() {
        if (liveRoomInfo != null && liveRoomInfo.live != null) {
            audienceList = AudienceAdapter.create(getActivity(), liveRoomInfo.live.liveId.longValue());
        } else {
            audienceList = AudienceAdapter.create(getActivity(), 0L);
        }
    }

    /**
     * dismiss all visible panels
     *
     * @return true if at least one panel is dismissed
     */
    final boolean dismissPanels() {
        // The || chain stops at the first panel that closes, so one call closes at most one panel.
        // Panels are checked in the order product bar, profile, gift, coin, caption.
        return dismissProductBar() || dismissProfilePopup() || dismissGiftPanel() || dismissCoinPanel() || dismissCaptionPanel();
    }

    /**
     * Slides the poll list out if shown, lets fullscreen hide it, and puts the info panel back as
     * the last swipe left it. Returns whether the list was open.
     */
    protected boolean hidePollList() {
        boolean needHide = pollRecyclerView != null && pollRecyclerView.getVisibility() == View.VISIBLE;
        if (needHide) {
            pollRecyclerView.slideOut();
            panelController.addHiddenViews(pollRecyclerView);
            if (infoPanel != null) {
                infoPanel.setVisibility(infoPanelHidden ? View.INVISIBLE : View.VISIBLE);
            }
        }
        return needHide;
    }

    /**
     * Closes the gift panel through its toggle when it is shown; returns whether it did.
     */
    private boolean dismissGiftPanel() {
        View giftFrame = getGiftPanelView();
        boolean result = false;
        if (giftFrame != null && giftFrame.getVisibility() == View.VISIBLE) {
            toggleGiftPanel();
            result = true;
        }
        return result;
    }

    /**
     * Same as the gift case, for the coin panel.
     */
    private boolean dismissCoinPanel() {
        boolean result = false;
        View coinFrame = getCoinPanelView();
        if (coinFrame != null && coinFrame.getVisibility() == View.VISIBLE) {
            toggleCoinPanel();
            result = true;
        }
        return result;
    }

    /**
     * Same as the gift case, for the caption panel.
     */
    private boolean dismissCaptionPanel() {
        boolean result = false;
        View captionPanel = getCaptionPanelView();
        if (captionPanel != null && captionPanel.getVisibility() == View.VISIBLE) {
            toggleCaptionPanel();
            result = true;
        }
        return result;
    }

    /**
     * Hides the product bar and leaves compact layout when the bar is visible in the activity's
     * root. The views are found through the activity, so a dead activity gives false.
     */
    private boolean dismissProductBar() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            View parent = getActivity().findViewById(rootId);
            if (parent != null) {
                if (parent.findViewById(R.id.product_promotion_bottom_bar_root) != null &&
                        parent.findViewById(R.id.product_promotion_bottom_bar_root).getVisibility() == View.VISIBLE) {
                    exitCompactLayout();
                    parent.findViewById(R.id.product_promotion_bottom_bar_root).setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hides the profile popup and its mask when shown; passing null to showAudienceProfile takes
     * its hiding path.
     */
    private boolean dismissProfilePopup() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            View layout = getActivity().findViewById(rootId);
            View container = getProfileView();
            if (container != null && container.getVisibility() == View.VISIBLE) {
                showAudienceProfile(null/*null for hide*/);
                if (layout.findViewById(R.id.audience_profile_popup_mask) != null) {
                    layout.findViewById(R.id.audience_profile_popup_mask).setVisibility(View.GONE);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * With null and a live activity, slides the profile container down and hides it. Otherwise it
     * makes the profile fragment on first use and toggles the container. When hidden, the
     * container slides up with its mask and shows the viewer, passed straight to an added fragment
     * or as arguments to one not yet added; when shown, it slides down and hides. Soft input,
     * product bar, gift and coin panels close first.
     */
    private void showAudienceProfile(final @Nullable Live.Viewer audienceInfo) {
        hideSubPanel();
        dismissProductBar();
        dismissGiftPanel();
        dismissCoinPanel();

        // These slide animations have no listener work; visibility is set directly next to each
        // start.
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_up);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_down);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        View parent = getProfileView();
        if (audienceInfo == null && LifecycleGuards.forActivity(getActivity()).evaluate() && parent != null) {
            parent.startAnimation(slideDownAnimation);
            parent.setVisibility(View.INVISIBLE);
        } else {
            if (profileFragment == null) {
                profileFragment = new AudienceProfileFragment();
                // The first viewer is passed as a string argument when the fragment is created.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id
                                .audience_profile_container, profileFragment)
                        .commit();
                Bundle args = new Bundle();
                args.putString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO",
                        audienceInfo.toString());
                profileFragment.setArguments(args);
            }
            if (parent != null
                    && LifecycleGuards.forActivity(
                    getActivity()).evaluate()) {
                View layout = getActivity().findViewById(rootId);
                if (parent.getVisibility() != View.VISIBLE) {
                    parent.startAnimation(slideUpAnimation);
                    parent.setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.audience_profile_popup_mask)
                            .setVisibility(View.VISIBLE);
                    Bundle args = new Bundle();
                    args.putString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO",
                            audienceInfo.toString());
                    if (profileFragment.isAdded()) {
                        profileFragment.showViewer(audienceInfo);
                    } else {
                        profileFragment.setArguments(args);
                    }
                } else {
                    parent.startAnimation(slideDownAnimation);
                    parent.setVisibility(View.GONE);
                    layout.findViewById(R.id.audience_profile_popup_mask)
                            .setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Popups from before the pause close on return, and fullscreen handling resumes.
        dismissProfilePopup();
        dismissGiftPanel();
        panelController.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fullscreen handling stops while paused; onResume enables it again.
        panelController.disable();
    }

    @Override
    protected void onLiveResumed() {
        // Follow state may have changed while the live was away.
        if (topToolbar != null) {
            topToolbar.refreshFollowButton();
        }
    }

    /**
     * Handles one back-style step in order: leave fullscreen, else close the poll list, else close
     * one panel. Returns whether something was closed.
     */
    @Override
    public boolean isPipEnabled() {
        boolean handled;
        if (panelController.isFullscreen()) {
            handled = true;
            panelController.exitFullscreen();
        } else if (hidePollList()) {
            handled = true;
        } else {
            handled = dismissPanels();
        }
        return handled;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daltarex_fragment_live_audience,
                container, false);
    }

    /**
     * A down records the point and closes the gift panel and soft input. An up compares the drag:
     * a horizontal move over 25 px swipes the info panel, rightward out and leftward in. A move
     * under 25 px each way is a tap that closes the poll list, or else adds a like and toggles
     * player controls. E.g. down at x 100, up at x 180: moveX is -80, so a shown panel slides out.
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                View giftFrame = getGiftPanelView();
                if (giftFrame != null && giftFrame.getVisibility() == View.VISIBLE) {
                    toggleGiftPanel();
                }
                hideSubPanel();
                return false;
            case MotionEvent.ACTION_UP:
                touchUpX = event.getX();
                touchUpY = event.getY();

                float moveX = touchDownX - touchUpX;
                float moveY = touchDownY - touchUpY;

                // A swipe needs the x move to beat the y move and exceed 25 px; it is consumed
                // whether or not the panel moved.
                if (Math.abs(moveX) > Math.abs(moveY) && Math.abs(moveX) > 25) {
                    if (infoPanel != null) {
                        if (moveX < 0 && infoPanel.getVisibility() == View.VISIBLE) {
                            // Both animations are cancelled first so only one slide runs at a
                            // time.
                            slideOutAnimation.cancel();
                            slideInAnimation.cancel();
                            infoPanel.startAnimation(slideOutAnimation);
                        } else if (moveX > 0 && infoPanel.getVisibility() == View.INVISIBLE) {
                            slideOutAnimation.cancel();
                            slideInAnimation.cancel();
                            infoPanel.startAnimation(slideInAnimation);
                        }
                    }
                    return true;
                }
                // A tap: both moves under 25 px. Moves between the swipe and tap cases fall
                // through as unhandled.
                if (Math.abs(moveX) < 25 && Math.abs(moveY) < 25) {
                    if (pollRecyclerView != null && pollRecyclerView.getVisibility() == View.VISIBLE) {
                        pollRecyclerView.slideOut();
                        panelController.addHiddenViews(pollRecyclerView);
                        infoPanel.setVisibility(infoPanelHidden ? View.INVISIBLE : View.VISIBLE);
                        return true;
                    }
                    // Taps add likes only outside fullscreen and while the heart unit can emit.
                    if (!panelController.isFullscreen() && flyingHeartHolder.canEmit()) {
                        likeHolder.addLike();
                    }
                    // show or hide player control
                    if (LivePrefs.isShowPlayerStatusView()) {
                        toggleControls();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without room info the activity is finished; onActivityCreated and onDestroyView then
        // skip their room work.
        if (liveRoomInfo == null && getActivity() != null) {
            getActivity().finish();
            Log.warn("LiveInteractiveFragment", "mLiveRoomInfo is null ");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (liveRoomInfo == null) {
            return;
        }
        final View root = getView();
        if (root == null) {
            return;
        }
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed only in compact layout. A down toggles controls, closes a
                // panel and leaves compact layout; an up counts as a click.
                boolean handled = toolbarCompact;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                    dismissPanels();
                    exitCompactLayout();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return handled;
            }
        });

        final ScrollView videoAreaScroll = (ScrollView) root.findViewById(R.id.video_area_scroll);
        if (videoAreaScroll != null) {
            videoAreaScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true keeps the scroll view's own touch handling from running, so
                    // it never scrolls under the finger. Every event tries to close a panel and
                    // leaves compact layout.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hideSubPanel();
                    }
                    dismissPanels();
                    onVideoTouch(v, event);
                    exitCompactLayout();
                    return true;
                }
            });
        }

        rightIcons = root.findViewById(R.id.right_icons);
        chatWindow = root.findViewById(R.id.chat_window);
        captionText = (TextView) root.findViewById(R.id.daltarex_caption_text);
        captionBackground = (TextView) root.findViewById(R.id.daltarex_caption_text_background);
        // Lets the caption text be scrolled by code, as scrollTask does.
        captionText.setMovementMethod(new ScrollingMovementMethod());
        videoDebugText = (TextView) root.findViewById(R.id.daltarex_video_debug_text);
        captionDebugText = (TextView) root.findViewById(R.id.daltarex_caption_debug_text);
        // Debug overlays show only in developer mode.
        if (DeveloperUtils.isDeveloperMode()) {
            videoDebugText.setVisibility(View.VISIBLE);
            captionDebugText.setVisibility(View.VISIBLE);
        }

        // Touches on the chat go to the video gesture logic, without the panel and compact-layout
        // steps.
        chatWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onVideoTouch(v, event);
            }
        });

        boolean isHighLatency = false;
        if (liveRoomInfo != null && liveRoomInfo.live != null) {
            // A missing high-latency flag counts as false.
            isHighLatency = DefaultValues.booleanOrFalse(liveRoomInfo.live.highLatency);
        }
        // The player wraps the shared player and the high-latency flag, and reports its callbacks
        // to this fragment.
        livePlayer = LivePlayer.create(
                getActivity(),
                (AspectRatioFrameLayout) root.findViewById(R.id.video_frame),
                this,
                isHighLatency, LivePlayerBase.getPlayer());
        livePlayer.setCropMode(LivePlayer.CropMode.CENTER_INSIDE_MODE);
        livePlayer.setParentView(root.findViewById(R.id.live_container));
        livePlayer.setDebugViews(root.findViewById(R.id.status_view),
                LivePrefs.isShowPlayerStatusView());

        infoPanel = root.findViewById(R.id.info_panel);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_right_out);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The panel is marked hidden only when the slide-out finishes, and shown as soon as
            // the slide-in starts.
            @Override
            public void onAnimationEnd(Animation animation) {
                infoPanelHidden = true;
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_right_in);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                infoPanelHidden = false;
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        initAudienceList();

        pollRecyclerView = (PollRecyclerView) root.findViewById(R.id.pollingList);

        productImageContainer = root.findViewById(R.id.skuPanelContainer);
        // A tap on the SKU panel opens the product list.
        productImageContainer.setOnClickListener(skuPanelClickListener);

        productImageView = (ImageView) root.findViewById(R.id.skuThumbnail);

        topToolbar = new TopToolbar(getActivity(),
                root.findViewById(R.id.live_top_toolbar), audienceList, liveRoomInfo, "");
        View closeView = root.findViewById(R.id.live_close_container);
        ImageView brandLogo = (ImageView) root.findViewById(R.id.brand_logo);
        controlsHolder = new ControlsHolder(getActivity(),
                root.findViewById(R.id.controls_root), livePlayer);
        likeHolder = new LikeButtonHolder(getActivity(),
                root.findViewById(R.id.like_container));

        // Chat entries carry their author in the view tag; a tap opens that author's profile.
        slideListener = new LiveSlideListener(getActivity(), chatWindow,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiveSlideListener.ChatItem message = (LiveSlideListener.ChatItem) v.getTag();
                        Live.Viewer audience = new Live.Viewer();
                        audience.userId = Long.valueOf(message.userId);
                        audience.displayName = message.displayName;
                        audience.avatarUrl = message.avatarUrl;
                        showAudienceProfile(audience);
                    }
                });

        // Tapping a viewer in the paid messages opens their profile.
        paidTextHolder = new PaidTextHolder(root.findViewById(R.id.paid_text_container),
                new PaidMessageAdapter.OnViewerClickListener() {
                    @Override
                    public void onViewerClick(Live.Viewer audience) {
                        showAudienceProfile(audience);
                    }
                });

        // While the chat input shows, the toolbars, likes, cabinet, paid texts, chat and captions
        // hide. When it hides, the video moves back down and each returns, except those kept
        // hidden in fullscreen.
        chatBar = new MessageInputController(getActivity(),
                root.findViewById(R.id.chat_message_bar), liveRoomInfo,
                new MessageInputController.OnVisibilityListener() {
                    @Override
                    public void onVisible() {
                        if (topToolbar != null) {
                            topToolbar.hide();
                        }
                        if (bottomToolbar != null) {
                            bottomToolbar.hide();
                        }
                        if (likeHolder != null) {
                            likeHolder.hide();
                        }
                        if (shopPanel != null) {
                            shopPanel.setCabinetVisible(false);
                        }
                        if (paidTextHolder != null) {
                            paidTextHolder.setVisible(false);
                        }
                        chatWindow.setVisibility(View.INVISIBLE);
                        if (captionEnabled && captionSelected) {
                            setCaptionVisible(false);
                        }
                    }

                    @Override
                    public void onHidden() {
                        // Undoes the upward shift made by adjustLayoutForInput.
                        livePlayer.animateTranslationY(0);
                        if (topToolbar != null) {
                            topToolbar.show();
                        }
                        if (bottomToolbar != null && !panelController.isFullscreen()) {
                            bottomToolbar.show();
                        }
                        if (likeHolder != null && !panelController.isFullscreen()) {
                            likeHolder.show();
                        }
                        if (shopPanel != null) {
                            shopPanel.setCabinetVisible(true);
                        }
                        if (paidTextHolder != null) {
                            paidTextHolder.setVisible(true);
                        }
                        if (!panelController.isFullscreen()) {
                            chatWindow.setVisibility(View.VISIBLE);
                        }
                        // Captions return only when they are enabled and a language is picked.
                        if (captionEnabled && captionSelected) {
                            setCaptionVisible(true);
                        }
                    }
                });

        cameraGestureHint = (TextView) root.findViewById(R.id.cameraGestureHintTextView);

        resumePanel = root.findViewById(R.id.live_resume_panel);

        View live = root.findViewById(R.id.live_container);

        trainingSlide = (TrainingSlideView) root.findViewById(R.id.trainingSlide);

        // The slide animator links the close view, brand logo, training slide, video and SKU panel
        // with the chat listener.
        slideAnimator = new SlideAnimator.Builder()
                .leaveMessageView(closeView)
                .bannerView(brandLogo)
                .sidePanelView(trainingSlide)
                .slideView(live)
                .skuPanelView(productImageContainer)
                .listener(slideListener)
                .build();

        // Order matters here: releasePlayer shuts any scheduler and releases the dispatcher, then
        // onLiveStarted makes a fresh scheduler and starts the heartbeat, polling and quality
        // monitor.
        setupBottomToolbar(root);
        setupGiftFragment();
        setupCoinFragment();
        releasePlayer();
        onLiveStarted();
        // Slide URLs are fetched here so that the history can replay slide changes.
        fetchSlideInfo();
        initVideoAreaOffset();

        panelController = new FullscreenController.FullscreenControllerBuilder()
                .setActivity(getActivity())
                .setRootView(root)
                .setContainer(live)
                .setSecondaryView(infoPanel)
                .setSlideView(trainingSlide)
                .setTopCaption(captionText)
                .setBottomCaption(captionBackground)
                .setToggleIcon(root.findViewById(R.id.live_train_slide_fullscreen_btn))
                .setListener(new FullscreenController.FullscreenListener() {
                    @Override
                    public void onFullscreenIdle() {
                        // When fullscreen goes idle, the slide's leave-message view and the slide
                        // itself hide.
                        trainingSlide.hideLeaveMessage();
                        slideAnimator.hide();
                    }

                    @Override
                    public void onFullscreenEntered() {
                        // Entering fullscreen closes one panel and the caption panel, then brings
                        // captions back if a language is picked.
                        dismissPanels();
                        dismissCaptionPanel();
                        if (captionEnabled && captionSelected) {
                            setCaptionVisible(true);
                        }
                    }
                })
                .build();
        // These views hide in fullscreen; poll views are added later as they appear.
        panelController.addHiddenViews(
                chatWindow,
                root.findViewById(R.id.live_bottom_toolbar),
                root.findViewById(R.id.like_container));
        trainingSlide.setImageViewOnTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Slide touches count as video gestures only in fullscreen.
                if (!panelController.isFullscreen()) {
                    return false;
                }
                return onVideoTouch(v, event);
            }
        });
    }

    /**
     * Caption text and its background always share visibility.
     */
    private void setCaptionVisible(boolean visible) {
        if (captionText != null) {
            captionText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (captionBackground != null) {
            captionBackground.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a hint with a 300 ms scale-fade, then clears the text 1 s after the animation ends. A
     * pending clear is removed and a running animation is cancelled without its listener first, so
     * an older hint's end cannot clear the new text early.
     */
    private void showHintText(CharSequence hint) {
        mainHandler.removeCallbacks(clearHintTask);
        cameraGestureHint.setText(hint);
        cancelAnimator(hintAnimator);
        hintAnimator = ViewAnimationUtils.createScaleFadeAnimator(
                cameraGestureHint, 300L);
        hintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hintAnimator = null;
                mainHandler.postDelayed(clearHintTask, 1000 /*1s*/);
            }
        });
        hintAnimator.start();
    }

    /**
     * Listeners are removed before cancel so that the cancel does not run the end callback.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * Sets the collapsed video offset once, to 30% of the display height upward; e.g. a 2000 px
     * tall display gives -600. A nonzero value already set is kept.
     */
    private void initVideoAreaOffset() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            if (videoAreaOffsetY == 0f) {
                videoAreaOffsetY = -size.y * 0.3f;
            }
        }
    }

    private void handleProductBar(final Live.GetStaticLiveInfoResponse info) {
        if (getActivity() != null) {
            View productBar = getActivity().findViewById(R.id
                    .product_promotion_bottom_bar_root);
            dismissPanels();
            if (productFragment == null) {
                setupProductPanel(info);
            } else if (productBar != null && productBar.getVisibility() == View.VISIBLE) {
                exitCompactLayout();
                productBar.setVisibility(View.GONE);
            } else {
                enterCompactLayout();
                if (productBar != null) {
                    productBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the brand logo when the static info has one. Any failure while loading it is ignored
     * and leaves the logo as it was.
     */
    private void loadBrandLogo(Live.GetStaticLiveInfoResponse info) {
        if (info == null || TextUtils.isEmpty(info.brandLogo)) {
            return;
        }

        try {
            if (getView() != null) {
                ImageView brandLogo = (ImageView) getView().findViewById(R.id.brand_logo);
                brandLogo.setImageURI(Uri.parse(info.brandLogo));
                brandLogo.setVisibility(View.VISIBLE);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The gift button follows the static info flag only when the flag is present.
     */
    private void updateGiftButton(Live.GetStaticLiveInfoResponse info) {
        if (bottomToolbar != null && info != null && info.enableGift != null) {
            bottomToolbar.setButtonEnabled(LiveBottomToolbarViewHolder.Button.Gift, info.enableGift.booleanValue());
        }
    }

    /**
     * Runs after the join. It stores the SKUs and the survey URL template, then loads the logo,
     * sets the gift button and builds the cabinet, which setupShopPanel makes only once.
     */
    private void fetchStaticLiveInfo() {
        NetworkLive.getStaticLiveInfo(liveRoomInfo.live.liveId).then(new PromisedTask.TaskCallback<Live.GetStaticLiveInfoResponse>() {
            @Override
            protected void onDone(Live.GetStaticLiveInfoResponse info) {
                if (info != null) {
                    skus = info.skus;
                    urlTemplate = info.surveyUrl;
                }
                loadBrandLogo(info);
                updateGiftButton(info);
                setupShopPanel(info);
            }
        });
    }

    /**
     * Applies past host messages in order, so the screen matches a viewer who was there from the
     * start: chat switches silently, slide changes and look changes. A look with a GUID here also
     * starts try-look through the callback.
     */
    private void replayHistory(List<Live.GetStaticLiveInfoResponse.HistoryMsg> hostMsgs) {
        if (CollectionUtils.isNullOrEmpty(hostMsgs)) {
            return;
        }
        for (Live.GetStaticLiveInfoResponse.HistoryMsg historyMsg : hostMsgs) {
            if ("host".equals(historyMsg.type)) {
                if (MessageDispatcher.HostMessageAction.fromAction(historyMsg.data.action) == MessageDispatcher.HostMessageAction.ENABLE_CHAT) {
                    setPublicChatEnabled(historyMsg.data.info.enableChat, true);
                } else if (MessageDispatcher.HostMessageAction.fromAction(historyMsg.data.action) == MessageDispatcher.HostMessageAction.CHANGE_SLIDE) {
                    onSlideChanged(historyMsg.data.info.fileId);
                } else if (MessageDispatcher.HostMessageAction.fromAction(historyMsg.data.action) == MessageDispatcher.HostMessageAction.CHANGE_LOOK) {
                    applyLook(historyMsg.data.info);
                    updateLookProducts(historyMsg.data.info);
                    if (PackageUtils.isYouCamMakeup()) {
                        if (isBrandLive) {
                            if (bottomToolbar != null) {
                                bottomToolbar.setButtonEnabled(LiveBottomToolbarViewHolder.Button.TryLook, false);
                            }
                            applyBrandLook(historyMsg.data.info);
                        } else {
                            // In history, try-look is offered when the look GUID is not empty.
                            boolean canTryLook = !TextUtils.isEmpty(lookGuid);
                            if (bottomToolbar != null) {
                                bottomToolbar.setButtonEnabled(LiveBottomToolbarViewHolder.Button.TryLook, canTryLook);
                            }
                            onProductChanged(lookGuid + liveRoomInfo.live.liveId);
                            if (canTryLook && fragmentCallback != null) {
                                fragmentCallback.startTryLook();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null id or -1 means no slide: the fullscreen controller resumes, and if it did not, the
     * slide hides. Otherwise the controller pauses and the slide image loads from slideUrls; the
     * slide shows only when the load result is not -1. Load errors are ignored.
     */
    @SuppressLint("CheckResult")
    private void onSlideChanged(Long fileId) {
        if (fileId == null || fileId.longValue() == -1L) {
            if (!panelController.resume()) {
                slideAnimator.hide();
            }
            return;
        }

        panelController.pause();

        trainingSlide.loadImage(slideUrls.get(fileId.longValue())).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                if (result.intValue() != -1) {
                    slideAnimator.show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * A separate static-info fetch made at setup, used only for slides and history.
     */
    private void fetchSlideInfo() {
        NetworkLive.getStaticLiveInfo(liveRoomInfo.live.liveId).then(new PromisedTask.TaskCallback<Live.GetStaticLiveInfoResponse>() {
            @Override
            protected void onDone(Live.GetStaticLiveInfoResponse info) {
                if (info != null) {
                    collectSlides(info);
                    replayHistory(info.historyMsg);
                }
            }
        });
    }

    /**
     * Each URL is the domain and path joined as strings, e.g. domain "d/" and path "s1.png" give
     * "d/s1.png". A later slide with the same file id replaces the earlier one.
     */
    private void collectSlides(Live.GetStaticLiveInfoResponse info) {
        if (info.slideInfo != null) {
            String domain = info.slideInfo.domain;
            for (Live.GetStaticLiveInfoResponse.Slide slide : info.slideInfo.slides) {
                slideUrls.put(slide.fileId, domain + slide.path);
            }
        }
    }

    /**
     * The cabinet of the live's products (or shop links, or SKUs) beside the video, with the SKU
     * panel that the host's SKU changes scroll. A tap on a product opens it, a tap on the product
     * count opens the product list.
     */
    private void setupShopPanel(final Live.GetStaticLiveInfoResponse info) {
        // Made at most once per fragment, and only with info and a live activity.
        if (info == null || shopPanel != null || !LifecycleGuards.forActivity(getActivity()).evaluate()) {
            return;
        }
        shopPanel = new LiveProductPromotionCabinetFragment();
        productFragment = new ProductSkuFragment();
        Bundle args = new Bundle();
        // The SKU panel gets only the room info, because its bundle is copied before the shop info
        // is added.
        args.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", liveRoomInfo.toString());
        productFragment.setArguments(new Bundle(args));
        // Shop info is passed only when there are products or shop links.
        if (!CollectionUtils.isNullOrEmpty(info.productIds) || !CollectionUtils.isNullOrEmpty(info.shopInfo)) {
            args.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", info.toString());
        }
        shopPanel.setArguments(args);
        shopPanel.setProductClickListener(new BaseProductFragment.OnProductClickListener() {
            @Override
            public void onProductAction(View button, QueryProductByLookResponse product, BaseProductFragment.OnProductClickListener.ActionType type) {
                if (product != null) {
                    // A cabinet tap logs a room-source event and opens the product.
                    sendProductEvent("Broadcast_Room");
                    productClickListener.onProductClicked(button, product.toString(), "Broadcast_Room");
                }
            }

            @Override
            public void onProductSelected(QueryProductByLookResponse product) {
            }
        });
        shopPanel.setEntryClickListener(skuPanelClickListener);
        // A live with shop links instead of products: a tap on the cabinet opens the first link.
        shopPanel.setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productClickListener.onProductClicked(v, info.shopInfo.get(0).url, "Broadcast_Room");
            }
        });
        // Added at once, so that a host's look change arriving next finds the cabinet attached.
        getChildFragmentManager().beginTransaction().add(R.id.product_promotion_cabinet_container, shopPanel).commitNowAllowingStateLoss();
    }

    /**
     * Enters compact layout and shows the product bar at 60% of the screen height plus 45dp, e.g.
     * 1200 px plus that dimension on a 2000 px screen. It then adds the shop list and SKU panel to
     * the bar, both given the shop and room info from one bundle.
     */
    private void setupProductPanel(final Live.GetStaticLiveInfoResponse info) {
        enterCompactLayout();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDisplayMetrics().heightPixels * 0.6f +
                        getResources().getDimensionPixelSize(R.dimen.t45dp)));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        getActivity().findViewById(R.id.product_promotion_bottom_bar_container)
                .setLayoutParams(params);
        getActivity().findViewById(R.id.product_promotion_bottom_bar_root).setVisibility(View.VISIBLE);
        // The SKU panel that the host's SKU changes already scrolled, if the cabinet made it.
        if (productFragment == null) {
            productFragment = new ProductSkuFragment();
        }
        shopFragment = new ProductShopFragment();
        getChildFragmentManager().beginTransaction().add(R.id.product_promotion_bottom_bar_container,
                shopFragment).add(R.id.product_promotion_bottom_bar_container, productFragment).commit();
        Bundle shopArguments = new Bundle();
        shopArguments.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", info.toString());
        shopArguments.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", liveRoomInfo.toString());
        shopFragment.setArguments(shopArguments);
        productFragment.setArguments(shopArguments);

        shopFragment.setOnProductClickListener(new BaseProductFragment.OnProductClickListener() {
            @Override
            public void onProductAction(View anchor, QueryProductByLookResponse data,
                    BaseProductFragment.OnProductClickListener.ActionType type) {
                // POST logs an event and opens the product; BUY_NOW opens it with a buy-now source
                // and logs nothing; other types are ignored.
                if (data == null) {
                    return;
                }
                switch (type) {
                    case POST:
                        sendProductEvent("Broadcast_Room_List");
                        productClickListener.onProductClicked(anchor, data.toString(), "Broadcast_Room_List");
                        break;
                    case BUY_NOW:
                        productClickListener.onProductClicked(anchor, data.toString(), "Broadcast_Room_List_Buy_Now");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onProductSelected(QueryProductByLookResponse product) {
                // Selecting a product forwards a sponsored intent, shrinks the page to the
                // floating window and logs the event.
                if (liveRoomListener != null) {
                    liveRoomListener.handleIntent(buildSponsoredIntent(product));
                }
                setUiMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);
                sendProductEvent("Broadcast_Room_List");
            }
        });
        if (!CollectionUtils.isNullOrEmpty(info.historyMsg)) {
            // The history is in order, so the last CHANGE_PRODUCT marks the shop list's product,
            // as it does the cabinet's.
            for (Live.GetStaticLiveInfoResponse.HistoryMsg historyMsg : info.historyMsg) {
                if ("host".equals(historyMsg.type) && historyMsg.data != null &&
                        MessageDispatcher.HostMessageAction.fromAction(historyMsg.data.action) ==
                                MessageDispatcher.HostMessageAction.CHANGE_PRODUCT) {
                    shopFragment.applyHostMessage(historyMsg);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for this request code that carries data counts, and only an OK result with
        // a poll list refreshes polls.
        if (requestCode == 48179 && data != null) {
            if (resultCode == Activity.RESULT_OK && pollAdapter != null) {
                refreshPollState(null);
            }
        }
    }

    /**
     * Marks the layout compact, hides the info panel, sets the top toolbar to compact and shrinks
     * the video area to dimAlpha. The root turns black when the shrink starts, and the video area
     * moves to videoAreaOffsetY when it ends. Repeated calls run the shrink again.
     */
    private void enterCompactLayout() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            final Activity activity = getActivity();
            toolbarCompact = true;
            if (infoPanel != null) {
                infoPanel.setVisibility(View.INVISIBLE);
            }
            topToolbar.setMode(LiveTopToolbarViewHolder.Mode.COMPACT);
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    activity.findViewById(rootId)
                            .setBackgroundColor(ResourceUtils.getColor2(R.color.daltarex_color_black));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    activity.findViewById(R.id.video_area_scroll).setY(videoAreaOffsetY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
            AudienceFragment.TransitionAnimator.shrink(activity.findViewById(R.id.video_area_scroll),
                    dimAlpha,
                    listener);
        }
    }

    /**
     * Reverses enterCompactLayout only when the layout is compact, so callers may call it freely;
     * the root background turns transparent as the restore starts.
     */
    final void exitCompactLayout() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            final Activity activity = getActivity();
            if (toolbarCompact) {
                toolbarCompact = false;
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.VISIBLE);
                }
                topToolbar.setMode(LiveTopToolbarViewHolder.Mode.LIVE_AUDIENCE);
                Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        activity.findViewById(rootId)
                                .setBackgroundColor(ResourceUtils.getColor2(R.color.daltarex_color_transparent));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                };
                AudienceFragment.TransitionAnimator.restore(activity.findViewById(R.id.video_area_scroll),
                        listener);
            }
        }
    }

    /**
     * Releases the shared dispatcher first, dropping listeners from a previous room, then binds
     * this fragment's chat, gift, caption and host listeners and a disabled heart unit. On join
     * success it fetches static info, connects the socket with the join data and switches to a
     * dispatcher-fed heart unit. It also sets up captions when they are supported and offered, and
     * starts the 500 ms caption sync loop. A failed join is only logged.
     */
    private void subscribeMessages() {
        final MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.release();
        dispatcher.setChatListener(slideListener);
        dispatcher.setGiftListener(paidTextHolder);
        dispatcher.setCaptionListener(captionListener);
        dispatcher.bindActivity(getActivity());
        dispatcher.setHostListener(this);

        flyingHeartHolder = new FlyingHeartUnit.DisabledUnit(getActivity());
        panelController.setFlyingHeartController(flyingHeartHolder);
        dispatcher.setHeartListener(flyingHeartHolder);

        final long liveId = liveRoomInfo.live.liveId;
        final FutureCallback<Live.JoinLiveResponse> callback = new FutureCallback<Live.JoinLiveResponse>() {
            @Override
            public void onSuccess(Live.JoinLiveResponse data) {
                fetchStaticLiveInfo();
                dispatcher.connect(String.valueOf(liveId), data);
                flyingHeartHolder = new
                        FlyingHeartUnit.DispatcherUnit(getActivity());
                dispatcher.setHeartListener(flyingHeartHolder);
                if (LivePrefs.isCaptionSupported() && data != null && data.speechCaption != null) {
                    speechLangs = data.speechCaption.live.langs;
                    speechCaption = data.speechCaption;
                    captionEnabled = speechCaption != null;
                    // A language picked earlier overrides the caption default.
                    if (!TextUtils.isEmpty(productType)) {
                        speechCaption.lang.def = productType;
                    }
                    setCaptionEnabled(captionEnabled, captionSelected);
                    MessageDispatcher.getInstance().startCaptionPolling(speechCaption.captionDownloadUrl,
                            speechCaption.lang.def,
                            String.valueOf(speechCaption.offset));
                    showCaptionFragment();

                    if (captionFragment != null) {
                        captionFragment.setListener(LiveInteractiveFragment.this);
                    }
                }
                // The player control is taken once for the whole loop.
                final PlayerControl playerControl = livePlayer.createPlayerControl();
                // Every 500 ms while playing, caption timing is aligned to the player position.
                // The loop lasts as long as the fragment, through pauses and buffering.
                AppContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends once the fragment is no longer added.
                        if (!isAdded()) {
                            return;
                        }
                        if (playerControl != null && playerControl.isPlaying()) {
                            MessageDispatcher.getInstance().dispatchCaptions(playerControl.getCurrentPosition());
                            if (captionDebugText != null && DeveloperUtils.isDeveloperMode()) {
                                AppContext.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        captionDebugText.setText("Buffer " + String.valueOf((playerControl.getBufferedPositionMs() - playerControl.getCurrentPosition()) / 1000L) + " sec" + ", V: " + String.valueOf(playerControl.getCurrentPosition() / 1000L) + " sec, ");
                                    }
                                });
                            }
                        }
                        AppContext.postDelayed(this, 500L);
                    }
                }, 500L);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.error("LiveInteractiveFragment", "", t);
            }
        };
        FutureUtils.addCallback(joinLive(), callback);
    }

    /**
     * The gift panel gets the room info as a string argument and is added as a child fragment.
     */
    private void setupGiftFragment() {
        giftFragment = new GiftPanelFragment();
        Bundle args = new Bundle();
        args.putString("ARG_LIVE_ROOM_INFO",
                liveRoomInfo.toString());
        giftFragment.setArguments(args);

        getChildFragmentManager().beginTransaction()
                .add(R.id.gift_fragment, giftFragment).commit();

        chatBar.setOnInputListener(new MessageInputController.OnInputListener() {
        });
    }

    private void setupCoinFragment() {
        coinFragment = new CoinFragment();
        Bundle args = new Bundle();
        args.putString("ARG_LIVE_ROOM_INFO",
                liveRoomInfo.toString());
        coinFragment.setArguments(args);

        getChildFragmentManager().beginTransaction()
                .add(R.id.coin_fragment, coinFragment).commit();
    }

    /**
     * Builds the bottom toolbar after the point-system check, so it appears asynchronously, and
     * not at all when the listener or check is missing. The mode starts as no-points and becomes
     * audience when the user has points. A training-type live overrides that with practice, and a
     * brand live with a nonzero brand user id overrides it with training. A failed check gives the
     * no-points mode.
     */
    private void setupBottomToolbar(final View root) {
        if (liveEventListener != null && liveEventListener.checkPointSystem() != null) {
            FutureUtils.addCallback(liveEventListener.checkPointSystem(), new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean hasPoints) {
                    LiveBottomToolbarViewHolder.Mode mode = LiveBottomToolbarViewHolder.Mode.LIVE_AUDIENCE_NO_POINT;
                    if (hasPoints.booleanValue()) {
                        mode = LiveBottomToolbarViewHolder.Mode.LIVE_AUDIENCE;
                    }
                    if (NetworkLive.Types.Training.value.equals(liveRoomInfo.live.type)) {
                        mode = LiveBottomToolbarViewHolder.Mode.PRACTICE_AUDIENCE;
                    }
                    if (liveRoomInfo.live.brandUserId != null && liveRoomInfo.live.brandUserId.longValue() != 0L &&
                            NetworkLive.Types.Brand.value.equals(liveRoomInfo.live.type)) {
                        mode = LiveBottomToolbarViewHolder.Mode.TRAINING_AUDIENCE;
                    }
                    bottomToolbar = new BottomToolbar(getActivity(), root.findViewById(R.id.live_bottom_toolbar),
                            mode);
                }

                @Override
                public void onFailure(Throwable ignored) {
                    bottomToolbar = new BottomToolbar(getActivity(), root.findViewById(R.id.live_bottom_toolbar),
                            LiveBottomToolbarViewHolder.Mode.LIVE_AUDIENCE_NO_POINT);
                }
            });
        }
    }

    /**
     * Opening closes the product bar and profile, slides the panel up, hides chat when the slide
     * ends, makes the toolbar and like button inert, and schedules an auto-close in 5 s. Closing
     * drops that pending close, slides the panel down, shows chat at the end and restores input.
     */
    private void toggleGiftPanel() {
        View view = getGiftPanelView();
        if (view == null) {
            return;
        }

        if (view.getVisibility() != View.VISIBLE) {
            dismissProductBar();
            dismissProfilePopup();
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_up);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chatWindow.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(slideUp);
            view.setVisibility(View.VISIBLE);
            giftFragment.setUserVisibleHint(true);
            bottomToolbar.setInteractive(false);
            likeHolder.setInteractive(false);
            scheduleGiftPanelHide(5000);
        } else {
            delayHandler.removeCallbacks(hidePollHintTask);
            Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_down);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chatWindow.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(slideDown);
            view.setVisibility(View.INVISIBLE);
            bottomToolbar.setInteractive(true);
            likeHolder.setInteractive(true);
        }
    }

    /**
     * Stores the picked language and checks it against the live speech languages. The loop stops
     * at the first match; with an empty list the flag keeps its previous value. A match puts
     * captions at the bottom, otherwise at top-start for scrolling text. Captions are then
     * resynced to the player.
     */
    @Override
    public void onLangChanged(String lang) {
        productType = lang;
        for (String speechLang : speechLangs) {
            captionMatchesLang = !TextUtils.isEmpty(productType) && productType.equals(speechLang);
            if (captionMatchesLang) {
                break;
            }
        }
        captionText.setGravity(captionMatchesLang ? Gravity.BOTTOM : Gravity.TOP | Gravity.START);
        captionSelected = true;
        long liveId = liveRoomInfo.live.liveId;
        PlayerControl playerControl = livePlayer.createPlayerControl();
        if (playerControl != null) {
            syncCaptions(playerControl, liveId);
        }
    }

    /**
     * A matching language restarts caption polling at the live's prefix and offset joined as
     * strings. Otherwise the server maps the current video time, in ms cast to int, to a caption
     * offset. Either way the video is then held until 10 s are buffered.
     */
    private void syncCaptions(PlayerControl playerControl, long liveId) {
        if (captionMatchesLang) {
            NetworkLive.getStaticLiveInfo(liveId).then(new PromisedTask.TaskCallback<Live.GetStaticLiveInfoResponse>() {
                @Override
                protected void onDone(Live.GetStaticLiveInfoResponse response) {
                    if (response != null && response.speechCaption != null && response.speechCaption.live != null) {
                        Live.SpeechCaption.CaptionLive live = response.speechCaption.live;
                        String offset = live.prefix + live.offset;
                        MessageDispatcher.getInstance().startCaptionPolling(speechCaption.captionDownloadUrl, productType, offset);
                        setCaptionEnabled(captionEnabled, captionSelected);
                    }
                }
            });
        } else {
            NetworkLive.getCaptionOffsetByVideotime(liveId, (int) playerControl.getCurrentPosition()).then(new PromisedTask.TaskCallback<Live.CaptionOffsetResponse>() {
                @Override
                protected void onDone(Live.CaptionOffsetResponse response) {
                    MessageDispatcher.getInstance()
                            .startCaptionPolling(speechCaption.captionDownloadUrl, productType, String.valueOf(response.captionOffset));
                    setCaptionEnabled(captionEnabled, captionSelected);
                }
            });
        }
        delayVideo(10000L);
    }

    /**
     * A buffered lead above the minimum is enough; equal or less is not. E.g. buffered 25000 and
     * position 18000 give 7000, not over 10000, so not enough. No player control counts as enough.
     */
    private boolean isBufferEnough(long minBufferMs) {
        boolean enough = true;
        PlayerControl playerControl = livePlayer.createPlayerControl();
        if (playerControl != null) {
            long buffered = playerControl.getBufferedPositionMs();
            long current = playerControl.getCurrentPosition();
            Log.debug("LiveQuality", "[delayVideo] check Caption Buffer: " + buffered + " - " + current + " = " + (buffered - current));
            if (buffered - current <= minBufferMs) {
                enough = false;
            }
        }
        return enough;
    }

    /**
     * When the lead is short, a check runs at once and then every 500 ms. It pauses play with a
     * caption-wait message until the lead passes the minimum, then starts play and hides the
     * controls. The loop ends only when the buffer is enough or no control exists.
     */
    public void delayVideo(final long minBufferMs) {
        if (!isBufferEnough(minBufferMs)) {
            Log.debug("LiveQuality", "[delayVideo] need delay");
            new Runnable() {
                @Override
                public void run() {
                    PlayerControl playerControl = livePlayer.createPlayerControl();
                    if (playerControl != null) {
                        if (isBufferEnough(minBufferMs)) {
                            Log.debug("LiveQuality", "[delayVideo] resume, buffer enough");
                            playerControl.start();
                            setControlsVisible(false);
                        } else {
                            Log.debug("LiveQuality", "[delayVideo] pause, buffer not enough");
                            playerControl.pause();
                            setControlsVisible(true, R.string.daltarex_caption_pause_message);
                            AppContext.postDelayed(this, 500L);
                        }
                    }
                }
            }.run();
        }
    }

    /**
     * Caption polling stops; the button and text visibility update on the UI thread.
     */
    @Override
    public void onNoCaptionSelected() {
        captionSelected = false;
        MessageDispatcher.getInstance().releaseCaptions();
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                setCaptionEnabled(captionEnabled, captionSelected);
            }
        });
    }

    @Override
    public void onCloseRequested() {
        dismissCaptionPanel();
    }

    /**
     * Only INVISIBLE counts as closed and slides the panel up; any other state, GONE included,
     * slides it down and makes it INVISIBLE. Closing reasserts the gift panel's visibility hint
     * when that fragment is visible.
     */
    private void toggleCoinPanel() {
        View coinFrame = getCoinPanelView();
        if (coinFrame != null) {
            if (coinFrame.getVisibility() == View.INVISIBLE) {
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_up);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                coinFragment.setUserVisibleHint(true);
                coinFrame.startAnimation(slideUp);
                coinFrame.setVisibility(View.VISIBLE);
            } else {
                Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_down);
                slideDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                coinFrame.startAnimation(slideDown);
                coinFrame.setVisibility(View.INVISIBLE);
                if (giftFragment.isVisible()) {
                    giftFragment.setUserVisibleHint(true);
                }
            }
        }
    }

    /**
     * Chat and caption text hide once the caption panel has slid up, and return once it has slid
     * down.
     */
    private void toggleCaptionPanel() {
        View captionFragmentContainer = getCaptionPanelView();

        if (captionFragmentContainer != null) {
            if (captionFragmentContainer.getVisibility() != View.VISIBLE) {
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_up);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chatWindow.setVisibility(View.INVISIBLE);
                        if (captionEnabled && captionSelected) {
                            setCaptionVisible(false);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                captionFragmentContainer.setVisibility(View.VISIBLE);
                captionFragmentContainer.startAnimation(slideUp);
            } else {
                Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.daltarex_slide_down);
                slideDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chatWindow.setVisibility(View.VISIBLE);
                        if (captionEnabled && captionSelected) {
                            setCaptionVisible(true);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                captionFragmentContainer.startAnimation(slideDown);
                captionFragmentContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the keyboard only when the chat bar has focus.
     */
    private void hideSubPanel() {
        if (chatBar.isFocused()) {
            hideSoftInput();
        }
    }

    /**
     * Makes a scheduler when none exists or the old one is shut, then starts the heartbeat,
     * live-info and audience loops on it. It also picks the quality monitor: captions or high
     * latency keep the buffer untouched, API 23 and up change playback speed, and older versions
     * do nothing.
     */
    @Override
    protected void onLiveStarted() {
        super.onLiveStarted();
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }

        sendHeartBeat(liveRoomInfo.live.liveId.longValue());
        pollLiveInfo();
        audienceList.startPolling(scheduler);
        if (DefaultValues.booleanOrFalse(liveRoomInfo.live.enableCaption) || DefaultValues.booleanOrFalse(liveRoomInfo.live.highLatency)) {
            qualityMonitor = new QualityMonitorHighLatency();
            Log.debug("LiveQuality", "QualityMonitor: QualityMonitorHighLatency");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            qualityMonitor = new QualityMonitorV23();
            Log.debug("LiveQuality", "QualityMonitor: QualityMonitorV23");
        } else {
            qualityMonitor = new QualityMonitorV1();
            Log.debug("LiveQuality", "QualityMonitor: QualityMonitorV1");
        }
    }

    /**
     * Fetches the live info and schedules the next fetch in 15 seconds.
     */
    private void pollLiveInfo() {
        // Both outcomes reschedule, so one failed fetch does not end the loop; only a shut
        // scheduler ends it.
        final FutureCallback<Live.GetLiveInfoResponse> callback = new FutureCallback<Live.GetLiveInfoResponse>() {
            @Override
            public void onSuccess(Live.GetLiveInfoResponse response) {
                processLiveStatus(NetworkLive.Status.fromValue(response.status));
                topToolbar.updateLiveInfo(response);
                likeHolder.updateLikeCount(response);
                scheduleNext();
            }

            @Override
            public void onFailure(Throwable ignored) {
                scheduleNext();
            }

            private void scheduleNext() {
                if (!scheduler.isShutdown()) {
                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            pollLiveInfo();
                        }
                    }, 15L, TimeUnit.SECONDS);
                }
            }
        };

        // When stopped, no request is made, but an immediate failure still reaches the callback,
        // which reschedules the next fetch.
        if (isStopped()) {
            FutureUtils.addCallbackOn(
                    Futures.<Live.GetLiveInfoResponse>immediateFailedFuture(new RuntimeException("")),
                    LifecycleGuards.wrapFuture(LifecycleGuards.forActivity(getActivity()), callback),
                    CallingThread.MAIN);
        } else {
            final SettableFuture<Live.GetLiveInfoResponse> future = SettableFuture.create();
            NetworkLive.getLiveInfo(liveRoomInfo.live.liveId.longValue()).then(new PromisedTask.TaskCallback<Live.GetLiveInfoResponse>() {
                @Override
                protected void onDone(Live.GetLiveInfoResponse info) {
                    // Brand and survey flags come from the same response. The poll button count,
                    // hint and fullscreen hiding update only when the toolbar exists.
                    future.set(info);
                    hasSurvey = info.hasSurvey && !info.doneSurvey;
                    isBrandLive = "Brand".equals(info.type);
                    showPolls(info);

                    if (bottomToolbar != null) {
                        View vote = bottomToolbar.getButtonView(LiveBottomToolbarViewHolder.Button.Poll);
                        updateVoteCount(vote, info.polls);
                        showNewPolls(vote, info.polls);
                        panelController.addHiddenViews(vote);
                    }
                }

                @Override
                protected void onError(int errorCode) {
                    super.onError(errorCode);
                    future.setException(new RuntimeException("error code:" + errorCode));
                }
            });
            // Brand assets and the survey button wait on the same future.
            if (!isStopped()) {
                watchLiveInfo(future);
                watchSurvey(future);
            }
            // The callback runs on the main thread, and only while the activity is alive.
            FutureUtils.addCallbackOn(
                    future,
                    LifecycleGuards.wrapFuture(LifecycleGuards.forActivity(getActivity()), callback),
                    CallingThread.MAIN);
        }
    }

    /**
     * Records started, not-done polls that are not yet announced. The hint is scheduled only when
     * at least one new key was added and the button exists.
     */
    private void showNewPolls(View pollsButton, ArrayList<Live.Poll> polls) {
        int oldSize = shownPollIds.size();
        for (Live.Poll poll : polls) {
            if (Live.Poll.STATE_STARTED.equals(poll.status) && !isPollDone(poll)
                    && containsId("" + poll.id + liveRoomInfo.live.liveId, shownPollIds)) {
                shownPollIds.add("" + poll.id + liveRoomInfo.live.liveId);
            }
        }
        if (shownPollIds.size() <= oldSize || pollsButton == null) {
            return;
        }
        scheduleNewPollHint(pollsButton);
    }

    private boolean isPollDone(Live.Poll poll) {
        return DefaultValues.booleanOrFalse(poll.done);
    }

    /**
     * Keeps the hint aligned with the poll button on each layout, and shows the hint with a hint
     * text on the next global layout outside fullscreen. In fullscreen the listener stays
     * registered and tries again on later layouts.
     */
    private void scheduleNewPollHint(final View pollsButton) {
        rightIcons.addOnLayoutChangeListener(layoutListener);
        pollsButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!panelController.isFullscreen()) {
                            pollsButton.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            showNewPollHint(pollsButton);
                            showHintText(ResourceUtils.getString2(R.string.daltarex_new_poll));
                        }
                    }
                });
    }

    /**
     * Stops the heartbeat, polling and audience loops by shutting the scheduler, and releases the
     * shared dispatcher.
     */
    @Override
    protected void releasePlayer() {
        super.releasePlayer();
        if (scheduler != null) {
            scheduler.shutdown();
        }

        MessageDispatcher.getInstance().release();
    }

    /**
     * Listeners unbind before the view goes; the layout listener and paid texts are touched only
     * when setup ran.
     */
    @Override
    public void onDestroyView() {
        unbindListeners();
        super.onDestroyView();
        if (liveRoomInfo != null) {
            rightIcons.removeOnLayoutChangeListener(layoutListener);
            paidTextHolder.release();
        }
    }

    /**
     * Track menus for three renderer indices, refreshed before the controls show.
     */
    private void refreshTrackInfo() {
        controlsHolder.setTracks(livePlayer.getTrackInfo(2),
                livePlayer.getTrackInfo(1),
                livePlayer.getTrackInfo(3));
    }

    /**
     * Only group 1 items select a track, and the track index is the item id minus 2; e.g. id 5
     * selects track 3 of that renderer.
     */
    private boolean onMenuItem(MenuItem item, int rendererIndex) {
        if (livePlayer == null || item.getGroupId() != 1) {
            return false;
        }
        livePlayer.selectTrack(rendererIndex, item.getItemId() - 2);
        return true;
    }

    private void toggleControls() {
        setPlayerControlsVisible(!controlsVisible);
    }

    /**
     * With the status-view preference off, the controls are always hidden.
     */
    private void setPlayerControlsVisible(boolean visible) {
        if (LivePrefs.isShowPlayerStatusView()) {
            refreshTrackInfo();
            controlsHolder.setVisible(visible);
            controlsVisible = visible;
        } else {
            controlsHolder.setVisible(false);
            controlsVisible = false;
        }
    }

    /**
     * For an ended live it leaves fullscreen and stops watching. It reports the end with the last
     * frame only when the error message names a socket timeout and the page is not stopped. A
     * paused live shows the pause panel, and paused and other statuses pass the error to the
     * quality monitor.
     */
    @Override
    public void onLoadError(IOException error, int continueLoadErrorCount) {
        if (liveStatus == NetworkLive.Status.Ended) {
            if (panelController.isFullscreen()) {
                panelController.exitFullscreen();
            }
            String msg = error.getMessage();
            if (msg != null && msg.contains(SocketTimeoutException.class.getName()) && !isStopped()) {
                liveEndListener.onLiveEnded(captureLastFrameUri());
            }
            stopWatching();
        } else if (liveStatus == NetworkLive.Status.Paused) {
            showPausePanel(true);
            qualityMonitor.logLoadError(error, continueLoadErrorCount);
        } else {
            qualityMonitor.logLoadError(error, continueLoadErrorCount);
        }
    }

    /**
     * Controls show during buffering only when the resume panel is hidden and the live is not
     * paused. READY to BUFFERING starts the buffering timer and BUFFERING to READY ends it. The
     * state is stored before the ended check, which reads it.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        super.onPlaybackStateChanged(state);
        if (resumePanel.getVisibility() != View.VISIBLE && liveStatus != NetworkLive.Status.Paused) {
            if (state == Player.STATE_BUFFERING) {
                setControlsVisible(true);
            } else {
                setControlsVisible(false);
            }
        } else {
            setControlsVisible(false);
        }

        if (playerState == Player.STATE_READY && state == Player.STATE_BUFFERING) {
            qualityMonitor.logBufferingStart();
        } else if (playerState == Player.STATE_BUFFERING && state == Player.STATE_READY) {
            qualityMonitor.logBufferingEnd();
        }

        playerState = state;
        enterLiveEndedPanelIfNecessary();
    }

    /**
     * Buffer callbacks go to the monitor: high to its slow handler, low to its fast handler,
     * reconnect to the watermark restart, and normal to the normal handler.
     */
    @Override
    public void onBufferHigh() {
        qualityMonitor.onSlowBuffer();
    }

    @Override
    public void onBufferLow() {
        qualityMonitor.onSlowNetwork();
    }

    @Override
    public void onBufferReconnect() {
        qualityMonitor.onBufferAboveWatermark();
    }

    @Override
    public void onBufferNormal() {
        qualityMonitor.onNormalBuffer();
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    /**
     * Runs the join in a task and bridges its result or error to a future. Each try waits 3000 ms
     * times the attempt number, so 3, 6 and 9 s. After the third failure it reports an error code
     * and returns null.
     */
    private ListenableFuture<Live.JoinLiveResponse> joinLive() {
        final SettableFuture<Live.JoinLiveResponse> future = SettableFuture.create();
        new PromisedTask<Void, Void, Live.JoinLiveResponse>() {

            // retries with a longer timeout each time, up to three attempts
            Live.JoinLiveResponse joinWithRetry() {
                // A fourth call ends the recursion.
                if (joinAttempts > 3L) {
                    reportError(-2147483647);
                    return null;
                } else {
                    try {
                        Live.JoinLiveResponse response = NetworkLive
                                .joinLive(DaltaRex.getAccount().getToken(), liveRoomInfo.live.liveId.longValue())
                                .get(3000L * joinAttempts, TimeUnit.MILLISECONDS);
                        return response;
                    } catch (Throwable t) {
                        Log.debug("LiveInteractiveFragment", "joinLive " + joinAttempts + ": ", t);
                        // Raising the count lengthens the next timeout.
                        ++joinAttempts;
                        return joinWithRetry();
                    }
                }
            }

            @Override
            protected Live.JoinLiveResponse run(Void param) {
                joinAttempts = 1;
                return joinWithRetry();
            }

        }.execute(null).then(new PromisedTask.TaskCallback<Live.JoinLiveResponse>() {

            @Override
            protected void onDone(Live.JoinLiveResponse response) {
                future.set(response);
            }

            @Override
            protected void onError(int errorCode) {
                future.setException(new RuntimeException("errorCode:" + errorCode));
            }
        });
        return future;
    }

    /**
     * The brand's font and heart images, once the live info says which brand.
     */
    private void watchLiveInfo(ListenableFuture<Live.GetLiveInfoResponse> future) {
        // Font and brand images load only until the brand is ready.
        if (!brandReady.get()) {
            loadFont(future);
            loadLiveInfoBrandImages(future);
        }
    }

    /**
     * The survey button, shown while the live info says that there is a survey that the user has
     * not done, opens the live's survey page.
     */
    private void watchSurvey(ListenableFuture<Live.GetLiveInfoResponse> future) {
        // Runs on the main thread while the activity lives; a failure leaves the button as it was.
        FutureUtils.addCallbackOn(future, LifecycleGuards.wrapFuture(LifecycleGuards.forActivity(getActivity()),
                new FutureCallback<Live.GetLiveInfoResponse>() {
                    @Override
                    public void onSuccess(Live.GetLiveInfoResponse info) {
                        if (getView() == null) {
                            return;
                        }
                        View surveyButton = getView().findViewById(R.id.btn_take_survey);
                        surveyButton.setVisibility(hasSurvey ? View.VISIBLE : View.GONE);
                        surveyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSurvey();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                }), CallingThread.MAIN);
    }

    /**
     * The cabinet shows the SKU of the look that the host shows.
     */
    private void updateLookProducts(HostMessage.Info info) {
        // Applies only when the cabinet exists and the live lists SKUs.
        if (shopPanel != null && !CollectionUtils.isNullOrEmpty(liveRoomInfo.live.skus)) {
            shopPanel.showSku(getCurrentSkuGuid(info));
        }
    }

    private void sendProductEvent(String source) {
        // Analytics event with the source and the live id.
        CLFlurryAgentHelper.logEvent("Live_Product source=" + source + " live_id=" + liveRoomInfo.live.liveId);
    }

    /**
     * The video moves up by the height of the chat input while it is open.
     */
    private void adjustLayoutForInput(int inputHeight) {
        livePlayer.animateTranslationY(-inputHeight);
    }

    /**
     * Fire and forget: only success is logged.
     */
    private void leaveLive(long liveId) {
        NetworkLive.leaveLive(DaltaRex.getAccount().getToken(), liveId).then(new PromisedTask.TaskCallback<Live.BaseResponse>() {
            @Override
            protected void onDone(Live.BaseResponse response) {
                Log.debug("LiveInteractiveFragment", "leave live");
            }
        });
    }

    /**
     * Sends a heartbeat and schedules the next one after the server's nextTimeout in seconds, or
     * after 15 s when that is absent or the call fails. The loop stops once the scheduler is shut,
     * and the callback runs on the main thread only while the activity lives.
     */
    private void sendHeartBeat(final long liveId) {
        final SettableFuture<Live.HeartBeatResponse> future = SettableFuture.create();
        final FutureCallback<Live.HeartBeatResponse> callback = new FutureCallback<Live.HeartBeatResponse>() {
            @Override
            public void onSuccess(Live.HeartBeatResponse result) {
                scheduleNext(result != null && result.nextTimeout != null ? result.nextTimeout.intValue() : 15);
            }

            @Override
            public void onFailure(Throwable ignored) {
                scheduleNext(15);
            }

            private void scheduleNext(int timeoutSecs) {
                if (!scheduler.isShutdown()) {
                    scheduler.schedule(new Runnable() {
                                           @Override
                                           public void run() {
                                               sendHeartBeat(liveId);
                                           }
                                       },
                            timeoutSecs, TimeUnit.SECONDS);
                }
            }
        };

        NetworkLive
                .heartBeat(DaltaRex.getAccount().getToken(), liveId)
                .then(new PromisedTask.TaskCallback<Live.HeartBeatResponse>() {
                    @Override
                    protected void onDone(Live.HeartBeatResponse response) {
                        future.set(response);
                    }

                    @Override
                    protected void onError(int errorCode) {
                        super.onError(errorCode);
                        future.setException(new RuntimeException("error code:" + errorCode));
                    }
                });
        FutureUtils.addCallbackOn(
                future,
                LifecycleGuards.wrapFuture(LifecycleGuards.forActivity(getActivity()), callback),
                CallingThread.MAIN);
    }

    /**
     * Stores the status and acts on it: Started resumes, Paused pauses, Ended only marks the end.
     * The ended check then runs for every status.
     */
    private void processLiveStatus(NetworkLive.Status status) {
        livePlayer.getLogger().log("[LiveInteractiveFragment]processLiveStatus:" + status + ", mLastStatus:" + liveStatus);
        liveStatus = status;
        switch (liveStatus) {
            case Started:
                resumeLive();
                break;
            case Ended:
                liveEnded = true;
                break;
            case Paused:
                pauseLive();
                break;
            default:
                break;
        }
        enterLiveEndedPanelIfNecessary();
    }

    private boolean isPlaying() {
        PlayerControl playerControl = livePlayer.createPlayerControl();
        return playerControl != null && playerControl.isPlaying();
    }

    /**
     * Shows the pause panel, and stops watching only if the video is playing.
     */
    private void pauseLive() {
        showPausePanel(true);
        if (isPlaying()) {
            stopWatching();
        }
    }

    /**
     * Hides the pause panel, and resumes only if the video is not playing.
     */
    private void resumeLive() {
        showPausePanel(false);
        if (!isPlaying()) {
            resumePlayback();
        }
    }

    /**
     * The pause panel never shows in the floating window.
     */
    private void showPausePanel(boolean shouldShowPlayPanel) {
        if ((shouldShowPlayPanel
                && uiMode != AudienceFragment.UIMode.LIVE_FLOATING_WINDOW)) {
            resumePanel.setVisibility(View.VISIBLE);
            setControlsVisible(false);
        } else {
            resumePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the ended panel when the live is marked ended, the player is buffering and the page is
     * not a floating window. The work posts to the main thread through the lifecycle guard: leave
     * fullscreen, stop watching, then report the end unless stopped.
     */
    private void enterLiveEndedPanelIfNecessary() {
        if (getUiMode() != AudienceFragment.UIMode.LIVE_FLOATING_WINDOW &&
                playerState != Player.STATE_READY && liveEnded &&
                playerState == Player.STATE_BUFFERING) {
            livePlayer.getLogger().log("[LiveInteractiveFragment]enterLiveEndedPanelIfNecessary");
            LifecycleGuards.LifecycleCondition condition = LifecycleGuards.forActivity(getActivity());
            final FutureCallback<Object> callback = new FutureCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    if (panelController.isFullscreen()) {
                        panelController.exitFullscreen();
                    }

                    stopWatching();
                    if (!isStopped()) {
                        liveEndListener.onLiveEnded(captureLastFrameUri());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            };
            FutureUtils.addCallbackOn(
                    Futures.<Object>immediateFuture(null),
                    LifecycleGuards.wrapFuture(condition, callback),
                    CallingThread.MAIN);
        }
    }

    /**
     * Attach refreshes the follow state and subscribes to the room, which starts the join.
     */
    @Override
    protected void onFragmentAttached() {
        super.onFragmentAttached();
        topToolbar.refreshFollowButton();
        subscribeMessages();
    }

    /**
     * Detach releases the dispatcher unless replaying, clears chat and paid texts, and leaves the
     * live.
     */
    @Override
    protected void onFragmentDetached() {
        super.onFragmentDetached();
        if (!isReplay) {
            MessageDispatcher.getInstance().release();
        }
        slideListener.clear();
        paidTextHolder.clear();
        leaveLive(liveRoomInfo.live.liveId.longValue());
    }

    /**
     * Posts the gift panel's auto-close; toggleGiftPanel removes it when the panel closes first.
     */
    private void scheduleGiftPanelHide(int timeoutMs) {
        delayHandler.postDelayed(hidePollHintTask, timeoutMs);
    }

    /**
     * Panel views are found through the activity, so this getter and the next three return null
     * once the activity is gone.
     */
    private View getGiftPanelView() {
        return LifecycleGuards.forActivity(getActivity()).evaluate()
                ? getActivity().findViewById(R.id.gift_fragment)
                : null;
    }

    private View getCoinPanelView() {
        return LifecycleGuards.forActivity(getActivity()).evaluate()
                ? getActivity().findViewById(R.id.coin_fragment)
                : null;
    }

    private View getCaptionPanelView() {
        return LifecycleGuards.forActivity(getActivity()).evaluate()
                ? getActivity().findViewById(R.id.caption_fragment)
                : null;
    }

    private View getProfileView() {
        return LifecycleGuards.forActivity(getActivity()).evaluate()
                ? getActivity().findViewById(R.id
                .audience_profile_container)
                : null;
    }

    @Override
    protected AudienceFragment.PlayerProfile defaultPlayerProfile() {
        return AudienceFragment.PlayerProfile.FULL_SCREEN_DEFAULT;
    }

    /**
     * Fullscreen shows the info panel and makes the top bar interactive. The floating window
     * closes one panel, hides the controls, info panel and pause panel, and makes the top bar
     * inert. The coin mode toggles the coin panel.
     */
    @Override
    public void setUiMode(AudienceFragment.UIMode mode) {
        super.setUiMode(mode);
        switch (mode) {
            case LIVE_FULLSCREEN:
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.VISIBLE);
                }
                topToolbar.setInteractive(true);
                break;
            case LIVE_FLOATING_WINDOW:
                dismissPanels();
                setControlsVisible(false);
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.GONE);
                }
                topToolbar.setInteractive(false);
                showPausePanel(false);
                break;
            case LIVE_PRODUCT_LIST:
                topToolbar.setInteractive(true);
                enterCompactLayout();
                // A bar already built is just shown. Otherwise static info is fetched and the panel
                // built; the page goes back to fullscreen when there are no products or the lookup
                // fails.
                if (shopFragment != null && getActivity() != null && getActivity().findViewById(R.id
                        .product_promotion_bottom_bar_root) != null) {
                    getActivity().findViewById(R.id.product_promotion_bottom_bar_root)
                            .setVisibility(View.VISIBLE);
                    break;
                }
                NetworkLive.getStaticLiveInfo(liveRoomInfo.live.liveId)
                        .then(new PromisedTask.TaskCallback<Live.GetStaticLiveInfoResponse>() {
                            private void backToFullscreen() {
                                dismissPanels();
                                setUiMode(AudienceFragment.UIMode.LIVE_FULLSCREEN);
                            }

                            @Override
                            protected void onDone(final Live.GetStaticLiveInfoResponse info) {
                                // The static-info reply is moved to the main thread, and dropped
                                // if the activity has gone.
                                LifecycleGuards.LifecycleCondition condition = LifecycleGuards.forActivity(getActivity());
                                FutureUtils.addCallbackOn(
                                        Futures.<Object>immediateFuture(null),
                                        LifecycleGuards.wrapFuture(condition, new FutureCallback<Object>() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                if (info != null
                                                        && !CollectionUtils
                                                        .isNullOrEmpty(info.productIds)) {
                                                    setupProductPanel(info);
                                                } else {
                                                    backToFullscreen();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable ignored) {
                                                backToFullscreen();
                                            }
                                        }), CallingThread.MAIN);
                            }
                        });
                break;
            case COIN_PANEL:
                toggleCoinPanel();
                break;
            default:
                break;
        }
    }

    /**
     * In developer mode, text before " ||| " goes to the debug view and only the rest shows, e.g.
     * "d1 ||| Hi" shows "Hi". Text without the separator, or starting with it, shows as empty.
     * Outside developer mode the text shows as is; then the scroll or clear timing restarts.
     */
    @UiThread
    private void showCaptionText(String text) {
        String displayText = text;
        if(DeveloperUtils.isDeveloperMode()) {
            final String startDelim = " ||| ";
            final int delimIndex = text.indexOf(startDelim);
            if(delimIndex > 0) {
                String debugCaption = text.substring(0, delimIndex);
                displayText = text.substring(delimIndex+startDelim.length());
                captionDebugText.setText(debugCaption);
            } else {
                displayText = "";
            }
        }
        captionText.setText(displayText);
        resetCaptionScroll();
    }

    /**
     * For a language not among the speech languages, pending steps are dropped and scrolling
     * restarts from the top. For a matching one, only the 10 s clear restarts, so the text stays
     * until no caption arrives for 10 s.
     */
    private void resetCaptionScroll() {
        if(!captionMatchesLang) {
            AppContext.removeCallbacks(scrollTask);
            AppContext.removeCallbacks(clearCaptionTask);
            captionScrollLine = 0;
            captionText.scrollTo(0, 0);
            AppContext.runOnUiThread(scrollTask);
        }
        else
        {
            AppContext.removeCallbacks(clearCaptionTask);
            AppContext.postDelayed(clearCaptionTask, 10000L);
        }
    }

    /**
     * Caption events from the dispatcher, with a reset that stops pending caption timing.
     */
    public interface CaptionMessageListener {
        void onCaptionReset();

        void onCaption(CaptionMessage caption);
    }

    public interface ActionListener {

        void onAction(View view, String action, Runnable onSuccess);

        void onClosed();
    }

    /**
     * Bottom bar actions; actions that need a login show a prompt when there is no token.
     */
    class BottomToolbar extends LiveBottomToolbarViewHolder {

        BottomToolbar(Context context, View container, LiveBottomToolbarViewHolder.Mode mode) {
            super(context, container, mode);
        }

        /**
         * Opening chat hides the other overlays and the captions, freezes the slide and shifts the
         * video up by the input height.
         */
        @Override
        protected void onPublicChatClicked(View button) {
            if (DaltaRex.getAccount().getToken() == null) {
                liveEventListener.showLoginPrompt("live_message");
            } else {
                setInteractive(false);
                topToolbar.hide();
                likeHolder.hide();
                if (shopPanel != null) {
                    shopPanel.setCabinetVisible(false);
                }
                if (paidTextHolder != null) {
                    paidTextHolder.setVisible(false);
                }
                chatWindow.setVisibility(View.INVISIBLE);
                if(captionEnabled && captionSelected) {
                    setCaptionVisible(false);
                }
                chatBar.setInputMode(0);
                chatBar.showInput();
                if (trainingSlide != null) {
                    trainingSlide.setFreezeFlag(true);
                }
                adjustLayoutForInput(chatBar.getInputHeight());
            }
        }

        @Override
        protected void onShareClicked(View button) {
            onShareClick(button);
        }

        @Override
        protected void onGiftClicked(View button) {
            if (DaltaRex.getAccount().getToken() == null) {
                liveEventListener.showLoginPrompt("live_gift");
            } else {
                toggleGiftPanel();
            }
        }

        @Override
        protected void onTryLookClicked(View button) {
            super.onTryLookClicked(button);
            confirmEndTryLook();
        }

        /**
         * Polls need user info: the list slides in and joins the fullscreen hidden views, and the
         * hint and info panel hide.
         */
        @Override
        protected void onPollClicked(View button) {
            super.onPollClicked(button);
            if (DaltaRex.getAccount().getUserInfo() != null) {
                if (pollRecyclerView != null) {
                    pollRecyclerView.slideIn(trainingSlide != null && trainingSlide.getVisibility() == View.VISIBLE);
                    panelController.addHiddenViews(new View[]{pollRecyclerView});
                }
                hideNewPollHint();
                infoPanel.setVisibility(View.INVISIBLE);
            } else {
                liveEventListener.showLoginPrompt("live_poll");
            }
        }

        @Override
        protected void onCaptionClicked(View button) {
            toggleCaptionPanel();
        }
    }

    /**
     * Keeps a local like count that taps raise at once and polling can only raise. A server total
     * below the local count is ignored, e.g. local 105 and server 100 keep 105.
     */
    class LikeButtonHolder extends BarViewHolder {
        private long likeCount;
        private final View likeButton;
        private final TextView likeCountView;

        LikeButtonHolder(Context context, View container) {
            super(context, container);
            likeButton = container.findViewById(R.id.like_btn);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DaltaRex.getAccount().getToken() == null) {
                        liveEventListener.showLoginPrompt("live_like");
                    } else if (flyingHeartHolder.canEmit()) {
                        addLike();
                    }
                }
            });
            likeCountView = (TextView) container.findViewById(R.id.like_count);
        }

        void updateLikeCount(Live.GetLiveInfoResponse info) {
            if (info == null || likeCountView == null || likeCount > info.totalHearts) {
                return;
            }
            likeCount = info.totalHearts;
            likeCountView.setText(LiveUtils.formatCount(info.totalHearts));
        }

        void addLike() {
            likeCountView.setText(LiveUtils.formatCount(Long.valueOf(++likeCount)));
        }
    }

    /**
     * Audience taps open profiles; in compact layout, close and avatar taps only close panels.
     */
    class TopToolbar extends LiveTopToolbarViewHolder {

        TopToolbar(Context context, View bar, AudienceAdapter adapter,
                   LiveRoomInfo liveRoomInfo, String preferredLanguage) {
            super(context, bar, adapter, liveRoomInfo, preferredLanguage);
        }

        @Override
        public void onItemClick(RecyclerView parent, int position, View view) {
            Live.Viewer audience = audienceList.getViewer(position);
            showAudienceProfile(audience);
        }

        @Override
        protected void onCloseClicked(View container) {
            if (toolbarCompact) {
                dismissPanels();
            } else {
                closeListener.onCloseClicked(container);
            }
        }

        @Override
        protected void bindFollowButton(View thumbnailFrame, TextView hostFollowButton) {
            liveEventListener.bindFollowView(thumbnailFrame,
                    hostFollowButton,
                    null,
                    liveRoomInfo.live.hostId,
                    true);
        }

        @Override
        protected void onBroadcasterAvatarClicked(View thumbnailFrame, Live.Viewer viewer) {
            if (toolbarCompact) {
                dismissPanels();
            } else {
                showAudienceProfile(viewer);
            }
        }

        @Override
        protected void onShareContainerClicked(View view) {
            onShareClick(view);
        }
    }

    /**
     * Routes track menu picks to the fragment.
     */
    class ControlsHolder extends PlayerControlsViewHolder {
        ControlsHolder(Context context, View container, LivePlayer player) {
            super(context, container, player);
        }

        @Override
        protected boolean onMenuItem(MenuItem item, int rendererIndex) {
            return LiveInteractiveFragment.this.onMenuItem(item, rendererIndex);
        }
    }

    /**
     * Maps a high buffer (onBufferHigh) to 1.2x, a low one (onBufferLow) to 0.8x and a normal one
     * to 1.0x playback.
     */
    private class QualityMonitorV23 extends QualityMonitor {
        @Override
        protected synchronized void onBufferingSlow() {
            setPlaybackSpeed(1.2F);
        }

        @Override
        protected synchronized void onBufferingFast() {
            setPlaybackSpeed(0.8F);
        }

        @Override
        protected synchronized void onBufferingNormal() {
            setPlaybackSpeed(1.0F);
        }
    }

    /**
     * Keeps the base watermark and discontinuity restarts but never changes speed.
     */
    private class QualityMonitorV1 extends QualityMonitor {
        @Override
        protected synchronized void onBufferingSlow() {
        }

        @Override
        protected synchronized void onBufferingFast() {
        }

        @Override
        protected synchronized void onBufferingNormal() {
        }
    }

    /**
     * No speed change, and no restarts from the watermark or from a buffer discontinuity.
     */
    private class QualityMonitorHighLatency extends QualityMonitor {
        @Override
        protected synchronized void onBufferingSlow() {
        }

        @Override
        protected synchronized void onBufferingFast() {
        }

        @Override
        protected synchronized void restartOnWatermark() {
            // keep buffered
        }

        @Override
        protected synchronized void onBufferingNormal() {
        }

        @Override
        protected synchronized void checkBufferDiscontinue() {
            // keep buffered
            Log.debug("LiveQuality", "Trigger handleBufferDiscontinueIfNecessary, do nothing.");
        }
    }

    /**
     * Base buffer policy. It times buffering under a random per-monitor key, reports the totals,
     * refetches the status on load errors, and restarts the player from the main thread when the
     * buffer runs too far ahead.
     */
    private abstract class QualityMonitor {
        private long bufferingMs;
        /**
         * Random key for the shared elapsed timer, so that each monitor's ticks stay apart.
         */
        private final int bufferId = new Random().nextInt();

        final FutureCallback<Object> emptyCallback = new FutureCallback<Object>() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };

        /**
         * Posted on the main thread to restart the player.
         */
        protected final FutureCallback<Object> restartCallback = new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                livePlayer.restart();
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };

        final synchronized void logBufferingStart() {
            ElapsedTimer.getInstance().recordTick(bufferId);
            livePlayer.getLogger().log("[QualityMonitor]" + "logBufferingStart");
        }

        /**
         * Adds this stretch to a running total, treating -1 from the timer as 0, and reports the
         * total when it is nonzero; then it checks for too much buffer. E.g. stretches of 800 and
         * 1200 ms report 800, then 2000.
         */
        final synchronized void logBufferingEnd() {
            long duration = ElapsedTimer.getInstance().elapsedSince(bufferId, TimeUnit.MILLISECONDS);
            bufferingMs += duration == -1L ? 0L : duration;

            livePlayer.getLogger().log("[QualityMonitor]" + "logBufferingEnd" +
                    ", buffering takes: " + duration + "ms" +
                    ", total:" + bufferingMs + "Ms");

            if (bufferingMs != 0L) {
                try {
                    CLFlurryAgentHelper.logEvent(
                            new YMKLiveBufferingEndEvent.Builder(YMKLiveBufferingEndEvent.Operation.none).duration(
                                    Long.toString(bufferingMs)).liveId(
                                    Long.toString(liveRoomInfo.live.liveId.longValue())).source(
                                    YMKLiveBufferingEndEvent.Source.HD).build());
                } catch (Throwable t) {
                    Log.debug("LiveInteractiveFragment", "" + t);
                }
            }

            checkBufferDiscontinue();
        }

        /**
         * Reports HTTP source errors while the live is started and the network is up, then
         * refetches the live status so that an ended or paused live is noticed.
         */
        final synchronized void logLoadError(IOException error, int continueLoadErrorCount) {
            livePlayer.getLogger().log("[QualityMonitor]" + "logLoadError" +
                    ", continueLodeError:" + continueLoadErrorCount);
            if (liveStatus == NetworkLive.Status.Started
                    && error instanceof HttpDataSource.HttpDataSourceException && NetworkUtils.isNetworkAvailable()) {
                CLFlurryAgentHelper.logEvent(
                        new LiveDataSourceExceptionEvent.Builder(LiveDataSourceExceptionEvent.Operation.none).liveId(
                                Long.toString(liveRoomInfo.live.liveId.longValue())).source(
                                LiveDataSourceExceptionEvent.Source.HD).error(String.valueOf((
                                        (HttpDataSource.HttpDataSourceException) error).type),
                                error.getCause() != null && !TextUtils
                                        .isEmpty(error.getCause().getMessage()) ?
                                        error.getCause().getMessage() :
                                        "").build());
            }

            if (continueLoadErrorCount >= 3) {
                FutureUtils.addCallbackOn(
                        Futures.<Object>immediateFuture(null),
                        emptyCallback,
                        CallingThread.MAIN);
            }

            NetworkLive
                    .getLiveInfo(liveRoomInfo.live.liveId.longValue())
                    .then(new PromisedTask.TaskCallback<Live.GetLiveInfoResponse>() {
                        @Override
                        protected void onDone(Live.GetLiveInfoResponse info) {
                            if (info != null) {
                                processLiveStatus(NetworkLive.Status.fromValue(info.status));
                            }
                        }

                        @Override
                        protected void onError(int errorCode) {
                            super.onError(errorCode);
                        }
                    });
        }

        /**
         * Restarts the player when more than 8000 ms are buffered ahead; e.g. 9000 ms ahead
         * triggers it, 8000 does not.
         */
        protected synchronized void checkBufferDiscontinue() {
            final PlayerControl playerControl = livePlayer.createPlayerControl();
            if (playerControl == null) {
                return;
            }
            long buffered = playerControl.getBufferedPositionMs() - playerControl.getCurrentPosition();
            boolean needRestart = buffered > 8 * 1000;
            if (needRestart) {
                livePlayer.getLogger().log("[QualityMonitor]" + "BufferDiscontinue");
                FutureUtils.addCallbackOn(
                        Futures.<Object>immediateFuture(null),
                        restartCallback,
                        CallingThread.MAIN);
                Log.debug("LiveQuality", "Trigger restart");
            }
        }

        final synchronized void onSlowBuffer() {
            onBufferingSlow();
        }

        final synchronized void onSlowNetwork() {
            onBufferingFast();
        }

        final synchronized void onBufferAboveWatermark() {
            restartOnWatermark();
        }

        final synchronized void onNormalBuffer() {
            onBufferingNormal();
        }

        /**
         * Called at the reconnect watermark. It restarts whenever a player control exists, logging
         * the buffered lead first.
         */
        protected synchronized void restartOnWatermark() {
            PlayerControl playerControl = livePlayer.createPlayerControl();
            if (playerControl != null) {
                long bufferedPositionMs = (playerControl.getBufferedPositionMs() - playerControl.getCurrentPosition());
                livePlayer.getLogger().log("[QualityMonitor]" +
                        "handleBufferedDurationAboveLiveReconnectWatermark" +
                        " buffered:" + bufferedPositionMs + "ms");
                FutureUtils.addCallbackOn(
                        Futures.<Object>immediateFuture(null),
                        restartCallback,
                        CallingThread.MAIN);
                Log.debug("LiveQuality", "Trigger restart");
            }
        }

        protected abstract void onBufferingSlow();

        protected abstract void onBufferingFast();

        protected abstract void onBufferingNormal();
    }
}
