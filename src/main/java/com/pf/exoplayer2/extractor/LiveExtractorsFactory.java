package com.pf.exoplayer2.extractor;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * The extractors of the live player's progressive streams; setAudioDisabled(true) leaves their
 * audio out. The ExoPlayer stand-in reads no container, so there the flag is only kept.
 */
public class LiveExtractorsFactory implements ExtractorsFactory {
    private boolean audioDisabled;

    public LiveExtractorsFactory setAudioDisabled(boolean audioDisabled) {
        this.audioDisabled = audioDisabled;
        return this;
    }
}
