/*
 * Base fragment for watching a live stream as a viewer: it takes listeners from the host activity
 * in onAttach, falling back to built-in defaults, and drives a LivePlayer through the lifecycle
 * callbacks, split at Util.SDK_INT 23 between onPause/onResume and onStop/onStart. Host messages
 * update the current look and makeup SKU, which feed the camera intent and the product image. Off
 * the main thread it loads brand images for the flying-like particles and a custom typeface; it
 * also blurs the host avatar into the background, shows polls and vote counts, and saves the last
 * video frame to a cache file. A cookie manager, a Handler and the pending network-unstable
 * runnable are static, so all instances share them. Most lifecycle work is skipped while
 * liveRoomInfo is null, so setLiveRoomInfo has to be called before the fragment's views are
 * restored.
 */
package app.daltarex.pages.live.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.util.Util;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.pf.common.glide.transformation.BlurTransformation;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DefaultValues;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ToastUtils;
import com.pf.exoplayer2.ui.LivePlayer;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import app.daltarex.DaltaRex;
import app.daltarex.R;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;
import daltarex.pages.live.IntentListener;
import daltarex.pages.live.LiveRoomInfo;
import daltarex.pages.live.LiveSlideListener;
import ycl.livecore.pages.live.adapter.PollAdapter;
import ycl.livecore.pages.live.flyingheart.CloudFlyingLikeParticle;
import ycl.livecore.pages.live.flyingheart.FlyingHeartUnit;
import ycl.livecore.pages.live.slide.SlideAnimator;
import ycl.livecore.pages.live.widget.PollRecyclerView;
import app.daltarex.service.TypefaceLoader;
import ycl.socket.msg.HostMessage;

/**
 * livePlayer, skus, pollRecyclerView and the product image views are read here but not assigned in
 * this class, so they must be set before the methods that use them run. Of the player events, only
 * onPlaybackStateChanged is overridden here, and it only logs.
 */
