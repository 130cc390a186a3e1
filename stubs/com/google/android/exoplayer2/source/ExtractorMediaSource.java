// Stand-in for ExoPlayer 2.8's ExtractorMediaSource (not served): progressive media. It reads no
// container: it opens the URI and reads its first bytes, so a URI that can't be reached fails for
// real. The media's length is not known, so its one window has no duration and can't be seeked,
// and its codecs are not known, so it holds one video track of unknown kind.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;

public final class ExtractorMediaSource extends BaseMediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected Timeline load(List<Format> formats) throws IOException {
        read(dataSourceFactory.createDataSource(), uri, 1);
        formats.add(Format.createContainerFormat("0", null, "video/x-unknown", null, Format.NO_VALUE));
        return new SinglePeriodTimeline(C.TIME_UNSET, 0, false, false);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** The stand-in reads no container, so it runs no extractor. */
        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
