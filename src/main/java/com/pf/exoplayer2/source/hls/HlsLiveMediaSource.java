package com.pf.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HLS source of lives and replays. A master playlist lists the variant streams: each is a
 * video track (RESOLUTION, BANDWIDTH, CODECS; of unknown kind without CODECS), plus one audio track
 * when a variant's codecs name mp4a, and the first variant's media playlist makes the timeline. A
 * media playlist without #EXT-X-ENDLIST is a live: its window is dynamic and starts three target
 * durations before its end (RFC 8216, 6.3.3), and it is read again every target duration (6.3.4);
 * with it, a replay of the segments' length from 0.
 */
public class HlsLiveMediaSource extends BaseMediaSource {
    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern CODECS = Pattern.compile("CODECS=\"([^\"]*)\"");
    private static final String M3U8 = "application/x-mpegURL";

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private volatile long refreshIntervalMs = C.TIME_UNSET;

    private HlsLiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected Timeline load(List<Format> formats) throws IOException {
        String[] lines = readPlaylist(uri);
        String mediaUri = null;
        String audioCodecs = null;
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                continue;
            }
            String codecs = find(CODECS, lines[i], 1);
            String videoType = codecs == null ? "video/x-unknown" : null;
            for (String codec : codecs == null ? new String[0] : codecs.split(",")) {
                codec = codec.trim();
                if (codec.startsWith("mp4a")) {
                    audioCodecs = codec;
                } else {
                    videoType = codec.startsWith("avc") ? "video/avc"
                            : codec.startsWith("hvc") || codec.startsWith("hev") ? "video/hevc" : "video/x-unknown";
                }
            }
            if (videoType != null) {
                formats.add(Format.createVideoContainerFormat(String.valueOf(formats.size()), M3U8, videoType, codecs,
                        toInt(find(BANDWIDTH, lines[i], 1)), toInt(find(RESOLUTION, lines[i], 1)),
                        toInt(find(RESOLUTION, lines[i], 2))));
            }
            for (int j = i + 1; mediaUri == null && j < lines.length; j++) {
                if (!lines[j].isEmpty() && !lines[j].startsWith("#")) {
                    mediaUri = URI.create(uri.toString()).resolve(lines[j]).toString();
                }
            }
        }
        if (audioCodecs != null) {
            formats.add(Format.createContainerFormat("audio", M3U8, "audio/mp4a-latm", audioCodecs, Format.NO_VALUE));
        }
        if (mediaUri != null) {
            lines = readPlaylist(Uri.parse(mediaUri));
        } else {
            formats.add(Format.createContainerFormat("0", M3U8, "video/x-unknown", null, Format.NO_VALUE));
        }

        long durationUs = 0;
        long targetDurationUs = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                durationUs += parseSecondsUs(line);
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationUs = parseSecondsUs(line);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        long defaultPositionUs = ended ? 0 : Math.max(0, durationUs - 3 * targetDurationUs);
        refreshIntervalMs = ended ? C.TIME_UNSET : targetDurationUs / 1000;
        return new SinglePeriodTimeline(durationUs, defaultPositionUs, true, !ended);
    }

    @Override
    protected long getRefreshIntervalMs() {
        return refreshIntervalMs;
    }

    private String[] readPlaylist(Uri uri) throws IOException {
        String text = new String(read(dataSourceFactory.createDataSource(), uri, Integer.MAX_VALUE), "UTF-8").trim();
        if (!text.startsWith("#EXTM3U")) {
            throw new ParserException("Input does not start with the #EXTM3U header.");
        }
        return text.split("\\s*\\n\\s*");
    }

    private static String find(Pattern pattern, String line, int group) {
        Matcher matcher = pattern.matcher(line);
        return matcher.find() ? matcher.group(group) : null;
    }

    private static int toInt(String value) {
        return value == null ? Format.NO_VALUE : Integer.parseInt(value);
    }

    /** The number after the tag's colon (up to a comma), in microseconds. */
    private static long parseSecondsUs(String line) throws ParserException {
        String value = line.substring(line.indexOf(':') + 1).split(",")[0].trim();
        try {
            return (long) (Double.parseDouble(value) * 1000000);
        } catch (NumberFormatException e) {
            throw new ParserException("Bad number in " + line);
        }
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsLiveMediaSource createMediaSource(Uri uri) {
            return new HlsLiveMediaSource(uri, dataSourceFactory);
        }
    }
}
