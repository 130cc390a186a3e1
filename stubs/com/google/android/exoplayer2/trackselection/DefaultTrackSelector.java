// Stand-in for ExoPlayer 2.8's DefaultTrackSelector (not served). Each track goes to the first
// renderer of its type (by its sample MIME type: video/, audio/ or text/); a renderer plays the
// first of its tracks unless its parameters disable it. MappedTrackInfo (MappingTrackSelector's in
// ExoPlayer) tells which track types the source has.
package com.google.android.exoplayer2.trackselection;

import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.ArrayList;
import java.util.List;

public class DefaultTrackSelector extends TrackSelector {
    private SparseBooleanArray disabledRenderers = new SparseBooleanArray();
    private MappedTrackInfo mappedTrackInfo;

    public DefaultTrackSelector(BandwidthMeter bandwidthMeter) {
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(disabledRenderers.clone());
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        disabledRenderers = parametersBuilder.disabledRenderers.clone();
        invalidate();
    }

    /** Null until the player has selected tracks. */
    @Nullable
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }

    @Override
    public TrackSelectionArray selectTracks(int[] rendererTrackTypes, List<Format> formats) {
        mappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, formats);
        TrackSelection[] selections = new TrackSelection[rendererTrackTypes.length];
        for (int i = 0; i < selections.length; i++) {
            List<Format> tracks = mappedTrackInfo.rendererTracks.get(i);
            if (!disabledRenderers.get(i) && !tracks.isEmpty()) {
                selections[i] = new FirstTrackSelection(tracks);
            }
        }
        return new TrackSelectionArray(selections);
    }

    private static int getTrackType(Format format) {
        String mimeType = format.sampleMimeType == null ? "" : format.sampleMimeType;
        return mimeType.startsWith("video/") ? C.TRACK_TYPE_VIDEO : mimeType.startsWith("audio/")
                ? C.TRACK_TYPE_AUDIO : mimeType.startsWith("text/") ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN;
    }

    public static final class ParametersBuilder {
        private final SparseBooleanArray disabledRenderers;

        private ParametersBuilder(SparseBooleanArray disabledRenderers) {
            this.disabledRenderers = disabledRenderers;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            disabledRenderers.put(rendererIndex, disabled);
            return this;
        }
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int[] rendererTrackTypes;
        private final List<List<Format>> rendererTracks = new ArrayList<>();

        private MappedTrackInfo(int[] rendererTrackTypes, List<Format> formats) {
            this.rendererTrackTypes = rendererTrackTypes;
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                rendererTracks.add(new ArrayList<Format>());
            }
            for (Format format : formats) {
                for (int i = 0; i < rendererTrackTypes.length; i++) {
                    if (rendererTrackTypes[i] == getTrackType(format)) {
                        rendererTracks.get(i).add(format);
                        break;
                    }
                }
            }
        }

        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                if (rendererTrackTypes[i] == trackType && !rendererTracks.get(i).isEmpty()) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    private static final class FirstTrackSelection implements TrackSelection {
        private final List<Format> formats;

        FirstTrackSelection(List<Format> formats) {
            this.formats = formats;
        }

        @Override
        public int length() {
            return formats.size();
        }

        @Override
        public Format getFormat(int index) {
            return formats.get(index);
        }

        @Override
        public int getSelectedIndex() {
            return 0;
        }
    }
}
