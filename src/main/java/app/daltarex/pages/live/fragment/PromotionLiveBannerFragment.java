/*
 * Shows a promoted live stream or a replay inside a banner or a card, drawing on the liveRoomInfo
 * and livePlayer inherited from AudienceFragment. onCreate reads the arguments, and
 * onActivityCreated binds the views, sets the covers, builds the PreviewHolder and the player,
 * then calls loadLiveBanners. That callback picks a random started, promoted stream, or else a
 * random replay with a computed seek offset, and fills liveRoomInfo. Player callbacks then switch
 * between the cover and the player view, apply the pending seek once, and start face detection.
 * Face detection runs on its own HandlerThread and shifts the video vertically. Visibility hints
 * query the live info again and then pause, resume or restart playback.
 */
package app.daltarex.pages.live.fragment;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.AppContext;
import com.pf.common.cache.BitmapCache;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.io.IO;
import com.pf.common.utility.DateFormatUtils;
import com.pf.common.utility.DefaultValues;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;
import com.pf.exoplayer2.ui.LivePlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import w.PfImageView;

import app.daltarex.DaltaRex;
import app.daltarex.LivePlayerBase;
import app.daltarex.LivePrefs;
import app.daltarex.R;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.Key;
import ycl.livecore.model.network.NetworkLive;
import ycl.livecore.model.network.NetworkManager;
import daltarex.pages.live.LiveRoomInfo;
import ycl.livecore.utility.LivePreviewImageManager;

public class PromotionLiveBannerFragment extends AudienceFragment {

