// Stand-in for ExoPlayer 2.8's BaseMediaSource (not served): what the stand-in's sources share.
// prepareSource reads the source for real on a loader thread (load); what it found, a timeline and
// the tracks, goes back to the player on the player's thread. A source that gives a refresh
// interval (a live playlist) is read again after each interval, on the player's clock, and each
// new timeline goes to the player too. A failed read goes to the event listeners, each on its
// handler; the first read's failure then goes to the player, a later one is read again. Nothing
// goes to a player that has released the source.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaSource implements MediaSource {
    private final List<Pair<Handler, MediaSourceEventListener>> eventListeners = new CopyOnWriteArrayList<>();
    private volatile SourceInfoRefreshListener listener;
    private volatile DataSpec dataSpec;

    @Override
    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventListeners.add(Pair.create(handler, eventListener));
    }

    @Override
    public final void prepareSource(ExoPlayer player, boolean isTopLevelSource, final SourceInfoRefreshListener listener) {
        this.listener = listener;
        read(new Handler(), listener, true);
    }

    private void read(final Handler handler, final SourceInfoRefreshListener listener, final boolean first) {
        new Thread("ExoPlayer:Loader") {
            @Override
            public void run() {
                final List<Format> formats = new ArrayList<>();
                try {
                    final Timeline timeline = load(formats);
                    handler.post(() -> {
                        if (BaseMediaSource.this.listener == listener) {
                            listener.onSourceInfoRefreshed(BaseMediaSource.this, timeline, formats);
                            scheduleRefresh(handler, listener);
                        }
                    });
                } catch (final IOException e) {
                    final MediaSourceEventListener.LoadEventInfo info = new MediaSourceEventListener.LoadEventInfo(dataSpec);
                    for (final Pair<Handler, MediaSourceEventListener> l : eventListeners) {
                        l.first.post(() -> l.second.onLoadError(0, null, info,
                                new MediaSourceEventListener.MediaLoadData(), e, false));
                    }
                    handler.post(() -> {
                        if (BaseMediaSource.this.listener != listener) {
                            return;
                        }
                        if (first) {
                            listener.onSourceInfoRefreshError(BaseMediaSource.this, e);
                        } else {
                            scheduleRefresh(handler, listener);
                        }
                    });
                }
            }
        }.start();
    }

    private void scheduleRefresh(final Handler handler, final SourceInfoRefreshListener listener) {
        long intervalMs = getRefreshIntervalMs();
        if (intervalMs > 0) {
            handler.postDelayed(() -> {
                if (BaseMediaSource.this.listener == listener) {
                    read(handler, listener, false);
                }
            }, intervalMs);
        }
    }

    @Override
    public final void releaseSource(SourceInfoRefreshListener listener) {
        this.listener = null;
    }

    /** How long after a read the source is read again; C.TIME_UNSET (the default): it is not. */
    protected long getRefreshIntervalMs() {
        return C.TIME_UNSET;
    }

    /** Reads the source, on the loader thread; adds the tracks that it finds to formats. */
    protected abstract Timeline load(List<Format> formats) throws IOException;

    /** For load: reads uri through dataSource, at most maxLength bytes. */
    protected final byte[] read(DataSource dataSource, Uri uri, int maxLength) throws IOException {
        dataSpec = new DataSpec(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(dataSpec);
            byte[] buffer = new byte[4096];
            int n;
            while (out.size() < maxLength
                    && (n = dataSource.read(buffer, 0, Math.min(buffer.length, maxLength - out.size()))) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, n);
            }
        } finally {
            dataSource.close();
        }
        return out.toByteArray();
    }
}
