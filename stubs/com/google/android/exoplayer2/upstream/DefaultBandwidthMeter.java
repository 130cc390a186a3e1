// Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter (not served): see BandwidthMeter.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