    private static final String TAG = "PromotionLiveBannerFragment";

    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Names the bundled launcher drawable with a custom "res" scheme, which loadBitmap sends to
     * decodeResource instead of the content resolver.
     */
    private static final Uri placeholderUri = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.img_ycl_launcher_girl_201707))
            .build();

    static {
        // A sample size of 2 decodes every cached image at half width and half height, so a
        // 1000x800 source becomes 500x400, a quarter of the pixels.
        decodeOptions.inSampleSize = 2;
    }

    /**
     * Keyed by Uri, with create decoding a key through loadBitmap; both the optional default cover
     * and the placeholder go through here, and onDestroy evicts everything.
     */
    private final BitmapCache<Uri> imageCache = new BitmapCache<Uri>(4096, "PromotionLiveBannerFragment") {

        @Nullable
        @Override
        protected Bitmap create(@NonNull Uri key) {
            return loadBitmap(key);
        }

        @SuppressWarnings("all") // inputStream recycle.
        @Nullable
        protected Bitmap loadBitmap(@NonNull Uri uri) {
            // Any scheme other than "res" is read as a stream from the content resolver, which
            // covers the content and file covers passed in the arguments.
            if (!uri.getScheme().equals("res")) {
                InputStream stream = null;
                try {
                    stream = DaltaRex.getContext().getContentResolver().openInputStream(uri);
                    return BitmapFactory.decodeStream(stream, null, decodeOptions);
                } catch (Throwable t) {
                    Log.debug("ImageView", "Unable to open content: " + uri, t);
                } finally {
                    // Runs on success and on failure; stream is still null when openInputStream
                    // itself threw.
                    IO.closeQuietly(stream);
                }
                // Decode failures are logged and turned into a null bitmap rather than thrown.
                return null;
            } else {
                try {
                    // The path without its first character is parsed as the integer resource id; a
                    // non-numeric path throws NumberFormatException, which is caught and logged
                    // below.
                    return BitmapFactory.decodeResource(DaltaRex.getContext().getResources(), Integer.valueOf(uri.getPath().substring(1)), decodeOptions);
                } catch (Throwable t) {
                    Log.debug(TAG, "Unable to open content: " + uri, t);
                }
                return null;
            }
        }
    };

    /**
     * Cover Uri from ARG_DEFAULT_COVER; content and file Uris go through imageCache, and any other
     * scheme goes straight to ImageView.setImageURI.
     */
    private Uri defaultCover;
    /**
     * Selects the card layout, full-size video sizing, the crop mode and the card-only host avatar
     * and title.
     */
    private boolean liveCard;
    private View videoArea, playerView, videoFrame, previewCover;
    private ImageView coverImage;
    private PfImageView avatarView;
    private TextView casterName, liveTitleView, hostTitleView;
    @Nullable
    private PreviewHolder previewHolder; // if displaying live cover is needed.

    private ReplayFragment.ReplayStartStore watchTracker;
    private View liveTag;
    private View replayTag;

    private boolean disableLive;
    /**
     * Height seen in the last layout pass; the listener resizes the video area only when this
     * changes.
     */
    private int lastHeight;
    /* whether the loadLiveBanners() is performed or not */
    private boolean resultsLoaded;
    /**
     * Also read by faceDetectTask on the face thread, so a hidden fragment stops detection at the
     * next run.
     */
    private boolean userVisible = true;
    /* the play state of the "livePlayer": 1 idle, 2 buffering, 3 ready, 4 ended */
    private int playState = 1;

    /**
     * Works in two layout passes: a new height hides the video area and sets its size, and the
     * next pass with the same height shows it again. This keeps the area from appearing at a stale
     * size. For a banner 600 px tall, with t14dp at 28 px and f106dp at 212 px, the area becomes
     * 600 - (2*28 + 212) = 332 px tall and (int)(332*0.75) = 249 px wide.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isVisible()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoArea.getLayoutParams();
                if (getView() != null) {
                    int height = getView().getMeasuredHeight();
                    int width = getView().getMeasuredWidth();
                    if (lastHeight != height) {
                        videoArea.setVisibility(View.INVISIBLE);
                        lastHeight = height;
                        int dp = (int) getResources().getDimension(R.dimen.f106dp);
                        int dp14 = (int) getResources().getDimension(R.dimen.t14dp);
                        // A card's video area fills the whole fragment view; a banner leaves room
                        // above and below and keeps a 3:4 width-to-height ratio.
                        if (liveCard) {
                            params.height = height;
                            params.width = width;
                        } else {
                            params.height = (height - (dp14 * 2 + dp));
                            params.width = (int) (params.height * 0.75);
                        }
                        videoArea.setLayoutParams(params);
                    } else {
                        videoArea.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            disableLive = getArguments().getBoolean("ARG_DISABLE_LIVE", false);
            liveCard = getArguments().getBoolean("ARG_LIVE_CARD", false);
            // Starts fetching the server cover early; Glide applies it to videoArea only if that
            // view exists by the time the image arrives.
            bannerBackground.refreshBackground(liveCard);
            defaultCover = getArguments().getParcelable("ARG_DEFAULT_COVER");
            // Decoding content and file covers here fills the cache, so onActivityCreated can read
            // the bitmap back with getNonRecycled.
            if (isContentUri(defaultCover)) {
                imageCache.get(defaultCover);
            }
        }

        // One tracker per fragment instance, used by onBannerClick to save a position and by the
        // ended state to clear it.
        if (this.watchTracker == null) {
            this.watchTracker = new ReplayFragment.ReplayStartStore(getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The same onActivityCreated code serves both layouts, so each view it looks up may be
        // null and is checked where that matters.
        View view = inflater.inflate(liveCard ? R.layout.daltarex_fragment_live_card : R.layout.daltarex_fragment_live_promotion_banner, container, false);
        // Registered for each created view and removed in onDestroyView, so a recreated view never
        // keeps the old listener.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroyView();
    }

    /* performs a click on the parent "video_frame" view */
    private void onBannerClick() {
        // Saves the current playback position for the room and then forwards the click to the
        // fragment's root view. A position at or past liveDurationMs is saved as 0. liveDurationMs
        // stays Long.MIN_VALUE until computeOffsets runs for a replay, so live banners always save
        // 0. With no player control, 0 is saved as well.
        try {
            final View parentView = getView();
            if (parentView != null) {
                if (watchTracker != null
                        && liveRoomInfo != null
                        && liveRoomInfo.live != null
                        && liveRoomInfo.live.liveId != null) {
                    final long lastWatchTime;
                    if (livePlayer != null && livePlayer.createPlayerControl() != null) {
                        lastWatchTime = livePlayer.createPlayerControl().getCurrentPositionMs();
                    } else {
                        lastWatchTime = 0L;
                    }
                    this.watchTracker.saveStartPosition(liveRoomInfo.live.liveId,
                            lastWatchTime >= liveDurationMs ? 0 : lastWatchTime);
                }

                // Sends the click to the root view's own listener; the video frame, the preview
                // image and the preview cover all come here.
                parentView.performClick();
            }
        } catch (Throwable error) {
            // Any failure in saving or clicking is logged at info level and swallowed, so a click
            // never crashes the fragment.
            Log.info(TAG, "" + error);
        }
    }

    private static boolean isContentUri(@Nullable Uri coverUrl) {
        return coverUrl != null && (ContentResolver.SCHEME_CONTENT.equals(coverUrl.getScheme()) || ContentResolver.SCHEME_FILE.equals(coverUrl.getScheme()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        if (view != null) {
            liveTag = view.findViewById(R.id.core_player_live_tag);
            replayTag = view.findViewById(R.id.core_player_replay_tag);
            coverImage = (ImageView) view.findViewById(R.id.banner_cover);
            casterName = (TextView) view.findViewById(R.id.live_caster_name);
            liveTitleView = (TextView) view.findViewById(R.id.live_title);
            avatarView = (PfImageView) view.findViewById(R.id.avatar);
            hostTitleView = (TextView) view.findViewById(R.id.hostTitle);

            // Reads back the bitmap decoded in onCreate; other Uris, null included, go to
            // setImageURI directly.
            if (isContentUri(defaultCover)) {
                final Bitmap cover = imageCache.getNonRecycled(defaultCover);
                coverImage.setImageBitmap(cover);
            } else {
                coverImage.setImageURI(defaultCover);
            }
            videoArea = view.findViewById(R.id.live_video_area);
            // The background and the PreviewHolder are set up only when a video area exists and
            // live playback is enabled.
            if (videoArea != null && !disableLive) {
                Drawable draw = bannerBackground.loadBackground(liveCard);
                // loadBackground is null unless Glide delivered the server cover before into()
                // returned, so this falls back to the bundled placeholder.
                if (draw == null) {
                    if (liveCard) {
                        Bitmap src = imageCache.get(placeholderUri);
                        // Crops a 1.78:1 strip starting 20% down the image. For a 1080x1920
                        // source, h = 1080/1.78 ≈ 606.7, giving a 1080x606 crop that starts at y =
                        // 384.
                        double h = src.getWidth() / 1.78;
                        Bitmap cropCover = Bitmap.createBitmap(src, 0, (int) (src.getHeight() * 0.2), src.getWidth(), (int) h);
                        videoArea.setBackground(new BitmapDrawable(DaltaRex.getContext().getResources(), cropCover));
                    } else {
                        videoArea.setBackground(new BitmapDrawable(DaltaRex.getContext().getResources(), imageCache.get(placeholderUri)));
                    }
                }
                // The preview gets its own mutated copy of the video area's background, so
                // clearing videoArea's background on the first rendered frame leaves the preview
                // image's background intact.
                previewHolder = new PreviewHolder(((ImageView) view.findViewById(R.id.live_preview)),
                        videoArea.getBackground().getConstantState().newDrawable().mutate(), // get new background
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onBannerClick();
                            }
                        });
            }
            videoFrame = view.findViewById(R.id.video_frame);
            if (videoFrame != null) {
                videoFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBannerClick();
                    }
                });
            }

            // Wraps videoFrame with the shared player from LivePlayerBase; videoFrame must be an
            // AspectRatioFrameLayout or this cast throws.
            livePlayer = LivePlayer.create(getActivity(),
                    ((AspectRatioFrameLayout) videoFrame),
                    this, false,
                    LivePlayerBase.getPlayer());

            // The debug status view is shown only when the LivePrefs flag is on.
            livePlayer.setDebugViews(view.findViewById(R.id.status_view), LivePrefs.isShowPlayerStatusView());

            if (liveCard) {
                // Card mode crops the video to fill the card; updateFaceOffset assumes this
                // fit-to-width scaling.
                livePlayer.setCropMode(LivePlayer.CropMode.LIVE_CARD_MODE);
            }
            playerView = view.findViewById(R.id.live_player_view);
            previewCover = view.findViewById(R.id.live_preview_cover);
            if (previewCover != null) {
                previewCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBannerClick();
                    }
                });
            }

            // Fetches banners only when live is enabled and no room has been chosen yet;
            // setUserVisibleHint can start the same fetch later.
            if (!disableLive && !isHasLiveRoom()) {
                loadLiveBanners();
            }
        }
    }

    /* broadcast banners and replay banners */
    private void loadLiveBanners() {
        // Requests the launcher banner list. The callback first tries to pick a started, promoted
        // stream. If there is none, it drops every started entry and picks a random replay
        // instead. Either way it finally decides whether a card preview replaces the cover.
        NetworkLive.listLauncherBanner()
                .then(new PromisedTask.TaskCallback() {
                    // Sentinel that pickBannerIndex returns when no promoted stream exists; -100
                    // can never be a list index.
                    private final int noBannerIndex = -100;
                    // Reused across responses and cleared at the start of each pick.
                    private final List<Integer> bannerIndices = new ArrayList<>();
                    private final Random random = new Random();

                    @Override
                    protected void onResult(Object result) {
                        handleResponse((Live.ListLauncherBannerResponse) result);
                    }

                    protected void handleResponse(Live.ListLauncherBannerResponse response) {
                        // Results that arrive after the activity has gone are dropped before any
                        // view is touched.
                        if (!LifecycleGuards.forActivity(getActivity()).evaluate()) {
                            return;
                        } else {
                            Log.info(TAG, "");
                        }

                        final int bannerIndex = pickBannerIndex(response.results);
                        // Marks the fetch as done so setUserVisibleHint does not start it again;
                        // finishBannerLoad resets the mark on error.
                        resultsLoaded = true;

                        // Both tags are hidden first, so exactly one shows, or neither for a card
                        // without a started stream.
                        liveTag.setVisibility(View.GONE);
                        replayTag.setVisibility(View.GONE);
                        if (bannerIndex != noBannerIndex) {
                            liveTag.setVisibility(View.VISIBLE);
                            Live.GetLiveInfoResponse liveInfo = response.results.get(bannerIndex);
                            showLiveBanner(liveInfo);
                        } else { // Pick from the list of replayers.
                            if (!liveCard) {
                                replayTag.setVisibility(View.VISIBLE);
                            }
                            if (!CollectionUtils.isNullOrEmpty(response.results)) {
                                // Removes started entries from the response list in place, so only
                                // non-started entries remain to be picked as a replay.
                                for (Iterator<Live.GetLiveInfoResponse> it = response.results.iterator(); it.hasNext(); ) {
                                    Live.GetLiveInfoResponse liveInfo = it.next();
                                    if (NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Started) {
                                        it.remove();
                                    }
                                }
                                // Uniform index in [0, size); for three entries and a random value
                                // of 0.7 it is (int)2.1 = 2. An empty list gives 0, which the next
                                // line guards against.
                                int idx = (int) (response.results.size() * Math.random());
                                Live.GetLiveInfoResponse liveInfo = response.results.isEmpty() ? null : response.results.get(idx);
                                if (liveInfo != null && !TextUtils.isEmpty(liveInfo.replayUrl)) {
                                    showReplayBanner(liveInfo);
                                    // Must follow showReplayBanner; it sets seekOffsetMs, which
                                    // the ready state of the new player consumes.
                                    computeOffsets(liveInfo);
                                } else {
                                    // An entry without a replay URL, or an empty list, goes to
                                    // onError, which resets resultsLoaded so a later visible hint
                                    // fetches again.
                                    onError(-2147483645);
                                }
                            }
                        }
                        // Only live cards with a room and a preview holder load a preview. The
                        // Boolean result decides whether the preview replaces the cover.
                        if (liveCard && isHasLiveRoom() && previewHolder != null) {
                            //liveCard view may need load the cover image
                            FutureUtils.addCallback(previewHolder.loadPreviewImage(liveRoomInfo.live.liveId), new FutureCallback<Object>() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The future carries a Boolean; true shows the preview image
                                    // over the cover.
                                    boolean flag = (Boolean) result;
                                    updateBanner(flag);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    // Failures, including the failed future from a PreviewHolder
                                    // with no image view, leave the preview hidden.
                                    updateBanner(false);
                                }
                            });
                        } else {
                            updateBanner(false);
                        }
                    }

                    // Picks a seek position as if the replay had looped without stopping since it
                    // ended. With a 600 s duration (600,000 ms) and 100,000 ms since the end, the
                    // position 100,000 is under 15 minutes, so max(100,000, 1,000,000 % 600,000 =
                    // 400,000) gives 400,000. A 3600 s replay that ended 25 hours ago gives 0,
                    // then 900,000.
                    private void computeOffsets(Live.GetLiveInfoResponse liveInfo) {
                        try {
                            Date replayEndTime = DateFormatUtils.parseDate(liveInfo.endTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            Date now = new Date();
                            // Set before the modulo, so a zero duration leaves liveDurationMs at
                            // 0; the ArithmeticException from % 0 is swallowed below, and
                            // seekOffsetMs keeps its previous value.
                            liveDurationMs = liveInfo.duration * 1000L;
                            int realLiveDurationMs = (int) ((now.getTime() - replayEndTime.getTime()) % liveDurationMs);
                            int FAVORITE_OFFEST = 15 * 60 * 1000;
                            int seekOffsetMs = realLiveDurationMs;
                            if (realLiveDurationMs < FAVORITE_OFFEST) {
                                seekOffsetMs = Math.max(seekOffsetMs, (int) ((realLiveDurationMs + FAVORITE_OFFEST) % liveDurationMs));
                            }
                            // Writes the outer field; onPlaybackStateChanged seeks to it once, on
                            // the next ready state.
                            PromotionLiveBannerFragment.this.seekOffsetMs = seekOffsetMs;
                        } catch (Exception exception) {
                            // Do nothing
                        }
                    }

                    @Override
                    protected void onError(int error) {
                        super.onError(error);
                        // Resets resultsLoaded and pauses playback, provided the activity is still
                        // alive.
                        finishBannerLoad();
                    }

                    // Collects the indices of started, promoted entries and returns one of them
                    // uniformly at random. For [started+promoted, ended, started+promoted] the
                    // candidates are [0, 2]. A null isBannerPromote counts as false.
                    private int pickBannerIndex(List<Live.GetLiveInfoResponse> liveInfoList) {
                        bannerIndices.clear();
                        int index = 0;
                        for (Live.GetLiveInfoResponse liveInfo : liveInfoList) {
                            if (NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Started &&
                                    DefaultValues.booleanOrFalse(liveInfo.isBannerPromote)) {
                                bannerIndices.add(index);
                            }
                            ++index;
                        }
                        boolean noBannerVideo = CollectionUtils.isNullOrEmpty(bannerIndices);
                        return noBannerVideo ? noBannerIndex : bannerIndices.get(random.nextInt(bannerIndices.size()));
                    }

                    // true shows the preview image and hides the preview cover; false hides the
                    // preview. Both paths then call clearListeners, which acts only once a room
                    // exists.
                    private void updateBanner(boolean visible) {
                        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
                            Log.info(TAG, "" + visible);
                            if (previewHolder == null) {
                                // No preview without a video area or with the live disabled.
                            } else if (visible) {
                                previewHolder.show();
                                previewCover.setVisibility(View.INVISIBLE);
                            } else {
                                previewHolder.hide();
                            }
                            clearListeners();
                        }
                    }

                    // Reached only through onError; pausePlayback also switches the view back to
                    // the cover.
                    private void finishBannerLoad() {
                        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
                            Log.info(TAG, "");
                            resultsLoaded = false;
                            pausePlayback();
                        }
                    }
                });
    }

    private void showLiveBanner(final Live.GetLiveInfoResponse response) {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            casterName.setText(response.hostName);
            liveTitleView.setText(response.title);
            // Prefers the secure pull URL and keeps the plain one as the fallback; the content
            // type is inferred from whichever URL was chosen.
            String pullUrl = TextUtils.isEmpty(response.pullUrlSecure) ? response.pullUrl :
                    response.pullUrlSecure;
            liveRoomInfo = new LiveRoomInfo.LiveRoomInfoBuilder()
                    .setLive(response)
                    .setContentFallbackUrl(response.pullUrl)
                    .setContentUrl(pullUrl)
                    .setContentType(Util.inferContentType(pullUrl))
                    .build();

            if (getView() != null) {
                final View videoFrame = getView().findViewById(R.id.video_frame);
                // Tags the video frame with the stream's liveId.
                videoFrame.setTag(response.liveId);
            }
        }
    }

    /**
     * Unlike the live banner, sets no fallback URL. Cards also show the host avatar when present,
     * and a host title built by formatting the hostName into a string resource and rendering it as
     * HTML.
     */
    private void showReplayBanner(final Live.GetLiveInfoResponse response) {
        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
            casterName.setText(response.hostName);
            liveTitleView.setText(response.title);
            if (liveCard) {
                if (response.hostAvatar != null) {
                    avatarView.setImageURI(Uri.parse(response.hostAvatar));
                    avatarView.setVisibility(View.VISIBLE);
                }
                String presetText = String.format(Locale.getDefault(), getResources().getString(R.string.daltarex_host_was_replay), response.hostName);
                hostTitleView.setText(Html.fromHtml(presetText));
                hostTitleView.setVisibility(View.VISIBLE);
            }
            liveRoomInfo = new LiveRoomInfo.LiveRoomInfoBuilder()
                    .setLive(response)
                    .setContentUrl(response.replayUrl)
                    .setContentType(Util.inferContentType(response.replayUrl))
                    .build();

            if (getView() != null) {
                final View videoFrame = getView().findViewById(R.id.video_frame);
                videoFrame.setTag(response.liveId);
            }
        }
    }

    private void showLivePlayingView(final boolean playing) {
        Log.info(TAG, "showLivePlayingView:" + playing);
        // Posted through AppContext.runOnUiThread, so player and network callbacks can call this
        // method. Hiding the player also restarts the server cover load, since the first rendered
        // frame cleared the video area's background.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    playerView.setVisibility(View.VISIBLE);
                    previewCover.setVisibility(View.INVISIBLE);
                } else {
                    playerView.setVisibility(View.INVISIBLE);
                    previewCover.setVisibility(View.VISIBLE);
                    if (!disableLive) {
                        bannerBackground.refreshBackground(liveCard);
                    }
                }
            }
        });
    }

    /**
     * Wraps the optional preview ImageView; every method accepts a null image, so callers only
     * need to check the holder itself.
     */
    private static final class PreviewHolder {

        private final ImageView previewImage;

        PreviewHolder(ImageView previewImage, Drawable backgroundDrawable, View.OnClickListener listener) {
            this.previewImage = previewImage;
            if (previewImage != null) {
                previewImage.setOnClickListener(listener);
                previewImage.setBackground(backgroundDrawable);
            }
        }

        boolean isPreviewVisible() {
            // Used in the buffering state to keep controls hidden while the preview covers the
            // video.
            return previewImage != null && previewImage.getVisibility() == View.VISIBLE;
        }

        /**
         * @param liveId live ID
         * @return {@code true} or {@code false}
         */
        @NonNull
        ListenableFuture<Boolean> loadPreviewImage(long liveId) {
            // With no image view the future has already failed, which loadLiveBanners turns into
            // updateBanner(false); otherwise the preview loads at a 1.78 aspect ratio.
            return previewImage == null ? Futures.<Boolean>immediateFailedFuture(new RuntimeException("no target ImageView"))
                    : LivePreviewImageManager.loadPreview(liveId, previewImage, 1.78);
        }

        void show() {
            if (previewImage != null) {
                previewImage.setVisibility(View.VISIBLE);
            }
        }

        void hide() {
            if (previewImage != null) {
                previewImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadError(IOException e, int errCount) {
        if (errCount >= 3) {
            FutureUtils.addCallbackOn(Futures.immediateFuture(null), nullCallback, CallingThread.MAIN);
        }
    }

    private final FutureCallback<Object> nullCallback = new FutureCallback<Object>() {
        @Override
        public void onSuccess(Object result) {

        }

        @Override
        public void onFailure(Throwable t) {

        }
    };

    /**
     * Instance initializers run when the fragment is constructed, so this is ready by onCreate
     * even though it is declared further down.
     */
    private final BannerBackground bannerBackground = new BannerBackground(this);

    /**
     * Loads the server-provided launcher cover into the fragment's video area. It holds the
     * fragment only weakly, so a late Glide callback can find the reference cleared. While the
     * loading flag is set, further requests return null without starting another load.
     */
    private static final class BannerBackground {

        private boolean loading;
        private final WeakReference<PromotionLiveBannerFragment> fragmentRef;

        BannerBackground(PromotionLiveBannerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        void refreshBackground(boolean liveCard) {
            loadBackground(liveCard);
        }

        /**
         * @return a card image or null if unavailable
         */
        @Nullable
        Drawable loadBackground(boolean liveCard) {
            Optional<String> url = getCoverUrl();
            return url.isPresent() ? loadCoverDrawable(url.get(), liveCard) : null;
        }

        private Optional<String> getCoverUrl() {
            Optional<String> url;
            Key.Init.Response keyInit = NetworkManager.initResponse;
            // No init response yet, or a load already in flight, means no URL and so a null
            // drawable.
            if (keyInit == null || loading) {
                url = Optional.absent();
            } else {
                String launcherGirlImg = keyInit.misc.banner.launcherGirlImg;
                url = TextUtils.isEmpty(launcherGirlImg) ? Optional.<String>absent() : Optional.of(launcherGirlImg);
            }

            return url;
        }

        @Nullable
        private Drawable loadCoverDrawable(String url, final boolean isCrop) {
            PromotionLiveBannerFragment fragment = fragmentRef.get();
            if (!visibilityCondition(fragment).evaluate()) {
                return null;
            }
            // Set before the request and cleared in both the success and the failure callback.
            loading = true;

            final Drawable[] holder = new Drawable[1];
            Glide.with(fragment).load(Uri.parse(url)).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable d, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                    try {
                        // The fragment may have been collected; visibilityCondition returns
                        // noDetector for null, so the background is then left alone.
                        PromotionLiveBannerFragment fragment = fragmentRef.get();

                        Drawable drawable = d;
                        // Same 1.78:1 crop, 20% down, as the placeholder path. A drawable that is
                        // not a BitmapDrawable makes the cast throw, which the catch logs, leaving
                        // the background unchanged.
                        if (isCrop) {
                            Bitmap src = ((BitmapDrawable) d).getBitmap();
                            double h = src.getWidth() / 1.78;
                            Bitmap cropCover = Bitmap.createBitmap(src, 0, (int) (src.getHeight() * 0.2), src.getWidth(), (int) h);
                            drawable = new BitmapDrawable(DaltaRex.getContext().getResources(), cropCover);
                        }

                        holder[0] = drawable;

                        // Background could be reset to null if background re-loading is performed.
                        if (visibilityCondition(fragment).evaluate() && fragment.videoArea != null) {
                            fragment.videoArea.setBackground(drawable);
                        }
                    } catch (Throwable t) {
                        Log.error(TAG, "" + t);
                    } finally {
                        // Cleared even after an exception, so a later refresh can start a new
                        // load.
                        loading = false;
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    loading = false;
                }
            });
            return holder[0];
        }

        /**
         * Condition that always evaluates false, used once the weak fragment reference is empty.
         */
        private final LifecycleGuards.LifecycleCondition noDetector = new LifecycleGuards.LifecycleCondition() {
            @Override
            public boolean evaluate() {
                return false;
            }
        };

        /**
         * Requires both the fragment guard and its activity guard to pass; a null fragment always
         * fails.
         */
        private LifecycleGuards.LifecycleCondition visibilityCondition(Fragment fragment) {
            return (fragment != null) ? LifecycleGuards.allOf(LifecycleGuards.forSupportFragment(fragment),
                    LifecycleGuards.forActivity(fragment.getActivity())) : noDetector;
        }
    }

    @Override
    protected PlayerProfile defaultPlayerProfile() {
        // Selects the EMBEDDED profile for the player.
        return PlayerProfile.EMBEDDED;
    }

    /**
     * Number of frames in which a face was found; it caps detection at maxFaceHits and weights the
     * running average of faceOffsetY.
     */
    private int faceHitCount;
    /**
     * Running average of the vertical shift passed to animateTranslationY; it is never positive.
     */
    private int faceOffsetY;
    /**
     * Created once by startFaceDetection and quit in onDestroy; faceDetectTask runs only on this
     * thread.
     */
    private HandlerThread faceThread;
    private Handler faceHandler;
    /**
     * True from the moment the task is posted until it stops itself, so startFaceDetection does
     * not post a second copy.
     */
    private boolean faceDetecting;
    private int faceDetectRuns;
    private final int faceIntervalMs = 1000;
    /*
     * max successful samples for face detection. value 0 is no sampling.
     */
    private final int maxFaceHits = 10;
    /* max iterations for face detection. */
    private final int maxFaceRuns = 20;
    /**
     * Allocated on the first captured frame, together with a detector sized to the video
     * dimensions at that moment and limited to one face.
     */
    private FaceDetector.Face[] faces;
    /**
     * Guards the face fields shared by faceDetectTask on faceThread and startFaceDetection.
     */
    private final Object faceLock = new Object();
    private FaceDetector faceDetector;

    private void updateFaceOffset(FaceDetector.Face face) {
        PointF mid = new PointF();
        face.getMidPoint(mid);
        int w = videoFrame.getMeasuredWidth();
        int videoWidth = livePlayer.getVideoWidth();
        // The card fits the video to the frame's width, so the midpoint's y coordinate is scaled
        // by frame width over video width. videoWidth is non-zero here because the caller checks
        // getVideoWidth() first.
        int centerY = (int) (mid.y * w / videoWidth);
        // With mid.y = 360, a 1080 px frame and a 720 px video, centerY = 540; if f101dp is 303
        // px, diff = 237, which becomes -237.
        int diff = centerY - ResourceUtils.getDimensionPixelSize(R.dimen.f101dp);
        // The offset is never positive. A center above the f101dp mark, half the card's height,
        // gives 0, and any other center moves up by the distance.
        if (diff < 0) {
            diff = 0;
        } else {
            diff = diff * -1;
        }
        // Integer running average that truncates toward zero: with 2 earlier hits averaging -20
        // and a new -50, the result is (-50 + -20*2) / 3 = -30. faceHitCount is incremented
        // afterwards by the caller.
        faceOffsetY = (diff + faceOffsetY * faceHitCount) / (faceHitCount + 1);
    }

    /**
     * Each run captures a frame, copies it to RGB_565 (the format FaceDetector requires), looks
     * for one face, and animates the shift on the UI thread. It then reposts itself. It stops and
     * clears faceDetecting when the fragment is hidden, 10 hits or 20 runs are reached, or the
     * player is gone.
     */
    private final Runnable faceDetectTask = new Runnable() {
        @Override
        public void run() {
            synchronized (faceLock) {
                try {
                    if (!userVisible || faceHitCount >= maxFaceHits || faceDetectRuns >= maxFaceRuns
                            || !livePlayer.hasPlayer()) {
                        faceDetecting = false;
                        return;
                    }
                    faceDetecting = true;
                    long execTimeMs = System.currentTimeMillis();
                    Bitmap bitmap = livePlayer.captureFrame();
                    int faceCount = 0;
                    if (bitmap != null && livePlayer.getVideoWidth() != 0) {
                        if (faces == null) {
                            faces = new FaceDetector.Face[1];
                            faceDetector = new FaceDetector(
                                    livePlayer.getVideoWidth(),
                                    livePlayer.getVideoHeight(), 1);
                        }
                        Bitmap bitmap565 = bitmap.copy(Bitmap.Config.RGB_565, false);
                        if (bitmap565 != null) {
                            faceCount = faceDetector.findFaces(bitmap565, faces);
                            // Offsets are updated only for frames with a face; a frame with none
                            // leaves faceOffsetY and its hit count as they were.
                            if (faceCount > 0) {
                                updateFaceOffset(faces[0]);
                                AppContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
                                            livePlayer.animateTranslationY(faceOffsetY);
                                        }
                                    }
                                });
                            }
                            // Only the RGB_565 copy is recycled here; the captured frame itself is
                            // left as returned.
                            bitmap565.recycle();
                        }
                    }

                    if (faceHitCount < maxFaceHits && faceDetectRuns < maxFaceRuns && faceCount > 0) {
                        faceHitCount++;
                    }
                    long elapseMs = System.currentTimeMillis();
                    // Keeps roughly a one-second period: a run that took 300 ms reposts after 700
                    // ms, and a run longer than a second gives a negative delay, which runs as
                    // soon as possible.
                    faceHandler.postDelayed(this, faceIntervalMs - (elapseMs - execTimeMs));
                    faceDetectRuns++;
                } catch (Exception e) {
                    Log.warn(TAG, "faceDetect exception", e);
                    // Marks the run budget as spent, so neither branch of startFaceDetection will
                    // post the task again.
                    faceDetectRuns = maxFaceRuns;
                }
            }
        }
    };

    /**
     * Lollipop and later only. The first call creates the thread and posts the task after one
     * interval. Later calls repost it only when runs remain and no task is pending. Hit and run
     * counts are never reset, so a fragment gets at most 20 runs and 10 hits over its whole life.
     */
    private void startFaceDetection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            synchronized (faceLock) {
                if (faceDetectRuns == 0 && faceDetecting == false) {
                    if (faceThread == null) {
                        faceThread = new HandlerThread("detectFace");
                        faceThread.start();
                        faceHandler = new Handler(faceThread.getLooper());
                    }
                    faceHandler.postDelayed(faceDetectTask, faceIntervalMs);
                    faceDetecting = true;
                } else {
                    if (faceDetectRuns < maxFaceRuns && faceDetecting == false) {
                        faceHandler.postDelayed(faceDetectTask, faceIntervalMs);
                        faceDetecting = true;
                    }
                }
            }
        }
    }

    @Override
    public void onBufferLow() {

    }

    @Override
    public void onBufferHigh() {

    }

    @Override
    public void onBufferNormal() {

    }

    @Override
    public void onBufferReconnect() {
    }

    /**
     * The first real frame replaces the static background and the preview, so the cover never
     * shows through the video.
     */
    @Override
    public void onRenderedFirstFrame() {
        Log.info(TAG, "onRenderedFirstFrame");
        if (videoArea != null) {
            videoArea.setBackground(null);
            if (previewHolder != null) {
                previewHolder.hide();
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(final int playbackState) {
        super.onPlaybackStateChanged(playbackState);
        // Controls show while buffering only if no preview image is visible; every other state
        // hides them.
        if (playbackState == 2) { // buffering
            setControlsVisible(previewHolder == null || !previewHolder.isPreviewVisible());
        } else {
            setControlsVisible(false);
        }
        if (playbackState == 3) { // ready
            showLivePlayingView(true);
            // Applied once and then reset to unsetOffset, so later ready states after rebuffering
            // do not seek back. The value is below the replay duration, so the int cast keeps it.
            if (seekOffsetMs != unsetOffset) {
                livePlayer.createPlayerControl().seekTo((int) seekOffsetMs);
                seekOffsetMs = unsetOffset;
            }
            startFaceDetection();
        } else if (playbackState == 4 && liveRoomInfo != null // ended
                && liveRoomInfo.live != null && liveRoomInfo.live.liveId != null) {
            if (watchTracker != null) {
                // An ended room forgets its saved position and rewinds to the start.
                watchTracker.clearStartPosition(liveRoomInfo.live.liveId);
            }
            livePlayer.createPlayerControl().seekTo(0);
        }
        // Stored after the checks above, so isReplayAvailable and updatePlaybackLegacy see the
        // latest state.
        this.playState = playbackState;
    }


    private void updatePlaybackOnVisible(final boolean visible) {
        // Used on Android N and later, and called only once a room exists, because it reads
        // liveRoomInfo.live.liveId. Hiding pauses and brings the preview back. Showing queries the
        // live info first and then pauses playback and clears the listeners when the room is still
        // playable; otherwise it only pauses.
        if (!visible) {
            pausePlayback();
            if (previewHolder != null) {
                previewHolder.show();
            }
        } else {
            final long liveId = liveRoomInfo.live.liveId;
            NetworkLive.getLiveInfo(liveId).then(new PromisedTask.TaskCallback() {
                @Override
                protected void onResult(Object result) {
                    handleLiveInfo((Live.GetLiveInfoResponse) result);
                }

                protected void handleLiveInfo(Live.GetLiveInfoResponse liveInfo) {
                    // A result that arrives after the activity has gone only switches back to the
                    // cover.
                    if (!LifecycleGuards.forActivity(getActivity()).evaluate()) {
                        showLivePlayingView(false);
                        return;
                    }
                    if (isReplayAvailable(liveInfo)
                            || (NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Started && DefaultValues.booleanOrFalse(liveInfo.isBannerPromote))) {
                        Log.info(TAG, "re-startPlayer:" + liveId);
                        if (visible) {
                            pausePlayback();
                            clearListeners();
                        }
                    } else {
                        pausePlayback();
                    }
                }
            });
        }
    }

    private void updatePlaybackLegacy(final boolean visible) {
        // Path for releases before N. When the room is still playable and a player exists, a
        // player in the ready state is played or paused to match visibility. With no player and
        // visible, playback is paused and listeners cleared. A room that is no longer playable is
        // paused.
        final long liveId = liveRoomInfo.live.liveId;
        NetworkLive.getLiveInfo(liveId).then(new PromisedTask.TaskCallback() {
            @Override
            protected void onResult(Object result) {
                handleLiveInfo((Live.GetLiveInfoResponse) result);
            }

            protected void handleLiveInfo(Live.GetLiveInfoResponse liveInfo) {
                if (!LifecycleGuards.forActivity(getActivity()).evaluate()) {
                    showLivePlayingView(false);
                    return;
                }
                if (isReplayAvailable(liveInfo)
                        || (NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Started && DefaultValues.booleanOrFalse(liveInfo.isBannerPromote))) {
                    if (livePlayer.hasPlayer()) {
                        int state = playState;
                        if (state == 3) { // ready
                            if (visible) {
                                Log.info(TAG, "setUserVisibleHint resumePlayer");
                                livePlayer.play();
                            } else {
                                Log.info(TAG, "setUserVisibleHint pausePlayer");
                                livePlayer.pause();
                            }
                        }
                    } else if (visible) {
                        Log.info(TAG, "re-startWatching:" + liveId);
                        pausePlayback();
                        clearListeners();
                    }
                } else {
                    pausePlayback();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        Log.info(TAG, "setUserVisibleHint:" + visible);
        // Set before the isAdded check, so the face thread sees a hide even while the fragment is
        // detached.
        userVisible = visible;

        super.setUserVisibleHint(visible);

        if (!isAdded()) {
            return;
        }

        // The first visible hint without results starts the banner fetch. Once a room exists, the
        // player is updated through the path for this Android release. Any other case shows the
        // cover.
        if (!disableLive && !isHasLiveRoom() && visible && !resultsLoaded) {
            showLivePlayingView(false);
            loadLiveBanners();
        } else if (livePlayer != null && isHasLiveRoom()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                updatePlaybackOnVisible(visible);
            } else {
                updatePlaybackLegacy(visible);
            }
        } else {
            showLivePlayingView(false);
        }
    }

    private boolean isReplayAvailable(Live.GetLiveInfoResponse getLiveInfoResponse) {
        // A replay counts as available only when it has a URL and the player has not reached the
        // ended state (4).
        return getLiveInfoResponse != null && !TextUtils.isEmpty(getLiveInfoResponse.replayUrl)
                && playState != 4;
    }

    @Override
    protected void clearListeners() {
        // Does nothing until a room has been chosen.
        if (isHasLiveRoom()) {
            super.clearListeners();
        }
    }

    @Override
    protected void pausePlayback() {
        // Always switches back to the cover, even with no room, and forwards to the superclass
        // only once a room exists.
        showLivePlayingView(false);
        if (isHasLiveRoom()) {
            super.pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending task and quitting the thread stop further frame captures after the
        // fragment is destroyed.
        imageCache.evictAll();
        if (faceHandler != null) {
            faceHandler.removeCallbacks(faceDetectTask);
        }
        if (faceThread != null) {
            faceThread.quit();
        }
    }

    private boolean isHasLiveRoom() {
        // A liveId of 0 counts as no room.
        return (liveRoomInfo != null && liveRoomInfo.live != null
                && liveRoomInfo.live.liveId != 0L);
    }
    /**
     * Long.MIN_VALUE until computeOffsets sets it for a replay; onBannerClick compares positions
     * against it.
     */
    private long liveDurationMs = Long.MIN_VALUE;
    /**
     * Sentinel meaning no pending seek; a real offset is never negative.
     */
    private final long unsetOffset = -1;
    private long seekOffsetMs = unsetOffset;
}
