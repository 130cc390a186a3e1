/*
 * Plays a recorded live session and replays its timeline around the video. A ReplayMessenger tied
 * to the player position delivers chat, danmaku, gifts, purchases, host slide and look changes and
 * captions, and reports the server like count. Setup runs in stages: onActivityCreated builds
 * views, player and controllers; setLiveRoomInfo fetches live info; initTopToolbar starts
 * ReplayInfoTask, whose download chain fills the shared maps before initReplayMessenger builds the
 * messenger. The playback position is saved per live on pause and applied again once the player is
 * ready. Visibility changes start or stop the messenger and drive the join, heartbeat and leave
 * reports.
 */
package app.daltarex.pages.live.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PreferencesStore;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;
import com.pf.exoplayer2.ui.LivePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.functions.Consumer;
import w.dialogs.AlertDialog;

import app.daltarex.DaltaRex;
import app.daltarex.LivePrefs;
import app.daltarex.R;
import app.daltarex.service.GiftCache;
import ycl.livecore.model.Gift;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;
import daltarex.pages.live.AudienceAdapter;
import daltarex.pages.live.FullscreenController;
import daltarex.pages.live.PlayerControlsViewHolder;
import daltarex.pages.live.LiveRoomInfo;
import daltarex.pages.live.LiveSlideListener;
import daltarex.pages.live.LiveTopToolbarViewHolder;
import daltarex.pages.live.MessageDispatcher;
import daltarex.pages.live.PaidTextHolder;
import ycl.livecore.pages.live.flyingheart.FlyingHeartUnit;
import daltarex.pages.live.message.ReplayMessenger;
import ycl.livecore.pages.live.adapter.PaidMessageAdapter;
import ycl.livecore.pages.live.entry.DanmakuEntry;
import ycl.livecore.pages.live.entry.GiftPopupEntry;
import ycl.livecore.pages.live.slide.SlideAnimator;
import ycl.livecore.pages.live.slide.TrainingSlideView;
import ycl.livecore.pages.live.widget.PollRecyclerView;
import ycl.livecore.utility.LiveUtils;
import ycl.livecore.mediacontrol.MediaControllerView;
import ycl.socket.MessengerBase;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.ChatMessage;
import ycl.socket.msg.GiftMessage;
import ycl.socket.msg.HostMessage;
import ycl.socket.msg.DanmakuMessage;
import ycl.socket.msg.ProductMessage;

/**
 * Besides the AudienceFragment behaviour, this class answers the caption panel (language choice,
 * no caption, close) and the media controller (seek, product change, hide). livePlayer,
 * captionText, speechCaption, productType and the listener fields used below are inherited.
 */
public class ReplayFragment extends AudienceFragment implements CaptionFragment.CaptionListener, MediaControllerView.ControllerListener {
    /**
     * Static replay info from the last ReplayInfoTask response. initReplayMessenger reads its
     * downloadUrl and ReplayMsgMapTask reads its speechCaption, so it must be stored before the
     * message map arrives.
     */
    Live.GetStaticLiveInfoResponse liveInfo;
    /**
     * Product timeline parsed by ReplayProductMapTask. applyProductMap hands its products to the
     * media controller while product markers are not yet set.
     */
    Live.GetStaticLiveInfoResponse.ReplayProductMap replayProductMap;
    /**
     * Message offsets from ReplayMsgMapTask. initReplayMessenger does nothing while this is null.
     */
    Model.JSONMap<Live.MessageOffset> messageOffsets;
    /**
     * Caption offsets from CaptionOffsetTask. It stays null when captions are unsupported or the
     * live has no caption replay map, and the messenger is then built with null.
     */
    Model.JSONMap<Live.ReplayCaptionOffset> captionOffsets;
    private TrainingSlideView slideView;
    private View liveCaptionButton;
    MediaControllerView mediaController;
    /**
     * Per-live saved start positions. It is created only in onActivityCreated, so clearListeners,
     * pausePlayback and the playback end handler need the view to have been built.
     */
    private ReplayStartStore replayStatus;
    private FullscreenController panelController;

    private ImageView brandLogo;
    private View replayContainer;
    private View chatWindow;
    private View closeContainer;
    private FlyingHeartUnit.ReplayUnit flyingHeartController;
    Live.GetStaticLiveInfoResponse.SlideMap slideMap;
    private PaidTextHolder paidTextView;
    private ReplayTopToolbar topToolbar;
    private AudienceProfileFragment audienceProfileFragment;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Wall-clock time of the last accepted viewing report. Heartbeats send the time elapsed since
     * it, and while it is 0 a due heartbeat sends nothing and is not rescheduled.
     */
    private long lastReportTime;
    /**
     * Offset of the last seek; applyStartPosition selects the product at this point.
     */
    private long startOffsetMs;
    /**
     * Whether the join report was sent for the current visible period. setLiveRoomInfo resets it,
     * so a new room joins again.
     */
    private boolean started;
    /**
     * Set by clearListeners when the player is attached to the media controller and cleared by
     * pausePlayback. initTopToolbar attaches only when it is false.
     */
    private boolean playbackStarted;
    /**
     * Carries only the pending heartbeat. removeCallbacksAndMessages(null) on it keeps at most one
     * scheduled.
     */
    private final Handler handler3 = new Handler();
    /**
     * True from clearListeners until the next STATE_READY, so the start position is applied once
     * per attach.
     */
    private boolean pendingStartPosition;
    /**
     * Saved start position in ms, or -1 when none is stored. calculateStartPosition replaces -1
     * with a default.
     */
    private long startPositionMs = -1L;
    /**
     * Last player state seen by onPlaybackStateChanged. refreshControlsVisibility and
     * loadCaptionFile read it.
     */
    private int playbackState;
    View surveyButton;
    /**
     * Look info keyed by integer look index, filled by LookMapTask. As a TreeMap it iterates in
     * ascending index order.
     */
    Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> lookInfoMap = new TreeMap<>();
    /**
     * Maps a slide file id to its full image URL (domain plus path). ReplayInfoTask fills it
     * before the slide map is fetched, and CHANGE_SLIDE messages look images up here.
     */
    LongSparseArray<String> slidePathMap = new LongSparseArray<>();
    private float touchDownX;
    private float touchDownY;
    private float lastTouchX;
    private float lastTouchY;
    private ReplayControls controls;
    private View tryLookButton;
    private View likeButton;
    private View voteButton;
    private View smallViewPlayIcon;
    private TextView likeCountView;
    /**
     * Likes added on this device since the messenger was built. The displayed count is
     * serverLikeCount plus this.
     */
    private int localLikeCount;
    /**
     * Like count last reported through progressCallback.
     */
    private int serverLikeCount;
    /**
     * Completed by fetchLiveInfo with the live info or with an exception. Brand image and font
     * loading wait on it.
     */
    private SettableFuture<Live.GetLiveInfoResponse> liveInfoFuture = SettableFuture.create();
    LiveProductPromotionCabinetFragment productCabinet;
    private ProductShopFragment productPromotion;
    ProductSkuFragment productBottomBar;
    private ReplayMessenger messenger;
    /**
     * True while the info panels are swiped out.
     */
    private boolean hidden;
    /**
     * True after a caption language is chosen and false after no caption is chosen. It gates the
     * inline caption swaps in toggleCaptionPanel.
     */
    private boolean captionAvailable;
    /**
     * Set in setLiveRoomInfo when live.type is Brand. It decides the like button state, the
     * default start position, look markers and CHANGE_LOOK handling.
     */
    private boolean isBrand;
    /**
     * Cleared by each seek. A brand CHANGE_LOOK sends the camera intent only while it is set.
     */
    private boolean resumeAfterSeek;

