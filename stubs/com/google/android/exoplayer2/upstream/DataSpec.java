// Stand-in for ExoPlayer 2.8's DataSpec (not served): what a DataSource reads.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