public abstract class AudienceFragment extends BaseLiveFragment implements LivePlayer.PlayerEventListener {
    /**
     * Delayed task that shows the network-unstable panel; null means no show is pending. Being
     * static, one pending show is shared by every instance.
     */
    private static Runnable networkUnstableRunnable;
    /**
     * Becomes the process-wide default CookieHandler in onActivityCreated; ACCEPT_ORIGINAL_SERVER
     * keeps only cookies whose domain matches the server that sent them.
     */
    protected static final CookieManager cookieManager = new CookieManager();
    private static Handler handler;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // Handler() binds to the looper of the thread that first loads this class; it posts the
        // delayed panel show in updateNetworkUnstable.
        handler = new Handler();
    }

    protected boolean stopped;
    /**
     * Pairs onFragmentAttached with onFragmentDetached: set in onViewStateRestored, cleared in
     * onDetach, so neither hook runs twice in a row.
     */
    private boolean attached;

    /**
     * Fallback for a host context that does not implement ProductClickListener; it only shows a
     * toast.
     */
    private final static ProductClickListener defaultProductListener = new ProductClickListener() {
        @Override
        public void onProductClicked(View v, String brand, String id) {
            ToastUtils.show("onProductClicked: default do nothing");
        }
    };

    private final static LiveEndListener defaultLiveEndListener = new LiveEndListener() {
        @Override
        public void onLiveEnded(Uri imageUri) {
            ToastUtils.show("onLiveEnded: default do nothing");
        }
    };

    /**
     * Fallback event listener whose callbacks do nothing, except showMessage, which toasts.
     * checkWatchable and checkPointSystem complete at once with false and queryPoints fails at
     * once, so callers waiting on these futures get an answer without a network call.
     */
    final static LiveEventListener defaultLiveEventListener = new LiveEventListener() {
        @Override
        public void updateViewerCount(View likeParentView, TextView textView_totalAudienceCount, TextView textView_comsumedWatches, long onlineViewerCount, boolean viaPush) {
        }

        @Override
        public void onLiveClosed() {
        }

        @Override
        public void onLiveReady() {
        }

        @Override
        public ListenableFuture<Boolean> checkWatchable() {
            return Futures.immediateFuture(false);
        }

        @Override
        public ListenableFuture<Long> queryPoints() {
            return Futures.immediateFailedFuture(new RuntimeException("No point"));
        }

        @Override
        public void onUpMessage(String text) {

        }

        @Override
        public void onMessage(String text) {

        }

        @Override
        public void onHostChanged(String previousHostId) {

        }

        @Override
        public void showLoginPrompt(String entry) {
        }

        @Override
        public void bindFollowView(View root, TextView followButton, TextView followingButton, long hostId, boolean bFollowed) {
        }

        @Override
        public void showMessage(String text) {
            ToastUtils.show(text);
        }

        @Override
        public void openLiveShare() {
        }

        @Override
        public ListenableFuture<Boolean> checkPointSystem() {
            return Futures.immediateFuture(false);
        }

        @Override
        public void showCoinPanel() {
        }

        @Override
        public void onSendGiftRejected(String entry) {
        }
    };

    /**
     * Extra names shared by buildSponsoredIntent and buildCameraIntent; the receiver tells
     * sponsored mode from camera mode by these two booleans.
     */
    public final String sponsoredModeKey = "SponsoredMode";
    public final String cameraModeKey = "LiveCameraMode";
    public final String mirrorKey = "LIVE_IS_MIRROR";

    protected FragmentCallback fragmentCallback;
    protected IntentListener liveRoomListener;
    protected LiveSlideListener slideListener;
    protected LiveEndListener liveEndListener;
    protected LiveEventListener liveEventListener;
    protected ProductClickListener productClickListener;

    /**
     * Iterated without a null check by buildCameraIntent and loadProductImage.
     */
    protected ArrayList<Live.Sku> skus;

    /**
     * INVALID stands for "not set"; getPlayerProfile then falls back to defaultPlayerProfile.
     */
    private PlayerProfile playerProfile = PlayerProfile.INVALID;
    protected UIMode uiMode = UIMode.UNKNOWN;
    /**
     * Changed only by setModeFromRoomType.
     */
    protected UIMode fullscreenUiMode = UIMode.LIVE_FULLSCREEN;
    protected Uri defaultAvatarUri;
    /**
     * Set on an IO thread once brand info has arrived, hence atomic.
     */
    protected AtomicBoolean brandReady = new AtomicBoolean(false);

    /**
     * mirrored goes into the camera intent and is reset to false on every resumePlayback.
     */
    protected boolean paused, mirrored;
    protected String urlTemplate;

    protected String lookGuid;
    protected String downloadUrl;
    protected String skuGuid;
    protected String skuItemGuid;
    protected String makeupType;
    protected String makeupSubtype;
    protected String patternGuid;
    protected String historySkus;
    /**
     * Sentinel window index: playStream skips seeking when it receives this value.
     */
    private final int noIndex = -1;

    protected LivePlayer livePlayer;
    protected Uri contentUri;
    protected int contentType;

    protected PollRecyclerView pollRecyclerView;
    protected PollAdapter pollAdapter;
    protected PollAdapter.Config pollAdapterConfig;
    protected SlideAnimator slideAnimator;
    protected TypefaceLoader fontLoader;

    protected boolean sponsoredMode;
    protected Live.SpeechCaption speechCaption;
    protected CaptionFragment captionFragment;
    protected boolean captionEnabled;

    protected View networkUnstablePanel;
    protected View productImageContainer;
    protected TextView titleText;
    protected TextView subtitleText;
    protected TextView hintText;
    protected ImageView productImageView;
    protected String productType;
    protected TextView captionText;
    protected boolean hasSurvey;

    /**
     * Starts the camera with the look and SKU state last taken from host messages; does nothing
     * while no IntentListener is set.
     */
    protected View.OnClickListener liveCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (liveRoomListener != null) {
                liveRoomListener.handleIntent(buildCameraIntent());
            }
        }
    };

    /**
     * The default avatar read here is what loadBackgroundBlur shows when the live has no host
     * avatar.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            defaultAvatarUri = getArguments().getParcelable("ARG_DEFAULT_AVATAR");
        }

    }

    /**
     * Despite its name, this starts playback of liveRoomInfo.contentUrl with its content type and
     * no seek; a null or empty URL leaves the player untouched. liveRoomInfo must be non-null.
     * resumePlayback calls it when no player is prepared.
     */
    protected void clearListeners() {
        if (!TextUtils.isEmpty(liveRoomInfo.contentUrl)) {
            final Uri uri = Uri.parse(liveRoomInfo.contentUrl);
            final int contentType = liveRoomInfo.contentType;
            playStream(uri, contentType, noIndex);
        }

    }

    /**
     * Returns before touching anything when the activity fails the lifecycle guard, so contentUri
     * keeps its old value. Otherwise it records the URI and type, hands the player both the main
     * and fallback URLs, and prepares it with audio enabled unless the profile is always-mute.
     */
    private void playStream(Uri uri, int contentType, int windowIndex) {
        FragmentActivity activity = getActivity();
        if (!LifecycleGuards.forActivity(activity).evaluate())
            return;

        this.contentUri = uri;
        this.contentType = contentType;
        livePlayer.play();
        livePlayer.setUris(liveRoomInfo.contentUrl, liveRoomInfo.contentFallbackUrl);
        livePlayer.preparePlayer(activity, true, uri, contentType, videoControlModeFor(liveRoomInfo), !getPlayerProfile().alwaysMute);
        livePlayer.setVideoEnabled(true);

        // A seek happens only for a real index; clearListeners always passes noIndex, so playback
        // started from there never seeks.
        if (windowIndex != noIndex && livePlayer.createPlayerControl() != null)
            livePlayer.createPlayerControl().seekTo(windowIndex);

        // The always-mute profile disables audio explicitly after preparing, as well as through
        // the audio flag passed to preparePlayer.
        if(getPlayerProfile().alwaysMute)
            livePlayer.setAudioEnabled(false);

        Log.debug("AudienceFragment", "startWatching: " + uri);
    }

    /**
     * Captions take priority over high latency: with enableCaption and highLatency both true the
     * mode is CAPTION. A null flag counts as false through booleanOrFalse, so with both null the
     * mode is NORMAL.
     */
    private LivePlayer.VideoControlMode videoControlModeFor(LiveRoomInfo liveRoomInfo) {
        return DefaultValues.booleanOrFalse(liveRoomInfo.live.enableCaption) ? LivePlayer.VideoControlMode.CAPTION
                : DefaultValues.booleanOrFalse(this.liveRoomInfo.live.highLatency) ? LivePlayer.VideoControlMode.HIGH_LATENCY
                : LivePlayer.VideoControlMode.NORMAL;
    }

    /**
     * Releases the underlying player rather than pausing it; does nothing when livePlayer is null
     * or holds no player.
     */
    protected void pausePlayback() {
        if (livePlayer != null && livePlayer.hasPlayer())
            livePlayer.releasePlayer();
    }

    /**
     * Each listener comes from the context when the context implements that interface, and
     * otherwise from the matching default. After onAttach the three fields are therefore non-null
     * until unbindListeners clears them.
     */
    private void bindListeners(Context context) {
        if (context instanceof LiveEndListener) {
            liveEndListener = (LiveEndListener) context;
        } else {
            liveEndListener = defaultLiveEndListener;
        }

        if (context instanceof LiveEventListener) {
            liveEventListener = (LiveEventListener) context;
        } else {
            liveEventListener = defaultLiveEventListener;
        }

        if (context instanceof ProductClickListener) {
            productClickListener = (ProductClickListener) context;
        } else {
            productClickListener = defaultProductListener;
        }
    }

    /**
     * After this runs (from onDetach), the three listener fields are null, so code that may run
     * after detach has to check them.
     */
    protected void unbindListeners() {
        liveEndListener = null;
        liveEventListener = null;
        productClickListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindListeners(context);
    }

    /**
     * onFragmentDetached runs before super.onDetach and before the listeners are unbound, so
     * subclasses can still reach them there.
     */
    @Override
    public void onDetach() {
        if (attached) {
            attached = false;
            onFragmentDetached();
        }
        super.onDetach();
        unbindListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.debug("AudienceFragment", getClass().getName() + " Lifecycle: onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // The panel belongs to the activity layout, not the fragment's own view, so it is looked
        // up only after the activity exists.
        networkUnstablePanel = getActivity().findViewById(R.id.network_unstable_panel);
        loadBackgroundBlur();

        // The default cookie handler is replaced only when it is not already this shared manager.
        if (CookieHandler.getDefault() != cookieManager)
            CookieHandler.setDefault(cookieManager);

    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public void setIntentListener(IntentListener liveRoomListener) {
        this.liveRoomListener = liveRoomListener;
    }

    public void setLiveRoomInfo(LiveRoomInfo liveRoomInfo) {
        this.liveRoomInfo = liveRoomInfo;
    }

    public LiveRoomInfo getLiveRoomInfo() {
        return liveRoomInfo;
    }

    /**
     * Loads the brand's like images for the particle effect. Both maps run on an IO thread: the
     * first blocks on the live-info future and then on the brand-info request, and the second
     * joins the domain of the first brand result with each image path, so domain d/ and image
     * a.png give d/a.png. Results arrive on the main thread. Any failure, including an empty brand
     * result, reaches the error consumer, which sets the shared particle bitmaps to null.
     */
    protected void loadLiveInfoBrandImages(Future<Live.GetLiveInfoResponse> liveInfoFuture) {
        io.reactivex.Single
                .fromFuture(liveInfoFuture)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<Live.GetLiveInfoResponse, Live.BrandInfo>() {
                    @Override
                    public Live.BrandInfo apply(Live.GetLiveInfoResponse liveInfo) throws Exception {
                        // Side effect on a static field, made before the brand id is checked, so
                        // it happens even when the chain then fails.
                        FlyingHeartUnit.deviceBrand = liveInfo.type;
                        if (liveInfo.brandUserId == null) {
                            // Throwing here skips the brand request and goes straight to the error
                            // consumer.
                            throw new OnErrorNotImplementedException(new Throwable("brandUserId is null"));
                        }
                        return NetworkLive.getBrandInfo(liveInfo.brandUserId).get();
                    }
                })
                .map(new io.reactivex.functions.Function<Live.BrandInfo, ArrayList<String>>() {
                    @Override
                    public ArrayList<String> apply(Live.BrandInfo brandInfo) throws Exception {
                        // Set before the URL list is built, so it stays true even if reading the
                        // first result throws.
                        brandReady.set(true);
                        String domain = brandInfo.result.get(0).likeInfo.domain;
                        ArrayList<String> images = new ArrayList<String>();
                        for (String image : brandInfo.result.get(0).likeInfo.images) {
                            images.add(domain + image);
                        }
                        return images;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> images) {
                        // An empty image list clears the particle bitmaps to null rather than
                        // leaving the old images.
                        if (CollectionUtils.isNullOrEmpty(images)) {
                            CloudFlyingLikeParticle.bitmaps = null;
                            return;
                        }

                        for (String image : images) {
                            // The lifecycle guard is checked again for each image, because the
                            // activity can finish while the list is being walked.
                            if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
                                Glide.with(AudienceFragment.this)
                                        .asBitmap()
                                        .load(image)
                                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                // Each bitmap is appended only to a list that
                                                // already exists; this method never creates one.
                                                if (CloudFlyingLikeParticle.bitmaps != null) {
                                                    CloudFlyingLikeParticle.bitmaps.add(resource);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        CloudFlyingLikeParticle.bitmaps = null;
                    }
                });
    }

    /**
     * Does nothing when the activity fails the lifecycle guard. The loader is created on first use
     * with the app's files directory and then reused. Either outcome reaches slideListener, with
     * the typeface on success or null on failure, so slideListener must be set before this is
     * called.
     */
    protected void loadFont(Future<Live.GetLiveInfoResponse> liveInfoFuture) {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            if (fontLoader == null)
                fontLoader = new TypefaceLoader(getActivity().getApplicationContext().getFilesDir().getPath());

            fontLoader.loadTypeface(liveInfoFuture).subscribe(new io.reactivex.functions.Consumer<Typeface>() {
                @Override
                public void accept(Typeface typeface) throws Exception {
                    slideListener.onTypefaceLoaded(typeface);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    slideListener.onTypefaceLoaded((Typeface) null);
                }
            });

        }
    }

    /**
     * The avatar comes from the live's host avatar first, then from the default avatar argument;
     * with neither, or with no background_blur view in the activity, nothing is loaded.
     * liveRoomInfo.live must be non-null whenever liveRoomInfo is.
     */
    protected void loadBackgroundBlur() {
        ImageView blur = (ImageView) getActivity().findViewById(R.id.background_blur);
        final Uri avatar;
        if (liveRoomInfo != null && liveRoomInfo.live.hostAvatar != null) {
            avatar = Uri.parse(liveRoomInfo.live.hostAvatar);
        } else if (defaultAvatarUri != null) {
            avatar = defaultAvatarUri;
        } else avatar = null;

        if (blur != null && avatar != null) {
            Glide.with(this)
                    .load(avatar)
                    .apply(new com.bumptech.glide.request.RequestOptions().transform(new BlurTransformation(getActivity(), 0.1f, 4))).into(blur);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The hook fires only if liveRoomInfo was already set when the view state was restored; a
        // later setLiveRoomInfo does not trigger it.
        if (liveRoomInfo != null && !attached) {
            attached = true;
            onFragmentAttached();
        }
    }

    @Override
    public void onPause() {
        Log.debug("AudienceFragment", getClass().getName() + " Lifecycle: onPause");
        super.onPause();

        if (liveRoomInfo != null) {
            // When Util.SDK_INT is 23 or lower, playback stops in onPause; above that, onStop does it.
            // These conditions must stay complementary with onStop, or playback is paused twice or
            // not at all.
            if (Util.SDK_INT <= 23) {
                pauseOrStopPlayback();
            }

            // Runs on every SDK level; hiding the controls also cancels a panel show that is still
            // waiting to happen.
            setControlsVisible(false);
        }
    }

    @Override
    public void onStop() {
        Log.debug("AudienceFragment", getClass().getName() + " Lifecycle: onStop");
        super.onStop();

        // Runs only when Util.SDK_INT is above 23, the counterpart of the onPause branch.
        if (liveRoomInfo != null && Util.SDK_INT > 23) {
            pauseOrStopPlayback();
        }
    }

    @Override
    public void onStart() {
        Log.debug("AudienceFragment", getClass().getName() + " Lifecycle: onStart");
        super.onStart();

        // Mirrors onStop; on the other side of the Util.SDK_INT split, onResume restarts playback instead.
        if (liveRoomInfo != null && livePlayer != null && Util.SDK_INT > 23) {
            resumePlayback();
        }
    }

    @Override
    public void onResume() {
        Log.debug("AudienceFragment", getClass().getName() + " Lifecycle: onResume");
        super.onResume();
        if (liveRoomInfo != null) {
            // Besides the Util.SDK_INT split, this also resumes when the player is not prepared.
            if (livePlayer != null && (Util.SDK_INT <= 23 || !livePlayer.hasPlayer())) {
                resumePlayback();
            }

            // Runs on every resume while liveRoomInfo is set, whether or not playback was
            // restarted.
            onLiveResumed();
        }
    }

    @Override
    public void onDestroyView() {
        Log.debug("AudienceFragment", getClass().getName() + " Lifecycle: onDestroyView");
        // The callbacks are cleared before super.onDestroyView, so nothing reached during teardown
        // can call back into the host.
        fragmentCallback = null;
        liveRoomListener = null;
        super.onDestroyView();
        if (liveRoomInfo != null) {
            releasePlayer();
        }
    }

    protected void onLiveResumed() {
    }

    /**
     * Called once the views are set up (after onActivityCreated), and again when the fragment is
     * detached; subclasses join and leave the live here.
     */
    protected void onFragmentAttached() {
    }

    protected void onFragmentDetached() {
    }

    /**
     * A user was followed or unfollowed; subclasses show it where they show that user.
     */
    public void updateFollowState(long userId, boolean following) {
    }

    /**
     * Empties the shared particle list but keeps it non-null, so later brand images can still be
     * appended to it.
     */
    protected void clearParticles() {
        if (CloudFlyingLikeParticle.bitmaps != null)
            CloudFlyingLikeParticle.bitmaps.clear();
    }

    /**
     * With no prepared player, this rebuilds playback through clearListeners. Otherwise it only
     * turns video back on, which undoes the background-audio branch of pauseOrStopPlayback.
     */
    protected void resumePlayback() {
        mirrored = false;
        if (!livePlayer.hasPlayer()) {
            clearListeners();
        } else {
            livePlayer.setVideoEnabled(true);
        }
    }

    /**
     * Under the background-audio profile the player is kept and only video is turned off, so sound
     * continues. Every other profile releases the player, and resumePlayback later rebuilds it.
     */
    protected void pauseOrStopPlayback() {
        if (livePlayer.hasPlayer()) {
            if(!getPlayerProfile().enableBackgroundAudio)
                pausePlayback();
            else livePlayer.setVideoEnabled(false);
        }
    }

    protected void onLiveStarted() {
    }

    /**
     * Calls pausePlayback, which releases only when a player exists, and then calls
     * livePlayer.releasePlayer() directly; livePlayer must be non-null.
     */
    protected void releasePlayer() {
        pausePlayback();
        livePlayer.releasePlayer();
    }

    /**
     * An unset profile resolves through defaultPlayerProfile, which gives FULL_SCREEN_DEFAULT
     * unless a subclass overrides it.
     */
    protected final PlayerProfile getPlayerProfile() {
        return playerProfile == PlayerProfile.INVALID ? defaultPlayerProfile() : playerProfile;
    }

    protected PlayerProfile defaultPlayerProfile() {
        return PlayerProfile.FULL_SCREEN_DEFAULT;
    }

    public boolean isPipEnabled() {
        return false;
    }

    public void setPlayerProfile(PlayerProfile playerProfile) {
        this.playerProfile = playerProfile;
    }

    /**
     * Releases the player in the same way as pausePlayback.
     */
    public void stopWatching() {
        pausePlayback();
    }

    @Override
    public void onPlaybackStateChanged(int newState) {
        Log.debug("AudienceFragment", getClass().getName() + " newState:" + newState);
    }

    protected void setControlsVisible(boolean visible) {
        setControlsVisible(visible, 0);
    }

    /**
     * In the floating window the panel is always hidden, whatever visible is. A waitingTextResId
     * of 0 selects the default network-unstable string.
     */
    protected void setControlsVisible(boolean visible, final int waitingTextResId) {
        if (networkUnstablePanel != null) {
            if (uiMode == UIMode.LIVE_FLOATING_WINDOW) {
                networkUnstablePanel.setVisibility(View.GONE);
            } else {
                updateNetworkUnstable(networkUnstablePanel, visible, waitingTextResId);
            }
        }
    }

    /**
     * Showing is delayed by 1500 ms, so a stall shorter than that never shows the panel: for
     * example, visible=true at 0 ms and visible=false at 1000 ms cancels the pending show. A
     * pending show is not rescheduled, so repeated visible=true calls neither restart the delay
     * nor change the text. The image drawable must be an AnimationDrawable, or the cast throws.
     */
    protected void updateNetworkUnstable(final View view, boolean visible, final int waitingTextResId) {
        ImageView networkUnstableImage = (ImageView) view.findViewById(R.id.daltarex_network_unstable);
        if (networkUnstableImage != null) {
            final AnimationDrawable drawable = (AnimationDrawable) networkUnstableImage.getDrawable();
            if (drawable != null) {
                if (visible) {
                    if (networkUnstableRunnable == null) {
                        networkUnstableRunnable = new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.VISIBLE);
                                drawable.start();
                            }
                        };
                        // The waiting text is set only when a new show is scheduled, right away
                        // rather than after the delay.
                        handler.postDelayed(networkUnstableRunnable, 1500);

                        TextView waitingText = (TextView) view.findViewById(R.id.waiting_text);
                        if (waitingText != null) {
                            waitingText.setText(waitingTextResId == 0 ? R.string.daltarex_network_unstable : waitingTextResId);
                        }
                    }
                } else {
                    // Hiding cancels any pending show before hiding the view, so the runnable
                    // cannot make the panel visible again afterwards.
                    if (networkUnstableRunnable != null) {
                        handler.removeCallbacks(networkUnstableRunnable);
                        networkUnstableRunnable = null;
                    }
                    view.setVisibility(View.GONE);
                    drawable.stop();
                }
            }
        }
    }

    /**
     * Returns Uri.EMPTY when the activity fails the lifecycle guard, when livePlayer is null, when
     * no frame can be captured, or when saving fails.
     */
    public final Uri captureLastFrameUri() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate() && livePlayer != null) {
            Bitmap bitmap = livePlayer.captureFrame();
            return bitmap == null ? Uri.EMPTY : saveLastFrame(bitmap);
        } else {
            return Uri.EMPTY;
        }
    }

    /**
     * Every capture writes the same last_frame.jpg, so calls are synchronized and the old file is
     * deleted first; a URI handed out earlier then points at the newest frame. The frame is
     * compressed as JPEG at quality 90. Any Throwable is logged and turned into Uri.EMPTY, and the
     * stream is closed in finally whether or not writing succeeded.
     */
    private synchronized Uri saveLastFrame(Bitmap bitmap) {
        Closeable c = null;
        try {
            final File file = new File(DaltaRex.getCacheSubdir("AudienceFragment"), "last_frame.jpg");
            file.delete();
            c = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, (FileOutputStream) c);
            return Uri.fromFile(file);
        } catch (Throwable t) {
            Log.debug("AudienceFragment", "" + t);
            return Uri.EMPTY;
        } finally {
            IO.closeQuietly(c);
        }
    }

    public void onAudienceCountChanged(long totalAudienceCount, boolean viewerCountInHour) {

    }

    public void setFloating(boolean floating) {

    }

    public void setCaptionPrepared(boolean prepareCaption) {

    }

    public boolean isFloatingEnabled() {
        return false;
    }

    public void setUiMode(UIMode uiMode) {
        this.uiMode = uiMode;
    }

    public UIMode getUiMode() {
        return uiMode;
    }

    /**
     * Only "Broadcast_Room_List" selects the product-list mode; every other non-empty type gives
     * fullscreen. A null or empty type leaves the current mode unchanged.
     */
    public void setModeFromRoomType(String type) {
        if (!TextUtils.isEmpty(type)) {
            if ("Broadcast_Room_List".equals(type))
                fullscreenUiMode = UIMode.LIVE_PRODUCT_LIST;
            else if ("Broadcast_Room".equals(type))
                fullscreenUiMode = UIMode.LIVE_FULLSCREEN;
            else
                fullscreenUiMode = UIMode.LIVE_FULLSCREEN;
        }
    }


    public UIMode getFullscreenUiMode() {
        return fullscreenUiMode;
    }

    /**
     * Keeps the look that the host shows and its makeup, and shows the current SKU's image.
     */
    protected void applyLook(HostMessage.Info info) {
        // The look and makeup fields are stored first; loadProductImage then reads info directly
        // rather than those fields.
        setLookInfo(info);
        setMakeupInfo(info);
        loadProductImage(info);
    }

    /**
     * A brand's look is not offered to try: it is applied at once.
     */
    protected void applyBrandLook(HostMessage.Info info) {
        if (fragmentCallback != null) {
            fragmentCallback.startTryLook();
        }
    }

    protected void setLookInfo(HostMessage.Info info) {
        lookGuid = info.lookGUID;
        downloadUrl = info.downloadUrl;
    }

    /**
     * historySkus records the whole info through toString. Each makeup whose type equals
     * currentType overwrites the SKU fields, with no break, so the last match wins; if nothing
     * matches, the previous values stay. makeup.type must be non-null. A null or empty makeup list
     * clears everything.
     */
    protected void setMakeupInfo(HostMessage.Info info) {
        if (!CollectionUtils.isNullOrEmpty(info.makeups)) {
            historySkus = info.toString();
            for (HostMessage.Makeup makeup : info.makeups) {
                if (makeup.type.equals(info.currentType)) {
                    this.skuGuid = makeup.skuGuid;
                    this.skuItemGuid = makeup.skuItemGuid;
                    this.makeupType = makeup.type;
                    this.makeupSubtype = makeup.subtype;
                    this.patternGuid = makeup.patternGuid;
                }
            }
        } else {
            historySkus = null;
            this.skuGuid = null;
            this.skuItemGuid = null;
            this.makeupType = null;
            this.makeupSubtype = null;
            this.patternGuid = null;
        }

    }

    /**
     * Null, empty and "original" all count as the original type.
     */
    protected boolean isOriginalType(String Type) {
        return TextUtils.isEmpty(Type) || "original".equals(Type);
    }

    public boolean isSponsoredMode() {
        return sponsoredMode;
    }


    public String getUrlTemplate() {
        return urlTemplate;
    }

    public void setUrlTemplate(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    /**
     * Returns null unless a template, a signed-in user and a live are all present. liveRoomInfo
     * itself must be non-null. The URL carries the live id, the user id and the default locale as
     * parameters.
     */
    protected String buildUrl() {
        String url = null;
        final UserInfo userInfo = DaltaRex.getAccount().getUserInfo();
        if (urlTemplate != null && userInfo != null && liveRoomInfo.live != null) {
            com.pf.common.utility.FetchRequest fetchRequest = new com.pf.common.utility.FetchRequest(urlTemplate);
            fetchRequest.addParameter("liveId", liveRoomInfo.live.liveId);
            fetchRequest.addParameter("userId", userInfo.id);
            fetchRequest.addParameter("deviceLocale", Locale.getDefault());
            url = fetchRequest.buildUrl();
        }
        return url;
    }

    /**
     * Opens the live's survey page; does nothing if no URL can be built or no callback is set.
     */
    void openSurvey() {
        String url = buildUrl();
        if (url != null && fragmentCallback != null) {
            fragmentCallback.openUrl(url);
        }
    }

    public void setSponsoredMode(boolean sponsoredMode) {
        this.sponsoredMode = sponsoredMode;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Marks sponsored mode on, camera mode off and picture-in-picture on; the look, SKU and cart
     * values are copied from the product query response.
     */
    protected Intent buildSponsoredIntent(QueryProductByLookResponse queryProductByLookResponse) {
        Intent intent = new Intent();
        intent.putExtra(sponsoredModeKey, true);
        intent.putExtra(cameraModeKey, false);
        intent.putExtra("extra_look_guid", queryProductByLookResponse.lookGuid);
        intent.putExtra("extra_sku_guid", queryProductByLookResponse.skuGuid);
        intent.putExtra("extra_sku_item_guid", queryProductByLookResponse.skuItemGuid);
        intent.putExtra("extra_sku_type", queryProductByLookResponse.skuType);
        intent.putExtra("extra_contain_shopping_cart", queryProductByLookResponse.isAbleToAddToCart);
        intent.putExtra("extra_enable_pip", true);
        return intent;
    }

    /**
     * Carries the state last stored by setLookInfo and setMakeupInfo, plus the mirror flag. skus
     * must be non-null: extra_sku_list holds each SKU GUID in list order. extra_history_sku_list
     * is the text of the last info that had makeups, or null.
     */
    protected Intent buildCameraIntent() {
        Intent intent = new Intent();
        intent.putExtra(mirrorKey, mirrored);
        intent.putExtra(sponsoredModeKey, false);
        intent.putExtra(cameraModeKey, true);
        intent.putExtra("extra_look_guid", lookGuid);
        intent.putExtra("extra_download_url", downloadUrl);
        intent.putExtra("extra_sku_guid", skuGuid);
        intent.putExtra("extra_sku_item_guid", skuItemGuid);
        intent.putExtra("extra_sku_type", makeupType);
        intent.putExtra("extra_sku_pattern_guid", patternGuid);
        String skusIds[] = new String[skus.size()];
        for (int i = 0; i < skus.size(); i++) {
            skusIds[i] = skus.get(i).skuGUID;
        }
        intent.putExtra("extra_sku_list", skusIds);
        intent.putExtra("extra_history_sku_list", historySkus);

        return intent;
    }

    /**
     * An empty currentType yields the look GUID. Otherwise the first makeup whose type equals
     * currentType yields its skuGuid, and no match yields null: with makeups [Y, X/s1, X/s2] and
     * currentType X the result is s1, whereas setMakeupInfo would keep s2.
     */
    protected String getCurrentSkuGuid(HostMessage.Info info) {
        String lookGuid;
        if (TextUtils.isEmpty(info.currentType)) {
            lookGuid = info.lookGUID;
        } else {
            lookGuid = null;
            if (!CollectionUtils.isNullOrEmpty(info.makeups)) {
                for (HostMessage.Makeup makeup : info.makeups) {
                    if (info.currentType.equals(makeup.type)) {
                        lookGuid = makeup.skuGuid;
                        break;
                    }
                }
            }
        }
        return lookGuid;
    }

    /**
     * Does nothing without info, without both product views, or when no SKU GUID is found.
     * Single.just runs the lookup and the Glide call on the calling thread.
     */
    protected void loadProductImage(HostMessage.Info info) {
        if (info != null && productImageContainer != null && productImageView != null) {
            String skuGuid = getCurrentSkuGuid(info);
            if (!TextUtils.isEmpty(skuGuid)) {
                io.reactivex.Single.just(skuGuid)
                        .map(new io.reactivex.functions.Function<String, String>() {
                            @Override
                            public String apply(String guid) throws Exception {
                                // Finds the image URL of the SKU with the matching GUID; if none
                                // matches, an empty URL is handed to Glide. A null skus list or a
                                // null skuGUID throws here and reaches the error consumer, which
                                // hides the container.
                                for (Live.Sku sku : skus) {
                                    if (sku.skuGUID.equals(guid)) {
                                        return sku.imageUrl;
                                    }
                                }
                                return "";
                            }
                        })
                        .subscribe(new io.reactivex.functions.Consumer<String>() {
                            @Override
                            public void accept(String url) throws Exception {
                                Glide
                                        .with(AudienceFragment.this)
                                        .load(url)
                                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                                // The container is only made visible once an image
                                                // has actually loaded, and is hidden on failure.
                                                productImageContainer.setVisibility(View.INVISIBLE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                productImageContainer.setVisibility(View.VISIBLE);
                                                return false;
                                            }
                                        })
                                        .into(productImageView);
                            }
                        }, new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                productImageContainer.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        }
    }

    /**
     * Does nothing when there are no polls. The first call builds the shared config, a layout
     * manager that stacks from the end, and the adapter; later calls only replace the polls and
     * refresh. pollRecyclerView must already be set.
     */
    protected void showPolls(Live.GetLiveInfoResponse liveInfo) {
        if (!CollectionUtils.isNullOrEmpty(liveInfo.polls)) {
            onProductChanged(liveInfo.pollUrl);
            if (pollAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setStackFromEnd(true);
                pollAdapter = new PollAdapter(getActivity(), liveRoomInfo.live.liveId);
                pollAdapter.setPolls(filterPendingPolls(liveInfo.polls), pollAdapterConfig);
                pollAdapter.setFragmentCallback(fragmentCallback);
                pollRecyclerView.setLayoutManager(layoutManager);
                pollRecyclerView.setAdapter(pollAdapter);
            } else {
                pollAdapter.setPolls(filterPendingPolls(liveInfo.polls), pollAdapterConfig);
                pollAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes pending polls from the given list in place and returns that same list, so the
     * caller's liveInfo.polls is changed too: [started, pending, end] becomes [started, end].
     */
    protected ArrayList<Live.Poll> filterPendingPolls(ArrayList<Live.Poll> polls) {
        Iterator<Live.Poll> itr = polls.iterator();
        while (itr.hasNext()) {
            Live.Poll poll = itr.next();
            if (Live.Poll.STATE_PENDING.equals(poll.status))
                itr.remove();
        }
        return polls;
    }

    /**
     * The config is built once; poll URLs passed in later calls are ignored. liveRoomInfo.live
     * must be non-null.
     */
    private void onProductChanged(String productImageUrl) {
        if (pollAdapterConfig == null) {
            pollAdapterConfig = new PollAdapter.Config()
                    .setLiveId(liveRoomInfo.live.liveId)
                    .setUserId(DaltaRex.getAccount().getUserId())
                    .setPollUrl(productImageUrl)
                    .setAppName("YMK");
        }

    }

    /**
     * Does nothing when parent is null or polls is empty. The parent is shown when at least one
     * poll is started or ended, and hidden otherwise. The shown number depends on the fragment
     * type: with 3 started polls (1 of them done) and 4 ended ones, the interactive live fragment
     * shows 2, the replay fragment shows 4, and any other fragment hides the count.
     */
    protected void updateVoteCount(View parent, ArrayList<Live.Poll> polls) {
        if (parent != null && !CollectionUtils.isNullOrEmpty(polls)) {
            int started = 0, done = 0, ended = 0;
            for (Live.Poll poll : polls) {
                if (Live.Poll.STATE_STARTED.equals(poll.status)) {
                    started++;
                    if (DefaultValues.booleanOrFalse(poll.done))
                        done++;
                } else if (Live.Poll.STATE_END.equals(poll.status)) {
                    ended++;
                }
            }
            if (started + ended > 0) {
                parent.setVisibility(View.VISIBLE);
                parent.findViewById(R.id.live_vote_count).setVisibility(View.VISIBLE);

                // Live shows unanswered running polls, replay shows ended polls, others show no count
                int polled = ended;
                // The replay branch matches the simple class name as a string, so renaming that
                // class moves it into the hide-count branch.
                if (this instanceof LiveInteractiveFragment) {
                    polled = started - done;
                } else if (!getClass().getSimpleName().equals("ReplayFragment")) {
                    polled = 0;
                }

                if (polled == 0) {
                    parent.findViewById(R.id.live_vote_count).setVisibility(View.GONE);
                } else {
                    ((TextView) parent.findViewById(R.id.live_vote_count)).setText(String.valueOf(polled));
                }
            } else {
                parent.setVisibility(View.GONE);
                parent.findViewById(R.id.live_vote_count).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the caption fragment once; later calls do nothing while the field is set. The caption
     * is passed to it as its toString text. commitAllowingStateLoss lets this run even after the
     * activity has saved its state.
     */
    void showCaptionFragment() {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            if (captionFragment == null) {
                captionFragment = new CaptionFragment();
                if (speechCaption != null) {
                    Bundle arguments = new Bundle();
                    arguments.putString("ARG_SPEECH_CAPTION", speechCaption.toString());
                    captionFragment.setArguments(arguments);
                }
                getChildFragmentManager().beginTransaction().add(R.id.caption_fragment, captionFragment).commitAllowingStateLoss();
            }
        }
    }

    public interface LiveEndListener {
        void onLiveEnded(Uri imageUri);
    }

    public interface ProductClickListener {
        void onProductClicked(View v, String brand, String productId);
    }

    public interface LiveEventListener {
        void updateViewerCount(View likeParentView, TextView textView_totalAudienceCount, TextView textView_comsumedWatches, long onlineViewerCount, boolean viaPush);

        void onLiveClosed();

        void onLiveReady();

        ListenableFuture<Boolean> checkWatchable();

        ListenableFuture<Long> queryPoints();

        void onUpMessage(String upMsgId);

        void onMessage(String contain);

        void onHostChanged(String hostId);

        void showLoginPrompt(String entry);

        void bindFollowView(View root, TextView followButton, TextView followingButton, long hostId, boolean bFollowed);

        void showMessage(String text);

        void openLiveShare();

        ListenableFuture<Boolean> checkPointSystem();

        void showCoinPanel();

        void onSendGiftRejected(String entry);
    }

    /**
     * Set through setFragmentCallback and cleared in onDestroyView, so every use in this class
     * checks it for null.
     */
    public interface FragmentCallback {
        void onShown();

        void onHidden();

        void sendEmotion(String emotionText);

        void onIntent(Intent intent);

        void startTryLook();

        void endTryLook();

        void openUrl(String url);
    }

    public enum UIMode {
        UNKNOWN,
        LIVE_FULLSCREEN,
        LIVE_FLOATING_WINDOW,
        LIVE_PRODUCT_LIST,
        COIN_PANEL
    }

    /**
     * enableBackgroundAudio is read by pauseOrStopPlayback to keep sound playing while stopped,
     * and alwaysMute by playStream to prepare without audio. INVALID only means that no profile
     * was chosen.
     */
    public enum PlayerProfile {
        INVALID(false, false),
        EMBEDDED(false, true),
        FULL_SCREEN_DEFAULT(false, false),
        FULL_SCREEN_BACKGROUNDED_AUDIO(true, false);

        final boolean enableBackgroundAudio;
        final boolean alwaysMute;

        PlayerProfile(boolean enableBackgroundAudio, boolean alwaysMute) {
            this.enableBackgroundAudio = enableBackgroundAudio;
            this.alwaysMute = alwaysMute;
        }
    }

    static class TransitionAnimator {
        /**
         * Resets position and scale, then animates to the given scale over 200 ms. Because scaling
         * shrinks around the centre, the view also moves up by half the lost height so its top
         * edge stays put: with a height of 1000 px and scale 0.8 it moves up 100 px.
         */
        static void shrink(View view, float scale, Animator.AnimatorListener listener) {
            Rect r = new Rect();
            view.getDrawingRect(r);

            view.setX(0);
            view.setY(0);
            view.setScaleX(1f);
            view.setScaleY(1f);

            view
                    .animate()
                    .translationYBy(-r.height() * ((1 - scale) / 2))
                    .scaleY(scale)
                    .scaleX(scale)
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(listener)
                    .start();
        }

        /**
         * Animates the view back to y 0 and full scale over 200 ms, which undoes shrink.
         */
        static void restore(View view, Animator.AnimatorListener listener) {
            Rect r = new Rect();
            view.getDrawingRect(r);
            view
                    .animate()
                    .y(0)
                    .scaleY(1f)
                    .scaleX(1f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(listener)
                    .start();
        }
    }
}
