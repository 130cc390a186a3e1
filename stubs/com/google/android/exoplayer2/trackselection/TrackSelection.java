// Stand-in for ExoPlayer 2.8's TrackSelection (not served): the tracks that one renderer may play,
// and the one it plays.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public interface TrackSelection {
    int length();

    Format getFormat(int index);

    int getSelectedIndex();
}
