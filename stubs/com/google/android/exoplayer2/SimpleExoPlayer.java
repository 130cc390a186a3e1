// Stand-in for ExoPlayer 2.8's SimpleExoPlayer (not served). A player is a renderer: this one
// decodes and draws nothing, but runs ExoPlayer's states on the thread that made it (the main
// looper). prepare goes to BUFFERING while the source reads its URI for real on a loader thread,
// then to READY with the source's timeline and tracks, or back to IDLE after a source
// ExoPlaybackException. While READY and playing, the position follows the clock, times the speed.
// Media counts as loaded up to the load control's buffer ahead of the position, or to the end: the
// duration of a window that has one, or the live edge of a dynamic window. The source reads a live
// playlist again as it grows: while it grows the edge moves with the clock; once it has not grown
// for four reads (ExoPlayer holds a playlist stuck after three and a half target durations), the
// edge is the playlist's end, where the player runs dry (BUFFERING) until the playlist grows again.
// A window with a duration ENDs there. A seek goes through BUFFERING to READY. Once READY
// with a surface and a selected video track, the video size (when its format gives one) and the
// first frame are reported.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    /** Reads of a live playlist that did not grow, after which it has stopped growing. */
    private static final int STUCK_READS = 4;

    private final Handler handler;
    private final int[] rendererTypes;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final AnalyticsCollector analyticsCollector = new AnalyticsCollector();
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final Timeline.Window window = new Timeline.Window();

    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private List<Format> formats = Collections.emptyList();
    private TrackSelectionArray trackSelections;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private int windowIndex;
    /** The position at positionRealtimeMs. Before the timeline, C.TIME_UNSET is the window's default. */
    private long positionMs = C.TIME_UNSET;
    private long positionRealtimeMs;
    /** Whether the source has handed its first timeline since prepare. */
    private boolean sourceRead;
    /** A dynamic window's edge at edgeRealtimeMs, which moves with the clock while it grows. */
    private long edgeMs;
    private long edgeRealtimeMs;
    private int unchangedReads;
    private Surface surface;
    private Format renderedFormat;

    private final Runnable ready = () -> {
        if (playbackState == STATE_BUFFERING) {
            setState(STATE_READY);
        }
    };

    private final Runnable endCheck = () -> {
        if (getCurrentPosition() >= getEndMs()) {
            setState(window.isDynamic ? STATE_BUFFERING : STATE_ENDED);
        } else {
            scheduleEnd();
        }
    };

    private final MediaSource.SourceInfoRefreshListener sourceListener = new MediaSource.SourceInfoRefreshListener() {
        @Override
        public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, List<Format> formats) {
            if (sourceRead) {
                onPlaylistRead(timeline);
                return;
            }
            sourceRead = true;
            SimpleExoPlayer.this.timeline = timeline;
            SimpleExoPlayer.this.formats = formats;
            unchangedReads = 0;
            windowIndex = Math.min(windowIndex, timeline.getWindowCount() - 1);
            edgeMs = Math.max(0, timeline.getWindow(windowIndex, window).getDurationMs());
            edgeRealtimeMs = SystemClock.elapsedRealtime();
            seekTo(windowIndex, positionMs);
            for (EventListener listener : listeners) {
                listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
            }
            selectTracks();
            setState(STATE_READY);
        }

        @Override
        public void onSourceInfoRefreshError(MediaSource source, IOException error) {
            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
            for (EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
            setState(STATE_IDLE);
        }
    };

    SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        Renderer[] renderers = renderersFactory.createRenderers(handler, null);
        rendererTypes = new int[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            rendererTypes[i] = renderers[i].getTrackType();
        }
        trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        trackSelector.init(this::selectTracks);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (this.mediaSource != null) {
            this.mediaSource.releaseSource(sourceListener);
        }
        this.mediaSource = mediaSource;
        sourceRead = false;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = C.TIME_UNSET;
        }
        if (resetState) {
            timeline = Timeline.EMPTY;
            formats = Collections.emptyList();
            trackSelections = new TrackSelectionArray(new TrackSelection[rendererTypes.length]);
        }
        setState(STATE_BUFFERING);
        mediaSource.prepareSource(this, true, sourceListener);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (mediaSource != null) {
            mediaSource.releaseSource(sourceListener);
            mediaSource = null;
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsCollector.addListener(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsCollector.removeListener(listener);
    }

    public AnalyticsCollector getAnalyticsCollector() {
        return analyticsCollector;
    }

    public void setVideoSurface(@Nullable Surface surface) {
        this.surface = surface;
        maybeRenderFirstFrame();
    }

    public void clearVideoSurface() {
        setVideoSurface(null);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            rebase();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            scheduleEnd();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, C.TIME_UNSET);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        if (timeline.getWindowCount() == 0) {
            return;
        }
        timeline.getWindow(windowIndex, window);
        long durationMs = window.getDurationMs();
        this.positionMs = positionMs == C.TIME_UNSET ? window.getDefaultPositionMs()
                : Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        positionRealtimeMs = SystemClock.elapsedRealtime();
        if (sourceRead && playbackState != STATE_IDLE) {
            setState(STATE_BUFFERING);
            handler.post(ready);
        }
    }

    @Override
    public void setPlaybackParameters(@Nullable PlaybackParameters playbackParameters) {
        rebase();
        this.playbackParameters = playbackParameters != null ? playbackParameters : PlaybackParameters.DEFAULT;
        scheduleEnd();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getDuration() {
        return timeline.getWindowCount() == 0 ? C.TIME_UNSET : timeline.getWindow(windowIndex, window).getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        if (timeline.getWindowCount() == 0) {
            return positionMs == C.TIME_UNSET ? 0 : positionMs;
        }
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += (long) ((SystemClock.elapsedRealtime() - positionRealtimeMs) * playbackParameters.speed);
        }
        return Math.min(position, getEndMs());
    }

    @Override
    public long getBufferedPosition() {
        long position = getCurrentPosition();
        if (timeline.getWindowCount() == 0 || playbackState == STATE_IDLE) {
            return position;
        }
        return Math.min(position + loadControl.getMaxBufferMs(), getEndMs());
    }

    @Override
    public int getBufferedPercentage() {
        long duration = getDuration();
        return duration == C.TIME_UNSET ? 0 : duration == 0 ? 100
                : (int) Math.max(0, Math.min(100, getBufferedPosition() * 100 / duration));
    }

    /** The duration, the live edge of a dynamic window, or no end when neither is known. */
    private long getEndMs() {
        timeline.getWindow(windowIndex, window);
        long durationMs = window.getDurationMs();
        if (window.isDynamic) {
            durationMs = Math.max(0, durationMs);
            return unchangedReads >= STUCK_READS ? durationMs
                    : Math.max(durationMs, edgeMs + SystemClock.elapsedRealtime() - edgeRealtimeMs);
        }
        return durationMs == C.TIME_UNSET ? Long.MAX_VALUE : durationMs;
    }

    /** A live playlist read again: the edge moves on while it grows, and stops where it stopped. */
    private void onPlaylistRead(Timeline timeline) {
        rebase();
        long previousMs = this.timeline.getWindow(windowIndex, window).getDurationMs();
        this.timeline = timeline;
        long durationMs = timeline.getWindow(windowIndex, window).getDurationMs();
        if (durationMs <= previousMs) {
            unchangedReads++;
        } else {
            if (unchangedReads >= STUCK_READS) {
                edgeMs = durationMs;
                edgeRealtimeMs = SystemClock.elapsedRealtime();
            }
            unchangedReads = 0;
        }
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_DYNAMIC);
        }
        if (playbackState == STATE_BUFFERING && getCurrentPosition() < getEndMs()) {
            setState(STATE_READY);
        }
        scheduleEnd();
    }

    /** Keeps the position as it is now, so that a change of state or speed counts from here. */
    private void rebase() {
        if (timeline.getWindowCount() > 0) {
            positionMs = getCurrentPosition();
        }
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        rebase();
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEnd();
        maybeRenderFirstFrame();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (playbackState != STATE_READY || !playWhenReady || timeline.getWindowCount() == 0) {
            return;
        }
        timeline.getWindow(windowIndex, window);
        if (window.isDynamic ? unchangedReads >= STUCK_READS : window.durationUs != C.TIME_UNSET) {
            long remainingMs = getEndMs() - getCurrentPosition();
            handler.postDelayed(endCheck, (long) Math.ceil(Math.max(0, remainingMs) / playbackParameters.speed));
        }
    }

    private void selectTracks() {
        trackSelections = trackSelector.selectTracks(rendererTypes, formats);
        maybeRenderFirstFrame();
    }

    private void maybeRenderFirstFrame() {
        Format format = null;
        for (int i = 0; i < rendererTypes.length && playbackState == STATE_READY && surface != null; i++) {
            TrackSelection selection = trackSelections.get(i);
            if (rendererTypes[i] == C.TRACK_TYPE_VIDEO && selection != null) {
                format = selection.getFormat(selection.getSelectedIndex());
            }
        }
        if (format == renderedFormat) {
            return;
        }
        renderedFormat = format;
        if (format == null) {
            return;
        }
        for (VideoListener listener : videoListeners) {
            if (format.width != Format.NO_VALUE) {
                listener.onVideoSizeChanged(format.width, format.height, 0, 1f);
            }
            listener.onRenderedFirstFrame();
        }
    }
}
