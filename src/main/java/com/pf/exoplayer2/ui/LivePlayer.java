/*
 * Plays a live stream through a SimpleExoPlayer into a TextureView inside an
 * AspectRatioFrameLayout, and reports buffering and errors to a weakly held listener.
 * preparePlayer builds the player on first use, with a load control chosen by control mode. It
 * prepares a source for the current URI and starts bufferMonitor, a 200 ms poll on the handler
 * that releasePlayer cancels. Load errors other than socket timeouts release the player and
 * prepare it again on the next URI from setUris. Video size changes set the layout's aspect ratio
 * and rotate, scale or shift the texture by crop mode, rotation flag and parent view.
 */
package com.pf.exoplayer2.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.common.base.Throwables;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ToastUtils;
import com.pf.exoplayer2.AbstractLogger;
import com.pf.exoplayer2.CustomRenderersFactory;
import com.pf.exoplayer2.PlayerLoadControl;
import com.pf.exoplayer2.R;
import com.pf.exoplayer2.extractor.LiveExtractorsFactory;
import com.pf.exoplayer2.http.LiveHttpDataSourceFactory;
import com.pf.exoplayer2.source.hls.HlsLiveMediaSource;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class LivePlayer implements TextureView.SurfaceTextureListener, TrackInfoProvider {

    private final static String    LOG_TAG            = "LiverPlayer";

    final private AspectRatioFrameLayout aspectRatioLayout;
    private final TextureView textureView;
    private SimpleExoPlayer player;
    private final View shutterView;
    private CropMode cropMode = CropMode.DEFAULT;
    /**
     * Held weakly, so the listener stays reachable only while the caller keeps its own reference;
     * every callback site checks get() and skips the call once it returns null. The empty listener
     * that create builds has no other holder.
     */
    private WeakReference<PlayerEventListener>    listenerRef;

    /**
     * The URI last passed to preparePlayer; findCurrentUriIndex looks it up in uriList to choose
     * the fallback.
     */
    private Uri sourceUri;
    private ArrayList<Uri> uriList;
    /**
     * contentIndex and controlMode are stored so playNextUri can call preparePlayer again with the
     * same values.
     */
    private int contentIndex;
    private VideoControlMode controlMode;
    /**
     * Written only by setAudioEnabled while a track selector exists; createMediaSource reads it to
     * drop audio at extraction, and playNextUri passes it back on.
     */
    private boolean audioEnabled;
    /**
     * Created in onSurfaceTextureAvailable and released in onSurfaceTextureDestroyed; null while
     * no texture exists, which captureFrame checks.
     */
    private Surface surface;

    private EventLogger                           eventLogger;
    private DebugTextViewHelper debugHelper;
    private DefaultTrackSelector trackSelector;
    /**
     * Bound to the Looper of the thread that constructs the object, so create must run on a thread
     * with a Looper; the buffer poll and media source events run there.
     */
    private final Handler handler;
    private  TextView debugTextView;
    private TextView playerStateTextView;
    private View debugContainer;
    /**
     * Set by onTimelineChanged and left as is by releasePlayer; when true, the next preparePlayer
     * seeks to the saved resume point and prepares without resetting position or state.
     */
    private boolean isSeekable;
    /**
     * Scratch Window reused by the timeline queries in releasePlayer and onTimelineChanged instead
     * of allocating one per call.
     */
    private Timeline.Window window;
    /**
     * Passed to the layout's setResizeMode on each unrotated video size change.
     */
    private int                                   resizeMode         = 1;
    /**
     * Written by releasePlayer; when it holds the marker value, preparePlayer seeks to the default
     * position of resumeWindowIndex instead of a fixed position.
     */
    private long                                  resumePosition;
    private int                                   resumeWindowIndex;
    /**
     * Set when a new player is built and after a player error; the next preparePlayer then
     * prepares a new media source and clears it.
     */
    private boolean                               needsSourcePrepare;

    /**
     * Last size from onVideoSizeChanged, 0 before the first one; rotation, scaling, shifting and
     * captureFrame all read these.
     */
    private int                                   videoWidth, videoHeight;
    private WeakReference<Context>                contextRef;
    /**
     * Bands that bufferMonitor sorts the buffered-ahead time into; its thresholds are in run().
     */
    private enum BufferState {Reconnect, High, Low, Normal}

    private AbstractLogger                        logger;

    /**
     * Built once in the constructor with the values chosen there and shared by every media source
     * this instance creates.
     */
    private final DataSource.Factory      dataSourceFactory;
    /**
     * Load errors since the player last reached state 3 or was released; passed to the listener
     * with each error.
     */
    private int                                   errorCount;

    /**
     * Selects what onVideoSizeChanged does after sizing: CENTER_INSIDE_MODE may fit the layout to
     * the parent and stretch the texture, the two other named modes shift it up, DEFAULT does
     * neither.
     */
    public enum CropMode {
        DEFAULT, TV_WALL_TRANSLATE_MODE, LIVE_CARD_MODE, CENTER_INSIDE_MODE
    }

    /**
     * getRotation produces only ROTATE_0 and ROTATE_90; applyRotation also handles ROTATE_270.
     */
    private enum Rotation {
        ROTATE_0(0f), ROTATE_90(90f), ROTATE_180(180f), ROTATE_270(270f);
        final float degree;

        private Rotation(float degree) {
            this.degree = degree;
        }
    }

    /**
     * HIGH_LATENCY and CAPTION get the fixed buffer durations in preparePlayer; NORMAL uses
     * PlayerLoadControl.
     */
    public enum VideoControlMode {
        HIGH_LATENCY, CAPTION, NORMAL;
    }

    /**
     * onBufferReconnect, onBufferHigh and onBufferLow repeat on every 200 ms poll while the buffer
     * stays in that band; onBufferNormal fires only on entering Normal.
     */
    public interface PlayerEventListener {
        void onLoadError(IOException error, int errorCount);

        void onBufferReconnect();

        void onBufferLow();

        void onBufferNormal();

        void onBufferHigh();

        void onPlaybackStateChanged(int playbackState);

        void onRenderedFirstFrame();
    }

    /**
     * Empty implementations, so callers override only the callbacks they need; create uses an
     * empty subclass when given no listener.
     */
    public abstract static class DefaultPlayerEventListener implements PlayerEventListener {

        @Override
        public void onLoadError(IOException error, int errorCount) {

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
        public void onPlaybackStateChanged(int playbackState) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }
    }

    /**
     * A null listener is replaced by an empty one, and a null logger by the shared AbstractLogger
     * instance.
     */
    public static LivePlayer create(Context context, final AspectRatioFrameLayout aspectRatioLayout, @Nullable
        PlayerEventListener listener, boolean highLatency, AbstractLogger logger) {
        return new LivePlayer(context, aspectRatioLayout, listener != null ? listener : new
                DefaultPlayerEventListener() {},
                highLatency, logger);
    }

    private LivePlayer(Context context, final AspectRatioFrameLayout aspectRatioLayout, final PlayerEventListener
            listener, boolean highLatency, AbstractLogger logger) {
        this.contextRef = new WeakReference<>(context);
        this.logger = logger != null ? logger : AbstractLogger.getInstance();
        this.logger.log("create player");
        this.aspectRatioLayout = aspectRatioLayout;
        // texture_view must exist in the layout; shutter may be absent, since every use checks it
        // for null. Registering here lets a surface arrive before any player exists.
        this.textureView = (TextureView) aspectRatioLayout.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);

        this.shutterView = aspectRatioLayout.findViewById(R.id.shutter);
        this.listenerRef = new WeakReference<>(listener);
        this.window = new Timeline.Window();
        this.handler = new Handler();

        // highLatency passes 30000 instead of 4000 for both numeric arguments of the HTTP factory.
        LiveHttpDataSourceFactory httpDataSourceFactory = new LiveHttpDataSourceFactory("LivePlayer", null,
                highLatency ? 30000 :  4000, highLatency ? 30000 : 4000, true);

        // Wrapping it in DefaultDataSourceFactory lets non-HTTP URIs such as local files load too,
        // while HTTP goes through the live factory.
        this.dataSourceFactory = new DefaultDataSourceFactory(context, null, httpDataSourceFactory);
    }

    /**
     * Only its measured size is read, in onVideoSizeChanged for CENTER_INSIDE_MODE; without it the
     * normal aspect path is taken.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /**
     * Call before preparePlayer: the debug helper gets debugTextView when the player is built, and
     * every state change writes to playerStateTextView.
     */
    public void setDebugViews(@NonNull View debugView, boolean showDebug) {
        this.debugContainer = debugView;
        this.debugTextView = (TextView) debugView.findViewById(R.id.debug_text_view);
        this.playerStateTextView = (TextView) debugView.findViewById(R.id.player_state_view);

        setDebugVisible(showDebug);
    }

    /**
     * Takes effect on the next unrotated video size change.
     */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * Replaces any earlier list; null or empty strings are skipped, and the order given is the
     * fallback order that playNextUri walks.
     */
    public void setUris(String... uris) {
        uriList = new ArrayList<>();
        for (String uri : uris) {
            if (TextUtils.isEmpty(uri)) {
                continue;
            }

            uriList.add(Uri.parse(uri));
        }
    }

    /**
     * A non-empty extension is inferred as "." plus the extension; otherwise the URI's last path
     * segment is used, so a path ending in stream.m3u8 is inferred as HLS and reaches the case
     * building HlsLiveMediaSource. Type 3 builds an extractor source that drops audio if
     * audioEnabled is false at this moment; any other type throws IllegalStateException.
     */
    private MediaSource createMediaSource(Uri uri, String extension) {
        String s;
        if (!TextUtils.isEmpty(extension)) {
            s = "." + extension;
        } else {
            s = uri.getLastPathSegment();
        }
        int type = Util.inferContentType(s);
        switch (type) {
            case 3:
                return new ExtractorMediaSource.Factory(dataSourceFactory).
                        setExtractorsFactory(new LiveExtractorsFactory().setAudioDisabled(!audioEnabled)).createMediaSource(uri);
            case 2:
                return new HlsLiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        throw new IllegalStateException("Unsupported type: " + type);
    }

    /**
     * A null context returns without touching any state. Otherwise the URI, index and mode are
     * stored first, even when a player already exists; then audioEnabled is ignored and only a
     * pending source prepare, the surface and the poll run. Calling it after onPlayerError
     * re-prepares the existing player with a new source.
     */
    public void preparePlayer(Context context, boolean playWhenReady, Uri sourceUri, int
            contentIndex, VideoControlMode controlMode, boolean audioEnabled) {
        if (context == null) {
            return;
        }

        this.sourceUri = sourceUri;
        this.contentIndex = contentIndex;
        this.controlMode = controlMode;

        if (player == null) {
            logger.log("preparePlayer:" + sourceUri);
            trackSelector = new DefaultTrackSelector(bandwidthMeter);

            // Must follow building the selector: setAudioEnabled does nothing, and leaves the
            // field unchanged, while trackSelector is null.
            setAudioEnabled(audioEnabled);

            LoadControl loadControl;
            switch (controlMode) {
                case HIGH_LATENCY:
                case CAPTION:
                    // Argument order is min buffer 15 s, max buffer 30 s, 2.5 s buffered to start
                    // playback, 10 s buffered to resume after a rebuffer.
                    loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15 * 1000,
                            30 * 1000, 2500, 10
                            * 1000).createDefaultLoadControl();
                    break;
                case NORMAL:
                default:
                    loadControl = PlayerLoadControl.createLoadControl();
                    break;
            }

            player =
                    ExoPlayerFactory.newSimpleInstance(new CustomRenderersFactory(context), trackSelector,loadControl);
            // The resume seek comes before prepare, which keeps it because resetPosition is false
            // for seekable content.
            if (isSeekable) {
                if (resumePosition == -9223372036854775807L) {
                    player.seekToDefaultPosition(resumeWindowIndex);
                } else {
                    player.seekTo(resumeWindowIndex, resumePosition);
                }
            }
            player.addListener(eventListener);
            player.addVideoListener(videoListener);
            player.addAnalyticsListener(eventLogger = new EventLogger(trackSelector));
            player.setPlayWhenReady(playWhenReady);

            debugHelper = new DebugTextViewHelper(player, debugTextView);
            debugHelper.start();

            needsSourcePrepare = true;
        }
        if (needsSourcePrepare) {
            MediaSource mediaSource = createMediaSource(sourceUri, "");
            mediaSource.addEventListener(handler, mediaSourceEventListener);
            // Both reset flags are !isSeekable: live content starts at the default position with
            // state reset, while seekable content keeps the seek made above.
            player.prepare(mediaSource, !isSeekable, isSeekable ? false : true);
            needsSourcePrepare = false;
        }

        if (player != null) {
            // Reapplied on every call because the texture may have become available after the
            // player was built.
            player.setVideoSurface(surface);
            // Starts the 200 ms buffer poll, once: a poll already running is replaced.
            // releasePlayer cancels it.
            handler.removeCallbacks(bufferMonitor);
            handler.postDelayed(bufferMonitor, 200);
        }
    }

    /**
     * Cancels the poll even without a player. Saves the resume point before release, then nulls
     * the selector, so setAudioEnabled, setVideoEnabled and selectTrack do nothing until
     * preparePlayer runs again; the surface, URI list and isSeekable stay.
     */
    public void releasePlayer() {
        handler.removeCallbacks(bufferMonitor);
        if (player != null) {
            logger.log("releasePlayer:" + sourceUri);
            logger.flush();
            if (debugHelper != null) {
                debugHelper.stop();
                debugHelper = null;
            }

            resumeWindowIndex = player.getCurrentWindowIndex();
            resumePosition = -9223372036854775807L;
            Timeline timeline = player.getCurrentTimeline();
            // The position is kept only for a timeline other than Timeline.EMPTY whose current
            // window is seekable. Otherwise resumePosition keeps the marker value.
            if (timeline != null && timeline != Timeline.EMPTY && timeline.getWindow(resumeWindowIndex, window).isSeekable) {
                resumePosition = player.getCurrentPosition();
            }
            player.removeListener(eventListener);
            player.removeVideoListener(videoListener);
            player.removeAnalyticsListener(eventLogger);
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
            // The next player's error reports start again at 1.
            errorCount = 0;
        }
    }

    public void showShutter() {
        if (shutterView != null) {
            shutterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renderer 0 is the video renderer, in the renderers factory's order.
     */
    public void setVideoEnabled(boolean enabled) {
        if (trackSelector != null) {
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            trackSelector.setParameters(parameters.setRendererDisabled(0, !enabled));
        }
    }

    /**
     * True only when a player and a current selection exist and the selector reports playable
     * tracks (3) for this track type.
     */
    public boolean hasTrackType(int trackType) {
        return player!= null && trackSelector != null && trackSelector.getCurrentMappedTrackInfo() != null && trackSelector.getCurrentMappedTrackInfo()
                .getTrackTypeRendererSupport(trackType) == 3;
    }

    /**
     * Does nothing before preparePlayer builds the selector. audioEnabled is only updated when the
     * selector exists. Renderer 1 is the audio renderer, in the renderers factory's order.
     */
    public void setAudioEnabled(boolean enabled) {
        if (trackSelector != null) {
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            trackSelector.setParameters(parameters.setRendererDisabled(1, !(audioEnabled = enabled)));
        }
    }

    public void applyRotationRelatedNoop(int videoWidth, int videoHeight) {
        // no-op
    }

    /**
     * Called from setDebugViews after the three views are looked up; GONE also frees the layout
     * space they take.
     */
    private void setDebugVisible(boolean visible) {
        if (visible) {
            debugContainer.setVisibility(View.VISIBLE);
            debugTextView.setVisibility(View.VISIBLE);
            playerStateTextView.setVisibility(View.VISIBLE);
        } else {
            debugContainer.setVisibility(View.GONE);
            debugTextView.setVisibility(View.GONE);
            playerStateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns player state codes into log labels: 1 idle, 2 buffering, 3 ready, 4 ended, anything
     * else "unknown".
     */
    public static String getStateName(int state) {
        String name;
        switch (state) {
            case 2:
                name = "buffering";
                break;
            case 4:
                name = "ended";
                break;
            case 1:
                name = "idle";
                break;
            case 3:
                name = "ready";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    /**
     * State changes update the debug text and the listener, timeline changes set isSeekable, and
     * errors mark the source for re-preparing.
     */
    private final Player.EventListener eventListener = new Player.DefaultEventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            logger.log("onPlayerStateChanged:" + getStateName(playbackState));
            String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";
            stateString += getStateName(playbackState);
            // Reaching ready clears the load error count, so the listener's count restarts after a
            // recovery.
            if (playbackState == 3) {
                errorCount = 0;
            }
            playerStateTextView.setText(stateString);

            if (listenerRef.get() != null) {
                listenerRef.get().onPlaybackStateChanged(playbackState);
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            // A null or empty timeline means not seekable. Otherwise seekability follows the last
            // window not being dynamic.
            isSeekable = timeline != null && timeline.getWindowCount() > 0 && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
        }

        @Override
        public void onPlayerError(ExoPlaybackException exception) {
            logger.log("onPlayerError:" + (exception != null ? exception.getMessage() : ""));
            // A toast is shown only for decoder initialization failures; other errors are only
            // logged.
            String errorString = null;
            // type 1: renderer error
            if (exception != null && exception.type == 1) {
                Exception cause = exception.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // No decoder name means none was found: the message says the decoder query
                    // failed, a secure decoder is missing, or no decoder exists for the MIME type.
                    // With a name, that decoder failed to start.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = AppContext.getContext().getString(R.string.pfexo_error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = AppContext.getContext().getString(R.string
                                    .pfexo_error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = AppContext.getContext().getString(R.string.pfexo_error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = AppContext.getContext().getString(R.string.pfexo_error_instantiating_decoder,
                                decoderInitializationException.decoderName);
                    }
                }
            }
            if (errorString != null) {
                ToastUtils.show(errorString);
            }
            // The player is not released here; the next preparePlayer call builds a new source for
            // it.
            needsSourcePrepare = true;
        }

    };

    /**
     * Sorts the buffered-ahead time, buffered position minus current position in ms, into bands,
     * with hysteresis around Normal. bufferState lives in the Runnable, so it carries over from
     * one player to the next.
     */
    private final Runnable bufferMonitor = new Runnable() {
        BufferState bufferState = BufferState.Low;

        @Override
        public void run() {
            try {
                if (player != null) {
                    // Above 10000 is Reconnect, above 7000 High, below 3000 Low. Between 3000 and
                    // 7000 only Low above 5000 or High below 5000 change, both to Normal. Example:
                    // Low at 4000 stays Low, then 5500 gives Normal; High at 6000 stays High, then
                    // 4500 gives Normal; Reconnect and Normal stay as they are in that range.
                    long bufferDuration = player.getBufferedPosition() - player.getCurrentPosition();
                    if (bufferDuration > 10000) {
                        bufferState = BufferState.Reconnect;
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onBufferReconnect();
                        }
                    } else if (bufferDuration > 7000) {
                        bufferState = BufferState.High;
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onBufferHigh();
                        }
                    } else if (bufferDuration < 3000) {
                        bufferState = BufferState.Low;
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onBufferLow();
                        }
                    } else if (bufferState == BufferState.Low && bufferDuration > 5000) {
                        bufferState = BufferState.Normal;
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onBufferNormal();
                        }
                    } else if (bufferState == BufferState.High && bufferDuration < 5000) {
                        bufferState = BufferState.Normal;
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onBufferNormal();
                        }
                    }
                    logger.log("[bufferMonitor] " + bufferState + "; " + bufferDuration);
                }
            } finally {
                // Reposted in finally, so the poll keeps running after an exception and while the
                // player is null; only removeCallbacks stops it.
                handler.postDelayed(this, 200);
            }
        }
    };

    private VideoListener videoListener = new VideoListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            logger.log("onVideoSizeChanged:(" + width + "," + height + ")");
            // The shutter fades out on each size change and becomes GONE when the animation ends;
            // showShutter makes it visible again.
            if (shutterView != null) {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), android
                        .R.anim.fade_out);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shutterView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                shutterView.startAnimation(fadeOutAnimation);
            }

            videoWidth = width;
            videoHeight = height;
            // getRotation reads the width and height just stored, so they must be assigned first.
            Rotation rotation = getRotation();
            boolean rotated = false;
            if (rotation != Rotation.ROTATE_0) {
                applyRotation(rotation, aspectRatioLayout.getMeasuredWidth(), aspectRatioLayout.getMeasuredHeight());
            } else {


                // Frame aspect is width times pixel ratio over height, or 1 for zero height.
                // Example: 1280x720 at ratio 1 gives 1.778; a 1080x1920 parent gives 0.5625.
                float videoFrameAspectRatio = (height == 0 ? 1f : (width * pixelWidthHeightRatio / height));
                float parentAspectRatio = parentView != null ? ((float) parentView.getMeasuredWidth() / parentView
                        .getMeasuredHeight()) : 0f;

                // In CENTER_INSIDE_MODE with a parent narrower than the frame, the layout takes
                // the parent's aspect and the flag triggers the texture stretch below; in the
                // example, 0.5625 < 1.778 so the layout gets 0.5625. A missing parent gives 0 and
                // the frame's own aspect.
                if (cropMode == CropMode.CENTER_INSIDE_MODE && parentAspectRatio != 0 && parentAspectRatio <
                        videoFrameAspectRatio) {
                    aspectRatioLayout.setAspectRatio(parentAspectRatio);
                    Log.debug(LOG_TAG, "CenterInside Mode: parentAspratio(" + parentAspectRatio + ") < videoFrameAspratio" +
                            "(" + videoFrameAspectRatio + ")");
                    rotated = true;
                } else {
                    aspectRatioLayout.setAspectRatio(videoFrameAspectRatio);
                    Log.debug(LOG_TAG, "Normal Mode: parentAspratio(" + parentAspectRatio + ") / videoFrameAspratio" +
                            "(" + videoFrameAspectRatio + ")");
                    rotated = false;
                }
                aspectRatioLayout.setResizeMode(resizeMode);
            }
            // After a rotation the flag stays false, so only the two translate modes can still
            // apply.
            if (cropMode == CropMode.CENTER_INSIDE_MODE && rotated) {
                int parentWidth = aspectRatioLayout.getMeasuredWidth();
                int parentHeight = aspectRatioLayout.getMeasuredHeight();
                applyTextureScaleX(parentWidth, parentHeight);
            } else if (cropMode == CropMode.TV_WALL_TRANSLATE_MODE) {
                int parentWidth = aspectRatioLayout.getMeasuredWidth();
                int parentHeight = aspectRatioLayout.getMeasuredHeight();
                // Shifts the texture up by a third of how far the width-fitted video overflows the
                // layout height.
                applyTranslationY(parentWidth, parentHeight, 3);

            } else if (cropMode == CropMode.LIVE_CARD_MODE) {
                int parentWidth = aspectRatioLayout.getMeasuredWidth();
                // LIVE_CARD_MODE measures the overflow against a fixed f202dp height instead of
                // the layout's height.
                int livecardHeight = ResourceUtils.getDimensionPixelSize(R.dimen.f202dp);
                applyTranslationY(parentWidth, livecardHeight, 3);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            if (listenerRef.get() != null) {
                listenerRef.get().onRenderedFirstFrame();
            }
        }

    };

    /**
     * Set by setRotationEnabled and read by getRotation.
     */
    private boolean           rotationEnabled;
    private View                                  parentView;

    /**
     * Counts each load error, reports it, and moves to the next URI unless the error message names
     * SocketTimeoutException.
     */
    private MediaSourceEventListener              mediaSourceEventListener = new DefaultMediaSourceEventListener() {

        @Override
        public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                MediaSourceEventListener.LoadEventInfo loadEventInfo,
                MediaSourceEventListener.MediaLoadData mediaLoadData,
                IOException error,
                boolean wasCanceled) {
            logger.log("onLoadError: " + (loadEventInfo.dataSpec != null ? loadEventInfo.dataSpec.uri : "") + "\n\t" + Throwables
                    .getStackTraceAsString(error));

            if (player != null) {
                // Forwarded to the player's analytics only while a player exists. Errors arriving
                // after release still count and still reach the listener.
                player.getAnalyticsCollector().onLoadError(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error,
                        wasCanceled);
            }

            errorCount++;

            if (listenerRef.get() != null) {
                listenerRef.get().onLoadError(error, errorCount);
            }

            String message = error.getMessage();
            // A null message also leads to the next URI; timeout errors keep the current URI and
            // only add to the count.
            if (message == null || !message.contains(SocketTimeoutException.class.getName())) {
                playNextUri();
            }
        }
    };

    /**
     * Returns only ROTATE_0 or ROTATE_90; a square or not yet sized 0x0 video gives ROTATE_0.
     */
    private Rotation getRotation() {
        return rotationEnabled ? videoWidth > videoHeight ? Rotation.ROTATE_90 : Rotation.ROTATE_0 : Rotation
                .ROTATE_0;
    }

    /**
     * For 90 or 270 degrees, rotates about the centre, then scales x by parent width over height
     * and y by the video aspect. Example: parent 1080x1920 and video 1920x1080 give x scale 0.5625
     * and y scale 1.778. ROTATE_0 and ROTATE_180 leave the transform untouched.
     */
    private void applyRotation(Rotation rotation, int parentWidth, int parentHeight) {
        Matrix matrix = new Matrix();

        float pivotX = parentWidth / 2f;
        float pivotY = parentHeight / 2f;
        //Rotate the Video Output at the Center Point
        switch (rotation) {
            case ROTATE_90:
            case ROTATE_270:
                matrix.postRotate(rotation.degree, pivotX, pivotY);
                float textureViewAspectRatio = (float) parentHeight / parentWidth;
                float videoDisplayAspectRatio = (float) videoWidth / videoHeight;
                matrix.postScale(1 / textureViewAspectRatio, videoDisplayAspectRatio, pivotX, pivotY);
                textureView.setTransform(matrix);
        }
    }

    /**
     * Static, so all instances share one meter for their track selectors.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Kept for a later preparePlayer when no player exists yet.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // Re-applies the rotation with the new size; unrotated video needs no matrix.
        Rotation rotation = getRotation();
        if (rotation != Rotation.ROTATE_0) {
            applyRotation(rotation, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player lets go of the surface before the surface is released.
        if (player != null) {
            player.clearVideoSurface();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // do nothing
    }

    /**
     * Stretches the texture horizontally so the video keeps its proportions at full layout height.
     * Example: layout 1080x1920 and video 1280x720 give tempWidth 1920*1280/720 = 3413 and scale
     * 3413/1080 ≈ 3.16.
     */
    private void applyTextureScaleX(int parentWidth, int parentHeight) {

        int tempWidth = (int) ((float) parentHeight * videoWidth / videoHeight);
        float screenScaleX = (float) tempWidth / parentWidth;
        textureView.setScaleX(screenScaleX);
        Log.debug(LOG_TAG, "setTextureTranslationX:" + screenScaleX);
    }

    /**
     * Fits the video to the width, takes its overflow past parentHeight, divides it by
     * dividedRatio and moves the texture up that far; no overflow gives 0. Example: width 1080,
     * video 720x1280, height 1080: aligned 1920, overflow 840, 840/3 = 280, translation -280.
     */
    private void applyTranslationY(int parentWidth, int parentHeight, int dividedRatio) {
        int alignedHeight = (int) ((float) parentWidth * videoHeight / videoWidth);
        int difference = alignedHeight - parentHeight;

        int translationY = difference / dividedRatio;
        translationY = translationY >= 0 ? translationY *= -1 : 0;

        textureView.setTranslationY(translationY);
    }

    /**
     * Animates over 500 ms from the current translation; a later size change in a translate mode
     * sets the value again.
     */
    public void animateTranslationY(int targetY) {
        ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(textureView, View.TRANSLATION_Y, targetY);
        translationAnimation.setDuration(500);
        translationAnimation.start();
    }

    /**
     * Returns 0 both for the first track and when there is no player or no selection for the
     * renderer.
     */
    @Override
    public int getSelectedTrackIndex(int rendererIndex) {
        int selected = 0;

        if (player != null) {
            com.google.android.exoplayer2.trackselection.TrackSelection selection = player.getCurrentTrackSelections().get(rendererIndex);

            if (selection != null) {
                selected = selection.getSelectedIndex();
            }

        }

        return selected;
    }

    /**
     * Null without a player or a selection for the renderer.
     */
    @Override
    public Format getTrackFormat(int rendererIndex, int selected) {
        Format format = null;
        if (player != null) {
            com.google.android.exoplayer2.trackselection.TrackSelection selection = player.getCurrentTrackSelections().get(rendererIndex);

            if (selection != null) {
                format = selection.getFormat(selected);
            }
        }

        return format;
    }

    /**
     * Counts the tracks in the renderer's current selection, not all tracks available; 0 without
     * one.
     */
    @Override
    public int getTrackCount(int rendererIndex) {
        int count = 0;
        if (player != null) {
            com.google.android.exoplayer2.trackselection.TrackSelection selection = player.getCurrentTrackSelections().get(rendererIndex);

            if (selection != null) {
                count = selection.length();
            }
        }

        return count;
    }

    /**
     * Does nothing without a player. Otherwise releases it and prepares a playing one on the URI
     * after sourceUri, reusing the last URI at the end. Example with three URIs: index 1 moves to
     * 2, index 2 stays at 2, and a sourceUri not in the list counts as 0 and moves to 1. Video is
     * then disabled on the new player.
     */
    private void playNextUri() {
        if (player == null || CollectionUtils.isNullOrEmpty(uriList)) {
            return;
        }

        if (hasPlayer()) {
            releasePlayer();
        }

        int currentIndex = findCurrentUriIndex();
        boolean isLastIndex = currentIndex == uriList.size() - 1;
        int nextIndex = isLastIndex ? currentIndex : currentIndex + 1;

        // If contextRef was cleared, preparePlayer returns without a player, and setVideoEnabled
        // then finds no selector and does nothing.
        preparePlayer(contextRef.get(), true, uriList.get(nextIndex), contentIndex, controlMode, audioEnabled);
        setVideoEnabled(false);
    }

    /**
     * Matches by string form; returns 0 when sourceUri is not in the list.
     */
    private int findCurrentUriIndex() {
        int index = 0;
        for (Uri uri : uriList) {
            if (uri.toString().equals(sourceUri.toString())) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public void play() {
        if (hasPlayer() && player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (hasPlayer() && player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * The bitmap is sized to the last video size, not the view size; null before the texture is
     * available.
     */
    public Bitmap captureFrame() {
        return surface == null ? null : textureView.getBitmap(videoWidth, videoHeight);
    }

    /**
     * The instance's logger only while a player exists; otherwise the shared instance.
     */
    public AbstractLogger getLogger() {
        return hasPlayer() && logger != null ? logger : AbstractLogger.getInstance();
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    /**
     * The formats of the current selection of the renderer that plays the track type (2 video,
     * 1 audio, 3 text); empty without a selection.
     */
    public Format[] getTrackInfo(int trackType) {
        int rendererIndex = trackType == C.TRACK_TYPE_VIDEO ? 0 : trackType == C.TRACK_TYPE_AUDIO ? 1 : 2;
        Format[] formats = new Format[getTrackCount(rendererIndex)];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = getTrackFormat(rendererIndex, i);
        }
        return formats;
    }

    /**
     * Track -1 turns the renderer off; any other track turns it on again. The renderer plays the
     * track that the selector picks, since the player offers no choice among them.
     */
    public void selectTrack(int rendererIndex, int trackIndex) {
        if (trackSelector != null) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, trackIndex < 0));
        }
    }

    /**
     * Wraps the player current at this call; after releasePlayer it still points to the released
     * one, so a new control is needed once preparePlayer builds a new player.
     */
    public PlayerControl createPlayerControl() {
       return hasPlayer() ? new PlayerControl(player) : null;
    }

    /**
     * Seeks to 0 ms in the current window and plays; does nothing without a player.
     */
    public void restart() {
        if (hasPlayer() && player != null) {
            player.seekTo(0L);
            player.setPlayWhenReady(true);
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
