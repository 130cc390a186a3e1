// Stand-in for ExoPlayer 2.8's TransferListener (not served): the app hands none in, so it is only
// a type.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
