package com.pf.exoplayer2;

import com.google.android.exoplayer2.e;
import com.google.android.exoplayer2.n;

public class PlayerLoadControl extends e{
    public static n createLoadControl() {

        e.a_2 builder = new e.a_2();
        // Each call configures a fresh builder with the same four fixed values.
        return builder.a(15000, 30000, 2500, 5000).a();
    }
}
