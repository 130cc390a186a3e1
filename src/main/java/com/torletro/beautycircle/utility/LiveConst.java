package com.torletro.beautycircle.utility;

/**
 * Values that the live screens hand each other.
 */
public final class LiveConst {
    private LiveConst() {
    }

    /** What LiveEpgActivity shows. */
    public enum LiveEpgMode {
        PastStreaming,
        Epg,
        VideoWall
    }
}
