// Stand-in for ExoPlayer 2.8's ExtractorsFactory (not served): the extractors that read a
// container. The stand-in reads none (see ExtractorMediaSource), so it asks a factory for nothing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