    /**
     * Consumes every touch and runs swipe detection, except in floating window mode. There it
     * returns false, so the touch is left unconsumed.
     */
    private View.OnTouchListener fragmentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (uiMode != UIMode.LIVE_FLOATING_WINDOW) {
                ReplayFragment.this.handleSwipe(v, event);
                return true;
            }
            return false;
        }
    };
    /**
     * Slides keyed by timeline index, built by SlideMapTask and passed to the messenger. As a
     * TreeMap it keeps indices ascending.
     */
    final Map<Integer, Live.GetStaticLiveInfoResponse.Slide> slidesByIndex = new TreeMap<>();
    /**
     * Caption transformers parsed one per line from the caption file. loadCaptionFile clears and
     * refills this list.
     */
    private final List<CaptionMessage.CaptionTransformer> captionTransformers = new ArrayList<>();
    /**
     * Receives the server like count from the messenger and shows the total with local likes. For
     * example, 12 from the server plus 3 local taps shows the formatted 15, and a total of 0 hides
     * the view. onDestroyView detaches it.
     */
    private final Function<Long, Void> progressCallback = new Function<Long, Void>() {
        @Nullable
        @Override
        public Void apply(Long input) {
            if (likeCountView != null) {
                serverLikeCount = input.intValue();
                likeCountView.setVisibility(serverLikeCount + localLikeCount == 0 ? View.GONE : View.VISIBLE);
                likeCountView.setText(LiveUtils.formatCount(Long.valueOf(serverLikeCount + localLikeCount)));
            }
            return null;
        }
    };
    private int viewCount;
    /**
     * The two info panels are swiped out and in together by handleSwipe.
     */
    private View infoPanelTop;
    private View infoPanelBottom;
    /**
     * Fraction passed to TransitionAnimator.shrink for the video area in product list mode.
     */
    private final float heightFactor = 0.4F;
    /**
     * Vertical shift applied to the video area after it shrinks. It is computed once as -30% of
     * the display height, e.g. -600 px on a 2000 px tall display.
     */
    private float slideOffset;
    /**
     * True between enterProductListMode and exitProductListMode. While it is set, swipes leave the
     * info panels alone, and taps and toolbar clicks dismiss overlays instead.
     */
    private boolean productListOpen;

    public boolean isProductListOpen() {
        return productListOpen;
    }

    /**
     * Reads the view count shown by the top toolbar. Bundle.getInt gives 0 when the argument is
     * absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            viewCount = this.getArguments().getInt("ARG_VIEW_COUNT");
        }
    }

    /**
     * Detaches the like-count callback and removes pending caption runnables, so nothing touches
     * this view after it is gone.
     */
    @Override
    public void onDestroyView() {
        if(messenger != null) {
            messenger.setProgressCallback(null);
        }
        clearParticles();
        clearCaptionAndCallbacks();
        super.onDestroyView();
    }

    @Override
    public void updateFollowState(long userId, boolean followed) {
        if (topToolbar != null) {
            topToolbar.setFollowHidden(userId, followed);
        }
        if (audienceProfileFragment != null) {
            audienceProfileFragment.updateFollowState(userId, followed);
        }
    }

    /**
     * Returns true when it handles the request itself: by leaving fullscreen, or else by closing
     * the first open item among the poll list, the caption panel and then the dismissOverlays
     * order. Outside fullscreen the fullscreen controller is disabled first, and onResume enables
     * it again.
     */
    @Override
    public boolean isPipEnabled() {
        if (panelController != null) {
            if (panelController.isFullscreen()) {
                panelController.exitFullscreen();
                return true;
            } else {
                panelController.disable();
            }
        }
        return hideVideoPanel() || hideCaptionPanel() || dismissOverlays();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daltarex_fragment_live_replay, container, false);
    }

    /**
     * Floating is offered only while the media controller reports playback.
     */
    @Override
    public boolean isFloatingEnabled() {
        return mediaController.isPlaying();
    }

    /**
     * Builds every view-bound helper. mediaController, panelController, replayStatus, controls and
     * the swipe animations are created only here, and only when the view exists; many methods
     * below use them without null checks.
     */
    @Override
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View v = getView();
        if (v != null) {
            v.setOnTouchListener(fragmentTouchListener);

            chatWindow = v.findViewById(R.id.chat_window);
            captionText = (TextView) v.findViewById(R.id.daltarex_caption_text);

            liveCaptionButton = v.findViewById(R.id.live_caption);
            liveCaptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCaptionPanel();
                }
            });

            if (chatWindow != null) {
                chatWindow.setOnTouchListener(fragmentTouchListener);
            }
            // Back, escape and menu return false, so the host activity handles them. All other
            // keys go to the media controller.
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                    case KeyEvent.KEYCODE_MENU:
                        return false;
                    }
                    return mediaController.dispatchKeyEvent(event);
                }
            });

            replayStatus = new ReplayStartStore(getActivity());
            pollRecyclerView = (PollRecyclerView) v.findViewById(R.id.pollingList);

            productImageContainer = v.findViewById(R.id.skuPanelContainer);
            if (productImageContainer != null) {
                productImageContainer.setOnClickListener(liveCameraClickListener);
            }
            productImageView = (ImageView)v.findViewById(R.id.skuThumbnail);

            infoPanelTop = v.findViewById(R.id.info_panel_top);
            infoPanelBottom = v.findViewById(R.id.info_panel_bottom);
            likeCountView = (TextView) v.findViewById(R.id.like_count);
            // The like count stays hidden until progressCallback or a local like gives it a value.
            if (likeCountView != null) {
                likeCountView.setVisibility(View.GONE);
            }
            tryLookButton = v.findViewById(R.id.live_try_look_btn);
            // Opens the try-look flow. CHANGE_LOOK host messages drive the button's visibility.
            tryLookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTryLookDialog();
                }
            });

            voteButton = v.findViewById(R.id.live_vote_btn);
            voteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Voting needs a signed-in user; otherwise a login prompt tagged live_poll is
                    // shown. The bottom info panel is hidden while polls are up and is restored
                    // according to hidden when the list slides out. The list is added to
                    // panelController's hidden views and removed again when it closes.
                    if (DaltaRex.getAccount().getUserId() != null) {
                        if (infoPanelBottom != null) {
                            infoPanelBottom.setVisibility(View.INVISIBLE);
                        }
                        if (pollRecyclerView != null) {
                            pollRecyclerView.slideIn(slideView != null && slideView.getVisibility() == View.VISIBLE);
                            panelController.addHiddenViews(pollRecyclerView);
                        }
                    } else {
                        liveEventListener.showLoginPrompt("live_poll");
                    }
                }
            });

            likeButton = v.findViewById(R.id.like_btn);


            // Enabled for non-brand lives, by the room's type; setLiveRoomInfo sets it again for a
            // new room.
            if (likeButton != null) {
                likeButton.setEnabled(liveRoomInfo != null && liveRoomInfo.live != null && !"Brand".equals(liveRoomInfo.live.type));
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DaltaRex.getAccount().getUserId() != null) {
                            // A like needs a signed-in user, a built messenger
                            // (flyingHeartController exists only after initReplayMessenger) and a
                            // player. The position in whole seconds goes to emitAt, e.g. 65432 ms
                            // gives 65, and only an accepted emit adds one to the local count.
                            if (flyingHeartController != null && livePlayer != null && livePlayer.createPlayerControl() != null) {
                                int timeInSec = livePlayer.createPlayerControl().getCurrentPosition() / 1000;
                                if (flyingHeartController.emitAt(timeInSec)) {
                                    if (likeCountView != null) {
                                        localLikeCount += 1;
                                        likeCountView.setVisibility(View.VISIBLE);
                                        likeCountView.setText(LiveUtils.formatCount(Long.valueOf(serverLikeCount + localLikeCount)));
                                    }
                                }
                            }
                        } else {
                            liveEventListener.showLoginPrompt("live_like");
                        }
                    }
                });


            }

            // The media controller sits in its own layout slot and reports seeks, product changes
            // and hides back to this fragment.
            mediaController = new MediaControllerView(getActivity());
            mediaController.setAnchorView((ViewGroup) v.findViewById(R.id.daltarex_layout_video_media_control));
            mediaController.setExtraMediaControlListener(this);

            // The player renders into the video frame in CENTER_INSIDE_MODE. Its status debug view
            // shows only when the player status preference is on.
            livePlayer = LivePlayer.create(getActivity(), (AspectRatioFrameLayout)v.findViewById(R.id.video_frame), this, false, null);
            livePlayer.setCropMode(LivePlayer.CropMode.CENTER_INSIDE_MODE);
            livePlayer.setParentView(v.findViewById(R.id.replay_container));
            livePlayer.setDebugViews(v.findViewById(R.id.status_view), LivePrefs.isShowPlayerStatusView());

            controls = new ReplayControls(getActivity(), v.findViewById(R.id.controls_root), livePlayer);

            smallViewPlayIcon = v.findViewById(R.id.small_view_play_icon);

            slideListener = new LiveSlideListener(getActivity(), chatWindow, null);
            surveyButton = v.findViewById(R.id.btn_take_survey);

            replayContainer = v.findViewById(R.id.replay_container);
            slideView = (TrainingSlideView) v.findViewById(R.id.trainingSlide);
            closeContainer = v.findViewById(R.id.live_close_container);
            brandLogo = (ImageView) v.findViewById(R.id.brand_logo_replay);

            // Slide animator that CHANGE_SLIDE messages, fullscreen idle and playback end use to
            // show or hide the slide. The survey button takes its chat role and the replay
            // container its slide role.
            slideAnimator = new SlideAnimator.Builder()
                    .leaveMessageView(closeContainer)
                    .chatView(surveyButton)
                    .sidePanelView(slideView)
                    .slideView(replayContainer)
                    .bannerView(brandLogo)
                    .skuPanelView(productImageContainer)
                    .listener(slideListener).build();

            closeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeListener.onCloseClicked(v);
                }
            });

            // Paid messages, danmaku, gifts and purchase notices appear here. Tapping a viewer
            // toggles that viewer's profile.
            paidTextView = new PaidTextHolder(v.findViewById(R.id.paid_text_container), new PaidMessageAdapter.OnViewerClickListener(){
                @Override
                public void onViewerClick(Live.Viewer viewer) {
                    toggleAudienceProfile(viewer);
                }
            });


            slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.daltarex_slide_right_out);

            // Swipe-out animation for both info panels. hidden becomes true at its start, but the
            // panels turn invisible only at its end, so they stay drawn while sliding.
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    hidden = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setPanelsVisibility(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.daltarex_slide_right_in);

            // Swipe-in animation. The panels become visible and hidden turns false at its start,
            // so the panels are on screen while they slide in.
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    hidden = false;
                    setPanelsVisibility(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Fullscreen controller for the slide view. When it goes idle, the slide's
            // leave-message view and the slide animator are hidden; entering fullscreen closes the
            // caption panel.
            panelController = new FullscreenController.FullscreenControllerBuilder()
                    .setActivity(getActivity())
                    .setToggleIcon(v.findViewById(R.id.replay_train_slide_fullscreen_btn))
                    .setContainer(replayContainer)
                    .setSecondaryView(infoPanelBottom)
                    .setSlideView(slideView)
                    .setTopCaption(captionText)
                    .setListener(new FullscreenController.FullscreenListener() {
                        @Override
                        public void onFullscreenIdle() {
                            slideView.hideLeaveMessage();
                            slideAnimator.hide();
                        }

                        @Override
                        public void onFullscreenEntered() {
                            hideCaptionPanel();
                        }
                    })
                    .setRootView(v).build();
            // The like container and chat window are registered as views the fullscreen controller
            // hides. The vote button, caption button and poll list are added later.
            panelController.addHiddenViews(v.findViewById(R.id.live_like_container), chatWindow);

            // Swipes on the slide image count only in fullscreen. Because handleSwipe returns
            // false, this listener never consumes the event.
            slideView.setImageViewOnTouchEvent(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return panelController.isFullscreen() && ReplayFragment.this.handleSwipe(v, event);
                }
            });

            // Also called from setLiveRoomInfo, which may run before the activity exists.
            // initTopToolbar builds only once.
            initTopToolbar();
        }
    }

    /**
     * The fullscreen controller is enabled only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        panelController.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        panelController.disable();
    }

    /**
     * Without fragmentCallback nothing happens. The confirmation dialog appears only once, because
     * the flag is stored before it shows, even if the dialog is cancelled. Later taps start
     * try-look and send the camera intent directly.
     */
    private void showTryLookDialog() {
        if (fragmentCallback != null) {
            if (LivePrefs.isEverPopTrylookDialogReplay()) {
                fragmentCallback.startTryLook();
                if (liveRoomListener != null) {
                    liveRoomListener.handleIntent(buildCameraIntent());
                }
            } else {
                LivePrefs.setEverPopTrylookDialogReplay(true);
                new AlertDialog.Builder(getActivity())
                        .setDefaultLayout()
                        .setNegativeButton(R.string.daltarex_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.daltarex_okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fragmentCallback.startTryLook();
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
     * Tracks a gesture from ACTION_DOWN to ACTION_UP, acts only on the up event and always returns
     * false. Horizontal motion over 25 px that exceeds the vertical motion slides the info panels.
     * A rightward drag (down x 100, up x 180, xDiff -80) slides visible panels out; a leftward
     * drag slides hidden panels back in. Motion under 25 px on both axes counts as a tap.
     */
    private boolean handleSwipe(View v, MotionEvent event) {
        if (uiMode != UIMode.LIVE_FLOATING_WINDOW) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    float xDiff = touchDownX - lastTouchX;
                    float yDiff = touchDownY - lastTouchY;
                    if (Math.abs(xDiff) > Math.abs(yDiff) && Math.abs(xDiff) > 25) {
                        // The panels stay put while the product list is open. Both animations are
                        // cancelled first, so a half-run animation does not fight the new one.
                        if (infoPanelTop != null && infoPanelBottom != null && !productListOpen) {
                            if (xDiff < 0 && infoPanelBottom.getVisibility() == View.VISIBLE) {
                                slideOutAnimation.cancel();
                                slideInAnimation.cancel();
                                infoPanelBottom.startAnimation(slideOutAnimation);
                                infoPanelTop.startAnimation(slideOutAnimation);
                            } else if (xDiff > 0 && infoPanelBottom.getVisibility() != View.VISIBLE){
                                slideOutAnimation.cancel();
                                slideInAnimation.cancel();
                                infoPanelBottom.startAnimation(slideInAnimation);
                                infoPanelTop.startAnimation(slideInAnimation);
                            }
                        }
                    } else if (Math.abs(xDiff) < 25 && Math.abs(yDiff) < 25) {
                        if (pollRecyclerView != null && pollRecyclerView.getVisibility() == View.VISIBLE) {
                            pollRecyclerView.slideOut();
                            infoPanelBottom.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
                            panelController.removeHiddenView(pollRecyclerView);
                        } else {
                            if (!hideCaptionPanel()) {
                                toggleControls();
                            }
                        }
                    }
            }
        }
        return false;
    }

    /**
     * Switches to a room. The brand flag comes from live.type, and started is reset so the next
     * visible change sends a join. Live info is fetched, and brand images and font wait on
     * liveInfoFuture unless brandReady is already set.
     */
    @Override
    public void setLiveRoomInfo(LiveRoomInfo ac) {
        super.setLiveRoomInfo(ac);
        if (ac.live != null) {
            isBrand = "Brand".equals(ac.live.type);
        }
        if (likeButton != null) {
            likeButton.setEnabled(!isBrand);
        }
        liveRoomInfo = ac;
        started = false;
        fetchLiveInfo(ac);
        if (!brandReady.get()) {
            loadLiveInfoBrandImages(liveInfoFuture);
            loadFont(liveInfoFuture);
        }
        initTopToolbar();
    }

    /**
     * Fetches dynamic live info. The survey button shows only for a survey not yet done, polls and
     * the vote count are set up, and the vote button joins the fullscreen hidden views. An error
     * completes liveInfoFuture exceptionally with the error code.
     */
    private void fetchLiveInfo(LiveRoomInfo ac) {
        if (ac != null) {
            NetworkLive.getLiveInfo(ac.live.liveId.longValue()).then(new PromisedTask.TaskCallback<Object>() {
                @Override
                protected void onResult(Object result) {
                    onLiveInfo((Live.GetLiveInfoResponse) result);
                }

                protected void onLiveInfo(Live.GetLiveInfoResponse ac) {
                    hasSurvey = ac.hasSurvey && !ac.doneSurvey;
                    surveyButton.setVisibility(hasSurvey? View.VISIBLE : View.GONE);
                    liveInfoFuture.set(ac);
                    showPolls(ac);
                    updateVoteCount(voteButton, ac.polls);
                    panelController.addHiddenViews(voteButton);
                }

                @Override
                protected void onError(int errorCode) {
                    super.onError(errorCode);
                    liveInfoFuture.setException(new RuntimeException("error code:" + errorCode));
                }
            });
        }
    }

    /**
     * Builds the top toolbar once, when both room info and the activity exist. With it, the static
     * info chain starts and the slide offset is computed. If the player is not attached yet, it
     * calls clearListeners, which loads the saved start position.
     */
    private void initTopToolbar() {
        Activity a = getActivity();
        if (liveRoomInfo != null && topToolbar == null && a != null) {
            topToolbar = new ReplayTopToolbar(a, a.findViewById(R.id.live_top_toolbar), null, liveRoomInfo, "");
            topToolbar.updateReplayState(true, viewCount);
            initPromotionFragment();
            computeSlideOffset();
            if (!playbackStarted) {
                clearListeners();
            }
        }
    }

    /**
     * Returns true only if the bar root was visible; in that case it first leaves product list
     * mode and hides the bar. Returns false when the activity is gone, or the bar is absent or
     * hidden.
     */
    private boolean hideProductPromotionBar() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            View root = getActivity().findViewById(rootId);
            if (root != null && root.findViewById(R.id.product_promotion_bottom_bar_root) != null &&
                    root.findViewById(R.id.product_promotion_bottom_bar_root).getVisibility() == View.VISIBLE) {
                exitProductListMode();
                root.findViewById(R.id.product_promotion_bottom_bar_root).setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Audience profile container, or null once the activity is gone.
     */
    private View getAudienceProfileView() { return LifecycleGuards.forActivity(getActivity()).evaluate() ? getActivity().findViewById(R.id.audience_profile_container) : null; }

    /**
     * Closes the profile and its mask if the container is visible, and reports whether it did.
     * toggleAudienceProfile with null takes the hide branch.
     */
    final boolean hideAudienceProfile() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            View root = getActivity().findViewById(rootId);
            View audienceProfileView = getAudienceProfileView();
            if (audienceProfileView != null && audienceProfileView.getVisibility() == View.VISIBLE) {
                toggleAudienceProfile((Live.Viewer) null);
                if (root.findViewById(R.id.audience_profile_popup_mask) != null) {
                    root.findViewById(R.id.audience_profile_popup_mask).setVisibility(View.GONE);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A null viewer always hides the profile. Otherwise the profile fragment is created on first
     * use with the viewer as its argument. A hidden container is shown with a click-to-dismiss
     * mask, and a shown one is hidden with its mask. Media controls and the promotion bar are
     * closed first either way.
     */
    private void toggleAudienceProfile(@Nullable Live.Viewer viewer) {
        mediaController.hide(false);
        hideProductPromotionBar();
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.daltarex_slide_up);
        slideUpAnimation.setAnimationListener(
                new Animation.AnimationListener() {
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

        Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.daltarex_slide_down);
        slideDownAnimation.setAnimationListener(
                new Animation.AnimationListener() {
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

        View audienceProfileView = getAudienceProfileView();
        if (viewer == null && LifecycleGuards.forActivity(getActivity()).evaluate() && audienceProfileView !=null) {
            audienceProfileView.startAnimation(slideDownAnimation);
            audienceProfileView.setVisibility(View.INVISIBLE);
        } else {
            if (audienceProfileFragment == null) {
                audienceProfileFragment = new AudienceProfileFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.audience_profile_container, audienceProfileFragment).commit();
                Bundle bundle = new Bundle();
                bundle.putString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO", viewer.toString());
                audienceProfileFragment.setArguments(bundle);
            }

            if (audienceProfileView != null && LifecycleGuards.forActivity(getActivity()).evaluate()) {

                View root = getActivity().findViewById(rootId);
                if (audienceProfileView.getVisibility() != View.VISIBLE) {
                    audienceProfileView.startAnimation(slideUpAnimation);
                    audienceProfileView.setVisibility(View.VISIBLE);
                    root.findViewById(R.id.audience_profile_popup_mask).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.audience_profile_popup_mask).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissOverlays();
                                }
                            });

                    Bundle bundle = new Bundle();
                    bundle.putString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO", viewer.toString());
                    // An added fragment is updated directly; before it is attached, the viewer
                    // goes in as arguments instead.
                    if (audienceProfileFragment.isAdded()) {
                        audienceProfileFragment.showViewer(viewer);
                    } else {
                        audienceProfileFragment.setArguments(bundle);
                    }
                } else {
                    audienceProfileView.startAnimation(slideDownAnimation);
                    audienceProfileView.setVisibility(View.GONE);
                    root.findViewById(R.id.audience_profile_popup_mask).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Closes at most one overlay, the first open one in this order: promotion bar, audience
     * profile, media controls, caption panel, poll list. Returns whether one was closed.
     */
    final boolean dismissOverlays() {
        return hideProductPromotionBar() || hideAudienceProfile() || hideMediaControlPanel() || hideCaptionPanel() || hideVideoPanel();
    }

    /**
     * Slides the poll list out and removes it from fullscreen hiding. The bottom panel is restored
     * to match hidden, so a panel swiped away stays invisible.
     */
    protected boolean hideVideoPanel() {
        boolean retval = false;
        if (pollRecyclerView != null &&pollRecyclerView.getVisibility() == View.VISIBLE) {
            retval = true;
            pollRecyclerView.slideOut();
            panelController.removeHiddenView(pollRecyclerView);
            if (infoPanelBottom != null) {
                infoPanelBottom.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
        }
        return retval;
    }

    private boolean hideMediaControlPanel() {
        boolean retval = false;
        if (mediaController.isShowing()) {
            retval = true;
            mediaController.hide(false);
        }
        return retval;
    }

    /**
     * Closes the caption panel through its toggle, so the slide-down animation runs, and returns
     * whether it was open.
     */
    private boolean hideCaptionPanel() {
        boolean retval = false;
        if(getCaptionPanelView() != null && getCaptionPanelView().getVisibility() == View.VISIBLE) {
            retval = true;
            toggleCaptionPanel();
        }
        return retval;
    }

    /**
     * INVISIBLE rather than GONE keeps the panels' layout space.
     */
    private void setPanelsVisibility(boolean visible) {
        if (infoPanelBottom != null) {
            infoPanelBottom.setVisibility(visible  ? View.VISIBLE : View.INVISIBLE);
        }
        if (infoPanelTop != null) {
            infoPanelTop.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Marks the product list open, hides the info panels and compacts the toolbar. The video area
     * shrinks by heightFactor on a black background and moves by slideOffset when the shrink ends.
     */
    private void enterProductListMode() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            final Activity a = getActivity();
            productListOpen = true;
            setPanelsVisibility(false);
            topToolbar.setMode(LiveTopToolbarViewHolder.Mode.COMPACT);
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    a.findViewById(rootId).setBackgroundColor(ResourceUtils.getColor2(R.color.daltarex_color_black));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    a.findViewById(R.id.video_area).setY(((float) slideOffset));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
            TransitionAnimator.shrink(a.findViewById(R.id.video_area), heightFactor, listener);
        }
    }

    /**
     * Undoes enterProductListMode only while the list is open: the panels return, the toolbar goes
     * back to audience mode, the background turns transparent and the video area is restored.
     */
    final void exitProductListMode() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            final Activity a = getActivity();
            if (productListOpen) {
                productListOpen = false;
                setPanelsVisibility(true);
                topToolbar.setMode(LiveTopToolbarViewHolder.Mode.LIVE_AUDIENCE);
                Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        a.findViewById(rootId).setBackgroundColor(ResourceUtils.getColor2(R.color.daltarex_color_transparent));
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
                TransitionAnimator.restore(a.findViewById(R.id.video_area), listener);
            }
        }
    }

    /**
     * Computed once; a nonzero offset is kept. On a 2000 px tall display the offset is -600 px.
     */
    private void computeSlideOffset() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            if (slideOffset == 0) {
                slideOffset = -size.y * 0.3f;
            }
        }
    }

    /**
     * Creates the promotion bar on the first call. Each later call toggles the bar root and leaves
     * product list mode when the bar closes.
     */
    final void showProductPromotion() {
        if (productBottomBar == null) {
            initProductPromotionBar();
        }
        else if (getActivity().findViewById(R.id.product_promotion_bottom_bar_root).getVisibility() == View.VISIBLE) {
            exitProductListMode();
            getActivity().findViewById(R.id.product_promotion_bottom_bar_root).setVisibility(View.GONE);
        }
        else {
            getActivity().findViewById(R.id.product_promotion_bottom_bar_root).setVisibility(View.VISIBLE);
        }
    }

    /**
     * First-time setup of the product shop list. It enters product list mode, sizes the container
     * and adds the shop fragment with shop and room info as arguments, then routes its product
     * events. Setting productBottomBar here makes later showProductPanel calls take the other
     * branches.
     */
    private void setupProductPromotion(Live.GetStaticLiveInfoResponse shopInfo) {
        enterProductListMode();
        // Container height is 60% of the screen height plus the t45dp dimension, e.g. 1200 px plus
        // that dimension on a 2000 px screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDisplayMetrics().heightPixels
                        * 0.6F + getResources().getDimensionPixelSize(R.dimen.t45dp)));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        getActivity().findViewById(R.id.product_promotion_bottom_bar_container).setLayoutParams(params);
        productBottomBar = new ProductSkuFragment();
        productPromotion = new ProductShopFragment();
        getChildFragmentManager().beginTransaction().add(R.id.product_promotion_bottom_bar_container, productPromotion).commit();
        Bundle bundle = new Bundle();
        bundle.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", shopInfo.toString());
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", liveRoomInfo.toString());
        productPromotion.setArguments(bundle);
        // Selecting a product sends the sponsored intent and moves the replay into the floating
        // window. POST and BUY_NOW are reported under list-specific tags, and POST also sets the
        // list mode.
        productPromotion.setOnProductClickListener(new BaseProductFragment.OnProductClickListener() {
            @Override
            public void onProductSelected(QueryProductByLookResponse product) {
                if (liveRoomListener != null) {
                    liveRoomListener.handleIntent(buildSponsoredIntent(product));
                }
                setUiMode(UIMode.LIVE_FLOATING_WINDOW);
                setModeFromRoomType("Broadcast_Room_List");
            }

            @Override
            public void onProductAction(View view, QueryProductByLookResponse product, ActionType action) {
                if (product != null) {
                    switch (action) {
                        case POST:
                            setModeFromRoomType("Broadcast_Room_List");
                            productClickListener.onProductClicked(view, product.toString(), "Broadcast_Room_List");
                            break;
                        case BUY_NOW:
                            productClickListener.onProductClicked(view, product.toString(), "Broadcast_Room_List_Buy_Now");
                            break;
                    }
                }
            }
        });

        // If the media controller already has a current product, a synthetic host CHANGE_PRODUCT
        // message carrying its id is fed to the shop list, as if the host had just switched to it.
        String productGuid = mediaController.getCurrentProduct();
        if (!TextUtils.isEmpty(productGuid)) {
            Live.GetStaticLiveInfoResponse.HistoryMsg msg = new Live.GetStaticLiveInfoResponse.HistoryMsg();
            msg.type = "host";
            msg.data = new Live.GetStaticLiveInfoResponse.MsgData();
            msg.data.action = MessageDispatcher.HostMessageAction.CHANGE_PRODUCT.getAction();
            msg.data.info = new HostMessage.Info();
            msg.data.info.productId = productGuid;
            productPromotion.applyHostMessage(msg);
        }
    }

    /**
     * Closes the first open overlay. Then it builds the shop list on first use, or hides a visible
     * bar and leaves product list mode, or selects the current product, enters product list mode
     * and shows the bar.
     */
    void showProductPanel(Live.GetStaticLiveInfoResponse shopInfo) {
        dismissOverlays();
        if (productBottomBar == null) {
            setupProductPromotion(shopInfo);
        }
        else if (getActivity().findViewById(R.id.product_promotion_bottom_bar_root).getVisibility() == View.VISIBLE) {
            exitProductListMode();
            getActivity().findViewById(R.id.product_promotion_bottom_bar_root).setVisibility(View.GONE);
        }
        else {
            String productId = mediaController.getCurrentProduct();
            if (!TextUtils.isEmpty(productId)) {
                productPromotion.selectProduct(productId);
            }
            enterProductListMode();
            getActivity().findViewById(R.id.product_promotion_bottom_bar_root).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the brand logo from the static info. A missing logo leaves the view as it was, and any
     * exception while setting it is swallowed.
     */
    void loadBrandLogo(Live.GetStaticLiveInfoResponse shopInfo) {
        if (shopInfo == null || TextUtils.isEmpty(shopInfo.brandLogo)) {
            return;
        }
        try {
            ImageView brandLogo = (ImageView) getView().findViewById(R.id.brand_logo_replay);
            brandLogo.setImageURI(Uri.parse(shopInfo.brandLogo));
            brandLogo.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
        }
    }

    /**
     * Starts the static info request; its ReplayInfoTask callback drives cabinet, caption and
     * timeline map setup.
     */
    private void initPromotionFragment() {
        NetworkLive.getStaticLiveInfo(liveRoomInfo.live.liveId).then(new ReplayInfoTask(this));
    }

    /**
     * productType holds the chosen caption language and is part of the caption file URL. Before
     * the messenger exists, only the language is stored.
     */
    @Override
    public void onLangChanged(String language) {
        productType = language;
        captionAvailable = true;
        if (messenger != null) {
            loadCaptionFile();
        }
    }

    /**
     * With captions off, the caption panel animations leave the inline caption text alone.
     */
    @Override
    public void onNoCaptionSelected() {
        captionAvailable = false;
    }

    @Override
    public void onCloseRequested() {
        hideCaptionPanel();
    }

    /**
     * Caption panel view, or null once the activity is gone.
     */
    private View getCaptionPanelView() {
        return LifecycleGuards.forActivity(getActivity()).evaluate() ? getActivity().findViewById(R.id.caption_fragment) : null;
    }

    /**
     * Slides the caption panel up or down. When speech captions exist and a language is chosen,
     * the inline caption text hides once the panel has slid up and returns once it has slid down.
     */
    private void toggleCaptionPanel() {
        final View panelView = getCaptionPanelView();
        if (panelView != null) {
            if (panelView.getVisibility() != View.VISIBLE) {
                Animation inAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.daltarex_slide_up);
                inAnimation.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (speechCaption != null && captionText != null && captionAvailable) {
                                    captionText.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                panelView.setVisibility(View.VISIBLE);
                panelView.startAnimation(inAnimation);
            } else {
                Animation outAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.daltarex_slide_down);
                outAnimation.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (speechCaption != null && captionText != null && captionAvailable) {
                                    captionText.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                panelView.startAnimation(outAnimation);
                panelView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Downloads the caption file for the current language, bypassing the fetch cache, and parses
     * one transformer per line. Lines for which Model.parse yields null are skipped. Does nothing
     * without speech caption info.
     */
    final void loadCaptionFile() {
        if (speechCaption != null) {
            captionTransformers.clear();
            // The URL joins base, language and file name with File.separator, so base, lang and
            // name give base/lang/name.
            String url = speechCaption.captionDownloadUrl + File.separator + productType + File.separator + speechCaption.replayFileName;
            FetchRequest request = new FetchRequest(url);
            request.setCacheEnabled(false);
            NetTask.getInstance().submit(PromisedTask.EXECUTOR, request).then(new PromisedTask.TaskCallback<Object>() {
                @Override
                protected void onResult(Object result) {
                    onData((NetTask.TaskResult) result );
                }

                protected void onData(NetTask.TaskResult result) {
                    if (result.body != null) {
                        BufferedReader reader = new BufferedReader(new StringReader(result.body));
                        try {
                            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                                CaptionMessage.CaptionTransformer transformer = Model.parse(CaptionMessage.CaptionTransformer.class, line);
                                if (transformer != null) {
                                    captionTransformers.add(transformer);
                                }
                            }
                        } catch (IOException e) {
                            // Ignored
                        } finally {
                            // Captions are not restarted while the player is buffering.
                            if (messenger != null && livePlayer != null && playbackState != ExoPlayer.STATE_BUFFERING) {
                                messenger.setCaptionTransformers(captionTransformers);
                                messenger.removeCaptionMessages();
                                int position = livePlayer != null && livePlayer.createPlayerControl() != null ?  livePlayer.createPlayerControl().getCurrentPosition() : 0;
                                messenger.queueCaptions(position);
                            }
                        }
                    }
                }

                @Override
                protected void onError(int errorCode) {
                    super.onError(errorCode);
                }
            });
        }
    }

    /**
     * Builds the messenger at most once, and only after message offsets have arrived and the
     * player exists; ReplayMsgMapTask and CaptionOffsetTask call it. It needs liveInfo and room
     * info, takes the shared slide, look, caption offset and transformer collections, and starts
     * at the saved position or at 0. It then registers every message listener and the like
     * callback, and passes the room's total hearts to updatePosition.
     */
    final void initReplayMessenger() {
        if (messenger == null && messageOffsets != null && livePlayer.hasPlayer()) {
            // Local likes restart at zero for each new messenger.
            localLikeCount = 0;
            messenger = new ReplayMessenger.Builder()
                    .setSessionId(liveRoomInfo.live.liveId)
                    .setMessageOffsets(messageOffsets)
                    .setSlides(slidesByIndex)
                    .setLooks(lookInfoMap)
                    .setBaseUri(liveInfo.downloadUrl)
                    .setCaptionOffsets(captionOffsets)
                    .setCaptionTransformers(captionTransformers)
                    .setStartPosition(startPositionMs != -1 ? (int) startPositionMs : 0)
                    .build();
            messenger.setPlayer(livePlayer.createPlayerControl());
            flyingHeartController = new FlyingHeartUnit.ReplayUnit(getActivity(), messenger);
            panelController.setFlyingHeartController(flyingHeartController);
            registerHostMessageHandler();
            registerProductPurchaseHandler();
            registerGiftListener();
            registerChatListener();
            registerGiftSocketListener();
            registerCaptionListener();
            messenger.setProgressCallback(progressCallback);
            messenger.updatePosition(liveRoomInfo.live.totalHearts.longValue());
        }
    }

    /**
     * Handles host slide and look changes; messages without info are ignored.
     */
    private void registerHostMessageHandler() {
        messenger.addListener(HostMessage.class, new MessengerBase.MessageListener<HostMessage>() {
            @Override
            public void onMessage(MessengerBase messenger, HostMessage msg) {
                if (msg != null && msg.info != null) {
                    switch (MessageDispatcher.HostMessageAction.fromAction(msg.action)) {
                    case CHANGE_SLIDE:
                        // A file id of -1 resumes the fullscreen controller and hides the slide
                        // when it cannot resume. Any other id pauses the controller and loads that
                        // slide's image from slidePathMap, showing the slide unless the load emits
                        // -1. Load errors are ignored.
                        if  (msg.info.fileId == -1) {
                            if (!panelController.resume()) {
                                slideAnimator.hide();
                            }
                        } else {
                            panelController.pause();
                            slideView.loadImage(slidePathMap.get(msg.info.fileId)).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    if (integer != -1) {
                                        slideAnimator.show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                }
                            });
                        }
                        break;
                    // Brand lives hide the try-look button, apply the brand look, send the camera
                    // intent only while resumeAfterSeek is set, and reselect the product at the
                    // last seek offset. Other lives show the button unless isOriginalType holds
                    // for lookGuid.
                    case CHANGE_LOOK:
                        applyLook(msg.info);

                        /**** Update the try-look button for brand lives and the makeup app. ****/
                        if (PackageUtils.isYouCamMakeup()) {
                            if (isBrand) {
                                tryLookButton.setVisibility(View.GONE);
                                applyBrandLook(msg.info);
                                if (resumeAfterSeek && liveRoomListener != null) {
                                    liveRoomListener.handleIntent(buildCameraIntent());
                                }
                                applyStartPosition();
                            } else {
                                boolean show = !isOriginalType(lookGuid);
                                tryLookButton.setVisibility(show ? View.VISIBLE : View.GONE);
                                Log.debug("ReplayFragment", "Message Try Look: show("+show+"), guid("+lookGuid+"), url("+downloadUrl+")");
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Purchase notices use a quantity string chosen and formatted by userBuyCount. They are
     * dropped once the activity is gone.
     */
    private void registerProductPurchaseHandler() {
        messenger.addListener(ProductMessage.class, new MessengerBase.MessageListener<ProductMessage>() {
            @Override
            public void onMessage(MessengerBase messenger, ProductMessage msg) {
                if (getActivity() != null) {
                    switch (msg.action) {
                        case "productPurchase":
                            paidTextView.showNotice(ResourceUtils.getQuantityString2((R.plurals.daltarex_buying_item), msg.userBuyCount, msg.userBuyCount));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Turns ChatMessage entries into chat items on the slide listener.
     */
    private void registerGiftListener() {
        messenger.addListener(ChatMessage.class, new MessengerBase.MessageListener<ChatMessage>() {
            @Override
            public void onMessage(MessengerBase messenger, ChatMessage msg) {
                slideListener.onChatMessage(new LiveSlideListener.ChatItem(msg.userId, msg.name, msg.text, msg.msgtype, msg.avname));
            }
        });
    }

    /**
     * Shows danmaku messages as paid-text entries; a non-numeric userId throws
     * NumberFormatException.
     */
    private void registerChatListener() {
        messenger.addListener(DanmakuMessage.class, new MessengerBase.MessageListener<DanmakuMessage>() {
            @Override
            public void onMessage(MessengerBase messenger, DanmakuMessage chat) {
                paidTextView.show(new DanmakuEntry.Entry.Builder(Long.valueOf(chat.userId).longValue(), chat.name, chat.avname).text(chat.text).build());
            }
        });
    }

    /**
     * Gifts go through showGift, which may have to fetch the gift list first.
     */
    private void registerGiftSocketListener() {
        messenger.addListener(GiftMessage.class, new MessengerBase.MessageListener<GiftMessage>() {
            @Override
            public void onMessage(MessengerBase messenger, GiftMessage gift) {
                showGift(gift);
            }
        });
    }

    private final Runnable captionScrollTask = new Runnable() {
        @Override
        public void run() {

            if (captionText != null) {
                @Nullable Layout layout = captionText.getLayout();
                if (layout != null) {
                    int top = layout.getLineTop(captionLineIndex);
                    captionText.scrollTo(0, top);
                    captionLineIndex += 2;
                    int linesCount = captionText.getLineCount();
                    if (linesCount > captionLineIndex) {
                        AppContext.postDelayed(this, 2000L);
                        Log.debug("ReplayFragment", "multi-Line:" + captionLineIndex + ", Max Line:" + linesCount);
                    } else {
                        AppContext.postDelayed(hideCaptionTask, 10000L);
                    }
                }
            }
        }
    };

    /**
     * Cancels both caption runnables and empties the caption text. Used on new captions, on seeks
     * and when the view is destroyed.
     */
    private void clearCaptionAndCallbacks() {
        AppContext.removeCallbacks(captionScrollTask);
        AppContext.removeCallbacks(hideCaptionTask);

        if (captionText != null) {
            captionText.setText("");
        }
    }

    /**
     * Clears the caption after it has been shown in full.
     */
    private final Runnable hideCaptionTask = new Runnable() {
        @Override
        public void run() {
            clearCaptionAndCallbacks();
        }
    };

    /**
     * Index of the caption line scrolled to the top, advanced by two per paging step.
     */
    private int captionLineIndex = 0;

    private void registerCaptionListener() {
        messenger.addListener(CaptionMessage.class, new MessengerBase.MessageListener<CaptionMessage>() {
            @Override
            public void onMessage(MessengerBase messenger, CaptionMessage msg) {
                if (msg.text != null) {
                    clearCaptionAndCallbacks();

                    Log.debug("ReplayFragment", "Caption: " + msg.text);

                    captionText.setText(msg.text);
                    captionLineIndex = 0;
                    captionText.scrollTo(0, 0);
                    AppContext.post(captionScrollTask);
                }
            }
        });
    }

    /**
     * Shows a gift popup for 2000 ms, and an unparsable user id becomes 0. If the gift id is not
     * cached, the gift list is fetched from the server and looked up again. A gift that is still
     * missing, or a failed fetch, shows nothing.
     */
    private void showGift(final GiftMessage aGift) {
        long userIdTemp = 0;
        try {
            userIdTemp = Long.valueOf(aGift.userId);
        } catch (Throwable t) {
        }
        final long userId = userIdTemp;
        Gift.GiftItem giftItem = GiftCache.getInstance().getGift(Integer.valueOf(aGift.giftId).intValue());

        if (giftItem == null) {
            Futures.addCallback(GiftCache.getInstance().fetchGiftsFromServer(), new FutureCallback<List<Gift.GiftItem>> () {
                @Override
                public void onSuccess(List<Gift.GiftItem> gifts) {
                    Gift.GiftItem gift = GiftCache.getInstance().getGift(Integer.valueOf(aGift.giftId).intValue());
                    if (gift == null) {
                        return;
                    }
                    paidTextView.show(new GiftPopupEntry.Entry.Builder(userId,aGift.name, aGift.avname, null).giftName(gift.singularName).imageUrl(gift.images.send).amount((int)aGift.amount).duration(2000L).background(ResourceUtils.getDrawable(R.drawable.daltarex_pop_up_rounded_black_background)).build());
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        } else {
            paidTextView.show(new GiftPopupEntry.Entry.Builder(userId,aGift.name, aGift.avname, null).giftName(giftItem.singularName).imageUrl(giftItem.images.send).amount((int)aGift.amount).duration(2000L).background(ResourceUtils.getDrawable(R.drawable.daltarex_pop_up_rounded_black_background)).build());
        }
    }

    /**
     * Adds the sku bar to the promotion container with room info as its argument.
     * showProductPromotion and showProductPanel test for productBottomBar being non-null
     * afterwards.
     */
    final void initProductPromotionBar() {
        productBottomBar = new ProductSkuFragment();
        getChildFragmentManager().beginTransaction().add(R.id.product_promotion_bottom_bar_container, productBottomBar).commit();
        Bundle bundle = new Bundle();
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", liveRoomInfo.toString());
        productBottomBar.setArguments(bundle);
    }

    /**
     * Passes the player's track info for types 2, 1 and 3 to the debug controls.
     */
    private void initControls() {
        controls.setTracks(livePlayer.getTrackInfo(2), livePlayer.getTrackInfo(1), livePlayer.getTrackInfo(3));
    }

    /**
     * Only menu items in group 1 select a track, at index item id minus 2; for example, item id 3
     * picks index 1 for the given mode.
     */
    private boolean handleMenuItem(MenuItem item, int mode) {
        boolean retval = false;
        if (livePlayer != null && item.getGroupId() == 1) {
            retval = true;
            livePlayer.selectTrack(mode, item.getItemId() - 2);
        }
        return retval;
    }

    /**
     * While the product list is open, a tap closes an overlay instead of toggling the media
     * controls.
     */
    private void toggleControls() {
        if (productListOpen) {
            dismissOverlays();
        } else {
            setMediaControlVisible(!mediaController.isShowing());
        }
    }

    /**
     * With the player status preference on, every call refreshes the track info and shows the
     * debug controls. Showing the controller also refreshes the follow button.
     */
    private void setMediaControlVisible(boolean visible) {
        if (LivePrefs.isShowPlayerStatusView()) {
            initControls();
            controls.setVisible(true);
        }
        if (visible) {
            mediaController.show(true);
        } else {
            mediaController.hide(true);
        }
        if (visible) {
            if (topToolbar != null) {
                topToolbar.refreshFollowButton();
            }
        }
    }


    /**
     * Attach and detach map to visibility changes, starting or stopping the replay.
     */
    @Override
    protected void onFragmentAttached() {
        onVisibleChanged(true);
    }

    @Override
    protected void onFragmentDetached() {
        onVisibleChanged(false);
    }

    /**
     * Enables or disables the media controller and starts or stops the messenger. It sends a join
     * on becoming visible and a leave on being hidden, using started to avoid repeats. The play
     * icon is hidden when visible; only playback end shows it again.
     */
    public void onVisibleChanged(boolean visible) {
        if (mediaController != null) {
            mediaController.setEnabled(visible);
        }
        if (smallViewPlayIcon != null) {
            if (visible) {
                smallViewPlayIcon.setVisibility(View.INVISIBLE);
            }
        }

        if (messenger != null) {
            if (visible) {
                messenger.start();
            } else {
                messenger.stop();
            }
        }

        if (liveRoomInfo != null) {
            if (visible && !started) {
                lastReportTime = System.currentTimeMillis();
                sendReplayJoin(liveRoomInfo.live.liveId.longValue());
            }

            if (!visible && started) {
                leaveReplay(liveRoomInfo.live.liveId.longValue());
            }
        }

        if (panelController != null && visible) {
            panelController.enable();
        }

        started = visible;
    }

    /**
     * After the join request, on success or error, heartbeats are scheduled only if the replay is
     * still marked started.
     */
    private void sendReplayJoin(final long liveId) {
        NetworkLive.replayJoinLive(liveId).then(new PromisedTask.TaskCallback<Object>() {
            @Override
            protected void onResult(Object result) {
                onBaseResponse((Live.BaseResponse) result);
            }

            protected void onBaseResponse(Live.BaseResponse result) {
                if (started) {
                    scheduleHeartBeat(liveId);
                }
            }

            @Override
            protected void onError(int errorCode) {
                super.onError(errorCode);
                if (started) {
                    scheduleHeartBeat(liveId);
                }
            }
        });
    }

    /**
     * Keeps one heartbeat pending, 300000 ms (five minutes) ahead, and each beat reports the ms
     * since lastReportTime. A success status moves lastReportTime to the beat's time, so a failed
     * beat's span is included in the next report. The next beat is scheduled on any outcome;
     * leaveReplay stops the cycle.
     */
    private void scheduleHeartBeat(final long liveId) {
        handler3.removeCallbacksAndMessages(null);
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastReportTime != 0) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    NetworkLive.replayHeartBeat(liveId, currentTimeMillis - lastReportTime).then(
                            new PromisedTask.TaskCallback<Object>() {
                                @Override
                                protected void onResult(Object result) {
                                    onBaseResponse((Live.BaseResponse) result);
                                }

                                protected void onBaseResponse(Live.BaseResponse result) {
                                    if (result._status.equals("success")) {
                                        lastReportTime = currentTimeMillis;
                                    }
                                    scheduleHeartBeat(liveId);
                                }

                                @Override
                                protected void onError(int errorCode) {
                                    super.onError(errorCode);
                                    scheduleHeartBeat(liveId);
                                }
                            });
                }

            }
        }, 300000L);
    }

    /**
     * Stops heartbeats and, if a join happened, reports the time since the last accepted report.
     * Then it sends the leave; neither request has a callback.
     */
    private void leaveReplay(long liveId) {
        handler3.removeCallbacksAndMessages(null);
        if (lastReportTime != 0) {
            NetworkLive.replayHeartBeat(liveId, System.currentTimeMillis() - lastReportTime);
        }
        NetworkLive.replayLeaveLive(liveId);
    }

    public void onControlsVisible(boolean visible) {
        if (mediaController != null) {
            if (visible) {
                mediaController.show(true);
            } else {
                mediaController.hide(false);
            }
        }
    }

    /**
     * Handled on the main thread and only while the activity is alive. If a player still exists
     * and there is no network, or the previous state was 3 or higher, the no-network error is
     * reported and the player released. Other load errors are ignored.
     */
    @Override
    public void onLoadError(final IOException error, final int prevState) {
        LifecycleGuards.LifecycleCondition liveCondition = LifecycleGuards.forActivity(getActivity());
        FutureCallback<Object> futureCallback = new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (!NetworkUtils.isNetworkAvailable() || prevState >= 3) {
                    if (livePlayer.hasPlayer()) {
                        errorListener.onLiveError(BaseLiveFragment.LiveError.NO_NETWORK);
                        releasePlayer();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        };
        FutureUtils.addCallbackOn(Futures.immediateFuture((Object) null), LifecycleGuards.<Object>wrapFuture(liveCondition, futureCallback), CallingThread.MAIN);
    }

    /**
     * -1 means no saved position. Non-brand lives then start at a fifth of the duration, e.g.
     * 120000 ms of a 600000 ms replay, and brand lives start at 0. A saved value is used as is,
     * narrowed to int.
     */
    private int calculateStartPosition(long requestedStartPosition) {
        int targetTime = 0;
        if (requestedStartPosition == -1) {
            if (!isBrand && mediaController != null) {
                targetTime =  (int) (mediaController.getDuration() / 5);
            }
        } else {
            targetTime = (int) requestedStartPosition;
        }
        return targetTime;
    }

    /**
     * On STATE_READY the pending start position is applied once, and the look and product markers
     * are offered again, because their maps may arrive before the player is ready. On STATE_ENDED
     * the replay is rewound to 0 and its saved position cleared. The end listener gets the last
     * frame, and the small play icon is set up to restart. The state is stored before the control
     * visibility is refreshed.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        super.onPlaybackStateChanged(playbackState);

        if (playbackState == ExoPlayer.STATE_READY) {
            if (pendingStartPosition) {
                startPositionMs = calculateStartPosition(startPositionMs);
                mediaController.setPosition(startPositionMs);
                Log.debug("ReplayFragment", "Set Start Position: " + startPositionMs);
                pendingStartPosition = false;
            }
            applyLookSkuMap();
            applyProductMap();
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            if (productCabinet != null) {
                productCabinet.resetToFirst();
            }
            slideAnimator.hide();
            mediaController.setPosition(0L);
            mediaController.clearSelection();
            if (liveRoomInfo != null && liveRoomInfo.live != null && liveRoomInfo.live.liveId != null) {
                replayStatus.clearStartPosition(liveRoomInfo.live.liveId);
            }

            liveEndListener.onLiveEnded(captureLastFrameUri());
            if (smallViewPlayIcon != null) {
                smallViewPlayIcon.setVisibility(View.VISIBLE);
                smallViewPlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlays();
                        onVisibleChanged(true);
                    }
                });
            }
        }
        this.playbackState = playbackState;
        refreshControlsVisibility();
    }

    /**
     * Sets look markers only when the PackageUtils package check passes, the live is a brand live
     * and no markers are set yet. Both LookMapTask and STATE_READY call it.
     */
    final void applyLookSkuMap() {
        if (PackageUtils.isYouCamMakeup() && isBrand && !mediaController.isLookMarkersReady()) {
            mediaController.setLookSkuMap(lookInfoMap);
        }
    }

    /**
     * Sets product markers once, whichever of ReplayProductMapTask or STATE_READY runs with the
     * map present.
     */
    final void applyProductMap() {
        if (replayProductMap != null && !mediaController.isProductMarkersReady()) {
            mediaController.setProductMap(replayProductMap.products);
        }
    }

    /**
     * Selects the product at the last seek offset once look markers exist.
     */
    private void applyStartPosition() {
        if (mediaController.isLookMarkersReady()) {
            mediaController.selectProductAt(startOffsetMs);
        }
    }

    /**
     * The player controls show only while buffering and while the media controller is hidden.
     */
    private void refreshControlsVisibility() {
        if (mediaController.isShowing()) {
            setControlsVisible(false);
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
            setControlsVisible(true);
        } else {
            setControlsVisible(false);
        }
    }

    @Override
    protected void onLiveResumed() {
        if (topToolbar != null) {
            topToolbar.refreshFollowButton();
        }
    }

    public void onStreamStarted() {

    }

    public void onStreamStopped() {

    }

    public void onStreamError() {

    }

    public void onStreamPaused() {

    }

    public void onStreamResumed() {

    }

    /**
     * Moves the messenger to the new offset. Chat, paid text and captions are cleared so nothing
     * from the old position stays on screen, and the offset is kept for applyStartPosition.
     */
    @Override
    public void onSeek(long offset) {
        resumeAfterSeek = false;
        this.startOffsetMs = offset;
        if (messenger != null) {
            messenger.seek((int) offset);
        }
        if (slideListener != null) {
            slideListener.clear();
        }
        if (paidTextView != null) {
            paidTextView.clear();
        }
        clearCaptionAndCallbacks();
    }

    @Override
    public void onBufferReconnect() {
    }

    @Override
    public void onBufferLow() {
    }

    @Override
    public void onBufferNormal() {
    }

    @Override
    public void onBufferHigh() {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    /**
     * A non-empty product tag from the media controller selects that product in the cabinet.
     */
    @Override
    public void onProductChanged(String lookTag) {
        if (productCabinet != null && lookTag != null && !TextUtils.isEmpty(lookTag)) {
            productCabinet.selectProduct(lookTag);
        }
    }

    @Override
    public void onHide() {
        refreshControlsVisibility();
    }

    /**
     * Attaches the player to the media controller and marks playback started. The saved start for
     * this live is read first and flagged pending, so STATE_READY applies it.
     */
    @Override
    protected void clearListeners() {
        startPositionMs = replayStatus.getStartPosition(liveRoomInfo.live.liveId.longValue());
        pendingStartPosition = true;
        super.clearListeners();
        mediaController.setMediaPlayer(livePlayer.createPlayerControl());
        playbackStarted = true;
    }

    /**
     * Saves the position for resuming later, storing 0 when within 3000 ms of the end; for
     * example, 598000 ms of a 600000 ms replay stores 0. Then it releases the player and clears
     * playbackStarted.
     */
    @Override
    protected void pausePlayback() {
        if (mediaController != null) {
            long position = mediaController.getPosition();
            long total = mediaController.getDuration() - 3000L;
            if (liveRoomInfo != null && liveRoomInfo.live != null && liveRoomInfo.live.liveId != null) {
                replayStatus.saveStartPosition(liveRoomInfo.live.liveId.longValue(), position >= total ? 0L : position);
            }
        }

        if (livePlayer != null && livePlayer.hasPlayer()) {
            livePlayer.releasePlayer();
        }

        playbackStarted = false;
    }

    @Override
    protected void resumePlayback() {

    }

    @Override
    protected void pauseOrStopPlayback() {
    }

    /**
     * Fullscreen shows the panels and toolbar. The floating window closes an overlay and hides the
     * controls, panels and toolbar. Product list mode shows the toolbar and enters list mode, then
     * shows the bar root. When the bar root is absent, it fetches static info and sets up the shop
     * list, falling back to fullscreen when the live has no products or the callback fails.
     */
    @Override
    public void setUiMode(UIMode mode) {
        super.setUiMode(mode);

        switch (mode) {
        case LIVE_FULLSCREEN:
            setPanelsVisibility(true);
            topToolbar.show();
            break;
        case LIVE_FLOATING_WINDOW:
            dismissOverlays();
            setControlsVisible(false);
            setPanelsVisibility(false);
            topToolbar.hide();
            break;
        case LIVE_PRODUCT_LIST:
            topToolbar.show();
            enterProductListMode();
            if (getActivity().findViewById(R.id.product_promotion_bottom_bar_root) != null) {
                getActivity().findViewById(R.id.product_promotion_bottom_bar_root).setVisibility(View.VISIBLE);
            } else {
                NetworkLive.getStaticLiveInfo(liveRoomInfo.live.liveId).then(
                        new PromisedTask.TaskCallback<Object>() {
                            @Override
                            protected void onResult(Object result) {
                                onLiveInfo((Live.GetStaticLiveInfoResponse) result);
                            }

                            private void retry() {
                                dismissOverlays();
                                setUiMode(UIMode.LIVE_FULLSCREEN);
                            }
                            protected void onLiveInfo(final Live.GetStaticLiveInfoResponse ac) {
                                final LifecycleGuards.LifecycleCondition liveCondition = LifecycleGuards.forActivity(getActivity());
                                // The response is handled on the main thread and only while the
                                // activity is alive.
                                FutureCallback<Object> futureCallback = new FutureCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        if (ac != null && !CollectionUtils.isNullOrEmpty(ac.productIds)) {
                                            setupProductPromotion(ac);
                                        } else {
                                            retry();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        retry();
                                    }
                                };
                                FutureUtils.addCallbackOn(Futures.immediateFuture((Object) null), LifecycleGuards.<Object>wrapFuture(liveCondition, futureCallback), CallingThread.MAIN);
                            }
                        });
            }
            break;
        }
    }

    /**
     * Runs on the UI thread, so ReplayInfoTask can call it from its callback. The caption button
     * also joins the fullscreen hidden views.
     */
    void setCaptionVisibility(final boolean isLiveStyle, final boolean show) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (liveCaptionButton != null) {
                    liveCaptionButton.setVisibility(isLiveStyle? View.VISIBLE : View.GONE);
                    panelController.addHiddenViews(liveCaptionButton);
                }
                if (captionText != null) {
                    captionText.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        };
        AppContext.runOnUiThread(runnable);
    }

    /**
     * Debug player controls whose track menu items go to handleMenuItem.
     */
    class ReplayControls extends PlayerControlsViewHolder {
        ReplayControls(Context context, View view, LivePlayer player) {
            super(context, view, player);
        }

        @Override
        protected boolean onMenuItem(MenuItem item, int mode) {
            return handleMenuItem(item, mode);
        }
    }

    /**
     * Saved start positions in the REPLAY_STATUS preferences, one key per live; live 42 uses
     * REPLAY_START_42. The store is opened on first use, and a missing key reads as -1.
     */
    static class ReplayStartStore {
        private PreferencesStore prefs;

        ReplayStartStore(Context context) {
        }

        long getStartPosition(long liveId) {
            return getPrefs().getLong("REPLAY_START_" + liveId, -1L);
        }

        void saveStartPosition(long liveId, long position) {
            getPrefs().putLong("REPLAY_START_" + liveId, position);
        }

        void clearStartPosition(long liveId) {
            getPrefs().remove("REPLAY_START_" + liveId);
        }

        private PreferencesStore getPrefs() {
            if (prefs == null) {
                prefs = new PreferencesStore("REPLAY_STATUS");
            }
            return prefs;
        }

    }

    /**
     * While the product list is open, close and avatar taps only dismiss an overlay. Otherwise
     * they close the replay or toggle the host's profile. Follow binding uses the room's host id.
     */
    class ReplayTopToolbar extends LiveTopToolbarViewHolder {
        ReplayTopToolbar(Context context, View itemView, @Nullable AudienceAdapter adapter, LiveRoomInfo ac, String type) {
            super(context, itemView, adapter, ac, type);
        }

        @Override
        protected void onCloseClicked(View view) {
            if (productListOpen) {
                dismissOverlays();
            } else {
                closeListener.onCloseClicked(view);
            }
        }

        @Override
        protected void onBroadcasterAvatarClicked(View view, Live.Viewer broadcaster) {
            if (productListOpen) {
                dismissOverlays();
            } else {
                toggleAudienceProfile(broadcaster);
            }
        }

        @Override
        protected void bindFollowButton(View button, TextView countlable) {
            liveEventListener.bindFollowView(button, countlable, null, liveRoomInfo.live.hostId, true);
        }

        @Override
        public void onItemClick(RecyclerView parent, int position, View view) {

        }
    }
}
