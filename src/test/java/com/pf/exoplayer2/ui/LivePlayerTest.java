package com.pf.exoplayer2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException;
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.pf.common.AppContext;
import com.pf.exoplayer2.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import replacement.ServerRule;

/** LivePlayer as the live room drives it, over the ExoPlayer stand-in and HLS served here. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1.64001f,mp4a.40.2\"\nhi/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.4d401e,mp4a.40.2\"\nlo/index.m3u8\n";

    private final Map<String, String> files = new HashMap<>();
    private final Events events = new Events();
    private HttpServer server;
    private LivePlayer livePlayer;

    @Before
    public void setUp() throws IOException {
        files.put("/live/master.m3u8", MASTER);
        files.put("/live/hi/index.m3u8", playlist(5, false));
        files.put("/replay.m3u8", playlist(20, true));
        files.put("/page.m3u8", "<html></html>");
        files.put("/page.html", "<html></html>");
        files.put("/stall.m3u8", "#EXT-X-TARGETDURATION:2\n");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String file = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(file == null ? 404 : 200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                if ("/stall.m3u8".equals(exchange.getRequestURI().getPath())) {
                    out.write("#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(6000);
                }
                out.write(file == null ? new byte[0] : file.getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();

        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        AspectRatioFrameLayout frame = new AspectRatioFrameLayout(context, null);
        TextureView textureView = new TextureView(context);
        textureView.setId(R.id.texture_view);
        frame.addView(textureView);
        FrameLayout debug = new FrameLayout(context);
        for (int id : new int[]{R.id.debug_text_view, R.id.player_state_view}) {
            TextView view = new TextView(context);
            view.setId(id);
            debug.addView(view);
        }
        livePlayer = LivePlayer.create(context, frame, events, false, null);
        livePlayer.setDebugViews(debug, false);
    }

    @After
    public void tearDown() {
        livePlayer.releasePlayer();
        server.stop(0);
    }

    @Test
    public void liveOnItsUrlPlaysFromNearItsEdge() throws Exception {
        prepare("/live/master.m3u8", true);
        ServerRule.waitFor(() -> events.states.contains(3));
        assertEquals(Arrays.asList(1, 2, 3), events.states);
        assertEquals(0, events.firstFrames);

        SurfaceTexture texture = new SurfaceTexture(0);
        livePlayer.onSurfaceTextureAvailable(texture, 1280, 720);
        assertEquals(1, events.firstFrames);
        assertEquals(1280, livePlayer.getVideoWidth());
        assertEquals(720, livePlayer.getVideoHeight());

        // 5 segments of 2 s: play starts 3 target durations before the end, the edge moves on.
        PlayerControl control = livePlayer.createPlayerControl();
        assertEquals(4000, control.getCurrentPositionMs());
        advance(2000);
        assertEquals(6000, control.getCurrentPositionMs());
        assertEquals(12000, control.getBufferedPositionMs());
        assertEquals(1, events.normal);
        assertEquals(0, events.low + events.high + events.reconnect);
        livePlayer.onSurfaceTextureDestroyed(texture);
    }

    @Test
    public void anUnreachableUrlFailsOverToTheFallbackWithoutVideo() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        livePlayer.setUris("http://127.0.0.1:" + port + "/live.m3u8", url("/live/master.m3u8"));
        livePlayer.preparePlayer(RuntimeEnvironment.getApplication(), true,
                Uri.parse("http://127.0.0.1:" + port + "/live.m3u8"), 0, LivePlayer.VideoControlMode.NORMAL, true);
        ServerRule.waitFor(() -> events.states.contains(3));

        assertEquals(1, events.errors.size());
        assertEquals(HttpDataSourceException.TYPE_OPEN, ((HttpDataSourceException) events.errors.get(0)).type);
        // The failed player was released before its own error: the new one goes 1, 2, 3.
        assertEquals(Arrays.asList(1, 2, 1, 2, 3), events.states);
        assertEquals(0, livePlayer.getTrackCount(0));
        assertEquals(1, livePlayer.getTrackCount(1));
    }

    @Test
    public void audioAndVideoTracksAreEnabledAndDisabled() throws Exception {
        prepare("/live/master.m3u8", false);
        ServerRule.waitFor(() -> events.states.contains(3));
        assertEquals(2, livePlayer.getTrackCount(0));
        assertEquals(1280, livePlayer.getTrackFormat(0, livePlayer.getSelectedTrackIndex(0)).width);
        assertEquals(0, livePlayer.getTrackCount(1));

        livePlayer.setAudioEnabled(true);
        assertEquals(1, livePlayer.getTrackCount(1));
        livePlayer.setVideoEnabled(false);
        assertEquals(0, livePlayer.getTrackCount(0));
        assertNull(livePlayer.getTrackFormat(0, 0));
        assertTrue(livePlayer.hasTrackType(C.TRACK_TYPE_VIDEO));
        livePlayer.setVideoEnabled(true);
        assertEquals(2, livePlayer.getTrackCount(0));
        assertEquals(1, livePlayer.getTrackCount(1));
    }

    @Test
    public void controlPlaysPausesSeeksAndChangesSpeedToTheEnd() throws Exception {
        prepare("/replay.m3u8", true);
        ServerRule.waitFor(() -> events.states.contains(3));
        PlayerControl control = livePlayer.createPlayerControl();
        assertEquals(40000, control.getDuration());
        assertTrue(control.isPlaying());
        advance(1000);
        assertEquals(1000, control.getCurrentPosition());

        control.pause();
        advance(1000);
        assertFalse(control.isPlaying());
        assertEquals(1000, control.getCurrentPosition());
        control.seekTo(90000);
        assertEquals(40000, control.getCurrentPosition());
        control.seekTo(-5);
        assertEquals(0, control.getCurrentPosition());

        control.setPlaybackSpeed(2f);
        control.start();
        advance(2000);
        assertEquals(4000, control.getCurrentPosition());
        assertEquals(2f, control.getPlaybackSpeed(), 0f);
        advance(18000);
        assertEquals(40000, control.getCurrentPosition());
        assertEquals(4, (int) events.states.get(events.states.size() - 1));
        assertEquals(100, control.getBufferPercentage());
    }

    @Test
    public void aReleasedReplayResumesWhereItWas() throws Exception {
        prepare("/replay.m3u8", true);
        ServerRule.waitFor(() -> events.states.contains(3));
        advance(3000);
        livePlayer.releasePlayer();
        prepare("/replay.m3u8", true);
        ServerRule.waitFor(() -> events.states.lastIndexOf(3) > events.states.indexOf(3));
        assertEquals(3000, livePlayer.createPlayerControl().getCurrentPosition());
    }

    @Test
    public void loadErrorsCountUpAndOnlyAPrepareAfterAnErrorLoadsAgain() throws Exception {
        prepare("/missing.m3u8", true);
        awaitErrors(1);
        assertEquals(404, ((InvalidResponseCodeException) events.errors.get(0)).responseCode);

        prepare("/page.m3u8", true);
        awaitErrors(2);
        assertTrue(events.errors.get(1) instanceof ParserException);
        assertEquals(Arrays.asList(1, 2), events.errorCounts);

        // A file that is no playlist plays as progressive media, of unknown length.
        prepare("/page.html", true);
        ServerRule.waitFor(() -> events.states.contains(3));
        prepare("/missing.m3u8", true);
        advance(1000);
        assertEquals(3, (int) events.states.get(events.states.size() - 1));
        assertEquals(0, livePlayer.createPlayerControl().getDuration());
        assertEquals(1, livePlayer.getTrackCount(0));
    }

    @Test
    public void aReadTimeoutKeepsTheUri() throws Exception {
        livePlayer.setUris(url("/stall.m3u8"), url("/live/master.m3u8"));
        prepare("/stall.m3u8", true);
        awaitErrors(1);
        assertEquals(HttpDataSourceException.TYPE_READ, ((HttpDataSourceException) events.errors.get(0)).type);
        assertEquals(Arrays.asList(1, 2, 1), events.states);
    }

    @Test
    public void bufferIsPolledOnceEvery200MsAcrossPrepares() throws Exception {
        prepare("/replay.m3u8", true);
        ServerRule.waitFor(() -> events.states.contains(3));
        prepare("/replay.m3u8", true);
        advance(1000);
        // 30 s buffered ahead, above the 10 s reconnect mark, five times.
        assertEquals(5, events.reconnect);

        livePlayer.createPlayerControl().seekTo(31000);
        advance(9000);
        // Then 9 s ahead (high), below 5 s (normal, once), below 3 s (low).
        assertTrue(events.high > 0 && events.low > 0);
        assertEquals(1, events.normal);
    }

    /** Until the player has reported its error too (IDLE). */
    private void awaitErrors(int count) throws Exception {
        ServerRule.waitFor(() -> events.errors.size() == count && events.states.get(events.states.size() - 1) == 1);
    }

    private void prepare(String path, boolean audioEnabled) {
        livePlayer.preparePlayer(RuntimeEnvironment.getApplication(), true, Uri.parse(url(path)), 0,
                LivePlayer.VideoControlMode.NORMAL, audioEnabled);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String playlist(int segments, boolean ended) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n");
        for (int i = 0; i < segments; i++) {
            playlist.append("#EXTINF:2.0,\n").append(i).append(".ts\n");
        }
        return playlist.append(ended ? "#EXT-X-ENDLIST\n" : "").toString();
    }

    private static class Events extends LivePlayer.DefaultPlayerEventListener {
        final List<Integer> states = new ArrayList<>();
        final List<IOException> errors = new ArrayList<>();
        final List<Integer> errorCounts = new ArrayList<>();
        int firstFrames, reconnect, high, normal, low;

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            states.add(playbackState);
        }

        @Override
        public void onLoadError(IOException error, int errorCount) {
            errors.add(error);
            errorCounts.add(errorCount);
        }

        @Override
        public void onRenderedFirstFrame() {
            firstFrames++;
        }

        @Override
        public void onBufferReconnect() {
            reconnect++;
        }

        @Override
        public void onBufferHigh() {
            high++;
        }

        @Override
        public void onBufferNormal() {
            normal++;
        }

        @Override
        public void onBufferLow() {
            low++;
        }
    }
}
