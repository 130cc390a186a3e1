// Stand-in for ExoPlayer 2.8's BandwidthMeter (not served): the stand-in's track selection takes the
// first track of each type, so it measures nothing and is only a type.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
