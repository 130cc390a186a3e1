/*
 * Creates a load control that buffers at least 15 s and at most 30 s, and starts playback after
 * 2.5 s, or after 5 s following a rebuffer.
 */
package com.pf.exoplayer2;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;

public class PlayerLoadControl extends DefaultLoadControl{
    public static LoadControl createLoadControl() {

        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        return builder.setBufferDurationsMs(15000, 30000, 2500, 5000).createDefaultLoadControl();
    }
}
