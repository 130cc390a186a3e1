// Stand-in for ExoPlayer 2.8's Format (not served): what a track holds, as its source declares it.
package com.google.android.exoplayer2;

import android.support.annotation.Nullable;

public final class Format {
    public static final int NO_VALUE = -1;

    @Nullable public final String id;
    @Nullable public final String containerMimeType;
    @Nullable public final String sampleMimeType;
    @Nullable public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;

    private Format(@Nullable String id, @Nullable String containerMimeType, @Nullable String sampleMimeType,
            @Nullable String codecs, int bitrate, int width, int height) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    public static Format createVideoContainerFormat(@Nullable String id, @Nullable String containerMimeType,
            @Nullable String sampleMimeType, @Nullable String codecs, int bitrate, int width, int height) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, width, height);
    }

    public static Format createContainerFormat(@Nullable String id, @Nullable String containerMimeType,
            @Nullable String sampleMimeType, @Nullable String codecs, int bitrate) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE);
    }
}
