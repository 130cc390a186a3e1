/*
 * Read access to a renderer's current track selection: its length, chosen index and each format.
 */
package com.pf.exoplayer2.ui;

import com.google.android.exoplayer2.Format;

public interface TrackInfoProvider {
    int getSelectedTrackIndex(int rendererIndex);

    Format getTrackFormat(int rendererIndex, int trackSelectionIndex);

    int getTrackCount(int rendererIndex);
}
